/*
 * Checks three things: catalogue packets handled by SpecialPacketHandler fill ItemTable, a map
 * packet asks only for the item types and regions not yet known, and a dropped item (89) takes its
 * icon through its template's type. map(n) builds a -11 packet with n tiles at i,4 followed by
 * fixed trailing fields, and record appends one item template.
 */
package main;

import static org.junit.Assert.*;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.FloatingItem;
import unnamed.GameSession;
import unnamed.ItemTable;
import unnamed.Packet;
import unnamed.PacketHandler;
import unnamed.SpecialPacketHandler;
import unnamed.TileData;
import unnamed.TileMap;

/**
 * The game-data catalogue: after login SpecialPacketHandler takes the hub's catalogue packets
 * (-41, -40, -37, -16, -15, -14, -11) into ItemTable, where the map's dropped items look them up.
 */
public class CatalogueTest extends GameTestCase {

	@Before
	public void fresh() {
		ItemTable.clears();
		TileMap.clears();
		GameSession.clears();
		// Installs the catalogue handler directly, so these tests need no login.
		SpecialPacketHandler.registerHandler();
	}

	private Payload map(int tiles) throws Exception {
		Payload payload = new Payload().writeByte(tiles);
		for (int i = 0; i < tiles; i++) {
			// Tile i sits at i,4, so a later -14 at 1,4 hits the second tile.
			payload.writeShort(i).writeShort(4);
		}
		return payload.writeShort(10).writeShort(8).writeShort(0).writeShort(0).writeShort(1).writeByte(0).writeInt(0);
	}

	/** Appends an item record: type, region 0, whole image. */
	private Payload record(Payload payload, int id, int type, byte[] image) throws Exception {
		return CachesTest.bytes(payload.writeShort(id).writeByte(type).writeShort(0).writeShort(0)
				.writeShort(image.length), image);
	}

	@Test
	public void catalogueIsStoredAndDroppedItemsUseIt() throws Exception {
		// Clearing the delegate lets the next assertion show that the -4 answer installs
		// SpecialPacketHandler.
		PacketHandler.getInstance().delegate = null;
		receive(-4, new Payload().writeInt(42).writeByte(0).writeByte(1).writeByte(1).writeByte(1).writeInt(0)
				.writeByte(1).writeByte(1).writeByte(1).writeByte(1).writeByte(1).writeInt(0).writeByte(1)
				.writeShort(0).writeByte(0).writeByte(0).writeBoolean(true));
		assertTrue(PacketHandler.getInstance().delegate instanceof SpecialPacketHandler);
		// The map comes before its types and regions, so it asks for both.
		receive(-11, map(1));
		receive(-41, new Payload().writeShort(1).writeByte(1).writeByte(2).writeShort(5));
		receive(-40, new Payload().writeShort(1).writeByte(0).writeByte(1).writeByte(2).writeByte(16).writeByte(16)
				.writeShort(31));
		receive(-37, new Payload().writeShort(1).writeShort(32).writeInt(4).writeShort(2));
		byte[] image = CachesTest.png(16, 16, 0, 0);
		// Item 31 comes with its image; item 32 has none until -16 supplies it.
		receive(-15, record(record(new Payload().writeShort(2), 31, 1, image), 32, 1, new byte[0]));
		receive(-16, CachesTest.bytes(new Payload().writeShort(1).writeShort(32).writeShort(image.length), image));
		receive(-14, new Payload().writeShort(3).writeShort(4).writeShort(1).writeByte(6));

		assertEquals(5, ItemTable.itemTypes[1].iconId);
		assertEquals(31, ItemTable.regions[0].sourceItemId);
		assertEquals(4, ItemTable.getSlot((short) 32).count);
		assertEquals(16, ItemTable.getItem(31).image.getWidth());
		assertEquals(2, ItemTable.mapTiles.size());
		assertEquals(1, ItemTable.loadedMapId);

		receive(89, new Payload().writeByte(0).writeByte(1).writeShort(32).writeInt(101).writeInt(-2).writeShort(50)
				.writeShort(60));
		FloatingItem dropped = (FloatingItem) TileMap.sprites.elementAt(0);
		// Dropped item 32 has template type 1, and type 1 has icon 5, so the icon is reached
		// through two lookups.
		assertEquals(5, dropped.iconId);
		assertEquals(50, dropped.x);

		List<Packet> sent = sentPackets();
		assertEquals(4, sent.size());
		// The map's two requests are the last packets sent, types first and then regions.
		assertEquals(-41, sent.get(2).type);
		assertEquals(-40, sent.get(3).type);
	}

	@Test
	public void theMapAsksOnlyForMissingTypesAndRegions() throws Exception {
		receive(-41, new Payload().writeShort(1).writeByte(1).writeByte(2).writeShort(5));
		receive(-11, map(0));
		// Type 1 is already known, so only the regions are asked for.
		assertEquals(1, sentPackets().size());
		assertEquals(-40, sentPackets().get(0).type);
		receive(-40, new Payload().writeShort(1).writeByte(0).writeByte(0).writeByte(0).writeByte(8).writeByte(8)
				.writeShort(31));
		receive(-11, map(0));
		// With types and regions both known, the second map sends nothing and opens the session.
		assertEquals(1, sentPackets().size());
		assertTrue(MainActivity.currentScreen instanceof GameSession);
	}

	@Test
	public void typesAreIndexedByIdAndUnknownTypesDropNothing() throws Exception {
		receive(-41, new Payload().writeShort(2).writeByte(200).writeByte(1).writeShort(9).writeByte(3).writeByte(4)
				.writeShort(7));
		// The array is sized by the highest id, 200 + 1, not by the number of types.
		assertEquals(201, ItemTable.itemTypes.length);
		assertEquals(9, ItemTable.itemTypes[200].iconId);
		// The second type has id 3, so index 4 stays empty.
		assertNull(ItemTable.itemTypes[4]);
		receive(-15, record(new Payload().writeShort(1), 31, 4, CachesTest.png(4, 4, 0, 0)));
		receive(89, new Payload().writeByte(0).writeByte(0).writeShort(31).writeInt(1).writeInt(-2).writeShort(5)
				.writeShort(5));
		// Item 31 points at type 4, which does not exist, so the drop adds no sprite.
		assertEquals(0, TileMap.sprites.size());
	}

	@Test
	public void aTileReplacesTheOneAtItsPlace() throws Exception {
		receive(-11, map(2));
		receive(-14, new Payload().writeShort(1).writeShort(4).writeShort(2).writeByte(7).writeByte(8).writeShort(9));
		receive(-14, new Payload().writeShort(5).writeShort(5).writeShort(0));
		// The first -14 replaced the tile at 1,4 in place; the second, at 5,5, was appended.
		assertEquals(3, ItemTable.mapTiles.size());
		TileData tile = (TileData) ItemTable.mapTiles.elementAt(1);
		assertEquals(8, tile.bytes[1]);
		assertEquals(9, tile.extra);
		// With no field after its bytes, extra stays -1.
		assertEquals(-1, ((TileData) ItemTable.mapTiles.elementAt(2)).extra);
	}
}
