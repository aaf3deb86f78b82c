package unnamed;

/**
 * Counts the private messages that came while the messages screen was not shown.
 */
public class ChatNotifier {
	public static int unreadCount;

	public static void clears() {
		unreadCount = 0;
	}
}
