/*
 * Decodes world, battle and shop packets and applies them to BattleHelper, GameWorld, the player's
 * tile data in GameMidlet and the UI helpers. handlePacket switches on the opcode and reads each
 * body field by field in wire order, so every case must consume exactly the bytes in the layout it
 * expects; opcodes 76 and 77 are handed whole to HandlerRegistry. Squad and entity records go
 * through readUnitState and readTileState, which pass each state change to GameWorld.changeState
 * before storing it and spawn an effect sprite when a flag is cleared. Opcodes 78 and 79 apply
 * only while isPlaying is false, that is on screens 24 or 53.
 */
package game;

import game.main.GameMidlet;
import game.main.UiHelper;

import java.io.IOException;
import java.util.Vector;

public final class MessageDispatcher extends PacketHandlerBase implements PacketHandler {
   /**
    * The static initializer calls cinitclone, which is empty here, so this class never assigns the
    * field; clears sets it to null.
    */
   public static MessageDispatcher instance;
   static {
      Static.regClass(17);

      cinitclone();
   }

   /**
    * Any exception is printed and stops decoding; changes made to shared state before the failure
    * remain.
    */
   public final void handlePacket(IncomingPacket packet) {
      try {
         switch(packet.opcode) {
         case 51:
            byte cnt = packet.stream().readByte();
            short[] xs = new short[cnt];
            short[] ys = new short[cnt];

            // Coordinates come as interleaved x,y short pairs, cnt pairs in all.
            for(int i = 0; i < cnt; ++i) {
               xs[i] = packet.stream().readShort();
               ys[i] = packet.stream().readShort();
            }

            int excludeId = packet.stream().readInt();
            int uid = packet.stream().readInt();
            BattleHelper.applyHits(cnt, ys, excludeId, uid);
            return;
         case 54:
            short originX = packet.stream().readShort();
            short originY = packet.stream().readShort();
            // The length is read unsigned, so slices of up to 65535 bytes fit.
            int len = packet.stream().readUnsignedShort();
            byte[] gridSlice = new byte[len];

            for(int i = 0; i < len; ++i) {
               gridSlice[i] = packet.stream().readByte();
            }

            BattleHelper.applyChunk(originX, originY, gridSlice);
            return;
         case 55:
            // Opcodes 55 and 56 take every byte still available after the opcode as one blob.
            byte[] mapData = new byte[packet.stream().available()];
            packet.stream().read(mapData);
            BattleHelper.loadBlob(mapData);
            return;
         case 56:
            byte[] full = new byte[packet.stream().available()];
            packet.stream().read(full);
            BattleHelper.applyBlob(full);
            return;
         case 60:
            byte invCount = packet.stream().readByte();
            Vector handCards = new Vector();
            Vector extraCards = new Vector();

            Card entry;
            for(int i = 0; i < invCount; ++i) {
               entry = new Card();
               entry.id = packet.stream().readByte();
               entry.count = packet.stream().readShort();
               // Byte ids above 100 (101 to 127) go to a separate list; 100 and below, including
               // negative bytes, go to the hand list.
               if(entry.id > 100) {
                  extraCards.addElement(entry);
               } else {
                  handCards.addElement(entry);
               }
            }

            byte shopCount = packet.stream().readByte();
            Vector shopItems = new Vector();

            for(int i = 0; i < shopCount; ++i) {
               entry = new Card();
               entry.id = packet.stream().readByte();
               entry.count = packet.stream().readShort();
               shopItems.addElement(entry);
            }

            // After the shop list come the experience total, stored straight into resources[1],
            // and the board rows and columns.
            GameMidlet.tileData.resources[1] = packet.stream().readInt();
            GameMidlet.tileData.rows = packet.stream().readByte();
            GameMidlet.tileData.cols = packet.stream().readByte();
            byte engCount = packet.stream().readByte();
            Vector engineCards = new Vector();

            // The engine and final card lists use short ids, unlike the byte ids of the two lists
            // before them.
            for(int i = 0; i < engCount; ++i) {
               entry = new Card();
               entry.id = packet.stream().readShort();
               entry.count = packet.stream().readShort();
               engineCards.addElement(entry);
            }

            cnt = packet.stream().readByte();
            Vector cards = new Vector();

            for(int i = 0; i < cnt; ++i) {
               entry = new Card();
               entry.id = packet.stream().readShort();
               entry.count = packet.stream().readShort();
               cards.addElement(entry);
            }

            GameWorld.getView();
            GameWorld.setUnits(handCards, shopItems, engineCards, cards);
            // Enters map 25 only while BattleHelper is in phase 0, the screen is not 24 or 53 and
            // the map type is not already 25; sendEnterMap goes out before the world refreshes and
            // the view shows the player.
            if(BattleHelper.phase == 0 && isPlaying() && TileMap.type != 25) {
               BattleHelper.begin();
               OutboundSender.getInstance().sendEnterMap(25, 0);
               GameWorld.refresh();
               GameWorld.getView().showPlayer(GameMidlet.tileData.playerId, false);
            }

            return;
         case 61:
            int playerId = packet.stream().readInt();
            Vector slots = new Vector();
            Vector entities = new Vector();
            // A player id of -1 carries no slot or entity data; only the trailing slot limit and
            // action points are read, and setBoard gets empty lists.
            if(playerId != -1) {
               byte slotCount = packet.stream().readByte();

               int i;
               Squad squad;
               for(i = 0; i < slotCount; ++i) {
                  squad = new Squad();
                  squad.status = packet.stream().readByte();
                  // Status -1 marks an empty slot with no state bytes after it; any other status
                  // is followed by a readUnitState record.
                  if(squad.status == -1) {
                     slots.addElement(squad);
                  } else {
                     readUnitState(squad, packet);
                     slots.addElement(squad);
                  }
               }

               byte entityCount = packet.stream().readByte();
               // Outside screen 24 the entity list and the three actor counters are reset, so the
               // entities are rebuilt from the packet.
               if(TileMap.type != 24) {
                  SpawnActor.count = 0;
                  Monster.count = 0;
                  MonsterActor.count = 0;
                  GameWorld.entities.removeAllElements();
               }

               for(i = 0; i < entityCount; ++i) {
                  Entity ent = null;
                  byte entityType = packet.stream().readByte();
                  int existing = GameWorld.entities.size();
                  // On screen 24 the existing entities are reused when the count matches
                  if(TileMap.type == 24 && existing != 0 && existing == entityCount) {
                     GameWorld.getEntity(i);
                     ent = (Entity)GameWorld.entities.elementAt(i);
                  } else {
                     // The class is chosen by the definition kind: 1 MonsterActor, 2 SpawnActor, 3
                     // Monster, 4 Creature, with the loop index as the entity index.
                     UnitDef def = BattleHelper.getDef(entityType);
                     if(entityType != -1) {
                        switch(def.kind) {
                        case 1:
                           ent = new MonsterActor(i, entityType, (byte)0);
                           break;
                        case 2:
                           ent = new SpawnActor(i, entityType);
                           break;
                        case 3:
                           ent = new Monster(i, entityType);
                           break;
                        case 4:
                           ent = new Creature(i, entityType, (byte)0);
                        }
                     }
                  }

                  // Only entities that were created or reused get their type and tile state read
                  // and are added to the list passed to setBoard.
                  if(entityType != -1 && ent != null) {
                     ent.defId = entityType;
                     readTileState(ent, packet);
                     entities.addElement(ent);
                  }
               }
            }

            byte maxSlots = packet.stream().readByte();
            byte actionPts = packet.stream().readByte();
            GameWorld.getView().setBoard(playerId, slots, entities, maxSlots, actionPts);
            return;
         case 62:
            Card newCard = new Card();
            newCard.id = packet.stream().readShort();
            newCard.count = packet.stream().readByte();
            int type = packet.stream().readInt();
            byte size = packet.stream().readByte();
            GameWorld.getView();
            GameWorld.addCard(newCard, type, size);
            return;
         case 63:
            int targetId = packet.stream().readInt();
            int perm = packet.stream().readInt();
            short card = packet.stream().readShort();
            GameWorld.getView().setPosition(targetId, perm, card);
            return;
         case 64:
            // The leading int is read and discarded to reach the position byte.
            packet.stream().readInt();
            byte pos = packet.stream().readByte();
            byte targetType = packet.stream().readByte();
            GameWorld.getView().setPair(pos, targetType);
            return;
         case 65:
            // The leading byte is skipped; a slot with no icon leaves the card list untouched.
            packet.stream().readByte();
            short slot = packet.stream().readShort();
            ItemIcon used = GameWorld.findIcon(slot);
            if(used == null) {
               return;
            }

            Card owned;
            // One use removes one copy; a card whose count falls to zero or below leaves
            // GameWorld.cards, e.g. count 1 becomes 0 and the card is removed.
            if((owned = Card.find(GameWorld.cards, slot)) != null) {
               --owned.count;
               if(owned.count <= 0) {
                  GameWorld.cards.removeElement(owned);
               }
            }

            return;
         case 66:
            byte tile = packet.stream().readByte();
            short item = packet.stream().readShort();
            GameWorld.getView();
            GameWorld.updatePair(tile, item);
            return;
         case 67:
            GameWorld.getView();
            packet.stream().readInt();
            GameWorld.clearAll();
            return;
         case 69:
            GameWorld.getView();
            GameWorld.setMessage(packet.stream().readUTF());
            return;
         case 70:
            int note = packet.stream().readInt();
            int color = packet.stream().readInt();
            byte offset = packet.stream().readByte();
            String text = packet.stream().readUTF();
            GameWorld.getView();
            GameWorld.addNote(note, color, offset, text);
            return;
         case 71:
            Card addedCard = new Card();
            addedCard.id = packet.stream().readByte();
            int total = packet.stream().readInt();
            byte amount = packet.stream().readByte();
            GameWorld.getView();
            GameWorld.addCard(addedCard, total, amount);
            return;
         case 72:
            byte position = packet.stream().readByte();
            String noteText = packet.stream().readUTF();
            GameWorld.getView().showNote(position, noteText);
            return;
         case 73:
            packet.stream().readInt();
            byte cap = packet.stream().readByte();
            int force = packet.stream().readInt();
            GameWorld.getView();
            GameWorld.setGold(cap, force);
            return;
         case 74:
            byte counter = packet.stream().readByte();
            short val = packet.stream().readShort();
            GameWorld.getView();
            GameWorld.setCounter(counter, val);
            return;
         case 75:
            int lvl = packet.stream().readInt();
            int exp = packet.stream().readInt();
            // The level is set first, then resources[1] takes the new experience value outright
            // instead of adding to it.
            GameMidlet.tileData.setLevel(lvl);
            GameMidlet.tileData.resources[1] = exp;
            UiHelper.showMessage(packet.stream().readUTF());
            return;
         case 76:
            HandlerRegistry.handleResource(packet);
            return;
         case 77:
            HandlerRegistry.handleChat(packet);
            return;
         case 78:
            // Squad updates apply only on screens 24 or 53; elsewhere the rest of the packet is
            // left unread.
            if(isPlaying()) {
               return;
            }

            byte idx = packet.stream().readByte();
            // An idx outside the squad list throws, and the handler's catch prints it and skips
            // the update.
            Squad squad = (Squad)GameWorld.squads.elementAt(idx);
            squad.status = packet.stream().readByte();
            readUnitState(squad, packet);
            GameWorld.getView().showIcon(idx);
            return;
         case 79:
            if(isPlaying()) {
               return;
            }

            byte entityIndex = packet.stream().readByte();
            byte entityType = packet.stream().readByte();
            if(entityType == -1) {
               // Type -1 skips the update; break leaves the switch just like return.
               break;
            }

            Entity e = GameWorld.getEntity(entityIndex);
            e.defId = entityType;
            readTileState(e, packet);
            GameWorld.getView();
            GameWorld.refreshView();
            return;
         case 80:
            byte buyStage = packet.stream().readByte();
            // Stage 0 asks the player to confirm via a menu; any other value reports the completed
            // purchase and its cost.
            if(buyStage == 0) {
               String buyPrompt = packet.stream().readUTF();
               Vector buyMenu = new Vector();
               // The menu offers yes, no and the shared cancel item; the yes and no actions are
               // built with this dispatcher.
               buyMenu.addElement(new MenuItem(Strings.yes, new ConfirmBuyAction(this)));
               buyMenu.addElement(new MenuItem(Strings.no, new CancelBuyAction(this)));
               buyMenu.addElement(UiHelper.cancelItem);
               UiHelper.openMenu(buyPrompt, buyMenu);
               return;
            }

            // Unit 0 charges resources[1] and any other value resources[2]; e.g. unit 1 with price
            // 50 lowers resources[2] by 50.
            int unit = packet.stream().readByte();
            int price = packet.stream().readShort();
            if(unit == 0) {
               GameMidlet.tileData.resources[1] -= price;
            } else {
               GameMidlet.tileData.resources[2] -= price;
            }

            // After the balance changes, pending is set to 1, the player view is shown again and
            // the world is flagged for redraw.
            UiHelper.pending = 1;
            GameWorld.getView().showPlayer(GameMidlet.tileData.playerId, true);
            GameWorld.needsRedraw = true;
            return;
         case 81:
            byte sellStage;
            // Same two-stage shape as opcode 80: stage 0 opens a yes/no menu with the sell
            // actions, any other stage reports the finished sale.
            if((sellStage = packet.stream().readByte()) == 0) {
               String sellPrompt = packet.stream().readUTF();
               Vector sellMenu = new Vector();
               sellMenu.addElement(new MenuItem(Strings.yes, new ConfirmSellAction(this)));
               sellMenu.addElement(new MenuItem(Strings.no, new CancelSellAction(this)));
               sellMenu.addElement(UiHelper.cancelItem);
               UiHelper.openMenu(sellPrompt, sellMenu);
               return;
            }

            short kind = packet.stream().readByte();
            int value = packet.stream().readShort();
            // Kind 0 adjusts resources[1] and any other kind resources[2], by subtracting the
            // value.
            if(kind == 0) {
               GameMidlet.tileData.resources[1] -= value;
            } else {
               GameMidlet.tileData.resources[2] -= value;
            }

            UiHelper.pending = 1;
            GameWorld.getView().showPlayer(GameMidlet.tileData.playerId, true);
            GameWorld.needsRedraw = true;
            return;
         }
      } catch (Exception ex) {
         ex.printStackTrace();
      }

   }

