package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * An item template (ItemTable.itemTemplates): its type, its icon region and its image, a strip of
 * frames each iconWidth wide.
 */
public class Item {
	public int id;
	/** Index into ItemTable.itemTypes. */
	public int typeId;
	/** Index into ItemTable.regions. */
	public int regionIndex;
	public short iconWidth;
	public Image image;

	public Item(short id) {
		this.id = id;
	}

	/** Draws one frame of the image; frames past the last wrap around. Without an image nothing is drawn. */
	public void draw(Graphics g, int x, int y, int frame, int anchor) {
		if (image == null) {
			return;
		}
		// An iconWidth of 0, a negative one or one wider than the image makes the whole image one
		// frame.
		int width = iconWidth > 0 && iconWidth <= image.getWidth() ? iconWidth : image.getWidth();
		int frameCount = image.getWidth() / width;
		// A negative frame counts like a positive one: with 5 frames, 7 and -7 both draw frame 2.
		int index = (frame < 0 ? -frame : frame) % frameCount;
		g.drawRegion(image, index * width, 0, width, image.getHeight(), Sprite.TRANS_NONE, x, y, anchor);
	}
}
