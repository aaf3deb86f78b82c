package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.MovableEntity;
import game.ServiceManager;

/**
 * The city map: its tiles, decorations and zones, the objects on it (sprites: members, map objects
 * and floating items) and the effect layers (AnimatedSprites), with the camera.
 *
 * Map data (-93) layout: width byte, height byte, then width * height tile bytes, row by row. The
 * low 7 bits of a tile byte are the index of a 24 x 24 cell of the tileset image (cells counted left
 * to right, then top to bottom); bit 7 set marks a cell nobody can walk on. Decorations (Position)
 * draw tileset cell `variant` at cell (x, y); zones outline their points' cells.
 */
public final class TileMap {
	public static final int TILE = 24;

	/** Effects that follow their anchor object (AnimatedSprite layer 0), under the sprites. */
	public static Vector backLayer;
	public static Vector midLayer;
	public static Vector frontLayer;
	public static Vector topLayer;
	/** Index into Palette.colors: the map's background colour (-93). */
	public static int colorIndex;
	/** The map state: set by -63, by the map answer (case 50) and reset by -92; 21 is the city. */
	public static int mapState;
	/** Points (Point: id, x, y, state) marked on the map by the last map answer, or null. */
	public static Vector markers;
	/** The camera: map pixel shown at the left and at the top of the screen. */
	public static int scrollX;
	public static int scrollY;
	public static Image shadowImage;
	/** The objects on the map (UILayoutHandler), drawn in order of y. */
	public static Vector sprites;

	public static int columns;
	public static int rows;
	private static byte[] tiles;
	private static Image tileset;
	private static Vector decorations;
	private static Vector zones;

	static {
		// Runs clears at class load, so the layer lists exist before any map is loaded.
		clears();
	}

	public static void clears() {
		backLayer = new Vector();
		midLayer = new Vector();
		frontLayer = new Vector();
		topLayer = new Vector();
		sprites = new Vector();
		markers = null;
		colorIndex = 0;
		mapState = 0;
		scrollX = 0;
		scrollY = 0;
		shadowImage = null;
		columns = 0;
		rows = 0;
		tiles = null;
		tileset = null;
		decorations = null;
		zones = null;
	}

	/** Loads the tiles (see the class comment), the tileset, the zones and the decorations. */
	public static void load(byte[] mapData, Image image, Vector zoneList, Vector positions) {
		// Reset first, so missing or short data leaves no map: nothing is blocked and no tiles are
		// drawn.
		columns = 0;
		rows = 0;
		tiles = null;
		if (mapData != null && mapData.length >= 2) {
			// Read unsigned, so each side is up to 255. Example: 40 x 30 needs at least 1202
			// bytes.
			int width = mapData[0] & 0xFF;
			int height = mapData[1] & 0xFF;
			// Bytes after the tiles are ignored.
			if (mapData.length >= 2 + width * height) {
				columns = width;
				rows = height;
				tiles = new byte[width * height];
				System.arraycopy(mapData, 2, tiles, 0, tiles.length);
			}
		}
		tileset = image;
		zones = zoneList;
		decorations = positions;
		// Loading a map always drops every object and effect.
		clearObjects();
	}

	/** Removes every object and effect from the map. */
	public static void clearObjects() {
		sprites.removeAllElements();
		backLayer.removeAllElements();
		midLayer.removeAllElements();
		frontLayer.removeAllElements();
		topLayer.removeAllElements();
	}

	public static int pixelWidth() {
		return columns * TILE;
	}

	public static int pixelHeight() {
		return rows * TILE;
	}

	public static Member findMember(int id) {
		for (int i = 0; i < sprites.size(); i++) {
			UILayoutHandler object = (UILayoutHandler) sprites.elementAt(i);
			// Kind 0 marks a member. The cast depends on it.
			if (object.kind == 0 && ((Member) object).id == id) {
				return (Member) object;
			}
		}
		return null;
	}

