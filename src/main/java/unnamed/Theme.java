package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The look of the interface: menu frames, highlights, panels and the soft-key bar
 * (MainActivity.painter).
 */
public final class Theme {
	public static int headerHeight = 20;
	private static Theme instance;

	public int background = 0xfff6dc;
	public int border = 0x7a4b1e;
	public int style;

	/**
	 * Created on the first call and shared afterwards.
	 */
	public static Theme get() {
		if (instance == null) {
			instance = new Theme();
		}
		return instance;
	}

	public static void drawRule(int x, int y, int width, int height, int color, Graphics g) {
		g.setColor(color);
		g.fillRect(x, y, width, height);
	}

	/** The soft-key bar behind the captions. */
	public void drawBackground(Graphics g) {
		g.setColor(0x303030);
		// The bar spans the bottom softKeyHeight pixels of the full screen height.
		g.fillRect(0, MainActivity.screenHeight - MainActivity.softKeyHeight, MainActivity.screenWidth, MainActivity.softKeyHeight);
	}

	public void drawFrame(Graphics g, int x, int y, int width, int height) {
		g.setColor(background);
		g.fillRoundRect(x, y, width, height, 8, 8);
		g.setColor(border);
		// width - 1 and height - 1 keep the outline inside the filled area.
		g.drawRoundRect(x, y, width - 1, height - 1, 8, 8);
	}

	public void drawFrameInset(Graphics g, int x, int y, int width, int height) {
		drawFrame(g, x, y, width, height);
		g.setColor(border);
		// The inner rectangle is inset 2 pixels on every side.
		g.drawRect(x + 2, y + 2, width - 5, height - 5);
	}

	public void drawHighlight(Graphics g, int x, int y, int width, int height) {
		Highlight.draw(g, x, y, width, height);
	}

	/** Draws the bar with the left, middle and right captions; null or hidden buttons are left out. */
	public void drawSoftKeys(Graphics g, Button left, Button middle, Button right) {
		drawBackground(g);
		int y = MainActivity.screenHeight - MainActivity.softKeyHeight + 2;
		drawCaption(g, left, 3, y, 0);
		drawCaption(g, middle, MainActivity.screenWidth / 2, y, 2);
		drawCaption(g, right, MainActivity.screenWidth - 3, y, 1);
	}

	private static void drawCaption(Graphics g, Button button, int x, int y, int align) {
		if (button != null && button.visible) {
			MainActivity.boldFont.drawString(g, button.text, x, y, align);
		}
	}

	/** Called by CompactMenu outside the keypad layout; nothing reads the keys, each layout draws its own. */
	public void setSoftKeys(Button left, Button middle, Button right) {
	}

	/** A panel with a title tab, as the message box uses. */
	public void drawPanel(Graphics g, int x, int y, int height, int width, int offsetX, int offsetY, int color,
			int titleWidth, int titleHeight, int borderWidth, int shadow, int borderColor, int panelStyle, String title) {
		// The black shadow is drawn first, shifted by shadow pixels, so the panel covers all of it
		// except the right and bottom edges.
		g.setColor(0x000000);
		g.fillRect(x + shadow + offsetX, y + shadow + offsetY, width, height);
		g.setColor(color);
		g.fillRect(x + offsetX, y + offsetY, width, height);
		g.setColor(borderColor);
		// Each pass draws one pixel further inward, giving a border borderWidth pixels thick.
		for (int i = 0; i < borderWidth; i++) {
			g.drawRect(x + offsetX + i, y + offsetY + i, width - 1 - 2 * i, height - 1 - 2 * i);
		}
		// The title tab is outlined at the panel's top-left corner, with its title centred in it.
		g.drawRect(x + offsetX, y + offsetY, titleWidth - 1, titleHeight - 1);
		MainActivity.smallFont.drawString(g, title, x + offsetX + titleWidth / 2, y + offsetY + 3, 2);
	}

	/** 1 when pointer presses stand for the select key, 0 with a keypad. */
	public int getInputMode() {
		return RuntimeFlags.touchScreen ? 1 : 0;
	}

	/** A tap on the bar runs the left or right button of the layout that has the input. */
	public void handleButtons(Button left, Button right, int barHeight) {
		// Acts only on a release inside the bar. The flag is cleared so no other handler sees the
		// tap.
		if (!MainActivity.touchReleased || MainActivity.touchY < MainActivity.screenHeight - MainActivity.softKeyHeight) {
			return;
		}
		MainActivity.touchReleased = false;
		// The left half runs the left button and the right half runs the right one. A tap cannot
		// reach a middle button.
		Button button = MainActivity.touchX < MainActivity.screenWidth / 2 ? left : right;
		if (button != null) {
			button.run(MainActivity.inputLayout);
		}
	}

	public void paintBar(Graphics g) {
		drawBackground(g);
	}

	public void paintButtons(Graphics g, Button left, Button right, int barHeight) {
		// No middle caption in this layout.
		drawSoftKeys(g, left, null, right);
	}
}
