package unnamed;

/**
 * The OK of a server message that offers chat (-10): opens the chat line.
 */
public class ChatOpenAction implements Callback {
	private ChatManager chatManager;

	public ChatOpenAction(ChatManager chatManager) {
		this.chatManager = chatManager;
	}

	/**
	 * The manager itself is the line's target, so typed text goes out as area chat.
	 */
	public void invoke() {
		chatManager.openChat();
	}
}
