package unnamed;

import main.MainActivity;

/**
 * Device and setting flags read by the screens.
 */
public final class RuntimeFlags {
	/** The device has a touch screen. */
	public static boolean touchScreen;
	/** The view mode in which the chat line hides its touch buttons. */
	public static int chatViewMode = 1;
	/** 0 while the waiting indicator may be shown for map requests. */
	public static int state;
	/** Menus are shown as compact lists (compactMenu) instead of scrolling menus. */
	public static boolean compactMenus;
	/**
	 * Starts null.
	 */
	public static CompactMenu compactMenu;

	/** Drops the input of this frame, so the key that opened a menu does not choose in it. */
	public static void clearInput() {
		// Called when a menu opens, before its first input is handled.
		MainActivity.clearInput();
	}
}
