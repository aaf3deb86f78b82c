package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * Base of every screen and popup with soft keys: the left, middle and right soft key (or fire, or a
 * tap on the bar) run their button, whose command comes to onCommand.
 */
public class Layout {
	public static int scale = 1;
	public static int tileSize = 1;
	public static int lineHeight = 14;
	public static int smallLineHeight = 12;
	public static int defaultLineHeight = 14;
	public static int padding = 2;
	public static int margin = 4;
	public static int iconHeight = 16;

	public int barHeight;
	public boolean selectionHidden;
	public Button softLeft;
	public Button softMiddle;
	public Button softRight;
	public View view = new View();

	/** Per-frame logic of a layout that has the input. */
	public void update() {
		handleSoftKeys();
	}

	public void handleInput() {
		handleSoftKeys();
	}

	public void handleSoftKeys() {
		Button button = null;
		// Key 10 runs the left soft key, 11 the right and 5 (fire) the middle. Only one button
		// runs per frame.
		if (MainActivity.keyJustPressed(10)) {
			button = softLeft;
		} else if (MainActivity.keyJustPressed(11)) {
			button = softRight;
		} else if (MainActivity.keyJustPressed(5)) {
			// Fire falls back to the left button when there is no middle button or its command is
			// negative.
			button = softMiddle != null && softMiddle.commandId >= 0 ? softMiddle : softLeft;
		} else if (MainActivity.touchReleased && MainActivity.touchY >= MainActivity.screenHeight - MainActivity.softKeyHeight) {
			// The tap is consumed here, so nothing else acts on it.
			MainActivity.touchReleased = false;
			// The bar is split in thirds: the left third, the right third, and the middle for the
			// rest.
			if (MainActivity.touchX < MainActivity.screenWidth / 3) {
				button = softLeft;
			} else if (MainActivity.touchX > MainActivity.screenWidth * 2 / 3) {
				button = softRight;
			} else {
				button = softMiddle;
			}
		}
		// A missing or hidden button ignores the key or tap.
		if (button != null && button.visible) {
			button.run(this);
		}
	}

	/** Receives the commands of this layout's buttons. */
	public void onCommand(int command, int arg) {
	}

	public void paint(Graphics g) {
		paintSoftKeys(g);
	}

	public void paintSoftKeys(Graphics g) {
		MainActivity.painter.drawSoftKeys(g, softLeft, softMiddle, softRight);
	}

	/** Per-frame animation. */
	public void animate() {
	}
}
