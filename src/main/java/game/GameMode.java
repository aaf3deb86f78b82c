package game;

import main.MainActivity;
import unnamed.BattleMap;
import unnamed.GameData;
import unnamed.TileMap;

/**
 * Tile queries for moving things: on the farm screen they read the farm tiles, elsewhere the city
 * map (TileMap). Coordinates are world pixels.
 */
public class GameMode {
	/** The player's tile position, sent with every OutboundSender.sendEnterMap. */
	public static int tileX;
	public static int tileY;
	/** Width of the farm in tiles. */
	public static int columns = 10;

	public static boolean canMoveTo(int x, int y) {
		if (!onFarm()) {
			return !TileMap.isBlocked(x, y);
		}
		int tile = GameData.tileAt(x, y);
		// Only codes from 0 up to but not including FENCE are walkable, so -1 (outside the farm),
		// the fence and every higher code block the move.
		return tile >= 0 && tile < GameData.FENCE;
	}

	/** The farm tile code under the point, -1 outside the farm (0 when not on the farm). */
	public static int tileAt(int x, int y) {
		if (!onFarm()) {
			// Off the farm every point reads as code 0.
			return 0;
		}
		return GameData.tileAt(x, y);
	}

	private static boolean onFarm() {
		return MainActivity.currentScreen instanceof BattleMap;
	}

	public static void clears() {
		tileX = 0;
		tileY = 0;
		columns = 10;
	}
}
