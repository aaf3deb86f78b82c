/*
 * Turns lobby and world packets into calls on LobbyState. enterWorld sets mode 4, registers
 * LobbyState at FriendList slot 0 and stores the singleton as RoomPacketHandler's fallback
 * handler. handlePacket checks the same two header bytes as the battle handler, then decodes a
 * body per packet.type. It swallows and prints any read exception. Some cases also refresh the
 * lobby view or send a refresh request back through RoomSender.
 */
package game;

import unnamed.*;

import java.util.Vector;

import main.MainActivity;

public final class MapHandler extends BaseScreen implements PacketListener2
{
  private static MapHandler instance;

  static
  {
    Static.regClass(26);
    cinitclone();
  }

  public static void cinitclone()
  {
    instance = new MapHandler();
  }

  public static void enterWorld()
  {
    State.mode = 4;
    BuddyList.lastPage = BuddyList.defaultPage;
    FriendList.add(0, LobbyState.getInstance());
    RoomPacketHandler.instance.fallbackHandler = instance;
  }

  public final void handlePacket(Packet packet)
  {
    try {
      // A failed check drops the packet after consuming only the two header bytes.
      boolean handled = State.isValid(packet.input().readByte(), packet.input().readByte());
      if (!handled)
        return;
      switch (packet.type)
      {
      // Pass: who passed, who acts next, and whether a new round starts.
      case 49:
        int playerId = packet.input().readInt();
        int nextId = packet.input().readInt();
        boolean newRound = packet.input().readBoolean();
        LobbyState.getInstance().onPass(playerId, nextId, newRound);
        break;
      case 20:
        byte deal = packet.input().readByte();

        Vector hand = new Vector();
        // The enter packet always carries 13 card bytes.
        for (int j = 0; j < 13; j++) {
          hand.addElement(new Card(packet.input().readByte()));
        }
        int firstId = packet.input().readInt();
        MainActivity.hideOverlays();
        State.resetTimer();
        LobbyState.getInstance().onEnter(firstId, deal, hand);
        // The refresh is requested only after the lobby state has taken the new hand.
        RoomSender.getInstance().sendRefresh();
        break;
      // Cards played: player id, a signed byte count and that many card bytes, then the next
      // player's id. State.cardsOnTable is set before the lobby is told, so the refresh that
      // follows sees cards on the table.
      case 21:
        int playedBy = packet.input().readInt();
        byte playedCount = packet.input().readByte();
        byte[] played = new byte[playedCount];
        for (int i = 0; i < playedCount; i++) {
          played[i] = packet.input().readByte();
        }
        int nextTurnId = packet.input().readInt();
        State.cardsOnTable = true;
        LobbyState.getInstance().onTableInfo(playedBy, played, nextTurnId);
        LobbyState.getInstance().refresh();
        break;
      // Game over. The lobby is cleared of its busy flag and ended first. Player data is decoded
      // only if bytes remain after the header, so a bare packet is valid.
      case 50:
        LobbyState.getInstance().busy = false;
        LobbyState.getInstance(); LobbyState.onGameOver();
        if (packet.input().available() > 0) {
          int holderId = packet.input().readInt();
          byte heldCount = packet.input().readByte();
          byte[] held = new byte[heldCount];
          for (int i = 0; i < heldCount; i++) {
            held[i] = packet.input().readByte();
          }
          LobbyState.getInstance().onPlayerData(holderId, held);
        }
        break;
      // Per-player result: id, placing, amount won or lost, and new balance.
      case 51:
        int resultId = packet.input().readInt();
        byte place = packet.input().readByte();
        int amount = packet.input().readInt();
        int balance = packet.input().readInt();
        LobbyState.getInstance();
        LobbyState.onPlayerUpdate(resultId, place, amount, balance);
        break;
      // A player left: their id, followed by up to 13 card bytes.
      case 53:
        int leftId = packet.input().readInt();
        byte[] leftCards = new byte[13];
        // A short read leaves the cards null, so the view still resets and the leave notice still
        // shows.
        try {
          for (int i = 0; i < 13; i++) {
            leftCards[i] = packet.input().readByte();
          }
        } catch(Exception ex) {
          leftCards = null;
        }
  
        MainActivity.hideOverlays();
        LobbyState.getInstance();
        LobbyState.onGameOver();
  
        if (leftCards != null)
        {
          LobbyState.getInstance().onPlayerData(leftId, leftCards);
        }
  
        // The notice is shown whether or not the card read succeeded.
        State.showNotice(leftId, Strings.leftNotice);
        break;
      case 54:
        String chatMessage = packet.input().readUTF();
  
        LobbyState.getInstance().onChat(chatMessage);
        break;
      }
    } catch (Exception ex) {
      ex.printStackTrace();
    }
  }

  public static void clears()
  {
    instance = null;
  }
}
