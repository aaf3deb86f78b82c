package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The private messages screen: one tab per conversation, named after the other player with the
 * count of its unread messages (left/right or a tap switch tabs, up/down scroll the messages); the
 * left soft key replies when the conversation allows it.
 */
public class LobbyScreen extends GameScreen {
	/** Command of the conversations' reply buttons. */
	private static final int CMD_REPLY = 3;
	private static final int CMD_BACK = 1;

	/**
	 * Replaced by a new factory in clears().
	 */
	public static ActionFactory replyAction = new ActionFactory();
	/** The messages screen; null until first used and after a reset. */
	public static LobbyScreen screen;

	private Vector conversations = new Vector();
	private int selectedIndex;
	/** Wrapped lines of the shown conversation. */
	private String[] lines = new String[0];
	/** Index of the first line shown. */
	private int scroll;
	/** The screen to go back to. */
	private Object previous;

	/**
	 * Created on first use. After clears() the next call starts with no conversations.
	 */
	public static LobbyScreen getInstance() {
		if (screen == null) {
			screen = new LobbyScreen();
		}
		return screen;
	}

	private LobbyScreen() {
		softRight = new Button(Strings.BACK, CMD_BACK);
	}

	public void addConversation(Conversation conversation) {
		conversations.addElement(conversation);
		// Refreshed only while shown, because show() refreshes anyway.
		if (MainActivity.currentScreen == this) {
			refresh();
		}
	}

	/**
	 * The first conversation with that player, or null.
	 */
	public Conversation findConversation(int playerId) {
		for (int i = 0; i < conversations.size(); i++) {
			Conversation conversation = (Conversation) conversations.elementAt(i);
			if (conversation.playerId == playerId) {
				return conversation;
			}
		}
		return null;
	}

	/** The conversation whose tab is shown, or null when there is none. */
	public Conversation selected() {
		// With no conversations, index 0 is already past the end, so this gives null.
		if (selectedIndex >= conversations.size()) {
			return null;
		}
		return (Conversation) conversations.elementAt(selectedIndex);
	}

