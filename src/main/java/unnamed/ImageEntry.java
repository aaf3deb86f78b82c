package unnamed;

import javax.microedition.lcdui.Image;

/**
 * A cached image; image is null while the image has been requested but has not arrived.
 */
public class ImageEntry {
	public Image image;

	/**
	 * Passing null marks an image as requested but not yet arrived.
	 */
	public ImageEntry(Image image) {
		this.image = image;
	}
}
