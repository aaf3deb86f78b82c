package unnamed;

/**
 * The popup part of a layout; its close button is hidden when the session is reset.
 */
public final class View {
	/**
	 * This is the one control of the popup that the reset hides.
	 */
	public Button closeButton;
}
