package unnamed;

import java.util.Vector;

import main.GameMidlet;
import main.MainActivity;

/**
 * The table the player sits at. The static part is the table state the handlers share (channel,
 * table, seats, host, turn, chat); an instance (RoomPacketHandler.gameRoom) is the room model the
 * room packets update.
 */
public class State {
	public static final int PHASE_WAITING = 0;
	public static final int PHASE_PLAYING = 2;
	/** The dice table: rounds follow each other without ready and start. */
	public static final int PHASE_DICE = 5;
	private static final int CHAT_KEPT = 20;

	/** Channel and table of the current table; the header of the table messages. */
	public static byte roomId;
	public static byte roomSlot;
	/** Kind of game handler installed (2 board duel, 4 card tables). */
	public static int mode;
	public static int phase;
	public static boolean started;
	/** Waiting for the room packet after a join. */
	public static boolean busy;
	/** Cards lie on the 13-card table (a play to beat). */
	public static boolean cardsOnTable;
	public static Roster roster;
	/** The seats (Members) of roster. */
	public static Vector seats;
	public static int hostId;
	/** The amount the room packet gives after the host. */
	public static int stake;
	public static int turnId;
	public static long turnStart;
	/** Room chat and notices, oldest first. */
	public static Vector chat;

	static {
		// The fields get their starting values from clears, so a fresh start and a reset match.
		clears();
	}

	public static void clears() {
		// -1 means no channel and no table, so isCurrentRoom fails for packets of any other table
		// until a room packet arrives.
		roomId = -1;
		roomSlot = -1;
		mode = 0;
		phase = PHASE_WAITING;
		started = false;
		busy = false;
		cardsOnTable = false;
		roster = new Roster();
		// seats is the roster's own vector; a new roster needs it reassigned, so both are set
		// together.
		seats = roster.seats;
		hostId = -1;
		stake = 0;
		turnId = -1;
		turnStart = 0;
		chat = new Vector();
	}

	public static boolean isCurrentRoom(byte channel, byte table) {
		return channel == roomId && table == roomSlot;
	}

	/** The two leading bytes of a game packet name the table it belongs to. */
	public static boolean isValid(byte channel, byte table) {
		return isCurrentRoom(channel, table);
	}

	/** The seated member with the id, or null. */
	public static Member findMember(int id) {
		return roster.find(id);
	}

	/** Like findMember, and the local player also when it is not seated. */
	public static Member getMember(int id) {
		Member member = roster.find(id);
		// The local player counts even when it holds no seat.
		if (member == null && TableScreen.isMe(id)) {
			member = GameMidlet.player;
		}
		return member;
	}

	public static int myId() {
		// -1 when there is no player.
		return GameMidlet.player != null ? GameMidlet.player.id : -1;
	}

	public static boolean isHost() {
		// hostId -1 means no host, so a player without an id (-1) is never host.
		return hostId != -1 && hostId == myId();
	}

	public static boolean isMyTurn() {
		return turnId != -1 && turnId == myId();
	}

	public static String nameOf(int id) {
		Member member = getMember(id);
		// Unknown ids give an empty name, so their chat lines begin with ": ".
		return member != null ? member.name : "";
	}

	/** A chat line of the member in the room. */
	public static void postChat(int id, String text) {
		addLine(nameOf(id) + ": " + text);
	}

	public static void addLine(String text) {
		chat.addElement(text);
		// Keeps the last 20 lines; the oldest goes first.
		if (chat.size() > CHAT_KEPT) {
			chat.removeElementAt(0);
		}
	}

	/** Shows the gold change over the member's seat. */
	public static void addGold(int id, int delta) {
		int index = roster.indexOf(id);
		if (index >= 0) {
			// No number is shown for a member without a seat.
			MainActivity.showFloatingNumber(delta, TableScreen.seatX(index), TableScreen.seatY(), -1, 30);
		}
	}

	/** The table changed (dice thrown): the countdown starts again and the screen is redrawn. */
	public static void refreshState() {
		resetTimer();
		MainActivity.refreshDisplay();
	}

	public static void setReady(int id, boolean ready) {
		roster.setReady(id, ready);
	}

	public static void setTurn(int id) {
		turnId = id;
		resetTimer();
	}

	/** Restarts the turn countdown shown on the seat of the member to play. */
	public static void resetTimer() {
		turnStart = System.currentTimeMillis();
	}

	/** A notice about a member: its name followed by the text, in the chat and over the screen. */
	public static void showNotice(int id, String text) {
		// No separator is added; text must begin with its own space or punctuation.
		showStatus(nameOf(id) + text);
	}

	/** A game begins at the table. */
	public static void startGame() {
		started = true;
		// The dice table keeps its phase through starts and ends.
		if (phase != PHASE_DICE) {
			phase = PHASE_PLAYING;
		}
		resetTimer();
	}

	/** The game at the table is over; members must be ready again. */
	public static void endGame() {
		started = false;
		cardsOnTable = false;
		if (phase != PHASE_DICE) {
			phase = PHASE_WAITING;
		}
		turnId = -1;
		// Everyone must mark ready again for the next game.
		roster.clearReady();
	}

	/** The player is no longer at the table; the channel stays. */
	public static void leaveTable() {
		// roomSlot -1 stops table packets from matching; roomId stays, keeping the channel.
		roomSlot = -1;
		endGame();
		// An empty vector clears every seat and all readiness.
		roster.setSeats(new Vector());
		hostId = -1;
		stake = 0;
		chat.removeAllElements();
	}

	/** The room packet: the table, its host, its stake and its seats. */
	public void applyRoom(byte channel, byte table, int host, int amount, Vector members) {
		// Chat is kept when the packet repeats the current table, cleared for a new one.
		if (!isCurrentRoom(channel, table)) {
			chat.removeAllElements();
		}
		roomId = channel;
		roomSlot = table;
		hostId = host;
		stake = amount;
		roster.setSeats(members);
		// Seats are set first so the board lays out the new count.
		World.board.fitSeats();
		// Runs last, so a room packet always leaves the table not started, with no turn and no one
		// ready.
		endGame();
	}

	public void addMember(byte seat, Member member) {
		// A negative seat byte is ignored by setSeat; the board is still refitted.
		roster.setSeat(seat, member);
		World.board.fitSeats();
	}

	/** Puts the seat cursor of the table screen back on the first seat. */
	public void clearSelection() {
		GameScreen screen = FriendList.scene();
		if (screen instanceof TableScreen) {
			((TableScreen) screen).seatCursor = 0;
		}
	}

	/** Shows the table screen of the current game. */
	public void refreshRoom() {
		FriendList.scene().show();
	}

	public void removeMember(int id) {
		roster.removeById(id);
		if (TableScreen.isMe(id)) {
			// Only the table is left; table packets stop matching while roomId stays.
			roomSlot = -1;
		}
	}

	/** A line in the room chat and over the screen. */
	public static void showStatus(String text) {
		addLine(text);
		MainActivity.showNotice(text);
	}
}
