package unnamed;

/**
 * An action run by a button, a dialog answer or a menu entry.
 */
public interface Callback {
	/**
	 * Takes no arguments; whatever it needs is held by the implementing object.
	 */
	void invoke();
}
