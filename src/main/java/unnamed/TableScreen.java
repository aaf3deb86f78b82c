package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;
import main.MainActivity;

/**
 * The screen of a table: the seats, the room chat and the room menu (ready, start, chat, kick,
 * host, password, leave). The game screens extend it and draw their game between seats and chat.
 */
public class TableScreen extends GameScreen implements Callback2 {
	public static final int CMD_MENU = 100;
	public static final int CMD_READY = 101;
	public static final int CMD_START = 102;
	public static final int CMD_CHAT = 103;
	public static final int CMD_KICK = 104;
	public static final int CMD_HOST = 105;
	public static final int CMD_PASSWORD = 106;
	public static final int CMD_LEAVE = 107;
	/** Fire (or the middle soft key) inside the game. */
	public static final int CMD_FIRE = 108;

	public static final int HEADER_HEIGHT = 18;
	public static final int SEAT_HEIGHT = 32;
	private static final int CHAT_SHOWN = 3;
	public static final int CARD_WIDTH = 17;
	public static final int CARD_HEIGHT = 24;

	private static String[] ranks;

	/** The seat the seat cursor is on (kick, host, send to). */
	public int seatCursor;
	/** The text line being typed is a password (command 18) rather than chat (command 9). */
	private boolean typingPassword;
	private Button menuButton;
	private Button readyButton;
	private Button startButton;
	private Button selectButton;

	public TableScreen() {
		menuButton = new Button(Strings.menuLabel, CMD_MENU);
		readyButton = new Button(Strings.readyLabel, CMD_READY);
		startButton = new Button(Strings.startLabel, CMD_START);
		selectButton = new Button(Strings.SELECT, CMD_FIRE);
		softLeft = menuButton;
	}

	// ---- layout ----

	/** Top of the game area, below the seats. */
	public static int areaTop() {
		return HEADER_HEIGHT + SEAT_HEIGHT + 4;
	}

	/** Bottom of the game area, above the chat lines. */
	public static int areaBottom() {
		// Leaves room for CHAT_SHOWN small-font lines plus a 4-pixel margin. The chat area starts
		// here.
		return MainActivity.viewHeight - CHAT_SHOWN * MainActivity.smallFont.getHeight() - 4;
	}

	private static int seatWidth() {
		int count = State.seats.size();
		// With no seats the whole width counts as one seat, which avoids a division by zero.
		return MainActivity.screenWidth / (count > 0 ? count : 1);
	}

	/** Centre of a seat box, where floating numbers for its member start. */
	public static int seatX(int index) {
		// Example: 4 seats on a 240-pixel screen are 60 wide each, so seat 2 is centred at 150.
		return index * seatWidth() + seatWidth() / 2;
	}

	public static int seatY() {
		return HEADER_HEIGHT + SEAT_HEIGHT / 2;
	}

	/** Top of the hand row of the card tables. */
	protected static int handY() {
		return areaBottom() - CARD_HEIGHT - 4;
	}

	// ---- input ----

	public void handleInput() {
		if (State.started) {
			handleGameInput();
		} else {
			handleSeatKeys();
		}
		// A tap on the seat row moves the cursor. touchReleased is cleared so the soft-key
		// handling below does not act on the same tap. Where the width does not divide evenly, a
		// tap at the far right can give an index past the last seat. seatMember checks the range.
		if (MainActivity.touchReleased && MainActivity.touchY >= HEADER_HEIGHT
				&& MainActivity.touchY < HEADER_HEIGHT + SEAT_HEIGHT) {
			MainActivity.touchReleased = false;
			seatCursor = MainActivity.touchX / seatWidth();
		}
		// The soft keys are refreshed before they are handled, so a key press acts on the buttons
		// for the current state.
		updateSoftKeys();
		handleSoftKeys();
	}

	/** Per frame; input is read in handleInput, which does not run under a dialog. */
	public void update() {
		updateSoftKeys();
	}

