package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The channel list of the rooms (packet 6): choosing a channel asks for its tables (7), Back
 * leaves the rooms (-18). Also keeps the table screen of the game chosen by packet 61.
 */
public class FriendList extends GameScreen {
	private static final int CMD_CHOOSE = 0;
	private static final int CMD_BACK = 1;
	private static final int DICE_SCENE = 3;

	/**
	 * Kept until clears(), which also drops scene, previous and previousDelegate.
	 */
	private static FriendList instance;
	/** Table screen of the chosen game. */
	private static GameScreen scene;
	/** The screen shown before the rooms were entered. */
	private static GameScreen previous;
	/** The hub's delegate before the rooms were entered; it comes back when they are left. */
	public static PacketListener2 previousDelegate;

	private Vector entries = new Vector();
	private int selected;

	public static FriendList getInstance() {
		if (instance == null) {
			instance = new FriendList();
		}
		return instance;
	}

	public static void clears() {
		instance = null;
		scene = null;
		previous = null;
		previousDelegate = null;
	}

	private FriendList() {
		softLeft = new Button(Strings.SELECT, CMD_CHOOSE);
		softRight = new Button(Strings.BACK, CMD_BACK);
	}

	/** Makes screen the table screen of the game id (0 13-card, 1 9-card, 2 duel, 3 dice) and shows it. */
	public static void add(int id, GameScreen screen) {
		rememberPrevious();
		// Choosing any game but dice moves a leftover dice phase back to waiting; choosing dice
		// keeps it.
		if (id != DICE_SCENE && State.phase == State.PHASE_DICE) {
			State.phase = State.PHASE_WAITING;
		}
		scene = screen;
		screen.show();
	}

	/** The dice game's table screen is its World. */
	public static void enter(int id, World world) {
		add(id, world);
	}

	/** The table screen of the chosen game; a plain table screen when none was chosen. */
	public static GameScreen scene() {
		// Created lazily; leave() sets scene to null, so the next call after leaving makes a fresh
		// TableScreen.
		if (scene == null) {
			scene = new TableScreen();
		}
		return scene;
	}

	/**
	 * Only a screen from outside the rooms is remembered. Moving between FriendList, BuddyList and
	 * TableScreen keeps the screen from before the rooms, which Back returns to.
	 */
	private static void rememberPrevious() {
		Object current = MainActivity.currentScreen;
		if (current instanceof GameScreen && !(current instanceof FriendList) && !(current instanceof BuddyList)
				&& !(current instanceof TableScreen)) {
			previous = (GameScreen) current;
		}
	}

	public void setEntries(Vector channels) {
		entries = channels;
		// A shorter list moves the selection back to row 0, so choosing and painting never index
		// past the end.
		if (selected >= entries.size()) {
			selected = 0;
		}
	}

	/** Shows the channel list. */
	public void refresh() {
		rememberPrevious();
		show();
	}

	public void handleInput() {
		int row = listInput(entries.size(), selected);
		// -2: the selected row was tapped, so it is chosen at once and the soft keys are skipped
		// this frame.
		if (row == -2) {
			onCommand(CMD_CHOOSE, 0);
			return;
		}
		selected = row;
		handleSoftKeys();
	}

	public void onCommand(int command, int arg) {
		if (command == CMD_CHOOSE) {
			// An empty list makes Select do nothing.
			if (selected < entries.size()) {
				byte channel = ((ChatEntry) entries.elementAt(selected)).id;
				State.roomId = channel;
				MainActivity.showWaiting(Strings.waitText);
				RoomSender.getInstance().sendRequestTables(channel);
			}
		} else if (command == CMD_BACK) {
			leave();
		}
	}

	/** Leaves the rooms (-18): the room handlers are removed and the previous screen comes back. */
	public static void leave() {
		RoomSender.getInstance().sendLeaveRoom();
		// The old delegate is put back only while the room handler is still installed; a delegate
		// set since then is kept.
		if (PacketHandler.getInstance().delegate == RoomPacketHandler.instance) {
			PacketHandler.getInstance().delegate = previousDelegate;
		}
		RoomPacketHandler.instance.fallbackHandler = null;
		scene = null;
		State.clears();
		// With nothing remembered, MAIN_SCREEN is shown. previous is cleared so the next entry
		// remembers afresh.
		GameScreen back = previous != null ? previous : (GameScreen) ConfigConstants.MAIN_SCREEN;
		previous = null;
		back.show();
	}

	public void paint(Graphics g) {
		String[] rows = new String[entries.size()];
		for (int i = 0; i < rows.length; i++) {
			ChatEntry channel = (ChatEntry) entries.elementAt(i);
			rows[i] = Strings.channelLabel + channel.id + "   " + channel.count + Strings.playersLabel;
		}
		paintList(g, Strings.channelsTitle, rows, selected);
		paintSoftKeys(g);
	}

	// ---- list helpers shared with BuddyList ----

	/**
	 * Keys 2 and 8 move the selection, a tap selects a row. Returns the selected row, or -2 when the
	 * selected row was tapped (it is chosen).
	 */
	static int listInput(int count, int selected) {
		// An empty list always answers row 0 and ignores keys and taps.
		if (count == 0) {
			return 0;
		}
		if (MainActivity.keyJustPressed(2)) {
			// Adding count before subtracting keeps the value non-negative: from row 0 of 5, (0 +
			// 5 - 1) % 5 = 4 wraps to the last row.
			return (selected + count - 1) % count;
		}
		if (MainActivity.keyJustPressed(8)) {
			return (selected + 1) % count;
		}
		if (MainActivity.touchReleased && MainActivity.touchY < MainActivity.viewHeight) {
			int top = TableScreen.HEADER_HEIGHT + 4;
			// With top 24, itemHeight 20 and first row 0, a tap at y 70 gives row (70 - 24) / 20 =
			// 2.
			int row = (MainActivity.touchY - top) / Screen.itemHeight + firstRow(selected);
			if (MainActivity.touchY >= top && row < count) {
				// Consumes the tap, so it is not handled a second time this frame.
				MainActivity.touchReleased = false;
				return row == selected ? -2 : row;
			}
		}
		return selected;
	}

	private static int visibleRows() {
		// The 8 pixels are the 4-pixel gap above the list plus 4 below it.
		return (MainActivity.viewHeight - TableScreen.HEADER_HEIGHT - 8) / Screen.itemHeight;
	}

	/** First row shown so that the selected row is visible. */
	static int firstRow(int selected) {
		int visible = visibleRows();
		// Scrolls so the selected row is the last one visible: with 5 visible and row 7 selected,
		// rows 3-7 show.
		return selected >= visible ? selected - visible + 1 : 0;
	}

	static void paintList(Graphics g, String title, String[] rows, int selected) {
		int width = MainActivity.screenWidth;
		g.setColor(0xf2efd8);
		g.fillRect(0, 0, width, MainActivity.viewHeight);
		g.setColor(0x103d1e);
		g.fillRect(0, 0, width, TableScreen.HEADER_HEIGHT);
		MainActivity.boldFont.drawString(g, title, width / 2, 2, 2);
		int first = firstRow(selected);
		int top = TableScreen.HEADER_HEIGHT + 4;
		for (int i = first; i < rows.length && i - first < visibleRows(); i++) {
			int y = top + (i - first) * Screen.itemHeight;
			if (i == selected) {
				MainActivity.painter.drawHighlight(g, 4, y, width - 8, Screen.itemHeight);
			}
			MainActivity.font.drawString(g, rows[i], 10, y + 3, 0);
		}
	}
}
