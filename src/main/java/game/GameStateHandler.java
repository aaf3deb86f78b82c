package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;
import unnamed.Button;
import unnamed.Card;
import unnamed.Member;
import unnamed.RoomSender;
import unnamed.State;
import unnamed.Strings;
import unnamed.TableScreen;

/**
 * The 9-card table screen (BattleHandler's packets): the hand, every seat's discards, eaten cards
 * and laid melds, and the results. On the player's turn: Draw (63) or Eat (64), then Discard (21);
 * Lay down sends the card groups (65), Send and Send to lay cards off (67, 68). Fire marks cards:
 * each press moves a card to the next group (1-3) and back to none.
 */
public class GameStateHandler extends TableScreen {
	private static final int SEATS = 4;
	private static final int CMD_DRAW = 1;
	private static final int CMD_EAT = 2;
	private static final int CMD_DISCARD = 3;
	private static final int CMD_LAY = 4;
	private static final int CMD_SEND = 5;
	private static final int CMD_SEND_TO = 6;

	private static GameStateHandler instance;

	private Vector hand = new Vector();
	private int cursor;
	/** Per seat: discarded cards, eaten cards, laid cards (-1 = none). */
	private int[][] discards = new int[SEATS][4];
	private int[][] eaten = new int[SEATS][3];
	private Vector[] laid = new Vector[SEATS];
	private int lastDiscard = -1;
	private int deckCount;
	/** The player drew or ate this turn and must discard. */
	private boolean drawn;
	/** An action was sent and its answer has not come. */
	private boolean busy;
	/** Points and remaining cards of each seat after the game, or null. */
	private int[] points;
	private int[][] finalCards;
	private Button drawButton;
	private Button discardButton;

	public static GameStateHandler getInstance() {
		if (instance == null) {
			instance = new GameStateHandler();
		}
		return instance;
	}

	public static void clears() {
		instance = null;
	}

	private GameStateHandler() {
		drawButton = new Button(Strings.drawLabel, CMD_DRAW);
		discardButton = new Button(Strings.discardLabel, CMD_DISCARD);
		for (int i = 0; i < SEATS; i++) {
			laid[i] = new Vector();
		}
		clearTable();
	}

	private void clearTable() {
		for (int i = 0; i < SEATS; i++) {
			fill(discards[i]);
			fill(eaten[i]);
			laid[i].removeAllElements();
		}
		lastDiscard = -1;
		points = null;
		finalCards = null;
		busy = false;
	}

	private static void fill(int[] row) {
		for (int i = 0; i < row.length; i++) {
			row[i] = -1;
		}
	}

	/** Seat index of a member, or -1 when it is not one of the four seats. */
	private static int seatOf(int id) {
		int seat = State.roster.indexOf(id);
		// indexOf gives -1 for a member missing from the roster, which passes through unchanged;
		// roster positions past the fourth also become -1.
		return seat < SEATS ? seat : -1;
	}

	/**
	 * Writes into the first free (-1) slot; when the row is full the value is not stored.
	 */
	private static void push(int[] row, int value) {
		for (int i = 0; i < row.length; i++) {
			if (row[i] == -1) {
				row[i] = value;
				return;
			}
		}
	}

	/** Takes the value off the end of a row; false when it is not there. */
	private static boolean pop(int[] row, int value) {
		// Only the last filled slot is checked: a matching value deeper in the row stays, and the
		// result is false.
		for (int i = row.length - 1; i >= 0; i--) {
			if (row[i] != -1) {
				if (row[i] != value) {
					return false;
				}
				row[i] = -1;
				return true;
			}
		}
		return false;
	}

