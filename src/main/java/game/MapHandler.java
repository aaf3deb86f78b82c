package game;

import java.util.Vector;

import game.main.UiHelper;

/**
 * Handles world and lobby packets, gated by the same two-byte GameRegistry match as battle
 * packets.
 */
public final class MapHandler extends PacketHandlerBase implements PacketHandler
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
    GameRegistry.mode = 4;
    GameConstants.current = GameConstants.preset;
    SceneManager.show(0, LobbyState.getInstance());
    MessageDispatcher.instance.subHandler = instance;
  }

  public final void handlePacket(IncomingPacket packet)
  {
    try {
      boolean handled = GameRegistry.matches(packet.reader().readByte(), packet.reader().readByte());
      if (!handled)
        return;
      switch (packet.command)
      {
      case 49:
        int sx = packet.reader().readInt();
        int sy = packet.reader().readInt();
        boolean dir = packet.reader().readBoolean();
        LobbyState.getInstance().onReady(sx, sy, dir);
        break;
      case 20:
        byte yourInfoScore = packet.reader().readByte();

        Vector items = new Vector();
        // The enter packet always carries 13 inventory slot bytes.
        for (int j = 0; j < 13; j++) {
          items.addElement(new InventorySlot(packet.reader().readByte()));
        }
        int money = packet.reader().readInt();
        UiHelper.closeDialog();
        GameRegistry.resetTimer();
        LobbyState.getInstance().onEnter(money, yourInfoScore, items);
        // The refresh is requested only after the lobby state has taken the new inventory.
        ServerCommands.getInstance().requestRefresh();
        break;
      case 21:
        int lobbyPingX = packet.reader().readInt();
        byte dataLength = packet.reader().readByte();
        byte[] data = new byte[dataLength];
        for (int i = 0; i < dataLength; i++) {
          data[i] = packet.reader().readByte();
        }
        int lobbyPingY = packet.reader().readInt();
        // The ready flag is set before the table info is passed on.
        GameRegistry.ready = true;
        LobbyState.getInstance().onTableInfo(lobbyPingX, data, lobbyPingY);
        LobbyState.getInstance().refresh();
        break;
      case 50:
        LobbyState.getInstance().busy = false;
        LobbyState.getInstance(); LobbyState.resetView();
        // The player data is optional; an empty body only clears busy and resets the view.
        if (packet.reader().available() > 0) {
          int clientPingId = packet.reader().readInt();
          byte playerDataLength = packet.reader().readByte();
          byte[] playerData = new byte[playerDataLength];
          for (int i = 0; i < playerDataLength; i++) {
            playerData[i] = packet.reader().readByte();
          }
          LobbyState.getInstance().onPlayerData(clientPingId, playerData);
        }
        break;
      case 51:
        int updateId = packet.reader().readInt();
        byte updateLength = packet.reader().readByte();
        int updateX = packet.reader().readInt();
        int updateY = packet.reader().readInt();
        LobbyState.getInstance();
        LobbyState.onPlayerUpdate(updateId, updateLength, updateX, updateY);
        break;
      case 53:
        int disconnectedClientId = packet.reader().readInt();
        byte[] disconnectedClientData = new byte[13];
        // A short read leaves the data null, so the view still resets and the leave notice still
        // shows.
        try {
          for (int i = 0; i < 13; i++) {
            disconnectedClientData[i] = packet.reader().readByte();
          }
        } catch(Exception ex) {
          disconnectedClientData = null;
        }
  
        UiHelper.closeDialog();
        LobbyState.getInstance();
        LobbyState.resetView();
  
        if (disconnectedClientData != null)
        {
          LobbyState.getInstance().onPlayerData(disconnectedClientId, disconnectedClientData);
        }
  
        GameRegistry.showNotice(disconnectedClientId, Strings.leftNotice);
        break;
      case 54:
        String chatMessage = packet.reader().readUTF();
  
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
