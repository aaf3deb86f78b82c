package unnamed;

import java.util.Vector;

/**
 * A zone of a map (-93): its id, kind, level, range and its points.
 */
public class Zone {
	public int id;
	public int kind;
	public int level;
	/**
	 * start and end give the range named in the class comment.
	 */
	public int start;
	public int end;
	public Vector points;
}
