/*
 * Plays each table game through RoomCase: enterRooms with code 22 for dice, 3 for thirteen cards,
 * 7 for nine cards and 21 for the duel, then sits at table 1. Server packets and key presses then
 * alternate. Each test checks the bytes sent after the channel and table header and the board or
 * member state each packet sets. The round ends with result 51, or the duel ends with the leave
 * packet 49, and either one clears State.started.
 */
package main;

import static org.junit.Assert.*;

import java.lang.reflect.Field;
import java.util.Hashtable;

import org.junit.Test;

import unnamed.LobbyState;
import unnamed.State;
import unnamed.Strings;
import unnamed.World;

/** The table games through the hub and the room handler: dice, 13 and 9 cards, board duel. */
public class TablesTest extends RoomCase {

	@Test
	public void diceRound() throws Exception {
		enterRooms(22);
		sit(7, new int[] { 7, 42 });
		receive(20, table().writeByte(0));
		assertTrue(State.started);
		press(FIRE);
		press(FIRE);
		press(ACTION);
		// Fire twice and action send 21, with bet bytes 2, 0, 0, 0, 0, 0 after the header.
		assertArrayEquals(bytes(1, 1, 2, 0, 0, 0, 0, 0), sent(21));
		receive(21, table().writeByte(1).writeShort(0x200).writeInt(0));
		receive(65, table().writeInt(0x01000302)); // seat 1: face 0 to 3, 2 chips
		// The chips move off face 0, so grid[1][3] becomes 2 and grid[1][0] becomes 0.
		assertEquals(2, World.board.grid[1][3]);
		assertEquals(0, World.board.grid[1][0]);
		receive(37, table().writeByte(3).writeByte(3).writeByte(5));
		assertArrayEquals(bytes(3, 3, 5), World.board.dice);
		// 51 pays seat 0 -20 and seat 1 20 and ends the round.
		receive(51, table().writeInt(-20).writeInt(20));
		assertEquals(20, World.board.payouts[1]);
		assertFalse(State.started);
	}

	@Test
	public void diceBetsMovesAndClearing() throws Exception {
		enterRooms(22);
		sit(7, new int[] { 7, 42 });
		// 62 restores a table: seat 1 is the banker with 4 chips on face 5, and the board is
		// ready.
		receive(62, table().writeByte(1).writeInt(0).writeShort(0).writeInt(0).writeShort(4));
		assertEquals(4, World.board.grid[1][5]);
		assertEquals(1, World.board.bankerSeat);
		assertTrue(World.board.ready);
		// Channel 1, table 2 is another table, so this 21 leaves the grid alone.
		receive(21, new Payload().writeByte(1).writeByte(2).writeByte(-1));
		assertEquals(4, World.board.grid[1][5]);
		// seat 1 face 5 to face 5, then with no chips: ignored
		receive(65, table().writeInt(0x01050504));
		receive(65, table().writeInt(0x01050000));
		assertEquals(4, World.board.grid[1][5]);
		press(MENU);
		press(FIRE);
		press(FIRE);
		// The first menu and two fires send no 65. Moving right before the second fire sends 65
		// with 0 and 1.
		assertNull(sent(65));
		press(MENU);
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		assertArrayEquals(bytes(1, 1, 0, 1), sent(65));
		// A 21 of -1 on this table clears the chips and the ready flag.
		receive(21, table().writeByte(-1));
		assertEquals(0, World.board.grid[1][5]);
		assertFalse(World.board.ready);
	}

	/** Deals count cards 0, 4, 8... */
	private static Payload cards(Payload deal, int count) throws Exception {
		// The card bytes are 0, 4, 8 up to 4*(count-1), which is 48 for 13 cards.
		for (int i = 0; i < count; i++) {
			deal.writeByte(i * 4);
		}
		return deal;
	}

	@Test
	public void thirteenCardsHand() throws Exception {
		enterRooms(3);
		sit(42, new int[] { 42, 7 });
		// The deal is a byte 0, 13 cards and first player 42. It is then the player's turn, and 53
		// is sent at once.
		receive(20, cards(table().writeByte(0), 13).writeInt(42));
		assertTrue(State.isMyTurn());
		assertArrayEquals(bytes(1, 1), sent(53));
		press(FIRE);
		press(RIGHT);
		press(FIRE);
		press(ACTION);
		// Fire, right and fire select cards 0 and 4, and action plays them as a count of 2
		// followed by the card bytes.
		assertArrayEquals(bytes(1, 1, 2, 0, 4), sent(21));
		receive(21, table().writeInt(42).writeByte(2).writeByte(0).writeByte(4).writeInt(7));
		// 49 naming 7 and then 42 gives the turn back to the player, who passes with menu and
		// fire, sending an empty 49.
		receive(49, table().writeInt(7).writeInt(42).writeBoolean(false));
		assertTrue(State.isMyTurn());
		press(MENU);
		press(FIRE);
		assertArrayEquals(bytes(1, 1), sent(49));
		receive(51, table().writeInt(7).writeByte(1).writeInt(60).writeInt(560));
		// 51 sets member 7's balance to its last int, 560.
		assertEquals(560, State.findMember(7).getBalance());
		// the game ends (50) with 7's cards left: the table's handler shows them
		receive(50, table().writeInt(7).writeByte(2).writeByte(6).writeByte(9));
		Field shown = LobbyState.class.getDeclaredField("shown");
		shown.setAccessible(true);
		// shown is keyed by the Integer member id and holds the cards after the count byte of 50:
		// 6 and 9.
		assertArrayEquals(bytes(6, 9), (byte[]) ((Hashtable) shown.get(LobbyState.getInstance())).get(new Integer(7)));
	}