	/** Keys 4 and 6 move the seat cursor. */
	private void handleSeatKeys() {
		int step = MainActivity.keyJustPressed(4) ? -1 : MainActivity.keyJustPressed(6) ? 1 : 0;
		int count = State.seats.size();
		if (step != 0 && count > 0) {
			// Wraps around. Adding count keeps the sum non-negative, since Java's % of a negative
			// number is negative. Example: cursor 0, step -1, 4 seats gives 3.
			seatCursor = (seatCursor + step + count) % count;
		}
	}

	/** Game keys while a game runs; the game screens override it. */
	protected void handleGameInput() {
		handleSeatKeys();
	}

	/** Soft keys: menu on the left; ready or start while waiting, the game's action while playing. */
	protected void updateSoftKeys() {
		softLeft = menuButton;
		if (State.started) {
			softRight = gameAction();
			softMiddle = usesFire() ? selectButton : null;
			return;
		}
		softMiddle = null;
		// No right key during the dice phase. Otherwise the host gets start and the others get
		// ready.
		if (State.phase == State.PHASE_DICE) {
			softRight = null;
		} else if (State.isHost()) {
			softRight = startButton;
		} else {
			// The label shows what a press will do, so a ready player sees the not-ready text.
			readyButton.text = State.roster.isReady(State.myId()) ? Strings.notReadyLabel : Strings.readyLabel;
			softRight = readyButton;
		}
	}

	/** The right soft key while a game runs, or null. */
	protected Button gameAction() {
		return null;
	}

	/** Whether fire is a game key while a game runs. */
	protected boolean usesFire() {
		return false;
	}

	/** Adds the game's menu entries (buttons targeted at this screen) while a game runs. */
	protected void addGameEntries(Vector buttons) {
	}

	public void onCommand(int command, int arg) {
		switch (command) {
		case CMD_MENU:
			openMenu();
			break;
		case CMD_READY:
			// The flag is changed when the server answers with 16.
			RoomSender.getInstance().sendSetReady(!State.roster.isReady(State.myId()));
			break;
		case CMD_START:
			RoomSender.getInstance().sendStartGame();
			break;
		case CMD_CHAT:
			openLine(false);
			break;
		case CMD_PASSWORD:
			openLine(true);
			break;
		case CMD_KICK: {
			Member member = seatMember();
			if (member != null) {
				RoomSender.getInstance().sendKick(member.id);
			}
			break;
		}
		case CMD_HOST: {
			Member member = seatMember();
			if (member != null) {
				RoomSender.getInstance().sendMakeHost(member.id);
			}
			break;
		}
		case CMD_LEAVE:
			leaveTable();
			break;
		default:
			// Every other command goes to the game, including CMD_FIRE.
			onGameCommand(command);
		}
	}

	/** Game commands (below 100) and fire. */
	protected void onGameCommand(int command) {
	}

	/** The member on the seat under the seat cursor, other than the local player. */
	protected Member seatMember() {
		if (seatCursor < 0 || seatCursor >= State.seats.size()) {
			return null;
		}
		Member member = (Member) State.seats.elementAt(seatCursor);
		// Id -1 is an empty seat. The local player is excluded, so nobody can kick or hand host to
		// themselves.
		return member.id == -1 || member.id == State.myId() ? null : member;
	}

	private void openMenu() {
		Vector buttons = new Vector();
		if (State.started) {
			addGameEntries(buttons);
		}
		addEntry(buttons, Strings.chatLabel, CMD_CHAT);
		// Kick, host and password are offered only to the host, and only before the game starts.
		if (State.isHost() && !State.started) {
			if (seatMember() != null) {
				addEntry(buttons, Strings.kickLabel, CMD_KICK);
				addEntry(buttons, Strings.hostLabel, CMD_HOST);
			}
			addEntry(buttons, Strings.passwordLabel, CMD_PASSWORD);
		}
		addEntry(buttons, Strings.leaveTableLabel, CMD_LEAVE);
		addEntry(buttons, Strings.BACK, -1);
		MainActivity.showDialog(title(), buttons);
	}

	/** Adds a menu entry that sends command to this screen. */
	protected void addEntry(Vector buttons, String text, int command) {
		Button button = new Button(text, command);
		// A negative command, such as the Back entry's -1, gets no target.
		if (command >= 0) {
			button.target = this;
		}
		buttons.addElement(button);
	}

