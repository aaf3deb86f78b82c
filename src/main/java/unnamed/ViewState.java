package unnamed;

/**
 * The state in which the world is only viewed, with speech bubbles and effects hidden.
 */
public final class ViewState {
	/**
	 * A single shared marker object, so states are compared by identity.
	 */
	private static final Object VIEW = new Object();

	/**
	 * Always returns the same object, so == against it holds.
	 */
	public static Object current() {
		return VIEW;
	}
}
