/*
 * Declining goes through the shared ChatManager, which clears its pending-invitation flag.
 */
package unnamed;

/**
 * Declines a chat invitation (-7).
 */
public class ChatCancelAction implements Callback {
	private ChatManager chatManager;

	public ChatCancelAction(ChatManager chatManager) {
		this.chatManager = chatManager;
	}

	public void invoke() {
		chatManager.declineInvitation();
	}
}
