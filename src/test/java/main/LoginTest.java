/*
 * Checks that a single -4 player record from the server fills the static player, stats, item list
 * and friend and blocked lists. It also checks that the record installs the special packet handler
 * and sets off the two requests that follow login. freshSession clears the item table and session
 * so every list starts empty.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Before;
import org.junit.Test;

import unnamed.Action;
import unnamed.ConfigConstants;
import unnamed.Entry;
import unnamed.GameSession;
import unnamed.ItemTable;
import unnamed.Packet;
import unnamed.PacketHandler;
import unnamed.SpecialPacketHandler;

/**
 * Logging in: the server's -4 player record fills the player's state, installs the game-data
 * handler and makes the client ask for the map (-11) and announce the player (-70).
 */
public class LoginTest extends GameTestCase {

	@Before
	public void freshSession() {
		ItemTable.clears();
		GameSession.clears();
	}

	private Payload playerRecord() throws Exception {
		// The record is read field by field, so adding or moving a field here shifts every later
		// assert. The byte 1 before "alice" and before 9, "bob" each introduce a single entry.
		return new Payload().writeInt(42).writeByte(1).writeShort(7).writeByte(2).writeByte(10).writeByte(11)
				.writeInt(500).writeByte(12).writeByte(13).writeByte(14).writeByte(15).writeByte(16).writeInt(3)
				.writeByte(1).writeByte(1).writeUTF("Wooden sword").writeShort(20)
				.writeByte(1).writeUTF("alice").writeShort(1)
				.writeByte(1).writeShort(9).writeUTF("bob").writeShort(2)
				.writeBoolean(true);
	}

	@Test
	public void playerRecordFillsStateAndRequestsTheMap() throws Exception {
		receive(-4, playerRecord());

		assertEquals(42, GameMidlet.player.id);
		// The player's name comes from the configured server account, since no string in the
		// record is the name.
		assertEquals(ConfigConstants.getInstance().server.getName(), GameMidlet.player.name);
		Action item = (Action) GameMidlet.player.items.elementAt(0);
		assertEquals(7, item.id);
		assertEquals(1, item.level);
		assertEquals("Wooden sword", item.name);
		assertEquals(2, GameMidlet.player.job);
		assertEquals(10, GameMidlet.stats.str);
		assertEquals(16, GameMidlet.stats.agility);
		assertEquals(500, GameMidlet.player.getGold());
		assertEquals(3, GameMidlet.player.counters[2]);
		assertEquals(1, GameMidlet.player.rank);
		assertEquals(20, GameMidlet.player.ammo);
		assertEquals("alice", ((Entry) GameSession.onlineFriends.elementAt(0)).name);
		Entry blocked = (Entry) GameSession.blockedList.elementAt(0);
		assertEquals(9, blocked.id);
		assertEquals("bob", blocked.name);
		assertTrue(GameSession.getInstance().ready);
		assertTrue(PacketHandler.getInstance().delegate instanceof SpecialPacketHandler);

		List<Packet> sent = sentPackets();
		// Exactly two packets go out, in order: -11 with the protocol version as an int, then -70
		// with the player id 42.
		assertEquals(2, sent.size());
		assertEquals(-11, sent.get(0).type);
		assertEquals(ConfigConstants.PROTOCOL_VERSION, sent.get(0).input().readInt());
		assertEquals(-70, sent.get(1).type);
		assertEquals(42, sent.get(1).input().readInt());
	}
}