   // True when the current screen is neither 24 nor 53
   private static boolean isPlaying() {
      return TileMap.type != 24 && TileMap.type != 53;
   }

   /**
    * Reads a squad record: timer short, state byte, level byte, enabled, then two flags. Timer and
    * state go to changeState with the old value still in the field, and only then is the new value
    * stored.
    */
   private static void readUnitState(Squad unit, IncomingPacket packet) throws IOException {
      short timer = packet.stream().readShort();
      GameWorld.changeState(unit.timer, timer, unit, null);
      unit.timer = timer;
      // timerTicks is the timer times 60, e.g. a timer of 5 gives 300 ticks.
      unit.timerTicks = unit.timer * 60;
      byte state = packet.stream().readByte();
      GameWorld.changeState(unit.state, state, unit, null);
      unit.state = state;
      unit.level = packet.stream().readByte();
      unit.enabled = packet.stream().readBoolean();
      boolean first = packet.stream().readBoolean();
      int frameY = -1;
      // An effect row is picked when a flag goes from true to false; if both clear in one update
      // the second flag's row, 9 cells down, wins.
      if(!first && unit.firstFlag) {
         frameY = 0;
      }

      unit.firstFlag = first;
      boolean second;
      if(!(second = packet.stream().readBoolean()) && unit.secondFlag) {
         frameY = 9 * Metrics.cellSize;
      }

      unit.secondFlag = second;
      // A flag that was just cleared shows its effect frame over the unit
      if(frameY >= 0) {
         // The crop is 13 cells wide and 9 tall from the squad sheet, drawn 11 pixels right of the
         // unit's tile corner.
         UiHelper.spawnSprite(0, unit.x * TileMap.tileSize + 11, unit.y * TileMap.tileSize, -1, MathUtil.crop(0, frameY, 13 * Metrics.cellSize, 9 * Metrics.cellSize, GameWorld.squadSheet.values), -1);
      }

   }