	@Test
	public void nineCardsTurn() throws Exception {
		enterRooms(7);
		sit(42, new int[] { 42, 7 });
		receive(20, cards(table().writeByte(40), 9).writeInt(42).writeInt(20));
		press(ACTION);
		// Action with nothing selected sends 21 with the single byte 0.
		assertArrayEquals(bytes(1, 1, 0), sent(21));
		receive(21, table().writeInt(42).writeInt(7).writeByte(0).writeByte(0));
		receive(21, table().writeInt(7).writeInt(42).writeByte(0).writeByte(33));
		press(FIRE);
		press(MENU);
		press(FIRE);
		// Fire and then menu with fire send 64 with 4 and -1.
		assertArrayEquals(bytes(1, 1, 4, -1), sent(64));
		receive(64, table().writeInt(42).writeBoolean(true).writeByte(33).writeByte(1));
		// groups 1 and 2 go out as runs: 4 -1 33 -1
		press(LEFT);
		press(FIRE);
		press(FIRE);
		press(MENU);
		press(FIRE);
		assertArrayEquals(bytes(1, 1, 4, -1, 33, -1), sent(65));
		receive(68, table().writeByte(-1));
		// refused: the player may go on and discard
		press(ACTION);
		assertArrayEquals(bytes(1, 1, 33), sent(21));
		// Eight ints and three bytes close the round.
		receive(51, table().writeInt(0).writeInt(0).writeInt(0).writeInt(0).writeInt(-9).writeInt(9).writeInt(0).writeInt(0)
				.writeByte(8).writeByte(-1).writeByte(12));
		assertFalse(State.started);
	}

	/** The duel between 42 and 7 starts (20) with first to play. */
	private void startDuel(int first) throws Exception {
		enterRooms(21);
		sit(42, new int[] { 42, 7 });
		// The start is a byte 1, the first player, 64 board cells cycling 0 to 5, and then each
		// player's id and four shorts.
		Payload start = table().writeByte(1).writeInt(first);
		for (int i = 0; i < 64; i++) {
			start.writeByte(i % 6);
		}
		receive(20, start.writeInt(42).writeShort(10).writeShort(100).writeShort(50).writeShort(3)
				.writeInt(7).writeShort(12).writeShort(140).writeShort(50).writeShort(3));
	}

	@Test
	public void boardDuel() throws Exception {
		startDuel(42);
		assertTrue(State.isMyTurn());
		press(FIRE);
		// On the player's turn, fire sends 21 with two zero bytes. The first action sends 64 with
		// 0 and the second sends an empty 64.
		assertArrayEquals(bytes(1, 1, 0, 0), sent(21));
		press(ACTION);
		assertArrayEquals(bytes(1, 1, 0), sent(64));
		press(ACTION);
		assertArrayEquals(bytes(1, 1), sent(64));
		receive(64, table().writeByte(1).writeByte(7).writeByte(0).writeByte(0).writeByte(1).writeByte(1).writeUTF("n")
				.writeInt(42).writeByte(0).writeShort(10).writeShort(100).writeShort(50).writeBoolean(false)
				.writeInt(7).writeByte(0).writeShort(12).writeShort(130).writeShort(50).writeBoolean(true));
		// The reply hands the turn to 7. 7's offsetX becomes -10, matching the change of its
		// second short from 140 to 130.
		assertEquals(7, State.turnId);
		assertEquals(-10, State.findMember(7).offsetX);
		receive(51, table().writeInt(42).writeInt(0).writeInt(7).writeInt(-5));
		// 51 pairs ids with values, so 7 gets -5 as stats[0], and the result dialog shows.
		assertEquals(-5, State.findMember(7).stats[0]);
		assertFalse(State.started);
		assertNotNull(MainActivity.activeDialog);
	}

	@Test
	public void duelMarksOnlyOnTheTurnAndEndsWhenOneLeaves() throws Exception {
		startDuel(7);
		assertTrue(State.started);
		press(FIRE);
		// Fire on 7's turn sends no 21.
		assertNull(sent(21));
		MainActivity.hideOverlays();
		receive(49, table().writeInt(7));
		assertFalse(State.started);
		// 49 naming 7 ends the duel and logs "p7" followed by the leave notice.
		assertEquals("p7" + Strings.leftNotice, State.chat.lastElement());
	}
}
