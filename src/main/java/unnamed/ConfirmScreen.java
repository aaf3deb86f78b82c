package unnamed;

/**
 * The login step the hub looks up when the server answers the login (-35). It shows nothing: the
 * hub opens the main menu or reports the failure.
 */
public class ConfirmScreen {
	private static ConfirmScreen instance;

	public static ConfirmScreen getInstance() {
		if (instance == null) {
			instance = new ConfirmScreen();
		}
		return instance;
	}

	public static void clears() {
		// The next getInstance makes a new instance.
		instance = null;
	}
}
