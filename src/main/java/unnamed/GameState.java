package unnamed;

/**
 * What is in front of the player: MainActivity.currentState is ACTIVE while a game screen has the
 * input and overlay while a menu, dialog or message is over it.
 */
public final class GameState {
	/**
	 * Identity tokens only: compare MainActivity.currentState to them with ==, since they carry no
	 * data.
	 */
	public static final Object ACTIVE = new Object();
	public static final Object overlay = new Object();
	/** A dialog or the waiting indicator holds the game. */
	public static boolean paused;
	/** A menu is open. */
	public static boolean menuOpen;
}
