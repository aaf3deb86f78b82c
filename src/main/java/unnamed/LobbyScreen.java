package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The private messages screen: one tab per conversation (left/right switch tabs, up/down scroll
 * the messages); the left soft key replies when the conversation allows it. The title names the
 * shown conversation and is starred while another one is unread.
 */
public class LobbyScreen extends GameScreen {
	/** Command of the conversations' reply buttons. */
	private static final int CMD_REPLY = 3;
	private static final int CMD_BACK = 1;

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
		if (MainActivity.currentScreen == this) {
			refresh();
		}
	}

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
		if (selectedIndex >= conversations.size()) {
			return null;
		}
		return (Conversation) conversations.elementAt(selectedIndex);
	}

	/** Marks the shown conversation read, wraps its messages, scrolls to the newest and sets the reply key. */
	public void refresh() {
		Conversation conversation = selected();
		softLeft = null;
		lines = new String[0];
		if (conversation == null) {
			return;
		}
		conversation.unread = false;
		if (conversation.canReply) {
			softLeft = conversation.replyButton;
		}
		Vector wrapped = new Vector();
		for (int i = 0; i < conversation.messages.size(); i++) {
			String[] parts = MainActivity.font.wrap((String) conversation.messages.elementAt(i), MainActivity.screenWidth - 8);
			for (int j = 0; j < parts.length; j++) {
				wrapped.addElement(parts[j]);
			}
		}
		lines = new String[wrapped.size()];
		wrapped.copyInto(lines);
		scroll = lines.length - visibleLines();
		if (scroll < 0) {
			scroll = 0;
		}
	}

	public void show() {
		if (MainActivity.currentScreen != this) {
			previous = MainActivity.currentScreen;
		}
		super.show();
		ChatNotifier.unreadCount = 0;
		refresh();
	}

	public void handleInput() {
		int count = conversations.size();
		if (count > 0 && MainActivity.keyHeld(4)) {
			selectedIndex = (selectedIndex + count - 1) % count;
			refresh();
		} else if (count > 0 && MainActivity.keyHeld(6)) {
			selectedIndex = (selectedIndex + 1) % count;
			refresh();
		} else if (MainActivity.keyHeld(2) && scroll > 0) {
			scroll--;
		} else if (MainActivity.keyHeld(8) && scroll + visibleLines() < lines.length) {
			scroll++;
		}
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
		paintBackground(g, title());
		int lineHeight = MainActivity.font.getHeight();
		int end = Math.min(lines.length, scroll + visibleLines());
		for (int i = scroll; i < end; i++) {
			MainActivity.font.drawString(g, lines[i], 4, Theme.headerHeight + 4 + (i - scroll) * lineHeight, 0);
		}
		paintSoftKeys(g);
	}

	/** "name 2/3", with a star when another conversation is unread. */
	private String title() {
		Conversation shown = selected();
		if (shown == null) {
			return null;
		}
		StringBuffer title = new StringBuffer(shown.name).append(' ').append(selectedIndex + 1).append('/')
				.append(conversations.size());
		for (int i = 0; i < conversations.size(); i++) {
			if (((Conversation) conversations.elementAt(i)).unread) {
				return title.append(" *").toString();
			}
		}
		return title.toString();
	}

	private int visibleLines() {
		return (MainActivity.viewHeight - Theme.headerHeight - 8) / MainActivity.font.getHeight();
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
		if (previous instanceof GameScreen) {
			((GameScreen) previous).show();
		} else {
			GameSession.getInstance().openMenu();
		}
	}

	public static void clears() {
		screen = null;
		replyAction = new ActionFactory();
	}
}
