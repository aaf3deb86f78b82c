/*
 * Builds and sends outgoing room and table requests: lobby and table lists, joining, quick play,
 * leaving, table chat, ready, host, kick, password and start. It also sends the in-table move
 * messages such as card plays, discards, draws, lay-downs, marks, grid updates and bets.
 * Table-scoped messages begin through writeHeader, which writes the type code followed by
 * State.roomId and State.roomSlot; the others call beginMessage directly. Type codes 21, 49, 64
 * and 65 are each sent by more than one method with different bodies. The instance is created
 * lazily by getInstance and dropped by clears.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

public final class RoomSender extends BaseScreen
{
    private static RoomSender instance;

    static {
        Static.regClass(15);
        cinitclone();
    }

    public static RoomSender getInstance() {
        if (instance == null) {
            instance = new RoomSender();
        }
        return instance;
    }

    public final void sendRequestRoom() {
        super.beginMessage((byte)6);
        sendMessage();
    }
    
    
    /**
     * LeaveRoomCallback calls this with State.roomId as the channel.
     */
    public final void sendRequestTables( final byte channel) {
        super.beginMessage((byte)7);
        super.writeByte(channel);
        sendMessage();
    }
    
     /**
      * The page byte follows the room id and slot from writeHeader. In this and the other try
      * blocks a write error is swallowed and sendMessage still runs with what was written.
      */
     public final void sendRequestPage( final int page) {
        try {
            this.writeHeader((byte)56);
            PacketStream.output().writeByte(page);
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    /**
     * Layout: channel byte, table byte, then the password as UTF.
     */
    public final void sendJoinTable( final byte channel, final byte table, final String password) {
        super.beginMessage((byte)8);
        try {
            PacketStream.output().writeByte(channel);
            PacketStream.output().writeByte(table);
            PacketStream.output().writeUTF(password);
        }
        catch (IOException ex) {}
        sendMessage();
    }
    
    public final void sendQuickPlay() {
        super.beginMessage((byte)28);
        sendMessage();
    }
    
 
    
    public final void sendLeaveRoom() {
        super.beginMessage((byte)-18);
        sendMessage();
    }
    
    /**
     * Writes the card count as a byte, then each card as one byte.
     */
    public final void sendPlayCards( final byte[] cards) {
        try {
            this.writeHeader((byte)21);
            PacketStream.output().writeByte(cards.length);
            for (int i = 0; i < cards.length; ++i) {
                PacketStream.output().write(cards[i]);
            }
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendPass() {
        try {
            this.writeHeader((byte)49);
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    
    
    /**
     * Every caller's payload follows these two bytes, so the room id and slot must be current in
     * State before any table message is sent.
     */
    private void writeHeader( final byte messageType) throws IOException {
        super.beginMessage(messageType);
        PacketStream.output().writeByte(State.roomId);
        PacketStream.output().writeByte(State.roomSlot);
    }
    
    public final void sendRefresh() {
        try {
            this.writeHeader((byte)53);
        }
        catch (final Exception ex) {}
        sendMessage();
    }

    public final void sendDiscard( final byte card) {
        try {
            this.writeHeader((byte)21);
            PacketStream.output().writeByte(card);
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendDraw() {
        try {
            this.writeHeader((byte)63);
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    /**
     * Writes every value as a byte and then the terminator byte, so values {4, 5, 6} with
     * terminator -1 give 4 5 6 -1.
     */
    public final void sendEat( final int[] values, final byte terminator) {
        try {
            this.writeHeader((byte)64);
            for (int i = 0; i < values.length; ++i) {
                PacketStream.output().writeByte(values[i]);
            }
            PacketStream.output().writeByte(terminator);
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendLayDown( final Card[] slots) {
        try {
            this.writeHeader((byte)65);
            // -1 separates groups of consecutive slots with the same state
            byte lastGroup = -1;
            // Reads exactly the first ten slots. With states 1,1,2,0 and then zeros, and values
            // a,b,c, the bytes are a b -1 c -1; a group that runs through slot 9 gets no closing
            // -1.
            for (int i = 0; i < 10; ++i) {
                if (slots[i].state != 0) {
                    if (slots[i].state != lastGroup && lastGroup != -1) {
                        PacketStream.output().writeByte(-1);
                    }
                    lastGroup = slots[i].state;
                    PacketStream.output().writeByte(slots[i].value);
                } else if (lastGroup != -1) {
                    PacketStream.output().writeByte(-1);
                    lastGroup = -1;
                }
            }
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendLayOff( final int[] values) {
        try {
            this.writeHeader((byte)67);
            for (int i = 0; i < values.length; ++i) {
                // Entries equal to -1 are skipped and later entries are still sent.
                if (values[i] != -1) {
                    PacketStream.output().writeByte(values[i]);
                }
            }
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendLayOffTo( final int[] values, final int seat) {
        try {
            this.writeHeader((byte)68);
            PacketStream.output().writeByte(seat);
            // The seat byte comes first, then values up to the first -1 or at most five of them.
            for (int i = 0; i < 5 && values[i] != -1; ++i) {
                PacketStream.output().writeByte(values[i]);
            }
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendTableChat(final String text) {
        try {
            this.writeHeader((byte)9);
            PacketStream.output().writeUTF(text);
        }
        catch (final IOException ex) {}
        sendMessage();
    }
    
    public final void sendLeaveTable() {
        try {
            this.writeHeader((byte)15);
        }
        catch (final IOException ex) {}
        sendMessage();
    }
    
    public final void sendSetReady(final boolean ready) {
        try {
            this.writeHeader((byte)16);
            PacketStream.output().writeBoolean(ready);
        }
        catch (final IOException ex) {}
        sendMessage();
    }
    
    public final void sendMakeHost( final int memberId) {
        try {
            this.writeHeader((byte)19);
            PacketStream.output().writeInt(memberId);
        }
        catch (final IOException ex) {}
        sendMessage();
    }
    
    public final void sendTablePassword(final String password) {
        try {
            this.writeHeader((byte)18);
            PacketStream.output().writeUTF(password);
        }
        catch (final IOException ex) {}
        sendMessage();
    }
    
    public final void sendKick( final int memberId) {
        try {
            this.writeHeader((byte)11);
            PacketStream.output().writeInt(memberId);
        }
        catch (final IOException ex) {}
        sendMessage();
    }
    
    public final void sendStartGame() {
        try {
            this.writeHeader((byte)20);
        }
        catch (final IOException ex) {}
        sendMessage();
    }
    
    public final void sendGridUpdates( final Particle[][] grid) {
        try {
            this.writeHeader((byte)64);
            for (int i = 0; i < 8; ++i) {
                for (int j = 0; j < 8; ++j) {
                    // Only dirty cells are sent, and each flag is cleared as it is written, so a
                    // cell goes out once per change.
                    if (grid[i][j].dirty) {
                        grid[i][j].dirty = false;
                        // Each cell is packed as row times 8 plus column, so row 2, column 5
                        // becomes 21.
                        PacketStream.output().writeByte((i << 3) + j);
                    }
                }
            }
        }
        catch (final Exception e) {
            e.printStackTrace();
        }
        sendMessage();
    }
    
    public final void sendMark( final int x, final int y) {
    	try {
            this.writeHeader((byte)21);
            PacketStream.output().writeByte(x);
            PacketStream.output().writeByte(y);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
        sendMessage();
    }
    
    public final void sendGiveUp() {
        try {
            this.writeHeader((byte)49);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
        sendMessage();
    }
    
    
    public final void sendRefreshBoard() {
        try {
            this.writeHeader((byte)24);
        }
        catch (final IOException e) {
            e.printStackTrace();
        }
        sendMessage();
    }
    
    public final void sendBets(final Vector bets) {
    	try {
            this.writeHeader((byte)21);
            if (bets.size() > 0) {
                for (int i = 0; i < bets.size(); ++i) {
                    final SlotInfo bet = (SlotInfo)bets.elementAt(i);
                    PacketStream.output().writeByte(bet.count);
                    // Each count is zeroed once written, so the same bet is not sent again on the
                    // next call.
                    bet.count = 0;
                }
            }
        }
        catch (final Exception ex) {
        }
        sendMessage();
    }
    
    public final void sendMoveBet(final byte from, final byte to) {
        try {
            this.writeHeader((byte)65);
            // Layout after the header: the source byte, then the destination byte.
            PacketStream.output().writeByte(from);
            PacketStream.output().writeByte(to);
        }
        catch (final Exception ex) {}
        sendMessage();
    }
    
    public final void sendSyncAll() {
        try {
            this.writeHeader((byte)49);
        }
        catch (final Exception ex) {}
        sendMessage();
    }

    public static void cinitclone() {}

    public static void clears() {
        instance = null;
    }
}
