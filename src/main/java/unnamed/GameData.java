package unnamed;

import java.util.Vector;

import game.GameMode;
import game.SpawnActor;
import game.WorldState;
import main.MainActivity;

/**
 * Farm data: the tile grid (packets 54-56), the walking path (51), the item types of farm objects
 * and the animation table all farm objects share.
 *
 * Tiles are one byte each, row-major, width * height of them. Packet 54 gives the size and the
 * first part of the grid; when that part is short the rest is asked for (56) and appended.
 * Packet 55 changes single tiles: (unsigned short tile index, byte code) triples.
 */
public class GameData {
	/** World pixels per tile. */
	public static final int TILE = 24;
	// tile codes; codes from FENCE up block movement
	public static final int GRASS = 0;
	public static final int PATH = 1;
	public static final int WATER = 2;
	public static final int SOIL = 3;
	public static final int PEN = 4;
	public static final int FENCE = 5;

	/** Interaction mode of the farm screen: 0 normal, 1 choosing where to move a plot. */
	public static int mode;
	public static int width;
	public static int height;
	public static byte[] tiles;
	/** Number of tile bytes received so far. */
	private static int received;
	/** Soil tiles (as tile column/row Points) in row-major order: plot i lies on the i-th. */
	public static Vector plotCells;
	/** The path the dogs (Chaser) walk, world pixels; null when none. */
	public static Point[] path;
	private static final GameData animation = new GameData();

	/** Animation frame by [moveState][animation step]. */
	public byte[][] table;

	static {
		// Runs once when the class loads, so the grid, its sizes and the geometry exist before any
		// farm packet arrives.
		reset();
	}

	private GameData() {
		// 11 move states, each with 4 animation steps.
		table = new byte[11][];
		for (int state = 0; state < table.length; state++) {
			// state 1 is walking: alternate between the two step frames
			table[state] = state == 1 ? new byte[] { 0, 1, 0, 1 } : new byte[] { 0, 0, 0, 1 };
		}
	}

	/** The animation data of an object kind (all kinds share one). */
	public static GameData get(int kind) {
		// kind is ignored: every object kind gets the same table.
		return animation;
	}

	/**
	 * The type of a farm object id: the catalogue's (ItemTable.itemTypes) when it has one of kind
	 * 1-4, otherwise a farm type whose kind runs 1-4 with the id (id mod 4).
	 */
	public static ItemType getItemType(byte id) {
		ItemType[] catalogue = ItemTable.itemTypes;
		// Reads the byte as unsigned, 0-255: (byte) -56 is index 200.
		int index = id & 0xff;
		if (index < catalogue.length && catalogue[index] != null
				&& catalogue[index].kind >= 1 && catalogue[index].kind <= 4) {
			return catalogue[index];
		}
		ItemType type = new ItemType();
		type.id = id;
		// Fallback kinds cycle through 1-4: id 6 gives kind 3, id -1 gives 1 + 3 = 4.
		type.kind = 1 + (id & 3);
		return type;
	}

	/** Packet 51: the dogs' path; point i is at (startX + i * stepX, ys[i]). */
	public static void loadPath(byte count, short[] ys, int startX, int stepX) {
		// A count of zero or less clears the path. Otherwise ys must hold at least count values.
		if (count <= 0) {
			path = null;
			return;
		}
		path = new Point[count];
		for (int i = 0; i < count; i++) {
			// With startX 12 and stepX 24, the points lie at x 12, 36, 60 and so on.
			path[i] = new Point(startX + i * stepX, ys[i]);
		}
		BattleMap.dirty = true;
	}

	/** Packet 54: the grid size and its first tiles; asks for the rest when they are short. */
	public static void loadTiles(short columns, short rows, byte[] data) {
		MainActivity.hideWaiting();
		// hideWaiting runs first, so the wait ends even when an empty size is ignored and the old
		// grid stays.
		if (columns <= 0 || rows <= 0) {
			return;
		}
		width = columns;
		height = rows;
		tiles = new byte[columns * rows];
		// The count is reset before append, so this data fills the grid from tile 0.
		received = 0;
		append(data);
		// The geometry is worked out from the partial grid now. Tiles not yet received read as
		// grass (0) until packet 56.
		computeGeometry();
		if (received < tiles.length) {
			ServerSender.getInstance().sendRequestRestOfTiles();
		}
	}

	/** Packet 55: single tile changes, (unsigned short index, byte code) each. */
	public static void applyMapUpdate(byte[] data) {
		MainActivity.hideWaiting();
		// Steps in triples; a trailing incomplete triple is ignored.
		for (int i = 0; i + 2 < data.length; i += 3) {
			// Big-endian 16-bit index: bytes 0x01 0x2C give 300, which on a 10-wide grid is row
			// 30, column 0.
			int index = ((data[i] & 0xff) << 8) | (data[i + 1] & 0xff);
			// The index is never negative, but one past the grid is ignored.
			if (index < tiles.length) {
				tiles[index] = data[i + 2];
			}
		}
		computeGeometry();
	}

