package unnamed;

import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;
import main.MainActivity;

/**
 * The 13-card table screen (class 26's packets): the hand, the cards last played, who passed and
 * the results. Fire selects cards, Play sends them (21), Pass passes (49).
 */
public class LobbyState extends TableScreen {
	private static final int CMD_PLAY = 1;
	private static final int CMD_PASS = 2;

	private static LobbyState instance;

	/** The screen must be laid out again (the seats changed). */
	public boolean dirty;
	/** A play was sent and its answer has not come. */
	public boolean busy;

	private Vector hand = new Vector();
	private int cursor;
	/** Cards on the table and who played them. */
	private byte[] played;
	private int playedBy = -1;
	/** Members that passed in this round (Integer ids). */
	private Vector passed = new Vector();
	/** Cards shown at the end of a game, by member (Integer id → byte[]). */
	private Hashtable shown = new Hashtable();
	/** Result lines of the game. */
	private Vector results = new Vector();
	private boolean resultsVisible;
	private Button playButton;

	public static LobbyState getInstance() {
		if (instance == null) {
			instance = new LobbyState();
		}
		return instance;
	}

	public static void clears() {
		instance = null;
	}

	private LobbyState() {
		// Built once. gameAction() shows it only on our turn while no play is pending.
		playButton = new Button(Strings.playLabel, CMD_PLAY);
	}

	/** Shows or hides the results of the last game. */
	public static void setResultsVisible(boolean visible) {
		// getInstance() creates the screen if it does not exist yet.
		getInstance().resultsVisible = visible;
		if (!visible) {
			getInstance().results.removeAllElements();
			getInstance().shown.clear();
		}
	}

	/** The deal: the hand of 13 cards, and the member who plays first. */
	public void onEnter(int firstId, byte deal, Vector cards) {
		// The given vector itself becomes the hand.
		hand = cards;
		cursor = 0;
		played = null;
		playedBy = -1;
		passed.removeAllElements();
		// A play still pending from the last game must not block the new one.
		busy = false;
		setResultsVisible(false);
		State.startGame();
		State.setTurn(firstId);
	}

	/** A member played cards; nextId plays next. */
	public void onTableInfo(int playerId, byte[] cards, int nextId) {
		played = cards;
		playedBy = playerId;
		// Only our own play removes cards from the hand and ends the wait. Other members' plays
		// just replace the table.
		if (isMe(playerId)) {
			for (int i = 0; i < cards.length; i++) {
				removeCard(hand, cards[i]);
			}
			busy = false;
		}
		State.setTurn(nextId);
	}

	/** Drops the selection after the hand changed. */
	public void refresh() {
		cursor = unmark(hand, cursor);
	}

	/** A member passed; nextId plays next; a new round clears the table. */
	public void onPass(int playerId, int nextId, boolean newRound) {
		if (isMe(playerId)) {
			busy = false;
		}
		// A new round forgets the passes and empties the table. With cardsOnTable false, Pass is
		// not offered.
		if (newRound) {
			passed.removeAllElements();
			played = null;
			playedBy = -1;
			State.cardsOnTable = false;
		} else {
			passed.addElement(new Integer(playerId));
		}
		State.setTurn(nextId);
	}

	/** The game is over: the table is cleared and the results are shown. */
	public static void onGameOver() {
		LobbyState screen = getInstance();
		// A new vector, so the vector given to onEnter is left as it is.
		screen.hand = new Vector();
		screen.played = null;
		screen.passed.removeAllElements();
		screen.resultsVisible = true;
		State.endGame();
	}

	/** The cards a member still held at the end of the game. */
	public void onPlayerData(int id, byte[] cards) {
		shown.put(new Integer(id), cards);
		resultsVisible = true;
	}

	/** A member's result: place, won or lost amount and new balance. */
	public static void onPlayerUpdate(int id, byte place, int amount, int balance) {
		Member member = State.findMember(id);
		if (member != null) {
			member.setBalance(balance);
		}
		// Our own balance is also kept on GameMidlet.player.
		if (isMe(id)) {
			GameMidlet.player.setBalance(balance);
		}
		State.addGold(id, amount);
		LobbyState screen = getInstance();
		// For example "2. name  +150". Negative amounts carry their own minus sign, and zero has
		// no sign.
		screen.results.addElement(place + ". " + State.nameOf(id) + "  " + (amount > 0 ? "+" : "") + amount);
		screen.resultsVisible = true;
	}

	public void onChat(String text) {
		State.showStatus(text);
	}

	// ---- input ----