	private void openLine(boolean password) {
		typingPassword = password;
		ChatManager.openLine(this);
	}

	/** The typed line: a password for the table (18) or a chat line (9). */
	public void onSubmit(String text) {
		// An empty password is still sent. An empty chat line is dropped.
		if (typingPassword) {
			RoomSender.getInstance().sendTablePassword(text);
		} else if (text.length() > 0) {
			RoomSender.getInstance().sendTableChat(text);
		}
	}

	/** Leaves the table (15) and asks for the channel's table list again (7). */
	public static void leaveTable() {
		RoomSender.getInstance().sendLeaveTable();
		// The channel is read before State.leaveTable, so the table-list request still has it
		// whatever leaveTable changes.
		byte channel = State.roomId;
		State.leaveTable();
		MainActivity.showWaiting(Strings.waitText);
		RoomSender.getInstance().sendRequestTables(channel);
	}

	// ---- painting ----

	protected String title() {
		return Strings.tableLabel + State.roomSlot + "  " + Strings.channelLabel + State.roomId;
	}

	public void paint(Graphics g) {
		int width = MainActivity.screenWidth;
		g.setColor(0x1b6b34);
		g.fillRect(0, 0, width, MainActivity.viewHeight);
		g.setColor(0x103d1e);
		g.fillRect(0, 0, width, HEADER_HEIGHT);
		MainActivity.boldFont.drawString(g, title(), 3, 2, 0);
		// The stake is drawn right-aligned, and only when it is non-zero.
		if (State.stake != 0) {
			MainActivity.boldFont.drawString(g, MainActivity.formatAmount(State.stake), width - 3, 2, 1);
		}
		paintSeats(g);
		paintGame(g);
		paintChat(g);
		paintSoftKeys(g);
	}

	private void paintSeats(Graphics g) {
		int seatWidth = seatWidth();
		int lineHeight = MainActivity.smallFont.getHeight();
		for (int i = 0; i < State.seats.size(); i++) {
			Member member = (Member) State.seats.elementAt(i);
			int x = i * seatWidth;
			int y = HEADER_HEIGHT;
			g.setColor(member.id == -1 ? 0x4f8f60 : 0xf2efd8);
			g.fillRect(x + 1, y + 1, seatWidth - 2, SEAT_HEIGHT - 2);
			// The current turn gets a two-pixel gold outline. An empty seat never matches.
			if (member.id != -1 && member.id == State.turnId) {
				g.setColor(0xffd000);
				g.drawRect(x + 1, y + 1, seatWidth - 3, SEAT_HEIGHT - 3);
				g.drawRect(x + 2, y + 2, seatWidth - 5, SEAT_HEIGHT - 5);
			}
			// The seat cursor is shown only before the game starts.
			if (i == seatCursor && !State.started) {
				g.setColor(0x2040ff);
				g.drawRect(x, y, seatWidth - 1, SEAT_HEIGHT - 1);
			}
			if (member.id == -1) {
				continue;
			}
			// The clip keeps long names and amounts inside the box. It is reset before the corner
			// marks are drawn.
			g.setClip(x + 2, y, seatWidth - 4, SEAT_HEIGHT);
			MainActivity.smallFont.drawString(g, member.name, x + 4, y + 2, 0);
			MainActivity.smallFont.drawString(g, MainActivity.formatAmount(member.getBalance()), x + 4, y + 2 + lineHeight, 0);
			MainActivity.resetClip(g);
			if (member.id == State.hostId) {
				g.setColor(0xd08000);
				g.fillRect(x + seatWidth - 9, y + 4, 5, 5);
			}
			if (State.roster.isReady(member.id)) {
				g.setColor(0x10a010);
				g.fillRect(x + seatWidth - 9, y + SEAT_HEIGHT - 9, 5, 5);
			}
			if (member.id == State.turnId && State.started) {
				// Whole seconds since the turn began, counting up.
				String seconds = String.valueOf((System.currentTimeMillis() - State.turnStart) / 1000);
				MainActivity.smallFont.drawString(g, seconds, x + seatWidth - 12, y + lineHeight, 1);
			}
			paintSeat(g, i, member, x, y, seatWidth);
		}
	}