	/** Packet 56: the rest of the grid after the tiles 54 gave; missing tiles stay grass. */
	public static void completeMap(byte[] data) {
		MainActivity.hideWaiting();
		append(data);
		// The grid is marked complete even when data was short, so later appends add nothing.
		received = tiles.length;
		computeGeometry();
	}

	/**
	 * Clears the farm: a default grass grid, no path, mode 0, no marker and no farm arrived at yet
	 * (also on a connection reset, so the next farm reply makes a first arrival again).
	 */
	public static void reset() {
		mode = 0;
		Cards.currentScreen = 0;
		// The default grid is 10 x 12 = 120 grass tiles. It is marked complete, so no request for
		// the rest is sent.
		width = 10;
		height = 12;
		tiles = new byte[width * height];
		received = tiles.length;
		path = null;
		SpawnActor.targetId = -1;
		WorldState.marker = null;
		computeGeometry();
	}

	/** The tile code at a world pixel, -1 outside the grid. */
	public static int tileAt(int x, int y) {
		// Negatives are rejected before dividing: Java gives -5 / 24 = 0, which would read column
		// 0.
		if (x < 0 || y < 0) {
			return -1;
		}
		int column = x / TILE;
		int row = y / TILE;
		if (column >= width || row >= height) {
			return -1;
		}
		return tiles[row * width + column];
	}

	/** A random walkable land tile centre of the farm (not the pond). */
	public static Point randomOpenPoint() {
		// At most 20 random tries. After that comes the grid centre, whatever its tile is: (120,
		// 144) on a 10 x 12 grid.
		for (int tries = 0; tries < 20; tries++) {
			int column = MathUtil.random(width);
			int row = MathUtil.random(height);
			int tile = tiles[row * width + column];
			if (tile < FENCE && tile != WATER) {
				return new Point(column * TILE + TILE / 2, row * TILE + TILE / 2);
			}
		}
		return new Point(width * TILE / 2, height * TILE / 2);
	}

	private static void append(byte[] data) {
		// The copy is clamped to the room left in the grid; extra bytes are dropped.
		int count = Math.min(data.length, tiles.length - received);
		System.arraycopy(data, 0, tiles, received, count);
		received += count;
		BattleMap.dirty = true;
	}

	/** Derives the pen (WorldState), the pond (GameWorld) and the plot cells from the tiles. */
	private static void computeGeometry() {
		// Sentinels: left and top start past the grid and right at -1. Right stays -1 only when no
		// such tile exists.
		int penLeft = width, penRight = -1, penTop = height;
		int pondLeft = width, pondRight = -1, pondTop = height;
		int lastOpen = -1;
		Vector pen = new Vector();
		Vector pond = new Vector();
		plotCells = new Vector();
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				int tile = tiles[row * width + column];
				if (tile == PEN) {
					penLeft = Math.min(penLeft, column);
					penRight = Math.max(penRight, column);
					penTop = Math.min(penTop, row);
					pen.addElement(cellParticle(column, row));
				} else if (tile == WATER) {
					pondLeft = Math.min(pondLeft, column);
					pondRight = Math.max(pondRight, column);
					pondTop = Math.min(pondTop, row);
					pond.addElement(cellParticle(column, row));
				} else if (tile == SOIL) {
					plotCells.addElement(new Point(column, row));
				}
				// lastOpen is the rightmost column holding a walkable tile in any row. width 10
				// with lastOpen 7 gives a margin of 2.
				if (tile >= 0 && tile < FENCE && column > lastOpen) {
					lastOpen = column;
				}
			}
		}
		if (penRight >= 0) {
			WorldState.anchor = new Point(penLeft * TILE, penTop * TILE);
			// Pen width in tiles, from its leftmost to its rightmost column.
			WorldState.areaWidth = penRight - penLeft + 1;
		} else {
			// No pen tiles: the anchor is tile (1, 1) and the pen is 4 tiles wide.
			WorldState.anchor = new Point(TILE, TILE);
			WorldState.areaWidth = 4;
		}
		WorldState.margin = lastOpen >= 0 ? width - 1 - lastOpen : 0;
		if (pondRight >= 0) {
			// Pond origin: x at the centre of its leftmost column, y at the top edge of its top
			// row.
			GameWorld.origin = new Point(pondLeft * TILE + TILE / 2, pondTop * TILE);
			GameWorld.columns = pondRight - pondLeft + 1;
		} else {
			// No pond: on a 12-row grid this is (36, 216), three rows above the bottom.
			GameWorld.origin = new Point(TILE + TILE / 2, (height - 3) * TILE);
			GameWorld.columns = 4;
		}
		// Index 0 holds the pen cells, index 1 the pond cells.
		GameWorld.spawnPools = new Vector[] { pen, pond };
		GameMode.columns = width;
		Cards.cellSize = TILE * Layout.scale;
		// Called after plotCells is rebuilt, since plot i lies on its i-th cell.
		BattleMap.layoutPlots();
		BattleMap.dirty = true;
	}

	private static Particle cellParticle(int column, int row) {
		return new Particle(column * TILE + TILE / 2, row * TILE + TILE / 2);
	}

	public static void clears() {
		reset();
	}
}
