package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The map preview (-92): the map's tiles with its named places; the arrows move the view, the left
 * soft key (or fire) chooses the map, the right one goes back.
 */
public class PlayerInfoScreen extends GameScreen {
	private static final int CMD_BACK = 1;

	/** True once a loaded preview is shown. */
	public static boolean ready;

	private static PlayerInfoScreen instance;

	private SpriteSheet tiles;
	/** Tile index of each cell, row by row. */
	private byte[] cells;
	/** The named places (Option: text, at tile tileX, tileY). */
	private Vector places;
	private int columns;
	private int rows;
	private int tileSize;
	/** Top left corner of the view on the map, in pixels. */
	private int viewX;
	private int viewY;
	private Object previous;

	public static PlayerInfoScreen getInstance() {
		if (instance == null) {
			instance = new PlayerInfoScreen();
		}
		return instance;
	}

	private PlayerInfoScreen() {
		softRight = new Button(Strings.BACK, CMD_BACK);
	}

	public void load(SpriteSheet tiles, byte[] cells, Vector places, byte columns, int tileSize, Button choose) {
		this.tiles = tiles;
		this.cells = cells;
		this.places = places;
		// A zero or negative column count becomes 1, keeping the divisions here and in paint from
		// dividing by zero.
		this.columns = columns > 0 ? columns : 1;
		// Rounds up so a partial last row counts: 10 cells in 4 columns give 3 rows.
		this.rows = (cells.length + this.columns - 1) / this.columns;
		this.tileSize = tileSize;
		// The choose button comes with each load; the back button is fixed.
		softLeft = choose;
		viewX = 0;
		viewY = 0;
	}

	/** Shows the loaded preview. */
	public void start() {
		// previous is only taken when coming from another screen, so starting again keeps the way
		// back.
		if (MainActivity.currentScreen != this) {
			previous = MainActivity.currentScreen;
		}
		show();
		ready = true;
	}

	public void handleInput() {
		int step = tileSize;
		if (MainActivity.keyJustPressed(4)) {
			viewX -= step;
		} else if (MainActivity.keyJustPressed(6)) {
			viewX += step;
		} else if (MainActivity.keyJustPressed(2)) {
			viewY -= step;
		} else if (MainActivity.keyJustPressed(8)) {
			viewY += step;
		}
		// Clamped to 0..map size - view size; a map smaller than the view gives a negative max and
		// the view stays at 0.
		viewX = clamp(viewX, columns * tileSize - MainActivity.screenWidth);
		viewY = clamp(viewY, rows * tileSize - (MainActivity.viewHeight - Theme.headerHeight));
		handleSoftKeys();
	}

	/**
	 * Upper bound first, then lower, so a negative max yields 0.
	 */
	private static int clamp(int value, int max) {
		if (value > max) {
			value = max;
		}
		return value < 0 ? 0 : value;
	}

	public void onCommand(int command, int arg) {
		if (command == CMD_BACK) {
			ready = false;
			LobbyScreen.showPrevious(previous);
		}
	}

	public void paint(Graphics g) {
		LobbyScreen.paintBackground(g, null);
		int originX = -viewX;
		int originY = Theme.headerHeight - viewY;
		// Keeps tiles and labels scrolled upward from painting over the header.
		g.setClip(0, Theme.headerHeight, MainActivity.screenWidth, MainActivity.viewHeight - Theme.headerHeight);
		for (int i = 0; i < cells.length; i++) {
			int x = originX + i % columns * tileSize;
			int y = originY + i / columns * tileSize;
			// Skips tiles wholly outside the screen.
			if (x > -tileSize && x < MainActivity.screenWidth && y > -tileSize && y < MainActivity.viewHeight) {
				// & 0xff reads the cell as an unsigned tile index 0..255.
				tiles.drawFrame(cells[i] & 0xff, x, y, 0, g);
			}
		}
		for (int i = 0; i < places.size(); i++) {
			Option place = (Option) places.elementAt(i);
			// x is the middle of the tile, y its top edge.
			int x = originX + place.tileX * tileSize + tileSize / 2;
			int y = originY + place.tileY * tileSize;
			MainActivity.font.drawString(g, place.text, x, y, 2);
		}
		MainActivity.resetClip(g);
		paintSoftKeys(g);
	}

	public static void clears() {
		instance = null;
		// Also cleared here, as the back command does.
		ready = false;
	}
}