	/** After the seats changed the seat cursor is put back on a seat. */
	public void update() {
		if (dirty) {
			dirty = false;
			// The seat list may have shrunk, leaving the cursor past its end.
			if (seatCursor >= State.seats.size()) {
				seatCursor = 0;
			}
		}
		super.update();
	}

	protected Button gameAction() {
		// Play is offered only on our turn with no answer pending, so a second play cannot be sent
		// before the first is answered.
		return State.isMyTurn() && !busy ? playButton : null;
	}

	protected boolean usesFire() {
		return hand.size() > 0;
	}

	protected void handleGameInput() {
		int size = hand.size();
		if (size == 0) {
			return;
		}
		if (MainActivity.keyJustPressed(4)) {
			// Wraps around: from card 0 of 13 it goes to card 12.
			cursor = (cursor + size - 1) % size;
		} else if (MainActivity.keyJustPressed(6)) {
			cursor = (cursor + 1) % size;
		} else if (MainActivity.touchReleased && MainActivity.touchY >= handY() - 6
				&& MainActivity.touchY < handY() + CARD_HEIGHT) {
			MainActivity.touchReleased = false;
			cursor = handIndexAt(size, MainActivity.touchX);
			// A tap moves the cursor and toggles that card, as fire does.
			onGameCommand(CMD_FIRE);
		}
	}

	protected void addGameEntries(Vector buttons) {
		// Pass needs cards on the table; the first player of a round must play.
		if (State.isMyTurn() && !busy && State.cardsOnTable) {
			addEntry(buttons, Strings.passLabel, CMD_PASS);
		}
	}

	protected void onGameCommand(int command) {
		switch (command) {
		case CMD_FIRE:
			if (cursor >= 0 && cursor < hand.size()) {
				Card card = (Card) hand.elementAt(cursor);
				// 0 is unmarked and 1 is marked. Any other value becomes 0.
				card.state = (byte) (card.state == 0 ? 1 : 0);
			}
			break;
		case CMD_PLAY: {
			int[] values = markedValues(hand);
			// With nothing marked nothing is sent, and busy stays false.
			if (values.length > 0) {
				byte[] cards = new byte[values.length];
				for (int i = 0; i < cards.length; i++) {
					cards[i] = (byte) values[i];
				}
				// Cleared again when onTableInfo or onPass reports our own id.
				busy = true;
				RoomSender.getInstance().sendPlayCards(cards);
			}
			break;
		}
		case CMD_PASS:
			busy = true;
			RoomSender.getInstance().sendPass();
			break;
		}
	}

	// ---- painting ----

	protected void paintSeat(Graphics g, int index, Member member, int x, int y, int width) {
		if (passed.contains(new Integer(member.id))) {
			MainActivity.smallFont.drawString(g, Strings.passLabel, x + width - 3, y + SEAT_HEIGHT - 14, 1);
		}
	}

	protected void paintGame(Graphics g) {
		// Results replace the table only while no game is running.
		if (resultsVisible && !State.started) {
			paintResults(g);
			return;
		}
		super.paintGame(g);
		int top = areaTop();
		if (played != null) {
			MainActivity.boldFont.drawString(g, State.nameOf(playedBy), MainActivity.screenWidth / 2, top + 4, 2);
			int step = CARD_WIDTH + 2;
			// The played cards are centred. With a card step of 22, three cards take 66 pixels.
			int x = (MainActivity.screenWidth - played.length * step) / 2;
			for (int i = 0; i < played.length; i++) {
				paintCard(g, played[i], x + i * step, top + 24, false);
			}
		}
		if (hand.size() > 0) {
			paintHand(g, hand, cursor, handY());
		}
	}

	private void paintResults(Graphics g) {
		int y = areaTop() + 2;
		int lineHeight = MainActivity.font.getHeight();
		for (int i = 0; i < results.size(); i++) {
			MainActivity.boldFont.drawString(g, (String) results.elementAt(i), 6, y, 0);
			y += lineHeight;
		}
		for (int i = 0; i < State.seats.size(); i++) {
			Member member = (Member) State.seats.elementAt(i);
			byte[] cards = (byte[]) shown.get(new Integer(member.id));
			if (cards == null) {
				continue;
			}
			MainActivity.boldFont.drawString(g, member.name, 6, y, 0);
			y += lineHeight;
			for (int j = 0; j < cards.length; j++) {
				// End-of-game cards overlap, 13 pixels apart.
				paintCard(g, cards[j], 6 + j * 13, y, false);
			}
			y += CARD_HEIGHT + 2;
		}
	}
}