	/** The member or map object with the given id, or null. */
	public static UILayoutHandler findObject(int id) {
		for (int i = 0; i < sprites.size(); i++) {
			Object object = sprites.elementAt(i);
			if (object instanceof MovableEntity && ((MovableEntity) object).id == id) {
				return (UILayoutHandler) object;
			}
		}
		return null;
	}

	/**
	 * True when the map pixel lies on a cell marked blocked or outside the map. With no map loaded
	 * nothing is blocked.
	 */
	public static boolean isBlocked(int x, int y) {
		if (tiles == null) {
			return false;
		}
		// Once a map is loaded, any point outside it counts as blocked.
		if (x < 0 || y < 0 || x >= pixelWidth() || y >= pixelHeight()) {
			return true;
		}
		// Example: with 20 columns, pixel (50, 30) is cell (2, 1), which is byte 22.
		return (tiles[(y / TILE) * columns + x / TILE] & 0x80) != 0;
	}

	public static void remove(UILayoutHandler object) {
		sprites.removeElement(object);
	}

	public static void setMode(byte mode) {
		mapState = mode;
	}

	/** Per-frame update of the objects and effects; each may remove itself while updated. */
	public static void update() {
		updateAll(sprites);
		updateAll(backLayer);
		updateAll(midLayer);
		updateAll(frontLayer);
		updateAll(topLayer);
	}

	private static void updateAll(Vector list) {
		// Walks backwards so an object removing itself does not shift the ones still to come. The
		// size check covers an update that removes more than one object.
		for (int i = list.size() - 1; i >= 0; i--) {
			if (i < list.size()) {
				((UILayoutHandler) list.elementAt(i)).update();
			}
		}
	}

	/** Centres the camera on the map pixel, kept inside the map when the map is larger than the view. */
	public static void centerOn(int x, int y, int viewWidth, int viewHeight) {
		scrollX = clampCamera(x - viewWidth / 2, pixelWidth(), viewWidth);
		scrollY = clampCamera(y - viewHeight / 2, pixelHeight(), viewHeight);
	}

	private static int clampCamera(int value, int size, int view) {
		if (size <= view) {
			// When the map is smaller than the view, the negative scroll centres it. Example: a
			// 120-pixel map in a 176-pixel view gives -28.
			return (size - view) / 2;
		}
		// Example: a 480-pixel map in a 176-pixel view keeps the scroll within 0 to 304.
		return value < 0 ? 0 : value > size - view ? size - view : value;
	}

	/** Paints the map in a view of the given size at the top of the screen. */
	public static void paint(Graphics g, int viewWidth, int viewHeight) {
		if (shadowImage == null) {
			shadowImage = createShadow();
		}
		int background = 0x3C6E3C;
		// An index outside the palette keeps the default green.
		if (colorIndex >= 0 && colorIndex < Palette.colors.length) {
			background = Palette.colors[colorIndex];
		}
		g.setClip(0, 0, viewWidth, viewHeight);
		g.setColor(background);
		g.fillRect(0, 0, viewWidth, viewHeight);
		// Everything from here on is painted in map pixels. The translation is undone at the end.
		// The clip set above stays in place.
		g.translate(-scrollX, -scrollY);
		paintTiles(g, viewWidth, viewHeight);
		ServiceManager.getInstance().paint(g);
		paintAll(g, backLayer);
		paintAll(g, midLayer);
		// Re-sorted every frame because objects move.
		sortByY();
		paintAll(g, sprites);
		paintAll(g, frontLayer);
		paintAll(g, topLayer);
		g.translate(scrollX, scrollY);
	}