	/**
	 * The deal: nine cards, the member who starts and the cards left in the deck; the starting
	 * player also gets the extra card (not -1).
	 */
	public void onStart(byte extra, Vector cards, int firstId, int deck) {
		clearTable();
		// The dealt Vector itself becomes the hand, and the extra card is appended to it.
		hand = cards;
		// Only the starting player gets the extra card, and holding it counts as having drawn, so
		// the first action offered is Discard.
		drawn = extra != -1 && isMe(firstId);
		if (drawn) {
			hand.addElement(new Card(extra));
		}
		cursor = 0;
		deckCount = deck;
		State.startGame();
		State.setTurn(firstId);
	}

	/** A member discarded (index -1: nothing); nextId plays next. */
	public void onMove(int playerId, int nextId, byte index, byte card) {
		int seat = seatOf(playerId);
		// Index -1 means no discard; the turn still passes to nextId below.
		if (index != -1) {
			if (seat >= 0) {
				push(discards[seat], card);
			}
			lastDiscard = card;
			if (isMe(playerId)) {
				removeCard(hand, card);
				cursor = unmark(hand, cursor);
			}
		}
		// busy is cleared only by the answer to the player's own move.
		if (isMe(playerId)) {
			busy = false;
		}
		// drawn is reset only when the turn comes to the player, so Draw is offered again.
		if (isMe(nextId)) {
			drawn = false;
		}
		State.setTurn(nextId);
	}

	/** A member drew from the deck; deck cards are left. */
	public void onUpdate(int playerId, int deck) {
		deckCount = deck;
		// After a draw from the deck the last discard can no longer be eaten, which hides Eat.
		lastDiscard = -1;
	}

	/** The card the player drew. */
	public void onTurn(byte card) {
		hand.addElement(new Card(card));
		drawn = true;
		busy = false;
	}

	/** A member ate the last discard (the card, when hasCard) of the seat fromSeat. */
	public void onAction(boolean hasCard, byte card, int playerId, byte fromSeat) {
		int seat = seatOf(playerId);
		if (hasCard) {
			if (fromSeat >= 0 && fromSeat < SEATS) {
				// If the card is not the seat's last discard, pop leaves the row unchanged.
				pop(discards[fromSeat], card);
			}
			if (seat >= 0) {
				push(eaten[seat], card);
			}
			if (isMe(playerId)) {
				hand.addElement(new Card(card));
				drawn = true;
			}
		}
		lastDiscard = -1;
		if (isMe(playerId)) {
			busy = false;
		}
	}

	/** Cards a member laid down (values ending with -1); done: the member has laid all. */
	public void onRoundResult(boolean hasCards, int[] values, boolean done, int playerId) {
		int seat = seatOf(playerId);
		// Values are read up to the first -1 or the end of the array; hasCards false reads none.
		for (int i = 0; hasCards && i < values.length && values[i] != -1; i++) {
			if (seat >= 0) {
				laid[seat].addElement(new Integer(values[i]));
			}
			if (isMe(playerId)) {
				removeCard(hand, values[i]);
			}
		}
		if (isMe(playerId)) {
			cursor = unmark(hand, cursor);
			busy = false;
		}
		if (done) {
			State.showNotice(playerId, Strings.laidNotice);
		}
	}

	/** Answer to Send (67): the card was laid off, or the cards did not fit. */
	public void onChoice(boolean accepted, byte card) {
		// A refused Send becomes -1, so both answers share layOffAnswer.
		layOffAnswer(accepted ? card : -1);
	}

	/** Answer to Send to (68): the card laid off, or -1 when it did not fit. */
	public void onNotice(byte card) {
		layOffAnswer(card);
	}

	private void layOffAnswer(int card) {
		busy = false;
		if (card == -1) {
			MainActivity.showNotice(Strings.notAllowed);
			return;
		}
		removeCard(hand, card);
		cursor = unmark(hand, cursor);
	}

	/** The end of the game: each seat's points and remaining cards. */
	public void onResult(int[] seatPoints, int[][] cards) {
		points = seatPoints;
		finalCards = cards;
		// points and finalCards are kept until clearTable, so paintGame shows the results while no
		// game is started.
		hand = new Vector();
		State.endGame();
	}

