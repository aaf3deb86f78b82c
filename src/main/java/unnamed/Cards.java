package unnamed;

/**
 * Farm screen state: the current farm sub-screen and the size of a plot cell.
 */
public class Cards {
	/** Farm sub-screen: 0 outside the farm, 24 the player's own farm, 53 another player's farm. */
	public static int currentScreen;
	/** Size of a plot cell on screen in pixels (a farm tile times Layout.scale). */
	public static int cellSize = GameData.TILE;

	public static void clears() {
		currentScreen = 0;
		cellSize = GameData.TILE;
	}
}
