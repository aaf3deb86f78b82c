package unnamed;

/**
 * The room browser's state: state is the page shown, and leaving a room (-96) closes the browser
 * back to its first page.
 */
public class BattleDialog {
	private static BattleDialog instance;

	public int state;

	public static BattleDialog getInstance() {
		if (instance == null) {
			instance = new BattleDialog();
		}
		return instance;
	}

	public void close() {
		state = 0;
	}

	/**
	 * The next getInstance makes a fresh dialog with state 0.
	 */
	public static void clears() {
		instance = null;
	}
}