	/** Extra marks of a game on a seat box. */
	protected void paintSeat(Graphics g, int index, Member member, int x, int y, int width) {
	}

	/** Paints the game between areaTop() and areaBottom(). */
	protected void paintGame(Graphics g) {
		if (!State.started) {
			// Nothing is drawn during the dice phase.
			MainActivity.boldFont.drawString(g, State.phase == State.PHASE_DICE ? "" : Strings.waitingPlayers,
					MainActivity.screenWidth / 2, (areaTop() + areaBottom()) / 2, 2);
		}
	}

	private void paintChat(Graphics g) {
		int lineHeight = MainActivity.smallFont.getHeight();
		int top = areaBottom();
		g.setColor(0xe8e4cc);
		g.fillRect(0, top, MainActivity.screenWidth, MainActivity.viewHeight - top);
		int first = State.chat.size() - CHAT_SHOWN;
		if (first < 0) {
			first = 0;
		}
		for (int i = first; i < State.chat.size(); i++) {
			MainActivity.smallFont.drawString(g, (String) State.chat.elementAt(i), 3, top + 2 + (i - first) * lineHeight, 0);
		}
	}

	/** Paints a card face: rank and suit of value (rank value / 4, suit value % 4); -1 is a back. */
	public static void paintCard(Graphics g, int value, int x, int y, boolean highlighted) {
		// Any negative value paints a back.
		g.setColor(value < 0 ? 0x3050a0 : highlighted ? 0xfff2a0 : 0xffffff);
		g.fillRect(x, y, CARD_WIDTH, CARD_HEIGHT);
		g.setColor(highlighted ? 0xd02020 : 0x000000);
		g.drawRect(x, y, CARD_WIDTH - 1, CARD_HEIGHT - 1);
		if (value < 0) {
			return;
		}
		// The rank list is split once, on the first face drawn.
		if (ranks == null) {
			ranks = split(Strings.cardRanks);
		}
		int suit = value % 4;
		// Example: value 13 is rank index 3 with suit 1, drawn black. Suits 2 and 3 are red.
		int color = suit >= 2 ? 0xd00000 : 0x000000;
		// Values past the rank list show "?".
		String rank = value / 4 < ranks.length ? ranks[value / 4] : "?";
		g.setColor(color);
		g.drawString(rank, x + 2, y + 1, Graphics.TOP | Graphics.LEFT);
		int cx = x + CARD_WIDTH / 2;
		int cy = y + CARD_HEIGHT - 7;
		switch (suit) {
		case 0:
			g.fillTriangle(cx, cy - 4, cx - 4, cy + 3, cx + 4, cy + 3);
			break;
		case 1:
			g.fillArc(cx - 4, cy - 4, 8, 8, 0, 360);
			break;
		case 2:
			g.fillTriangle(cx, cy - 5, cx - 4, cy, cx + 4, cy);
			g.fillTriangle(cx, cy + 5, cx - 4, cy, cx + 4, cy);
			break;
		default:
			g.fillArc(cx - 4, cy - 4, 5, 5, 0, 360);
			g.fillArc(cx, cy - 4, 5, 5, 0, 360);
			g.fillTriangle(cx - 4, cy - 1, cx + 5, cy - 1, cx, cy + 4);
		}
	}

	/** Paints a row of card values starting at x, skipping -1 entries; returns x moved past them. */
	public static int paintCards(Graphics g, int[] values, int x, int y, int step) {
		for (int i = 0; i < values.length; i++) {
			if (values[i] >= 0) {
				paintCard(g, values[i], x, y, false);
				// x advances only for painted cards, so -1 entries leave no gap.
				x += step;
			}
		}
		return x;
	}

