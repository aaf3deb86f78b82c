package unnamed;

import java.util.Vector;

/**
 * Geometry of the farm pond, where the pond creatures (Enemy) live; derived from the farm tiles.
 */
public class GameWorld {
	/** Width of the pond in tiles. */
	public static int columns;
	/** Centre of the pond's top-left tile column, at the top edge of the pond. */
	public static Point origin;
	/** Tile centres as Particles: [0] the animal pen, [1] the pond. */
	public static Vector[] spawnPools;

	static {
		clears();
	}

	/**
	 * Restores the defaults. The static block runs it once, so the fields are never null.
	 */
	public static void clears() {
		columns = 4;
		// With TILE 16, x is 24, the centre of column 1, and y is 128, eight tiles down.
		origin = new Point(GameData.TILE + GameData.TILE / 2, 8 * GameData.TILE);
		spawnPools = new Vector[] { new Vector(), new Vector() };
	}
}
