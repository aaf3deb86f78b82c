package game;

import unnamed.*;

import java.util.Vector;

import main.MainActivity;

/**
 * Handles world and lobby packets, gated by the same two-byte GameRegistry match as battle
 * packets.
 */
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
    BuddyList.lastState = BuddyList.defaultState;
    FriendList.add(0, LobbyState.getInstance());
    RoomPacketHandler.instance.fallbackHandler = instance;
  }

  public final void handlePacket(Packet packet)
  {
    try {
      boolean handled = State.isValid(packet.input().readByte(), packet.input().readByte());
      if (!handled)
        return;
      switch (packet.type)
      {
      case 49:
        int sx = packet.input().readInt();
        int sy = packet.input().readInt();
        boolean dir = packet.input().readBoolean();
        LobbyState.getInstance().onReady(sx, sy, dir);
        break;
      case 20:
        byte yourInfoScore = packet.input().readByte();

        Vector items = new Vector();
        // The enter packet always carries 13 inventory slot bytes.
        for (int j = 0; j < 13; j++) {
          items.addElement(new Card(packet.input().readByte()));
        }
        int money = packet.input().readInt();
        MainActivity.hideOverlays();
        State.resetTimer();
        LobbyState.getInstance().onEnter(money, yourInfoScore, items);
        // The refresh is requested only after the lobby state has taken the new inventory.
        RoomSender.getInstance().sendRefresh();
        break;
      case 21:
        int lobbyPingX = packet.input().readInt();
        byte dataLength = packet.input().readByte();
        byte[] data = new byte[dataLength];
        for (int i = 0; i < dataLength; i++) {
          data[i] = packet.input().readByte();
        }
        int lobbyPingY = packet.input().readInt();
        // The ready flag is set before the table info is passed on.
        State.ready = true;
        LobbyState.getInstance().onTableInfo(lobbyPingX, data, lobbyPingY);
        LobbyState.getInstance().refresh();
        break;
      case 50:
        LobbyState.getInstance().busy = false;
        LobbyState.getInstance(); LobbyState.resetView();
        // The player data is optional; an empty body only clears busy and resets the view.
        if (packet.input().available() > 0) {
          int clientPingId = packet.input().readInt();
          byte playerDataLength = packet.input().readByte();
          byte[] playerData = new byte[playerDataLength];
          for (int i = 0; i < playerDataLength; i++) {
            playerData[i] = packet.input().readByte();
          }
          LobbyState.getInstance().onPlayerData(clientPingId, playerData);
        }
        break;
      case 51:
        int updateId = packet.input().readInt();
        byte updateLength = packet.input().readByte();
        int updateX = packet.input().readInt();
        int updateY = packet.input().readInt();
        LobbyState.getInstance();
        LobbyState.onPlayerUpdate(updateId, updateLength, updateX, updateY);
        break;
      case 53:
        int disconnectedClientId = packet.input().readInt();
        byte[] disconnectedClientData = new byte[13];
        // A short read leaves the data null, so the view still resets and the leave notice still
        // shows.
        try {
          for (int i = 0; i < 13; i++) {
            disconnectedClientData[i] = packet.input().readByte();
          }
        } catch(Exception ex) {
          disconnectedClientData = null;
        }
  
        MainActivity.hideOverlays();
        LobbyState.getInstance();
        LobbyState.resetView();
  
        if (disconnectedClientData != null)
        {
          LobbyState.getInstance().onPlayerData(disconnectedClientId, disconnectedClientData);
        }
  
        State.showNotice(disconnectedClientId, Strings.leftNotice);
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
