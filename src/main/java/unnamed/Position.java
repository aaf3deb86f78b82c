package unnamed;

/**
 * A placed map object: a decoration (-93: style, variant, x, y, visible) or an object the client
 * moves (id, pixel position px/py, direction, state).
 */
public class Position {
	public int id;
	public int style;
	public int variant;
	public int x;
	public int y;
	public boolean visible;
	/**
	 * The pixel position of an object the client moves; decorations use x, y.
	 */
	public int px;
	public int py;
	public int dir;
	public int state;
}
