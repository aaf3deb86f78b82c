package unnamed;

/**
 * An image placed in a MessageBox: image id, column (0 left, 1 middle, 2 right), y, anchor, and
 * whether it shares its row with the image before it.
 */
public class ImageRow {
	public int id;
	public int column;
	public int y;
	public int anchor;
	public boolean sameRow;
	public int height;

	public ImageRow(int id, int column, int y, int anchor, boolean sameRow) {
		this.id = id;
		this.column = column;
		this.y = y;
		this.anchor = anchor;
		this.sameRow = sameRow;
	}
}
