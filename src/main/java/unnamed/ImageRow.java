package unnamed;

/**
 * An image placed in a MessageBox: image id, column (0 left, 1 middle, 2 right), y, anchor and
 * height. Whether it shares its row with the image before it only matters while the box is laid out.
 */
public class ImageRow {
	public int id;
	public int column;
	public int y;
	public int anchor;
	public int height;

	/**
	 * The height is not set here and stays 0.
	 */
	public ImageRow(int id, int column, int y, int anchor, boolean sameRow) {
		this.id = id;
		this.column = column;
		this.y = y;
		this.anchor = anchor;
	}
}
