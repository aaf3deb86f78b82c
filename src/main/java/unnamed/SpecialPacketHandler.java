/*
 * Reads item-table and map packets and passes the results to ItemTable. Five types hand their
 * remaining bytes, unparsed, to ItemTable; one reads a single changed tile; one reads a map
 * description with two lists of tile coordinates. registerHandler installs the instance built at
 * class setup as PacketHandler's delegate and replaces the old one without saving it. Types
 * without a case are ignored, and any read error is printed. Codes -41, -40, -37, -16, -15, -14
 * and -11 are the same values ActionSender sends.
 */
package unnamed;

import java.util.Vector;

public final class SpecialPacketHandler extends BaseScreen implements PacketListener2 {
    private static SpecialPacketHandler instance;

    static {
        Static.regClass(11);
        cinitclone();
    }

    public static void cinitclone() {
        instance = new SpecialPacketHandler();
    }

    public static void registerHandler() {
        PacketHandler.getInstance().delegate = instance;
    }

    public final void handlePacket(Packet packet) {
        byte[] bytes;
        try {
            switch (packet.type) {
                case -41:
                    // Copies all bytes still available in the packet and passes them to ItemTable
                    // without parsing.
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleItemTypes(bytes);
                    return;
                case -40:
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleRegions(bytes);
                    return;
                case -37:
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleSlots(bytes);
                    return;
                case -16:
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleItemIcons(bytes);
                    return;
                case -15:
                    bytes = new byte[packet.input().available()];
                    packet.input().read(bytes);
                    ItemTable.handleItems(bytes);
                    return;
                case -14:
                    TileData changed;
                    (changed = new TileData()).x = packet.input().readShort();
                    changed.y = packet.input().readShort();
                    // One changed tile: x and y shorts, then a data block whose length is an
                    // unsigned short, so it can be from 0 to 65535 bytes.
                    byte[] data = new byte[packet.input().readUnsignedShort()];
                    for (int i = 0; i < data.length; i++) {
                        data[i] = packet.input().readByte();
                    }
                    changed.bytes = data;
                    changed.extra = -1;
                    // The extra short is optional and is read only when at least two bytes remain;
                    // otherwise extra stays -1.
                    if(packet.input().available() >= 2) {
                        changed.extra = packet.input().readShort();
                    }
                    ItemTable.handleMapTile(changed);
                    return;
                case -11:
                    Vector tiles = new Vector();
                    // The counts are signed bytes, so each list holds at most 127 tiles. Both
                    // lists go into one vector with the first list first, and the map size, zone
                    // and id fields sit between them.
                    final byte firstCount = packet.input().readByte();
                    for (int i = 0; i < firstCount; ++i) {
                        final TileData tile;
                        (tile = new TileData()).x = packet.input().readShort();
                        tile.y = packet.input().readShort();
                        tiles.addElement(tile);
                    }
                    final short w = packet.input().readShort();
                    final short h = packet.input().readShort();
                    final short zoneX = packet.input().readShort();
                    final short zoneY = packet.input().readShort();
                    final short mapId = packet.input().readShort();
                    final byte secondCount = packet.input().readByte();
                    for (int i = 0; i < secondCount; ++i) {
                        final TileData tile;
                        (tile = new TileData()).x = packet.input().readShort();
                        tile.y = packet.input().readShort();
                        tiles.addElement(tile);
                    }
                    // trailing int is read and ignored
                    packet.input().readInt();
                    ItemTable.handleMap(tiles, w, h, zoneX, zoneY, mapId);
                    return;
                default:
                    // Unknown types are dropped silently and are not passed on to any other
                    // handler.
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
