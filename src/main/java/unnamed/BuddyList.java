package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The table list of a channel (packet 7). The first row plays at any table (28); choosing a table
 * joins it (8), asking for its password when it is locked; keys 4 and 6 turn the page (56); Back
 * returns to the channel list.
 */
public class BuddyList extends GameScreen implements Callback2 {
	private static final int CMD_CHOOSE = 0;
	private static final int CMD_BACK = 1;

	/** Page shown when a game is entered. */
	public static byte defaultPage;
	/** Page shown last. */
	public static byte lastPage;
	/** Page asked for. */
	public static byte pendingPage;
	/** Selected row. */
	public static int selected;

	private static BuddyList instance;

	public byte pageIndex;
	private Vector entries = new Vector();
	/** The locked table whose password is being typed. */
	private byte lockedTable;

	public static BuddyList getInstance() {
		if (instance == null) {
			instance = new BuddyList();
		}
		return instance;
	}

	public static void clears() {
		instance = null;
		defaultPage = 0;
		lastPage = 0;
		pendingPage = 0;
		selected = 0;
	}

	private BuddyList() {
		softLeft = new Button(Strings.SELECT, CMD_CHOOSE);
		softRight = new Button(Strings.BACK, CMD_BACK);
	}

	public void setEntries(Vector tables) {
		entries = tables;
		lastPage = pageIndex;
	}

	public void refresh() {
		// There are entries.size() + 1 rows because row 0 is quick play, so selected ==
		// entries.size() is the last table and still valid.
		if (selected > entries.size()) {
			selected = 0;
		}
	}

	public void handleInput() {
		// Key 4 stops at page 0. Key 6 asks for the next page with no upper check here.
		if (MainActivity.keyJustPressed(4) && pageIndex > 0) {
			requestPage((byte) (pageIndex - 1));
		} else if (MainActivity.keyJustPressed(6)) {
			requestPage((byte) (pageIndex + 1));
		} else {
			// -2 means fire was pressed on the current row.
			int row = FriendList.listInput(entries.size() + 1, selected);
			if (row == -2) {
				onCommand(CMD_CHOOSE, 0);
				return;
			}
			selected = row;
		}
		handleSoftKeys();
	}

	private void requestPage(byte page) {
		pendingPage = page;
		MainActivity.showWaiting(Strings.waitText);
		RoomSender.getInstance().sendRequestPage(page);
	}

	public void onCommand(int command, int arg) {
		if (command == CMD_BACK) {
			FriendList.getInstance().show();
		} else if (command == CMD_CHOOSE) {
			if (selected == 0) {
				prepareRoom();
				RoomSender.getInstance().sendQuickPlay();
				return;
			}
			// Row 0 is quick play, so table rows are offset by one.
			FriendEntry table = (FriendEntry) entries.elementAt(selected - 1);
			if (table.locked) {
				// Kept because onSubmit receives only the typed text.
				lockedTable = table.id;
				ChatManager.openLine(this);
			} else {
				// Unlocked tables are joined with an empty password.
				join(table.id, "");
			}
		}
	}

	/** The password typed for a locked table. */
	public void onSubmit(String text) {
		join(lockedTable, text);
	}

	/** Asks to sit at the table of the current channel (8); the answer is the room packet. */
	private static void join(byte table, String password) {
		prepareRoom();
		RoomSender.getInstance().sendJoinTable(State.roomId, table, password);
	}

	/** The room model the room packet fills is made before the player enters a table. */
	private static void prepareRoom() {
		// Created once and reused, so a room model already present is not replaced.
		if (RoomPacketHandler.gameRoom == null) {
			RoomPacketHandler.gameRoom = new State();
		}
		MainActivity.showWaiting(Strings.waitText);
	}

	public void paint(Graphics g) {
		String[] rows = new String[entries.size() + 1];
		rows[0] = Strings.quickPlayLabel;
		for (int i = 1; i < rows.length; i++) {
			FriendEntry table = (FriendEntry) entries.elementAt(i - 1);
			rows[i] = Strings.tableLabel + table.id + "  " + table.count + "/" + table.capacity + "  " + table.amountText;
		}
		String title = Strings.channelLabel + State.roomId + "  < " + (pageIndex + 1) + " >";
		FriendList.paintList(g, title, rows, selected);
		int top = TableScreen.HEADER_HEIGHT + 4;
		for (int i = 1; i < rows.length; i++) {
			FriendEntry table = (FriendEntry) entries.elementAt(i - 1);
			// Row y is measured from the first visible row; icons for rows scrolled out of view
			// are skipped.
			int y = top + (i - FriendList.firstRow(selected)) * Screen.itemHeight;
			if (y < top || y + Screen.itemHeight > MainActivity.viewHeight) {
				continue;
			}
			if (table.active) {
				g.setColor(0x10a010);
				g.fillArc(MainActivity.screenWidth - 28, y + 5, 8, 8, 0, 360);
			}
			if (table.locked) {
				g.setColor(0x805020);
				g.fillRect(MainActivity.screenWidth - 16, y + 8, 8, 7);
				g.drawArc(MainActivity.screenWidth - 15, y + 3, 6, 8, 0, 180);
			}
		}
		paintSoftKeys(g);
	}
}