	/** Marks the shown conversation read, wraps its messages, scrolls to the newest and sets the reply key. */
	public void refresh() {
		Conversation conversation = selected();
		// Reset first, so that with no conversation there is no reply key and no text.
		softLeft = null;
		lines = new String[0];
		if (conversation == null) {
			return;
		}
		conversation.unread = false;
		conversation.unreadCount = 0;
		softLeft = conversation.replyButton;
		Vector wrapped = new Vector();
		for (int i = 0; i < conversation.messages.size(); i++) {
			// Wrapped 8 pixels narrower than the screen, leaving a 4-pixel margin on each side;
			// paint draws at x = 4.
			String[] parts = MainActivity.font.wrap((String) conversation.messages.elementAt(i), MainActivity.screenWidth - 8);
			for (int j = 0; j < parts.length; j++) {
				wrapped.addElement(parts[j]);
			}
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		// Opens on the last page. With 30 lines and 12 visible, scroll is 18. With fewer lines
		// than fit, it is clamped to 0.
		scroll = lines.length - visibleLines();
		if (scroll < 0) {
			scroll = 0;
		}
	}

	public void show() {
		// Showing this screen again keeps the screen it came from as the one to go back to.
		if (MainActivity.currentScreen != this) {
			previous = MainActivity.currentScreen;
		}
		super.show();
		// Opening the messages screen counts every message as seen.
		ChatNotifier.unreadCount = 0;
		ChatNotifier.update();
		refresh();
	}

	public void handleInput() {
		int count = conversations.size();
		if (count > 0 && MainActivity.keyJustPressed(4)) {
			// Adding count - 1 keeps the index non-negative: from tab 0 of 3 it goes to tab 2.
			selectedIndex = (selectedIndex + count - 1) % count;
			refresh();
		} else if (count > 0 && MainActivity.keyJustPressed(6)) {
			selectedIndex = (selectedIndex + 1) % count;
			refresh();
		} else if (MainActivity.touchReleased && tabAt(MainActivity.touchX, MainActivity.touchY) >= 0) {
			MainActivity.touchReleased = false;
			selectedIndex = tabAt(MainActivity.touchX, MainActivity.touchY);
			refresh();
		} else if (MainActivity.keyJustPressed(2) && scroll > 0) {
			scroll--;
		} else if (MainActivity.keyJustPressed(8) && scroll + visibleLines() < lines.length) {
			scroll++;
		}
		// Runs after the tab switch, so softLeft is already the new conversation's reply button.
		handleSoftKeys();
	}

	public void onCommand(int command, int arg) {
		if (command == CMD_BACK) {
			showPrevious(previous);
		} else if (command == CMD_REPLY) {
			Conversation conversation = selected();
			if (conversation != null && conversation.replyAction != null) {
				conversation.replyAction.invoke();
			}
		}
	}

	public void paint(Graphics g) {
		paintBackground(g, Strings.menuMessages);
		int lineHeight = MainActivity.font.getHeight();
		// Clamped so that a short last page does not read past the end of lines.
		int end = Math.min(lines.length, scroll + visibleLines());
		for (int i = scroll; i < end; i++) {
			MainActivity.font.drawString(g, lines[i], 4, top() + (i - scroll) * lineHeight, 0);
		}
		paintTabs(g);
		paintSoftKeys(g);
	}

	/** The tab row under the title: "name (unread)", the shown tab highlighted and kept in view. */
	private void paintTabs(Graphics g) {
		int y = Theme.headerHeight;
		g.setColor(MainActivity.painter.background);
		g.fillRect(0, y, MainActivity.screenWidth, Screen.itemHeight);
		for (int i = 0; i < conversations.size(); i++) {
			int x = tabX(i);
			int width = tabWidth(i);
			if (i == selectedIndex) {
				MainActivity.painter.drawHighlight(g, x, y + 1, width, Screen.itemHeight - 2);
			}
			Conversation conversation = (Conversation) conversations.elementAt(i);
			// Unread conversations are drawn with the item font.
			TextRenderer font = conversation.unread ? MainActivity.itemFont : MainActivity.font;
			font.drawString(g, tabText(i), x + width / 2, y + (Screen.itemHeight - font.getHeight()) / 2, 2);
		}
		Theme.drawRule(0, y + Screen.itemHeight - 1, MainActivity.screenWidth, 1, MainActivity.painter.border, g);
	}

	private String tabText(int index) {
		Conversation conversation = (Conversation) conversations.elementAt(index);
		if (conversation.unreadCount > 0) {
			return conversation.name + " (" + conversation.unreadCount + ")";
		}
		return conversation.name;
	}

	private int tabWidth(int index) {
		// Always measured with the bold font, with 6 pixels of room on each side.
		return MainActivity.boldFont.measure(tabText(index)) + 12;
	}

	/** Left edge of a tab; the row is shifted left so that the shown tab is on screen. */
	private int tabX(int index) {
		int x = 0;
		int shift = 0;
		// The shift is how far the tabs up to the selected one overflow the right edge. With
		// widths 50, 60 and 80, a 120-pixel screen and tab 2 selected, the shift is 70 and tab 2
		// spans 40-120.
		for (int i = 0; i <= selectedIndex && i < conversations.size(); i++) {
			int right = x + tabWidth(i);
			if (right - shift > MainActivity.screenWidth) {
				shift = right - MainActivity.screenWidth;
			}
			x = right;
		}
		x = 0;
		for (int i = 0; i < index; i++) {
			x += tabWidth(i);
		}
		return x - shift;
	}

	/** The tab at a screen point, or -1. */
	private int tabAt(int x, int y) {
		// Only the tab row just below the header counts.
		if (y < Theme.headerHeight || y >= Theme.headerHeight + Screen.itemHeight) {
			return -1;
		}
		for (int i = 0; i < conversations.size(); i++) {
			// Tabs scrolled off to the left have negative x and cannot be hit.
			if (x >= tabX(i) && x < tabX(i) + tabWidth(i)) {
				return i;
			}
		}
		return -1;
	}

	private static int top() {
		// Messages start 4 pixels below the tab row.
		return Theme.headerHeight + Screen.itemHeight + 4;
	}

	private int visibleLines() {
		return (MainActivity.viewHeight - top() - 4) / MainActivity.font.getHeight();
	}

	/** Fills the screen and draws the title bar with the title, if any (shared by the social screens). */
	static void paintBackground(Graphics g, String title) {
		g.setColor(MainActivity.painter.background);
		g.fillRect(0, 0, MainActivity.screenWidth, MainActivity.screenHeight);
		Theme.drawRule(0, 0, MainActivity.screenWidth, Theme.headerHeight, MainActivity.painter.border, g);
		if (title != null) {
			MainActivity.boldFont.drawString(g, title, MainActivity.screenWidth / 2, 3, 2);
		}
	}

	/** Goes back to a screen (shared by the social screens); without one, to the main menu. */
	static void showPrevious(Object previous) {
		GameSession session = GameSession.getInstance();
		// The game session is returned to only while it is on the map. Null, or any other object
		// that is not a GameScreen, opens the main menu.
		if (previous instanceof GameScreen && (previous != session || session.isOnMap())) {
			((GameScreen) previous).show();
		} else {
			session.openMenu();
		}
	}

	public static void clears() {
		screen = null;
		replyAction = new ActionFactory();
	}
}
