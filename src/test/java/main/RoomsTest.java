/*
 * Checks rooms and tables on top of RoomCase: entering the rooms, sitting at table 1 of channel 1,
 * then feeding table packets. Each test compares the roster, chat, balances and the bytes the
 * client sends. Table packets begin with a channel and table header, and those for another table
 * change nothing. Leaving must restore the previous packet delegate and the main screen. The last
 * test pairs each game code in 61 with the handler class it installs.
 */
package main;

import static org.junit.Assert.*;

import org.junit.Test;

import game.BattleHandler;
import game.MapHandler;
import unnamed.Action;
import unnamed.BuddyList;
import unnamed.ConfigConstants;
import unnamed.FriendList;
import unnamed.GameCommandHandler;
import unnamed.Member;
import unnamed.PacketHandler;
import unnamed.PacketListener2;
import unnamed.RoomPacketHandler;
import unnamed.SpecialPacketHandler;
import unnamed.State;
import unnamed.StatePacketHandler;
import unnamed.TableScreen;

/** Rooms and tables (6-19, 52 in; RoomSender out) and choosing the game (61), through the hub. */
public class RoomsTest extends RoomCase {

	@Test
	public void channelsTablesAndATable() throws Exception {
		enterRooms(0);
		// enterRooms sends an empty 6 request. After fire picks a channel it sends a 7 that
		// carries 1.
		assertArrayEquals(bytes(), sent(6));
		assertArrayEquals(bytes(1), sent(7));
		assertTrue(MainActivity.currentScreen instanceof BuddyList);
		press(RIGHT);
		assertArrayEquals(bytes(1, -1, 1), sent(56));
		receive(7, new Payload().writeByte(1));
		sit(7, new int[] { 7, 42, -1 });
		assertNotNull(sent(28));
		assertTrue(MainActivity.currentScreen instanceof TableScreen);
		receive(9, table().writeInt(7).writeUTF("hi"));
		// 12 adds member 9 at seat 2, so roster.indexOf(9) is 2.
		receive(12, new Payload().writeByte(2).writeInt(9).writeUTF("p9").writeInt(300).writeByte(0).writeInt(0).writeShort(1));
		receive(16, new Payload().writeInt(7).writeBoolean(true));
		// 52 credits 50 to member 7, giving 500 from the room packet + 50 = 550. It also adds "p7:
		// won" to the chat.
		receive(52, table().writeInt(7).writeInt(50).writeUTF("won"));
		assertEquals("p7: won", State.chat.lastElement());
		assertEquals(2, State.roster.indexOf(9));
		assertTrue(State.roster.isReady(7));
		assertEquals(550, State.findMember(7).getBalance());
		receive(19, table().writeInt(9));
		// After 19 removes 9 and 14 names 7 and then 42, one member is left in the roster and it
		// is the player's turn.
		receive(14, new Payload().writeInt(7).writeInt(42));
		assertEquals(1, State.roster.count());
		assertTrue(State.isMyTurn());
		press(ACTION);
		// Action sends 16 with the header and then true.
		assertArrayEquals(bytes(1, 1, 1), sent(16));
	}

	@Test
	public void packetsOfAnotherTableAreDropped() throws Exception {
		enterRooms(0);
		sit(42, new int[] { 42, 7 });
		MainActivity.showPrompt("?", null);
		// Table byte 2 is not the seated table 1, so 9 and 19 change nothing. 11 is written with
		// channel 2 instead.
		receive(9, new Payload().writeByte(1).writeByte(2).writeInt(7).writeUTF("x"));
		receive(11, new Payload().writeByte(2).writeByte(1).writeInt(7));
		receive(19, new Payload().writeByte(1).writeByte(2).writeInt(7));
		assertEquals(0, State.chat.size());
		assertEquals(2, State.roster.count());
		// 11 closes the dialog even for another table
		assertNull(MainActivity.activeDialog);
	}

	@Test
	public void kickRemovesAMemberOrAsksThePlayerToLeave() throws Exception {
		enterRooms(0);
		sit(42, new int[] { 42, 7 });
		// Kicking 7 takes him out of the roster, but the seat count stays 2.
		receive(11, table().writeInt(7));
		assertEquals(-1, State.roster.indexOf(7));
		assertEquals(2, State.seats.size());
		receive(11, table().writeInt(42));
		assertNotNull(MainActivity.activeDialog);
		// Accepting the prompt that follows the player's own kick leaves the room (roomSlot -1)
		// and sends a second 7.
		press(FIRE);
		assertEquals(-1, State.roomSlot);
		assertEquals(2, count(7));
	}

