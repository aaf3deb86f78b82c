package game;

import unnamed.MovingObject;
import unnamed.Point;

/**
 * A farm animal that belongs to an owner and goes to what is dropped on the farm (MonsterActor).
 */
public class Unit extends MovingObject {
	/** Instance id of the leading animal of its herd. */
	public int ownerId;
	public int slot;

	public Unit(int x, int y, int id, byte variant) {
		super(x, y, id, variant);
	}

	/** The per-frame step of a unit: walk, rest, choose again. */
	public void tick() {
		// Calls MovingObject.update directly; calling update() here would loop back into the
		// override below.
		super.update();
	}

	public void update() {
		tick();
	}

	/** Walks to the given point. */
	public void moveTo(Point point) {
		// A new Point is made, so later changes to the caller's Point do not redirect the unit.
		destination = new Point(point.x, point.y);
	}
}
