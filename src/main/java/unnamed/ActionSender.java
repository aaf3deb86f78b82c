/*
 * Builds and sends the client's outgoing requests for login, map data, item and skill choices,
 * positions and targets, buying and selling, board updates, chat, icons and blueprints. Every
 * message is built in the same order: beginMessage with a signed type code, then the payload
 * fields in a fixed order through BaseScreen's writers or PacketStream.output(), then sendMessage.
 * One shared instance comes from getInstance, and clears drops it so the next getInstance call
 * builds a fresh one. Some requests also show the waiting text after sending or close the open
 * dialog before sending.
 */
package unnamed;

import java.io.IOException;

import main.GameMidlet;
import main.MainActivity;

public final class ActionSender extends BaseScreen
{
    private static ActionSender instance;

    static {
        // Class setup registers the number 12 with Static and then runs cinitclone, which does
        // nothing in this class.
        Static.regClass(12);
        cinitclone();
    }

    /**
     * Creates the instance on first use; after clears the next call creates a new one.
     */
    public static ActionSender getInstance() {
        if (instance == null) {
            instance = new ActionSender();
        }
        return instance;
    }

    /**
     * Logs in: the account name, then the password; the server answers -4 with the player record
     * or -5 with an error text.
     */
    public final void sendLogin(final String name, final String password) {
        super.beginMessage((byte)-4);
        super.putString(name);
        super.putString(password);
        sendMessage();
    }

    /**
     * The payload is the protocol version from ConfigConstants, written as an int after type -11.
     */
    public final void sendRequestMap() {
        super.beginMessage((byte)-11);
        writeInt(ConfigConstants.PROTOCOL_VERSION);
        sendMessage();
    }

    public final void sendSelectItem( final short itemId) {
        super.beginMessage((byte)-14);
        super.writeShort(itemId);
        sendMessage();
        // Selecting an item, cancelling, confirming and leaving all show the waiting text only
        // after sendMessage has run.
        MainActivity.showWaiting(Strings.waitingMessage);
    }
    
    public final void sendCancelAction() {
        super.beginMessage((byte)-15);
        sendMessage();
        MainActivity.showWaiting(Strings.waitingMessage);
    }
    
    public final void sendConfirm() {
        super.beginMessage((byte)-16);
        sendMessage();
        MainActivity.showWaiting(Strings.waitingMessage);
    }
    
    
    public final void sendLeave() {
        super.beginMessage((byte)-37);
        sendMessage();
        MainActivity.showWaiting(Strings.waitingMessage);
    }
    
    
    
    public final void sendRequestRegions() {
        super.beginMessage((byte)-40);
        sendMessage();
    }
    
    

    public final void sendRequestItemTypes() {
        super.beginMessage((byte)-41);
        sendMessage();
    }
    
    
      public final void sendSetMode( final int modeCode) {
        // Mode changes are sent only in phases 9 and 11; in any other phase the method returns
        // before a message is begun.
        if (GameMidlet.phase != 9 && GameMidlet.phase != 11) {
            return;
        }
        super.beginMessage((byte)57);
        super.writeByte(modeCode);
        sendMessage();
    }
      
      
      /**
       * Payload is the item id as a short, then the index as a byte. A write error is swallowed
       * and sendMessage still runs with whatever was written before it.
       */
      public final void sendItemUse( final int itemId, final int index) {
          super.beginMessage((byte)-24);
          try {
              PacketStream.output().writeShort(itemId);
              PacketStream.output().writeByte(index);
          }
          catch (final Exception ex) {}
          sendMessage();
      }  
    
    /**
     * Layout: actionType as a short, the skill count as a short, each skill through writeByte
     * although the array holds shorts, then a closing short 0. For skills {3, 7} and actionType 2
     * the fields are 2, 2, 3, 7, 0.
     */
    public final void sendSkillSelection( final short[] skills, final int actionType) {
        super.beginMessage((byte)-46);
        try {
            PacketStream.output().writeShort(actionType);
            PacketStream.output().writeShort(skills.length);
            for (int i = 0; i < skills.length; ++i) {
                PacketStream.output().writeByte(skills[i]);
            }
            PacketStream.output().writeShort(0);
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendPosition( final Position entity) {
        super.beginMessage((byte)-74);
        try {
            PacketStream.output().writeShort(entity.id);
            // Pixel coordinates become tile coordinates by integer division, so any px inside a
            // tile gives that tile's index.
            PacketStream.output().writeByte(entity.px / TileMap.TILE);
            PacketStream.output().writeByte(entity.py / TileMap.TILE);
            PacketStream.output().writeByte(entity.dir);
        }
        catch (IOException ex) {}
        sendMessage();
    }
    
    public final void sendRequestSkill( final int id) {
        // Any open dialog is closed before the request is begun.
        MainActivity.closeDialog();
        super.beginMessage((byte)-65);
        super.writeInt(id);
        sendMessage();
    }
    
 
    
    /**
     * Same layout as sendPosition except that the last byte is the entity's state instead of its
     * direction.
     */
    public final void sendTarget( final Position entity) {
        super.beginMessage((byte)-66);
        try {
            PacketStream.output().writeShort(entity.id);
            PacketStream.output().writeByte(entity.px / TileMap.TILE);
            PacketStream.output().writeByte(entity.py / TileMap.TILE);
            PacketStream.output().writeByte(entity.state);
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendSelectTarget( final int targetId) {
        super.beginMessage((byte)-67);
        writeByte(targetId);
        sendMessage();
    }
    
    
    
    
    public final void sendBuy( final int id) {
        super.beginMessage((byte)-69);
        super.writeInt(id);
        sendMessage();
    }
    
    public final void sendSell( final int sellId) {
        super.beginMessage((byte)-70);
        super.writeInt(sellId);
        sendMessage();
    }
    
    /**
     * Layout: boardIndex as a short, then col, row, state, flags and totalGem as one byte each.
     */
    public final void sendUpdateBoard( final int boardIndex, final int col, final int row, final int state, final int flags, final int totalGem) {
        super.beginMessage((byte)-71);
        try {
            PacketStream.output().writeShort(boardIndex);
            PacketStream.output().writeByte(col);
            PacketStream.output().writeByte(row);
            PacketStream.output().writeByte(state);
            PacketStream.output().writeByte(flags);
            PacketStream.output().writeByte(totalGem);
        }
        catch (IOException ex) {}
        sendMessage();
    }
    
    /**
     * Layout: the page index as a byte, then the text as UTF, then the player id only for page 1.
     */
    public final void sendChat( final String text, final int playerId, final int pageIndex) {
        super.beginMessage((byte)-75);
        try {
            PacketStream.output().writeByte(pageIndex);
            PacketStream.output().writeUTF(text);
            if (pageIndex == 1) {
                PacketStream.output().writeInt(playerId);
            }
        }
        catch (IOException ex) {}
        sendMessage();
    }


    
    public final void sendRequestItemIcon( final short itemId) {
        super.beginMessage((byte)-80);
        super.writeShort(itemId);
        sendMessage();
    }
    
    
    
    
    public final void sendRequestBlueprint( final short blueprintId) {
        super.beginMessage((byte)-84);
        // The short blueprint id goes out through writeByte, not writeShort.
        super.writeByte(blueprintId);
        sendMessage();
    }

    public static void cinitclone() {}

    /**
     * Only drops the shared instance; getInstance creates a new one on its next call.
     */
    public static void clears() {
        instance = null;
    }
}
