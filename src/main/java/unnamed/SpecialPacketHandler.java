package unnamed;

import java.util.Vector;

/**
 * Handles the packet types not claimed by the room handler, passing each payload on to ItemTable;
 * unknown types are dropped.
 */
public final class SpecialPacketHandler extends BaseScreen implements PacketListener2 {
    private static SpecialPacketHandler instance;

    static {
        Static.regClass(11);
        cinitclone();
    }

    /**
     * Creates the shared instance that registerHandler installs, so it must run before
     * registerHandler or a null handler is installed.
     */
    public static void cinitclone() {
        instance = new SpecialPacketHandler();
    }

    public static void registerHandler() {
        // Replaces whatever fallback was set before; only one fallback handler is active at a
        // time.
        PacketHandler.getInstance().delegate = instance;
    }

    public final void handlePacket(Packet packet) {
        byte[] bytes;
        try {
            switch (packet.type) {
                case -41:
                    // Takes every byte still unread in the packet as the payload, so an empty
                    // payload yields a zero-length array.
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleStart(bytes);
                    return;
                case -40:
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handlePing(bytes);
                    return;
                case -37:
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleLeave(bytes);
                    return;
                case -16:
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleConfirm(bytes);
                    return;
                case -15:
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleCancelAction(bytes);
                    return;
                case -14:
                    TileData td;
                    (td = new TileData()).x = packet.input().readShort();
                    td.y = packet.input().readShort();
                    byte[] bb = new byte[packet.input().readUnsignedShort()];
                    for (int i = 0; i < bb.length; i++) {
                        bb[i] = packet.input().readByte();
                    }
                    td.bytes = bb;
                    // -1 marks that the optional trailing short was absent.
                    td.extra = -1;
                    if(packet.input().available() >= 2) {
                        td.extra = packet.input().readShort();
                    }
                    ItemTable.handleSelectItem(td);
                    return;
                case -11:
                    // Tiles from both counted lists end up in one vector, first list before
                    // second; a negative count byte reads no tiles.
                    Vector v = new Vector();
                    final byte count = packet.input().readByte();
                    for (int i = 0; i < count; ++i) {
                        final TileData td2;
                        (td2 = new TileData()).x = packet.input().readShort();
                        td2.y = packet.input().readShort();
                        v.addElement(td2);
                    }
                    final short w = packet.input().readShort();
                    final short h = packet.input().readShort();
                    final short zoneX = packet.input().readShort();
                    final short zoneY = packet.input().readShort();
                    final short acieveav = packet.input().readShort();
                    final byte count2 = packet.input().readByte();
                    for (int i2 = 0; i2 < count2; ++i2) {
                        final TileData td4;
                        (td4 = new TileData()).x = packet.input().readShort();
                        td4.y = packet.input().readShort();
                        v.addElement(td4);
                    }
                    // trailing int is read and ignored
                    packet.input().readInt();
                    ItemTable.handleMap(v, w, h, zoneX, zoneY, acieveav);
                    return;
                default:
                    break;
            }
        }
        catch (final Exception ex) {
            ex.printStackTrace();
        }
    }

    public static void clears() {
        instance = null;
    }
}
