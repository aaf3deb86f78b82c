package unnamed;

/**
 * The yes of a chat question (-53, -90): answers with the question's direction.
 */
public class ChatAction implements Callback {
	private ChatManager chatManager;
	private byte direction;

	/**
	 * Direction 0 answers a -53 question and 1 answers a -90 question; it is sent unchanged.
	 */
	public ChatAction(ChatManager chatManager, byte direction) {
		this.chatManager = chatManager;
		this.direction = direction;
	}

	public void invoke() {
		chatManager.answer(direction);
	}
}
