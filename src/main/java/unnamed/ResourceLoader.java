package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Reads images from the local art packs. The packs are not part of this project, so every image
 * is a blank placeholder.
 */
public final class ResourceLoader {
	/** Size of the placeholder, large enough for every region the callers cut from it. */
	private static final int SIZE = 64;

	private static Image blank;

	public static void open(String packName) {
		// nothing to open: the packs are absent
	}

	/** Returns the blank (fully transparent) placeholder image whatever the name. */
	public static Image loadImage(String name) {
		if (blank == null) {
			// Created once; every caller gets the same image.
			blank = Image.createRGBImage(new int[SIZE * SIZE], SIZE, SIZE, true);
		}
		return blank;
	}

	public static void close() {
		// nothing was opened
	}

	public static void clears() {
		// The next loadImage creates it again.
		blank = null;
	}
}
