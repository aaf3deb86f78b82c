package unnamed;

/**
 * A small mutable point with an id, a state and an animation phase.
 */
public class Point {
	public int x;
	public int y;
	public int id;
	public int state;
	public int phase;

	/**
	 * Leaves every field 0.
	 */
	public Point() {
	}

	public Point(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public Point(int x, int y, int phase) {
		this.x = x;
		this.y = y;
		this.phase = phase;
	}
}
