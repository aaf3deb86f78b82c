package unnamed;

/**
 * Counts the private messages that came while the messages screen was not shown and puts the count
 * on the main menu's Messages entry, e.g. "Messages (2)".
 */
public class ChatNotifier {
	public static int unreadCount;
	/** The menu entry that shows the count, or null. */
	private static Button entry;

	/** Makes the entry show the count from now on; returns it. */
	public static Button track(Button button) {
		entry = button;
		// Writes the count at once so a newly made entry is not stale.
		update();
		return button;
	}

	/** Writes the current count on the entry. */
	public static void update() {
		if (entry != null) {
			entry.text = unreadCount > 0 ? Strings.menuMessages + " (" + unreadCount + ")" : Strings.menuMessages;
		}
	}

	public static void clears() {
		unreadCount = 0;
		// Dropped so later updates do not touch a button from the old menu.
		entry = null;
	}
}
