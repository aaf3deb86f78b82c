package unnamed;

/**
 * The farm dog (object kind 3): it walks the path of packet 51 back and forth, or roams the farm
 * when there is no path.
 */
public class Chaser extends MovingObject {
	/** Dogs on the farm. */
	public static int count;
	private int pathIndex;
	private int pathStep = 1;

	public Chaser(int id, byte variant) {
		super(0, 0, id, variant);
		speed = 3;
		cooldown = 0;
		// Counts every dog built since the last clears().
		++count;
	}

	public void resetPosition() {
		Point[] path = GameData.path;
		if (path == null) {
			super.resetPosition();
			return;
		}
		pathIndex = 0;
		pathStep = 1;
		// Starts on the first path point with the walk heading forward.
		setStart(path[0].x, path[0].y);
	}

	public void chooseTarget() {
		Point[] path = GameData.path;
		// A path with fewer than 2 points cannot be walked, so the dog roams instead.
		if (path == null || path.length < 2) {
			super.chooseTarget();
			return;
		}
		// Turns around at either end: a 3-point path goes 0, 1, 2, 1, 0, 1, and so on.
		if (pathIndex + pathStep < 0 || pathIndex + pathStep >= path.length) {
			pathStep = -pathStep;
		}
		// The clamp keeps the index inside the path even if pathIndex was out of range.
		pathIndex = Math.max(0, Math.min(path.length - 1, pathIndex + pathStep));
		destination = new Point(path[pathIndex].x, path[pathIndex].y);
	}

	public static void clears() {
		count = 0;
	}
}
