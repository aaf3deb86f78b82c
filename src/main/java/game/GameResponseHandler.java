/*
 * Decodes game-round packets for a two-member match and applies them to GameState members and the
 * current GameView. resetGameState sets mode 2, resets the buddy selection, initialises the friend
 * list against the current view and installs the shared instance as the screen registry's
 * sub-handler, so packets routed there reach handlePacket. handlePacket reads two leading bytes
 * and drops the packet unless GameState.isAllowed accepts them, then decodes the body by opcode.
 * The per-member cases read exactly two member records each.
 */
package game;

import game.main.UiHelper;

import java.util.Vector;

public final class GameResponseHandler extends PacketHandlerBase implements PacketHandler {
   /**
    * Created by the static initializer through cinitclone; clears sets it to null, and
    * resetGameState called after that would install null as the sub-handler.
    */
   private static GameResponseHandler instance;

   static {
      Static.regClass(16);

      cinitclone();
   }

   public static void cinitclone() {
      instance = new GameResponseHandler();
   }

   public static void resetGameState() {
      GameState.mode = 2;
      BuddyList.selectedIndex = 0;
      FriendList.init(2, GameView.current());
      ScreenRegistry.instance.subHandler = instance;
   }

   /**
    * Any exception, including running out of bytes, is printed and ends decoding; fields already
    * written to members or views before the failure keep their new values.
    */
   public final void handlePacket(IncomingPacket packet) {
      try {
         // Packets that fail the check on their first two bytes are ignored
         if(!GameState.isAllowed(packet.stream().readByte(), packet.stream().readByte())) {
            return;
         }

         switch(packet.opcode) {
         case 20:
            byte zone = packet.stream().readByte();
            int objId = packet.stream().readInt();
            byte[][] grid = new byte[8][8];

            Member m;
            // Board bytes arrive row by row, 64 in all, with the column index varying fastest.
            for(int row = 0; row < 8; ++row) {
               for(int j = 0; j < 8; ++j) {
                  grid[row][j] = packet.stream().readByte();
               }
            }

            // Each member record clears the movement offsets, takes new base coordinates and
            // doubles the timer before entering state 4; opcode 51 halves the timer.
            for(int i = 0; i < 2; ++i) {
               int memberId = packet.stream().readInt();
               m = GameState.findMember(memberId);
               m.armor = packet.stream().readShort();
               m.dx = m.dy = 0;
               m.baseX = m.prevX = packet.stream().readShort();
               m.baseY = packet.stream().readShort();
               m.speed = packet.stream().readShort();
               m.timer <<= 1;
               m.setState(4);
            }

            GameView.current().applyBoard(objId, zone, grid);
            return;
         case 21:
            objId = packet.stream().readInt();
            byte action = packet.stream().readByte();
            byte target = packet.stream().readByte();
            GameView.current().applyPair(objId, action, target);
            return;
         case 24:
            objId = packet.stream().readInt();
            grid = new byte[8][8];

            for(int row = 0; row < 8; ++row) {
               for(int i = 0; i < 8; ++i) {
                  grid[row][i] = packet.stream().readByte();
               }
            }

            GameView.current().applyGrid(objId, grid);
            return;
         case 49:
            objId = packet.stream().readInt();
            GameView.current().removeUnit(objId);
            return;
         case 51:
            Vector msgs = new Vector();

            // Each nonzero delta adds two lines, a spacer and the text; for delta -5 the text is
            // the name, ': ', lossText, two spaces, -5 and Strings.yes. A zero delta still updates
            // hp but adds no label or line.
            for(int i = 0; i < 2; ++i) {
               objId = packet.stream().readInt();
               int delta = packet.stream().readInt();
               m = GameState.findMember(objId);
               m.timer /= 2;
               m.idle = 0;
               m.setHp(m.hp[0] + delta);
               if(delta != 0) {
                  UiHelper.spawnLabel(delta, m.screenX, m.screenY, -1, 30);
                  String prefix = new StringBuffer(String.valueOf(m.name)).append(": ").toString();
                  String line;
                  if(delta > 0) {
                     // Only a positive change records the member as the view's lastId.
                     GameView.current().lastId = m.id;
                     line = new StringBuffer(String.valueOf(prefix)).append(Strings.gainText).append("   +").append(delta).append(Strings.yes).toString();
                  } else {
                     line = new StringBuffer(String.valueOf(prefix)).append(Strings.lossText).append("  ").append(delta).append(Strings.yes).toString();
                  }

                  msgs.addElement("  ");
                  msgs.addElement(line);
               }
            }

            GameView.current().showMessages(msgs);
            return;
         case 64:
            // Item records are three bytes each (id, column, row), split into parallel arrays of
            // the same length.
            byte cnt = packet.stream().readByte();
            byte[] ids = new byte[cnt];
            PlacedItem[] items = new PlacedItem[cnt];

            for(int i = 0; i < cnt; ++i) {
               items[i] = new PlacedItem();
               ids[i] = packet.stream().readByte();
               items[i].col = packet.stream().readByte();
               items[i].row = packet.stream().readByte();
            }

            byte turn = packet.stream().readByte();
            // The count byte is reused for the number of UTF notes that follow the turn byte.
            cnt = packet.stream().readByte();
            Vector notes = new Vector();

            for(int i = 0; i < cnt; ++i) {
               notes.addElement(packet.stream().readUTF());
            }

            for(int k = 0; k < 2; ++k) {
               objId = packet.stream().readInt();
               m = GameState.findMember(objId);
               m.tier = packet.stream().readByte();
               m.armor = packet.stream().readShort();
               // Positions arrive absolute and are stored as offsets from the base set by opcode
               // 20, e.g. base 100 and received 112 give dx 12.
               m.dx = (short)(packet.stream().readShort() - m.baseX);
               m.dy = (short)(packet.stream().readShort() - m.baseY);
               m.dead = packet.stream().readBoolean();
               // One dead member is enough to make the view force a refresh.
               if(m.dead) {
                  GameView.current().forceRefresh = true;
               }
            }

            GameView.current().applyTurn(ids, items, turn, notes);
            return;
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

/**
 * Drops the shared instance; only cinitclone assigns it again.
 */
public static void clears() {
      instance = null;
   }
}
