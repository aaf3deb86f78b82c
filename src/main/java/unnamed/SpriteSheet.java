package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image split into equal frames, numbered left to right, then top to bottom.
 */
public class SpriteSheet {
	/** The whole sheet. */
	public Image image;
	private int frameWidth;
	private int frameHeight;

	public SpriteSheet(Image image, int frameWidth, int frameHeight) {
		this.image = image;
		this.frameWidth = frameWidth;
		this.frameHeight = frameHeight;
	}

	public static SpriteSheet load(String name, int frameWidth, int frameHeight) {
		return new SpriteSheet(ResourceLoader.loadImage(name), frameWidth, frameHeight);
	}

	/** Draws frame index with its top left corner at x, y, using a Sprite transform. */
	public void drawFrame(int index, int x, int y, int transform, Graphics g) {
		drawFrameAnchored(index, x, y, transform, Graphics.TOP | Graphics.LEFT, g);
	}

	/** Draws frame index at x, y with a Sprite transform and a Graphics anchor; indexes past the last frame wrap around. */
	public void drawFrameAnchored(int index, int x, int y, int transform, int anchor, Graphics g) {
		// Recomputed on each draw; partial frames at the right and bottom edges are not counted.
		int columns = image.getWidth() / frameWidth;
		int count = columns * (image.getHeight() / frameHeight);
		// An image smaller than one frame has no frames and draws nothing.
		if (count == 0) {
			return;
		}
		// Index must be 0 or more. E.g. 4 columns and 8 frames: index 10 draws frame 2, column 2,
		// row 0.
		int i = index % count;
		g.drawRegion(image, i % columns * frameWidth, i / columns * frameHeight, frameWidth, frameHeight, transform, x, y,
				anchor);
	}
}