	/** The hand: the cursor card is outlined, selected cards (state != 0) are raised. */
	public static void paintHand(Graphics g, Vector hand, int cursor, int y) {
		int step = handStep(hand.size());
		// Centres the row. Example: 5 cards with step 18 on a 176-pixel screen start at (176 - 72
		// - 17) / 2 = 43.
		int x = (MainActivity.screenWidth - step * (hand.size() - 1) - CARD_WIDTH) / 2;
		for (int i = 0; i < hand.size(); i++) {
			Card card = (Card) hand.elementAt(i);
			// Marked cards are raised 6 pixels. State 1 only raises the card. States 2 and up also
			// get a group bar.
			int cardY = card.state != 0 ? y - 6 : y;
			paintCard(g, card.value, x + i * step, cardY, i == cursor);
			if (card.state > 1) {
				g.setColor(groupColor(card.state));
				g.fillRect(x + i * step + 2, cardY + CARD_HEIGHT - 4, CARD_WIDTH - 4, 3);
			}
		}
	}

	/** Index of the card of a hand of size cards (at least one) at the touch point, the nearest end card outside it. */
	public static int handIndexAt(int size, int touchX) {
		int step = handStep(size);
		int x = (MainActivity.screenWidth - step * (size - 1) - CARD_WIDTH) / 2;
		// A touch left of the hand picks card 0.
		int index = touchX < x ? 0 : (touchX - x) / step;
		// A touch past the last card picks the last one.
		return index < size ? index : size - 1;
	}

	private static int handStep(int size) {
		// Spreads the cards over the width less an 8-pixel margin, capped at one card plus a
		// pixel. Example: width 176 with 10 cards gives 151 / 9 = 16. With 5 cards it gives 37,
		// capped to 18.
		int step = size > 1 ? (MainActivity.screenWidth - 8 - CARD_WIDTH) / (size - 1) : CARD_WIDTH;
		return step > CARD_WIDTH + 1 ? CARD_WIDTH + 1 : step;
	}

	/** Colour of a card group (states 2 and up) in a hand. */
	public static int groupColor(int state) {
		switch (state) {
		case 2:
			return 0x2060e0;
		case 3:
			return 0x20a020;
		default:
			return 0xe06020;
		}
	}

	/** Splits a comma separated list. */
	private static String[] split(String list) {
		Vector parts = new Vector();
		int start = 0;
		int comma;
		// Empty fields are kept. "a,,b" gives three parts, and a trailing comma gives an empty
		// last part.
		while ((comma = list.indexOf(',', start)) != -1) {
			parts.addElement(list.substring(start, comma));
			start = comma + 1;
		}
		parts.addElement(list.substring(start));
		String[] result = new String[parts.size()];
		parts.copyInto(result);
		return result;
	}

	/** Values of the hand cards whose state is not 0, as ints padded with -1 to length. */
	public static int[] selectedValues(Vector hand, int length) {
		int[] values = new int[length];
		int count = 0;
		for (int i = 0; i < values.length; i++) {
			values[i] = -1;
		}
		// Stops at length, so marked cards beyond it are left out.
		for (int i = 0; i < hand.size() && count < length; i++) {
			Card card = (Card) hand.elementAt(i);
			if (card.state != 0) {
				values[count++] = card.value;
			}
		}
		return values;
	}

	/** Values of the hand cards whose state is not 0. */
	protected static int[] markedValues(Vector hand) {
		int count = 0;
		for (int i = 0; i < hand.size(); i++) {
			if (((Card) hand.elementAt(i)).state != 0) {
				count++;
			}
		}
		// The array is sized to the marked count, so it has no -1 padding.
		return selectedValues(hand, count);
	}

	/** Unmarks every hand card; returns the cursor kept on the hand. */
	protected static int unmark(Vector hand, int cursor) {
		for (int i = 0; i < hand.size(); i++) {
			((Card) hand.elementAt(i)).state = 0;
		}
		if (cursor >= hand.size()) {
			// The cursor is clamped to the last card, or to 0 for an empty hand.
			return hand.size() > 0 ? hand.size() - 1 : 0;
		}
		return cursor;
	}

	/** Removes the first card of the given value from the hand. */
	public static void removeCard(Vector hand, int value) {
		for (int i = 0; i < hand.size(); i++) {
			if (((Card) hand.elementAt(i)).value == value) {
				hand.removeElementAt(i);
				// Only the first matching card is removed.
				return;
			}
		}
	}

	/** Whether the member is the local player. */
	public static boolean isMe(int id) {
		// False while there is no player.
		return GameMidlet.player != null && GameMidlet.player.id == id;
	}
}
