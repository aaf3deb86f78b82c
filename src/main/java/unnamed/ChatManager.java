package unnamed;

import java.util.Vector;

import game.OutboundSender;
import main.MainActivity;

/**
 * The hub's chat state: the server's list menus (-59), the answers to its chat questions, the
 * pending chat invitation (-7) and the privacy setting (-1).
 */
public class ChatManager implements Callback2 {
	/** True while a chat invitation waits for accept or decline. */
	public static boolean pending;
	/** The privacy setting the server last sent (-1). */
	public static byte privacy;

	public static void setPrivacy(byte value) {
		privacy = value;
	}

	/**
	 * Shows the lines as a menu; an entry's icon is the item its id names (no ids: no icons).
	 * Choosing an entry answers with the sender, the channel and the entry's index.
	 */
	public void onMessage(int senderId, byte channel, String[] lines, short[] lineIds) {
		Vector buttons = new Vector();
		boolean withIcons = false;
		for (int i = 0; i < lines.length; i++) {
			// Each Choice keeps its own index i, which is sent back when that entry is chosen.
			buttons.addElement(new Button(lines[i], new Choice(senderId, channel, i)));
			// lineIds must be at least as long as lines. One nonzero id turns on icons for the
			// whole menu.
			if (lineIds[i] != 0) {
				withIcons = true;
			}
		}
		// The first entry is preselected.
		MainActivity.menu.setItemsWithIcons(buttons, 0, withIcons ? lineIds : null);
	}

	/** The yes of a -53 (direction 0) or -90 (direction 1) question. */
	void answer(byte direction) {
		// The direction goes out as the action code.
		OutboundSender.getInstance().sendActionCode(direction);
	}

	/** Opens the chat line; what is typed goes out as area chat. */
	void openChat() {
		openLine(this);
	}

	void acceptInvitation() {
		pending = false;
		openChat();
	}

	void declineInvitation() {
		pending = false;
	}

	public void onSubmit(String text) {
		// Empty text is not sent.
		if (text.length() > 0) {
			OutboundSender.getInstance().sendChatMessage(text);
		}
	}

	/**
	 * Opens the chat line with an empty text; the line typed there goes to target. The menu is
	 * closed, as it would take the keys.
	 */
	static void openLine(Callback2 target) {
		MainActivity.closeMenu();
		ChatPanel panel = ChatPanel.getInstance();
		// The target is set before layout so the opened line already sends to it.
		panel.callback = target;
		ChatPanel.active = true;
		panel.layout();
	}

	public static void clears() {
		pending = false;
		privacy = 0;
	}

	/** A menu entry of onMessage. */
	private static final class Choice implements Callback {
		private int senderId;
		private byte channel;
		private int index;

		Choice(int senderId, byte channel, int index) {
			this.senderId = senderId;
			this.channel = channel;
			this.index = index;
		}

		public void invoke() {
			OutboundSender.getInstance().sendAnswer(senderId, channel, index);
		}
	}
}