   /**
    * Reads an entity record: stamp int, state byte, one skipped byte, facing, selected, then two
    * flags; the state passes through changeState with the old value first.
    */
   private static void readTileState(Entity ent, IncomingPacket packet) throws IOException {
      ent.stamp = packet.stream().readInt();
      byte state = packet.stream().readByte();
      GameWorld.changeState(ent.state, state, null, ent);
      ent.state = state;
      packet.stream().readByte();
      ent.facing = packet.stream().readByte();
      ent.selected = packet.stream().readBoolean();
      boolean first = packet.stream().readBoolean();
      boolean second = packet.stream().readBoolean();
      int frameY = -1;
      if(!first && ent.flags[0]) {
         frameY = 0;
      }

      // If both flags clear at once, the second flag's row, 13 cells down, replaces the first's.
      if(!second && ent.flags[1]) {
         frameY = 13 * Metrics.cellSize;
      }

      // A flag that was just cleared shows its effect frame over the entity
      if(frameY >= 0) {
         // The crop is 9 cells wide and 13 tall from the entity sheet, raised by the entity's
         // offset.
         UiHelper.spawnSprite(0, ent.screenX, ent.screenY - ent.offset, -1, MathUtil.crop(0, frameY, 9 * Metrics.cellSize, 13 * Metrics.cellSize, GameWorld.entitySheet.values), -1);
      }

      // The flags are stored only after the sprite check, because that check compares the new
      // values against these old ones.
      ent.flags[0] = first;
      ent.flags[1] = second;
   }

/**
 * Empty, so the static initializer only registers the class.
 */
public static void cinitclone() {
}

   public static void clears() {
      instance = null;
   }
}