	/** The whole table again: turn, deck, discards, eaten cards and the last discard. */
	public void onSync(byte seat, int turnId, int deck, int[][] seatDiscards, int[][] seatEaten, int last) {
		for (int i = 0; i < SEATS; i++) {
			// Only as many values as the local rows hold are copied (4 discards, 3 eaten), so each
			// incoming row must be at least that long; laid cards and the hand are not touched.
			System.arraycopy(seatDiscards[i], 0, discards[i], 0, discards[i].length);
			System.arraycopy(seatEaten[i], 0, eaten[i], 0, eaten[i].length);
		}
		deckCount = deck;
		lastDiscard = last;
		State.startGame();
		State.setTurn(turnId);
	}

	/** The winner of the game. */
	public void onFinish(int winnerId) {
		State.showNotice(winnerId, Strings.winsNotice);
		State.endGame();
	}

	/** The game was closed: the table waits for a new one. */
	public void close() {
		hand = new Vector();
		clearTable();
		State.endGame();
	}

	// ---- input ----

	protected Button gameAction() {
		// No button while an action waits for its answer, so a second request cannot be sent.
		if (!State.isMyTurn() || busy) {
			return null;
		}
		return drawn ? discardButton : drawButton;
	}

	protected boolean usesFire() {
		return hand.size() > 0;
	}

	protected void handleGameInput() {
		int size = hand.size();
		if (MainActivity.keyJustPressed(2) || MainActivity.keyJustPressed(8)) {
			// The seat count is capped at four. Up adds count - 1, which is one step back kept
			// non-negative: with 4 seats, 0 goes to 3.
			int count = State.seats.size() < SEATS ? State.seats.size() : SEATS;
			if (count > 0) {
				seatCursor = (seatCursor + (MainActivity.keyJustPressed(2) ? count - 1 : 1)) % count;
			}
		} else if (size == 0) {
			return;
		} else if (MainActivity.keyJustPressed(4)) {
			// Adding size - 1 instead of subtracting 1 keeps the index non-negative: cursor 0 in 9
			// cards goes to 8.
			cursor = (cursor + size - 1) % size;
		} else if (MainActivity.keyJustPressed(6)) {
			cursor = (cursor + 1) % size;
		} else if (MainActivity.touchReleased && MainActivity.touchY >= handY() - 6
				&& MainActivity.touchY < handY() + CARD_HEIGHT) {
			// The tap is consumed so that no other handler reacts to it again.
			MainActivity.touchReleased = false;
			cursor = handIndexAt(size, MainActivity.touchX);
			onGameCommand(CMD_FIRE);
		}
	}

	protected void addGameEntries(Vector buttons) {
		if (!State.isMyTurn() || busy) {
			return;
		}
		// Eat is offered only before drawing and only while a discard lies on the table.
		if (!drawn && lastDiscard != -1) {
			addEntry(buttons, Strings.eatLabel, CMD_EAT);
		}
		if (drawn) {
			addEntry(buttons, Strings.layDownLabel, CMD_LAY);
			addEntry(buttons, Strings.sendLabel, CMD_SEND);
			addEntry(buttons, Strings.sendToLabel, CMD_SEND_TO);
		}
	}

	protected void onGameCommand(int command) {
		RoomSender sender = RoomSender.getInstance();
		switch (command) {
		case CMD_FIRE:
			if (cursor < hand.size()) {
				Card card = (Card) hand.elementAt(cursor);
				// Cycles 0, 1, 2, 3, 0: 0 is unmarked and 1 to 3 are the groups.
				card.state = (byte) ((card.state + 1) % 4);
			}
			// Marking sends nothing, so it returns before busy is set.
			return;
		case CMD_DRAW:
			sender.sendDraw();
			break;
		case CMD_EAT:
			sender.sendEat(markedValues(hand), (byte) -1);
			break;
		case CMD_DISCARD:
			if (cursor >= hand.size()) {
				return;
			}
			sender.sendDiscard((byte) ((Card) hand.elementAt(cursor)).value);
			break;
		case CMD_LAY:
			sender.sendLayDown(groups());
			break;
		case CMD_SEND:
			sender.sendLayOff(selectedValues(hand, hand.size()));
			break;
		case CMD_SEND_TO:
			sender.sendLayOffTo(selectedValues(hand, 5), seatCursor);
			break;
		default:
			return;
		}
		// Every sent action sets busy; the matching answer handler clears it.
		busy = true;
	}

