package unnamed;

import java.util.Vector;

import main.GameMidlet;
import main.MainActivity;

/**
 * One private conversation (a tab of the messages screen): the other player, the messages and,
 * unless the other side cannot be answered, the reply button and action.
 */
public class Conversation implements Callback2 {
	/** Older messages are dropped past this count. */
	private static final int MAX_MESSAGES = 30;

	public String name;
	public int playerId;
	public Button replyButton;
	public Callback replyAction;
	public boolean unread;
	/** Messages that came while this conversation was not shown. */
	public int unreadCount;
	/** The messages, each "sender: text". */
	public Vector messages = new Vector();

	public Conversation(String name, int playerId, Button replyButton, Callback replyAction, boolean canReply) {
		this.name = name;
		this.playerId = playerId;
		this.replyButton = replyButton;
		this.replyAction = replyAction;
		// A new conversation starts unread; canReply is not stored.
		this.unread = true;
	}

	public void addMessage(String sender, String text) {
		messages.addElement(new StringBuffer(sender).append(": ").append(text).toString());
		// At most 30 are kept: adding the 31st drops the oldest.
		if (messages.size() > MAX_MESSAGES) {
			messages.removeElementAt(0);
		}
		// A message counts as read only when the messages screen is current and this conversation
		// is selected. Otherwise unread is set and the count rises.
		if (LobbyScreen.screen != null && MainActivity.currentScreen == LobbyScreen.screen
				&& LobbyScreen.screen.selected() == this) {
			LobbyScreen.screen.refresh();
		} else {
			unread = true;
			unreadCount++;
		}
		// Runs in both cases so the main menu label follows the counts.
		ChatNotifier.update();
	}

	/** Sends the typed reply (-75) and adds it to the conversation. */
	public void onSubmit(String text) {
		if (text.length() == 0) {
			return;
		}
		ActionSender.getInstance().sendChat(text, playerId, 1);
		// The own reply is added locally under the player's name once it has been sent.
		addMessage(GameMidlet.player.name, text);
	}
}
