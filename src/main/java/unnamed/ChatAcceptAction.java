package unnamed;

/**
 * Accepts a chat invitation (-7): the invitation is no longer pending and the chat line opens. The
 * inviter's name is not kept.
 */
public class ChatAcceptAction implements Callback {
	private ChatManager chatManager;

	public ChatAcceptAction(ChatManager chatManager, String inviter) {
		this.chatManager = chatManager;
	}

	/**
	 * Clears pending before the chat line opens.
	 */
	public void invoke() {
		chatManager.acceptInvitation();
	}
}
