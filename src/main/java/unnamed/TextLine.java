package unnamed;

/**
 * A laid-out text line of a MessageBox; align 0 = left, 1 = right, 2 = centre.
 */
public class TextLine {
	public int x;
	public int y;
	public String text;
	/**
	 * Stays 0 (left) unless set after construction.
	 */
	public int align;

	public TextLine(int x, int y, String text) {
		this.x = x;
		this.y = y;
		this.text = text;
	}
}
