package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The friend list: the friends the server listed (-23, name and status; fire shows the friend's
 * message), then the two lists of the login record (GameSession.onlineFriends and blockedList,
 * name and level), each list below a rule. The board list (-42) is shown the same way: subject and
 * date of each post, fire shows its author and text.
 */
public class FriendListScreen extends GameScreen {
	private static final int CMD_SELECT = 0;
	private static final int CMD_BACK = 1;

	private static FriendListScreen instance;

	private Vector friends = new Vector();
	/** Rows shown: {name, detail, text that fire shows or null}. */
	private Vector rows = new Vector();
	/** Indexes of the first rows of the second and third list. */
	private int onlineStart;
	private int blockedStart;
	private int selectedIndex;
	private int top;
	private Object previous;
	private String title;

	public static FriendListScreen getInstance() {
		if (instance == null) {
			instance = new FriendListScreen();
		}
		return instance;
	}

	private FriendListScreen() {
		softLeft = new Button(Strings.SELECT, CMD_SELECT);
		softRight = new Button(Strings.BACK, CMD_BACK);
	}

	/** The friends (Vector of Friend) shown first. */
	public void setFriends(Vector friends) {
		this.friends = friends;
	}

	/** Shows the friend list; Back returns to previous. */
	public void open(Object previous) {
		rows.removeAllElements();
		for (int i = 0; i < friends.size(); i++) {
			Friend friend = (Friend) friends.elementAt(i);
			// A null or empty message leaves row[2] null, so fire shows nothing for that friend.
			String message = friend.message != null && friend.message.length() > 0 ? friend.name + ": " + friend.message : null;
			rows.addElement(new String[] { friend.name, friend.status, message });
		}
		// Each start index is taken before its list is added, so a rule marks where each list
		// begins. An empty list gives two equal indexes and a single rule.
		onlineStart = rows.size();
		addEntries(GameSession.onlineFriends);
		blockedStart = rows.size();
		addEntries(GameSession.blockedList);
		showRows(Strings.menuFriends, previous);
	}

	/** Shows the board list (Vector of Guild) over the current screen. */
	public void showBoard(Vector posts) {
		rows.removeAllElements();
		for (int i = 0; i < posts.size(); i++) {
			Guild post = (Guild) posts.elementAt(i);
			rows.addElement(new String[] { post.subject, post.date, post.subject + " - " + post.author + ": " + post.text });
		}
		onlineStart = rows.size();
		// The board has one list. Both starts equal rows.size(), which paint never reaches, so no
		// rule is drawn.
		blockedStart = rows.size();
		showRows(Strings.boardTitle, MainActivity.currentScreen);
	}

	private void showRows(String title, Object previous) {
		// Reopening from this screen keeps the earlier previous, so Back never returns to this
		// screen itself.
		if (previous != this) {
			this.previous = previous;
		}
		this.title = title;
		selectedIndex = 0;
		top = 0;
		MainActivity.closeMenu();
		show();
	}

	private void addEntries(Vector entries) {
		// A list not received yet adds no rows.
		if (entries == null) {
			return;
		}
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = (Entry) entries.elementAt(i);
			// The value is the detail column; the null text makes fire do nothing on these rows.
			rows.addElement(new String[] { entry.name, String.valueOf(entry.value), null });
		}
	}

	public void handleInput() {
		int count = rows.size();
		// With no rows the keys are ignored, which also avoids a modulo by zero.
		if (count > 0 && MainActivity.keyJustPressed(2)) {
			selectedIndex = (selectedIndex + count - 1) % count;
		} else if (count > 0 && MainActivity.keyJustPressed(8)) {
			selectedIndex = (selectedIndex + 1) % count;
		}
		int visible = visibleRows();
		// Scrolls so that selectedIndex stays within top .. top + visible - 1.
		if (selectedIndex < top) {
			top = selectedIndex;
		} else if (selectedIndex >= top + visible) {
			top = selectedIndex - visible + 1;
		}
		handleSoftKeys();
	}

	public void onCommand(int command, int arg) {
		if (command == CMD_BACK) {
			LobbyScreen.showPrevious(previous);
		} else if (command == CMD_SELECT && selectedIndex < rows.size()) {
			String[] row = (String[]) rows.elementAt(selectedIndex);
			if (row[2] != null) {
				MainActivity.show(row[2]);
			}
		}
	}

	public void paint(Graphics g) {
		LobbyScreen.paintBackground(g, title);
		int rowHeight = Screen.itemHeight;
		int end = Math.min(rows.size(), top + visibleRows());
		for (int i = top; i < end; i++) {
			String[] row = (String[]) rows.elementAt(i);
			int y = Theme.headerHeight + 2 + (i - top) * rowHeight;
			if (i == selectedIndex) {
				MainActivity.painter.drawHighlight(g, 2, y, MainActivity.screenWidth - 4, rowHeight);
			}
			// i > 0: no rule above the first row, even when a list starts there.
			if (i > 0 && (i == onlineStart || i == blockedStart)) {
				Theme.drawRule(2, y, MainActivity.screenWidth - 4, 1, MainActivity.painter.border, g);
			}
			// Centres the text in the row: a 20-pixel row with a 14-pixel font draws it 3 pixels
			// down.
			int textY = y + (rowHeight - MainActivity.font.getHeight()) / 2;
			MainActivity.font.drawString(g, row[0], 6, textY, 0);
			if (row[1] != null) {
				MainActivity.font.drawString(g, row[1], MainActivity.screenWidth - 6, textY, 1);
			}
		}
		paintSoftKeys(g);
	}

	private int visibleRows() {
		return (MainActivity.viewHeight - Theme.headerHeight - 4) / Screen.itemHeight;
	}

	public static void clears() {
		instance = null;
	}
}
