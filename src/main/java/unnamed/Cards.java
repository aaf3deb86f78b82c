package unnamed;

/**
 * Farm screen state: the current farm sub-screen and the size of a plot cell.
 */
public class Cards {
	/**
	 * The farm shown last: 0 until the first arrival of the session (the first bag reply, 60), then 24
	 * for the player's own farm and 53 for another player's; kept when the player leaves the farm.
	 */
	public static int currentScreen;
	/** Size of a plot cell on screen in pixels (a farm tile times Layout.scale). */
	public static int cellSize = GameData.TILE;

	public static void clears() {
		currentScreen = 0;
		// Back to one unscaled tile per cell, the same as the field's initial value.
		cellSize = GameData.TILE;
	}
}
