package unnamed;

/**
 * Makes the reply action of private conversations (LobbyScreen.replyAction). The action is the same
 * for every conversation: it opens the chat line for the conversation the messages screen shows.
 */
public class ActionFactory implements Callback {
	/**
	 * Returns itself, so every conversation shares this one callback.
	 */
	public Callback create() {
		return this;
	}

	public void invoke() {
		Conversation conversation = LobbyScreen.getInstance().selected();
		// With no conversation selected, invoking does nothing.
		if (conversation != null) {
			ChatManager.openLine(conversation);
		}
	}
}
