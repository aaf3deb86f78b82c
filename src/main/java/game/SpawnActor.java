/*
 * A moving object that spawns at random points inside the world area and wanders toward random
 * destinations. Once the shared targetId is set, it homes on the shared target. Reaching that
 * target stops it, clears the world marker and reports the hit to WorldState. The static fields
 * are shared by every instance, and spawnCount counts the instances created.
 */
package game;

import unnamed.*;

public final class SpawnActor extends MovingObject {
	public static Point target;
	public static Point altPos;
	public static byte spawnCount;
	public static byte spawnLimit;
	public static short targetId;

	static {
		Static.regClass(28);
		cinitclone();
	}

	public SpawnActor() {
	}

	public SpawnActor(int typeId, byte variant) {
		super(0, 0, typeId, variant);
		++spawnCount;
	}

	public static void cinitclone() {
		spawnCount = 0;
		spawnLimit = 5;
		targetId = -1;
	}

	public final void resetPosition() {
		// Start is 48 pixels right and 24 pixels below the anchor, plus random multiples of 4 that
		// scale with the area width.
		this.setStart(WorldState.anchor.x + 48 + (MathUtil.random((WorldState.areaWidth - 2) * 6) << 2), WorldState.anchor.y + 24 + (MathUtil.random(12) << 2));
	}

	public final void chooseTarget() {
		this.destination = new Point();
		if (!this.homing) {
			Point randomPos = new Point(WorldState.anchor.x + 12 + (MathUtil.random(WorldState.areaWidth * 6) << 2), WorldState.anchor.y + 12 + (MathUtil.random(18) << 2));
			this.destination = randomPos;
			return;
		}

		// A homing unit shares the static target Point and does not copy it.
		this.destination = SpawnActor.target;
	}

	/**
	 * Homing begins only for an active, not-yet-homing unit, and only after targetId has moved off
	 * -1.
	 */
	public final void checkTrigger() {
		if (this.active && !this.homing) {
			if (SpawnActor.targetId != -1) {
				this.homing = true;
			}

		}
	}

	public final void updateState() {
		super.updateState();
		// Arrival means within 20 pixels horizontally and 15 pixels vertically. The unit then
		// stops being active or homing, so it reports only once.
		if (this.homing && MathUtil.abs(SpawnActor.target.x - this.x) < 20 && MathUtil.abs(SpawnActor.target.y - this.y) < 15) {
			this.homing = false;
			this.active = false;
			WorldState.clearMarker();
			WorldState.onReached(SpawnActor.targetId, this.id);
		}

		// Recomputed on every update. For example, level 52 gives 100 + 50*2 = 200.
		this.cooldown = 100 + 50 * (this.level - 50);
	}

	public static void clears() {
		SpawnActor.target = null;
		SpawnActor.altPos = null;
		spawnCount = 0;
		SpawnActor.spawnLimit = 0;
		// clears leaves targetId at 0, not the -1 set by cinitclone, so checkTrigger treats it as
		// set until cinitclone runs again.
		SpawnActor.targetId = 0;
	}
}