	@Test
	public void roomPacketReadsEverySeat() throws Exception {
		enterRooms(0);
		GameMidlet.player.addItem(new Action((short) 3));
		press(FIRE);
		// The seats are -1 (empty), then 42 with a count byte of 1 and one short, then 7 with a
		// count byte of 2 and two shorts.
		receive(8, table().writeInt(7).writeInt(100).writeInt(-1).writeInt(42).writeUTF("me").writeInt(900).writeByte(1)
				.writeShort(5).writeInt(0).writeBoolean(false).writeShort(2).writeInt(7).writeUTF("al").writeInt(800)
				.writeByte(2).writeShort(5).writeShort(6).writeInt(0).writeBoolean(false).writeShort(2));
		assertEquals(-1, ((Member) State.seats.elementAt(0)).id);
		// The seat for 42 is filled by GameMidlet.player itself rather than by a new member.
		assertSame(GameMidlet.player, State.findMember(42));
		// The player already held one item before this packet, yet ends with one, so the seat's
		// item does not add to the old list.
		assertEquals(1, GameMidlet.player.items.size());
		assertEquals(900, GameMidlet.player.getBalance());
		assertEquals(2, State.findMember(7).items.size());
		assertTrue(State.findMember(7).flagged);
	}

	@Test
	public void tableMenuSendsTheTableHeader() throws Exception {
		enterRooms(0);
		sit(42, new int[] { 42, 7 });
		TableScreen screen = (TableScreen) MainActivity.currentScreen;
		press(RIGHT);
		screen.onCommand(TableScreen.CMD_KICK, 0);
		screen.onCommand(TableScreen.CMD_HOST, 0);
		screen.onSubmit("hey");
		press(ACTION);
		// Each command starts with channel 1 and table 1. After that comes member 7 as a four-byte
		// big-endian int, or the chat text as UTF with a two-byte length.
		assertArrayEquals(bytes(1, 1, 0, 0, 0, 7), sent(11));
		assertArrayEquals(bytes(1, 1, 0, 0, 0, 7), sent(19));
		assertArrayEquals(bytes(1, 1, 0, 3, 'h', 'e', 'y'), sent(9));
		assertArrayEquals(bytes(1, 1), sent(20));
		screen.onCommand(TableScreen.CMD_LEAVE, 0);
		assertArrayEquals(bytes(1, 1), sent(15));
		assertEquals(-1, State.roomSlot);
		assertEquals(2, count(7));
	}

	@Test
	public void leavingTheRoomsRestoresTheDelegate() throws Exception {
		SpecialPacketHandler.registerHandler();
		// The delegate is captured after SpecialPacketHandler registers, so leaving can be checked
		// to put back the same object.
		PacketListener2 before = PacketHandler.getInstance().delegate;
		enterRooms(0);
		// Two action presses back out to the main screen and send an empty -18.
		press(ACTION);
		press(ACTION);
		assertArrayEquals(bytes(), sent(-18));
		assertSame(before, PacketHandler.getInstance().delegate);
		assertSame(ConfigConstants.MAIN_SCREEN, MainActivity.currentScreen);
		assertEquals(-1, State.roomId);
	}

	@Test
	public void choosingTheGameInstallsItsHandler() throws Exception {
		// Codes and handler classes pair by index, and each 61 sends one packet, four in all.
		int[] codes = { 22, 21, 7, 3 };
		Class[] handlers = { StatePacketHandler.class, GameCommandHandler.class, BattleHandler.class, MapHandler.class };
		RoomPacketHandler.registerHandler();
		for (int i = 0; i < codes.length; i++) {
			receive(61, new Payload().writeByte(codes[i]));
			assertSame(handlers[i], RoomPacketHandler.instance.fallbackHandler.getClass());
		}
		assertEquals(4, sentPackets().size());
		assertTrue(FriendList.scene() instanceof unnamed.LobbyState);
		// Repeating code 22 puts the table into the dice phase.
		receive(61, new Payload().writeByte(22));
		assertEquals(State.PHASE_DICE, State.phase);
		// Code 9 sends a fifth packet but keeps the StatePacketHandler that the last 22 installed.
		receive(61, new Payload().writeByte(9));
		assertEquals(5, sentPackets().size());
		assertSame(StatePacketHandler.class, RoomPacketHandler.instance.fallbackHandler.getClass());
	}
}