	private static void paintTiles(Graphics g, int viewWidth, int viewHeight) {
		int firstColumn = Math.max(0, scrollX / TILE);
		int firstRow = Math.max(0, scrollY / TILE);
		// The extra column and row cover partly shown tiles. With no map, columns is 0, so the
		// loop never runs and the null tiles array is never read.
		int lastColumn = Math.min(columns - 1, (scrollX + viewWidth) / TILE);
		int lastRow = Math.min(rows - 1, (scrollY + viewHeight) / TILE);
		for (int row = firstRow; row <= lastRow; row++) {
			for (int column = firstColumn; column <= lastColumn; column++) {
				// The byte is signed. Masking with 0x7F and 0x80 reads the index and the blocked
				// bit either way.
				int tile = tiles[row * columns + column];
				drawCell(g, tile & 0x7F, column, row, (tile & 0x80) != 0 ? 0x5A4632 : 0x78A050);
			}
		}
		if (decorations != null) {
			for (int i = 0; i < decorations.size(); i++) {
				Position position = (Position) decorations.elementAt(i);
				if (position.visible) {
					// This colour is used only when the cell is not in the tileset.
					drawCell(g, position.variant, position.x, position.y, 0x8C6E4B + position.style * 0x101010);
				}
			}
		}
		if (zones != null) {
			g.setColor(0xFFE060);
			for (int i = 0; i < zones.size(); i++) {
				Vector points = ((Zone) zones.elementAt(i)).points;
				for (int j = 0; points != null && j < points.size(); j++) {
					Point point = (Point) points.elementAt(j);
					g.drawRect(point.x * TILE, point.y * TILE, TILE - 1, TILE - 1);
				}
			}
		}
	}

	/** Draws tileset cell index at map cell (column, row), or a plain square of the colour. */
	private static void drawCell(Graphics g, int index, int column, int row, int color) {
		int perRow = tileset == null ? 0 : tileset.getWidth() / TILE;
		// Only cells that lie fully inside the image are drawn. Example: a 96-pixel-wide tileset
		// has 4 cells per row, so index 5 is column 1, row 1.
		if (perRow > 0 && (index / perRow + 1) * TILE <= tileset.getHeight()) {
			g.drawRegion(tileset, (index % perRow) * TILE, (index / perRow) * TILE, TILE, TILE, 0, column * TILE,
					row * TILE, Graphics.TOP | Graphics.LEFT);
		} else {
			g.setColor(color);
			g.fillRect(column * TILE, row * TILE, TILE, TILE);
		}
	}

	/** Paints the list in order; a copy is walked because an effect may remove itself. */
	private static void paintAll(Graphics g, Vector list) {
		Object[] objects = new Object[list.size()];
		list.copyInto(objects);
		for (int i = 0; i < objects.length; i++) {
			((UILayoutHandler) objects[i]).paint(g);
		}
	}

	/** Insertion sort on y, so objects lower on the screen are drawn over those above them. */
	private static void sortByY() {
		for (int i = 1; i < sprites.size(); i++) {
			Object object = sprites.elementAt(i);
			int y = ((UILayoutHandler) object).y;
			int j = i - 1;
			// The strict > keeps objects with equal y in their existing order.
			while (j >= 0 && ((UILayoutHandler) sprites.elementAt(j)).y > y) {
				sprites.setElementAt(sprites.elementAt(j), j + 1);
				j--;
			}
			sprites.setElementAt(object, j + 1);
		}
	}

	/** A small half-transparent oval drawn under floating items. */
	private static Image createShadow() {
		int width = 12;
		int height = 5;
		int[] argb = new int[width * height];
		for (int row = 0; row < height; row++) {
			for (int column = 0; column < width; column++) {
				// dx and dy are twice the distance from the oval's centre, so they stay integers.
				// Example: column 0 gives dx = -11.
				int dx = 2 * column - width + 1;
				int dy = 2 * row - height + 1;
				// inside the ellipse (dx / width)^2 + (dy / height)^2 <= 1
				if (dx * dx * height * height + dy * dy * width * width <= width * width * height * height) {
					// Black with alpha 0x60.
					argb[row * width + column] = 0x60000000;
				}
			}
		}
		return Image.createRGBImage(argb, width, height, true);
	}
}
