/*
 * A unit type that counts its instances and places itself at randomized spawn positions past the
 * right edge of the world area. Positions are measured in GameData.TILE units plus random jitter
 * in steps of 4 pixels. MathUtil.random and GameMode.canMoveTo supply the randomness and the
 * walkability check. instanceCount is shared, reset by cinitclone and clears.
 */
package game;

import unnamed.*;

public final class MonsterActor extends Unit {
	public static int instanceCount;
	public static Point lastPos;

	static {
		Static.regClass(29);
		cinitclone();
	}

	/**
	 * The option argument is not stored. Every new instance increments the shared instanceCount.
	 */
	public MonsterActor(int typeId, byte variant, byte option) {
		super(0, 0, typeId, variant);
		this.ownerId = 0;
		this.slot = 0;
		++instanceCount;
	}

	public static void cinitclone() {
		instanceCount = 0;
	}

	/**
	 * One branch places the unit at a fresh spawn point. The other branch takes the target chosen
	 * by chooseTarget and falls back to a spawn point when that target is not walkable. Both copy
	 * the result into startX/startY and x/y.
	 */
	public final void resetPosition() {
		this.destination = new Point();
		if (this.ownerId == this.id) {
			Point spawnPos = this.destination;
			int spawnX = (WorldState.areaWidth + 3) * GameData.TILE + computeOffsetX();
			spawnPos.x = spawnX;
			this.startX = spawnX;
			this.x = spawnX;
			// Vertical spawn is 72 plus a random multiple of 4.
			int spawnY = 72 + (MathUtil.random(24) << 2);
			spawnPos.y = spawnY;
			this.startY = spawnY;
			this.y = spawnY;
		} else {
			this.chooseTarget();
			if (!GameMode.canMoveTo(this.destination.x, this.destination.y)) {
				this.destination = new Point((WorldState.areaWidth + 3) * GameData.TILE + computeOffsetX(), 72 + (MathUtil.random(24) << 2));
			}

			this.x = this.startX = this.destination.x;
			this.y = this.startY = this.destination.y;
		}
	}

	private static int computeOffsetX() {
		int freeColumns;
		// Horizontal jitter is a multiple of 4. Its range scales with the columns left over after
		// margin, area width and 5 reserved columns.
		return MathUtil.random((freeColumns = GameMode.columns - WorldState.margin - WorldState.areaWidth - 5) * 6) << 2;
	}

	public final void moveTo(Point target) {
		// Aims 48 pixels up and left of the target, plus the same random jitter used for spawning.
		this.destination = new Point(target.x - 48 + computeOffsetX(), target.y - 48 + (MathUtil.random(24) << 2));
	}

	public final void tick() {
		super.tick();
	}

	public static void clears() {
		instanceCount = 0;
		MonsterActor.lastPos = null;
	}
}
