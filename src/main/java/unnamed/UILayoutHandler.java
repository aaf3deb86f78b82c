package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base of every object on the city map (TileMap.sprites): position in map pixels, with the feet at
 * y, and a kind tag (0 = Member). A plain instance is a map object drawn as a small crate.
 */
public class UILayoutHandler {
	/** 0 = Member; -1 until a subclass or the map sets it. */
	public int kind = -1;
	public int x;
	public int y;
	public int screenX;
	public int screenY;
	public int renderType;
	public int height = 16;
	public int motionType;
	public short iconId;

	/** Per-frame logic; a plain map object does not change. */
	public void update() {
		// Screen position is the map position minus the camera scroll, e.g. x 100 with scrollX 40
		// gives screenX 60.
		screenX = x - TileMap.scrollX;
		screenY = y - TileMap.scrollY;
	}

	/** Draws the object in map coordinates (the graphics is translated by the camera). */
	public void paint(Graphics g) {
		// the colour follows the object's icon id, so objects of one type look alike
		g.setColor(0x806040 + (iconId * 0x1F3A) % 0x7F7F7F);
		// The box stands on y: it runs from y - height up to y and is 16 wide, centred on x.
		g.fillRect(x - 8, y - height, 16, height);
		g.setColor(0x302010);
		g.drawRect(x - 8, y - height, 15, height - 1);
	}
}
