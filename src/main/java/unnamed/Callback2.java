package unnamed;

/**
 * Receives the text typed into the chat line when it is sent.
 */
public interface Callback2 {
	/**
	 * Text may be empty; ChatManager and Conversation ignore empty text, while BuddyList sends it
	 * as a password.
	 */
	void onSubmit(String text);
}
