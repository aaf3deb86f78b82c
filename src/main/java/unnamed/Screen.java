package unnamed;

/**
 * Screen metrics of the menus.
 */
public final class Screen {
	/** Height of one menu row: the text plus padding. */
	public static int itemHeight = 20;
}