	/** Ten slots with the marked cards ordered by group, so that each group is one run. */
	private Card[] groups() {
		// Group 1 cards come first, then 2, then 3, in hand order, and -1 cards fill the rest.
		// Marks 2, 1, 1 give slots g1, g1, g2 and seven -1; marked cards beyond ten are left out.
		Card[] slots = new Card[10];
		int count = 0;
		for (int group = 1; group <= 3; group++) {
			for (int i = 0; i < hand.size() && count < slots.length; i++) {
				Card card = (Card) hand.elementAt(i);
				if (card.state == group) {
					slots[count++] = card;
				}
			}
		}
		while (count < slots.length) {
			slots[count++] = new Card((byte) -1);
		}
		return slots;
	}

	// ---- painting ----

	protected void paintGame(Graphics g) {
		// Results are shown only between onResult and the next game start; close() clears points.
		if (points != null && !State.started) {
			paintResults(g);
			return;
		}
		super.paintGame(g);
		if (!State.started) {
			return;
		}
		int top = areaTop();
		// The space from the top of the area to 10 px above the hand is split into four equal
		// rows.
		int rowHeight = (handY() - 10 - top) / SEATS;
		int step = 12;
		for (int seat = 0; seat < SEATS && seat < State.seats.size(); seat++) {
			Member member = (Member) State.seats.elementAt(seat);
			// An id of -1 is an empty seat; it keeps its row but nothing is drawn.
			if (member.id == -1) {
				continue;
			}
			int y = top + seat * rowHeight;
			if (seat == seatCursor) {
				g.setColor(0x2b7b44);
				g.fillRect(0, y, MainActivity.screenWidth, rowHeight);
			}
			MainActivity.smallFont.drawString(g, member.name, 3, y, 0);
			int x = 3;
			int cardY = y + MainActivity.smallFont.getHeight();
			x = paintRow(g, discards[seat], x, cardY, step);
			x = paintRow(g, eaten[seat], x + 6, cardY, step);
			for (int i = 0; i < laid[seat].size(); i++) {
				paintCard(g, ((Integer) laid[seat].elementAt(i)).intValue(), x + 6 + i * step, cardY, true);
			}
		}
		MainActivity.boldFont.drawString(g, String.valueOf(deckCount), MainActivity.screenWidth - 4, top, 1);
		paintHand(g, hand, cursor, handY());
	}

	/** Paints the cards of a row; returns the x after them. */
	private static int paintRow(Graphics g, int[] values, int x, int y, int step) {
		int end = paintCards(g, values, x, y, step);
		// An unchanged x is passed through; otherwise CARD_WIDTH - step is added to the returned x
		// before the next row starts.
		return end == x ? x : end + CARD_WIDTH - step;
	}

	private void paintResults(Graphics g) {
		int y = areaTop() + 2;
		int lineHeight = MainActivity.font.getHeight();
		for (int seat = 0; seat < SEATS && seat < State.seats.size(); seat++) {
			Member member = (Member) State.seats.elementAt(seat);
			if (member.id == -1) {
				continue;
			}
			// points and finalCards are indexed by seat, the same order as State.seats.
			MainActivity.boldFont.drawString(g, member.name + "  " + points[seat], 6, y, 0);
			y += lineHeight;
			paintCards(g, finalCards[seat], 6, y, 13);
			y += CARD_HEIGHT + 4;
		}
	}
}
