package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Draws the selection box of a menu cell.
 */
public final class Highlight {
	public static void draw(Graphics g, int x, int y, int width, int height) {
		g.setColor(0x2a6fb0);
		g.fillRoundRect(x, y, width, height, 6, 6);
		g.setColor(0xffffff);
		// The width - 1 and height - 1 keep the outline's right and bottom edges inside the filled
		// box.
		g.drawRoundRect(x, y, width - 1, height - 1, 6, 6);
	}
}
