package unnamed;

import javax.microedition.lcdui.Graphics;

import game.GameMode;
import main.MainActivity;

/**
 * A farm animal (BattleMap.objects): each frame it walks toward its destination with tryMove,
 * rests for cooldown frames on arrival and then picks a new destination; the subclasses choose
 * where (resetPosition, chooseTarget) and add their own rules (checkTrigger, updateState).
 */
public class MovingObject extends game.MovableEntity {
	/**
	 * Indexed by kind. Any other kind uses the first colour.
	 */
	private static final int[] KIND_COLORS = { 0xa0a0a0, 0x8b5a2b, 0xf4f4f4, 0x505050, 0xf0d020 };

	/** Item type of the object. */
	public byte defId;
	/** State and timer the server gives (packets 61, 79). */
	public byte moveType;
	public int phase;
	public byte facing;
	public boolean hidden;
	/** Hungry and sick; the "cured" effect plays when one of them clears. */
	public boolean[] flags = new boolean[2];
	/** Height of the drawn body above y. */
	public int heightOffset = 14;
	public Point destination;
	/** Walking to the feed marker (SpawnActor). */
	public boolean homing;
	/** May still react to feed. */
	public boolean active = true;
	public int level = 50;
	/** Frames to rest on arrival. */
	public int cooldown = 30;
	public int defaultState;
	public int difficulty;
	public int group;
	public int poolIndex;
	/** Animation step, 0-3. */
	public int animStep;
	/** Animation frame set by a subclass; 0 uses GameData's table. */
	public byte frame;
	/** Vertical drawing offset (jumps). */
	public byte jumpOffset;
	private int restTicks;

	public MovingObject() {
	}

	/** An object at x, y with instance id (its index on the farm) and item type variant. */
	public MovingObject(int x, int y, int id, byte variant) {
		setStart(x, y);
		this.id = id;
		this.variant = variant;
		this.defId = variant;
		this.kind = GameData.getItemType(variant).kind;
		// The mask keeps negative variants non-negative. 0x82 gives 2 % 3 = 2.
		this.difficulty = (variant & 0x7f) % 3;
		this.speed = 2;
	}

	/** Picks the next destination; by default a random walkable spot of the farm. */
	public void chooseTarget() {
		destination = GameData.randomOpenPoint();
	}

	/** Per-frame rule after moving. */
	public void updateState() {
	}

	/** Places the object when it comes onto the farm; by default at a random walkable spot. */
	public void resetPosition() {
		Point start = GameData.randomOpenPoint();
		setStart(start.x, start.y);
	}

	/** Per-frame check before moving that may start homing. */
	public void checkTrigger() {
	}

	public void update() {
		if (!hidden) {
			// Read before checkTrigger, so a new target is chosen in the frame homing starts.
			boolean wasHoming = homing;
			checkTrigger();
			if (destination == null || (homing && !wasHoming)) {
				chooseTarget();
			}
			if (destination != null) {
				step();
			}
			updateState();
			// animStep cycles 0-3, advancing every third frame.
			if (MainActivity.frameCount % 3 == 0) {
				animStep = (animStep + 1) & 3;
			}
		}
		// Runs even while hidden.
		super.update();
	}

	/** One frame of walking toward the destination; the animal never steps onto a blocked tile. */
	private void step() {
		int dx = destination.x - x;
		int dy = destination.y - y;
		// Within speed on both axes counts as arrived, and the animal snaps onto the destination.
		if (MathUtil.abs(dx) <= speed && MathUtil.abs(dy) <= speed) {
			// A blocked destination is never snapped onto; a new one is picked instead.
			if (!GameMode.canMoveTo(destination.x, destination.y)) {
				chooseTarget();
				return;
			}
			x = destination.x;
			y = destination.y;
			stand();
			// restTicks counts frames spent at the destination. After cooldown frames, a new
			// target is chosen.
			if (++restTicks >= cooldown) {
				restTicks = 0;
				chooseTarget();
			}
			return;
		}
		// An axis already within speed gets no step and is closed directly below.
		int stepX = MathUtil.abs(dx) <= speed ? 0 : (dx > 0 ? speed : -speed);
		int stepY = MathUtil.abs(dy) <= speed ? 0 : (dy > 0 ? speed : -speed);
		// Zeroed so that the step taken is only what tryMove leaves in velocityX and velocityY.
		velocityX = 0;
		velocityY = 0;
		boolean blocked = tryMove(stepX, stepY);
		// a short last stretch on one axis is walked straight to the destination
		int nextX = (stepX == 0 ? destination.x : x) + velocityX;
		int nextY = (stepY == 0 ? destination.y : y) + velocityY;
		// When blocked, the animal stands and walks elsewhere rather than retrying the same way.
		if (blocked || !GameMode.canMoveTo(nextX, nextY)) {
			stand();
			chooseTarget();
			return;
		}
		x = nextX;
		y = nextY;
		if (velocityX != 0) {
			// Facing changes only with horizontal movement: 0 is left, 1 is right.
			facing = (byte) (velocityX < 0 ? 0 : 1);
		}
	}

	private void stand() {
		velocityX = 0;
		velocityY = 0;
		// Only moveState 1 is turned back to 0. Other states are kept.
		if (moveState == 1) {
			moveState = 0;
		}
	}

	/** Draws the animal as a body and a head facing its way, with marks for hunger and sickness. */
	public void paint(Graphics g) {
		int s = Layout.scale;
		screenX = x * s;
		screenY = y * s;
		if (hidden) {
			return;
		}
		// a subclass may set the frame itself (Enemy); otherwise it comes from the kind's table
		int pose = frame;
		byte[][] table = GameData.get(kind).table;
		// Used only when moveState is a valid row of the table.
		if (pose == 0 && moveState >= 0 && moveState < table.length) {
			pose = table[moveState][animStep];
		}
		int width = 16 * s;
		// frames 2-4 (a dive) flatten the body
		int height = (pose >= 2 ? 6 : 10) * s;
		// Odd poses raise the body one scale unit. jumpOffset shifts it by whole scale units.
		int top = screenY - height - (pose & 1) * s + jumpOffset * s;
		// Updated on every paint, from the pose's body height.
		heightOffset = height + 6 * s;
		g.setColor(KIND_COLORS[kind >= 0 && kind < KIND_COLORS.length ? kind : 0]);
		g.fillArc(screenX - width / 2, top, width, height, 0, 360);
		// The head sits at the left or right end of the body, following facing.
		int headX = facing == 0 ? screenX - width / 2 - 3 * s : screenX + width / 2 - 5 * s;
		g.fillArc(headX, top - 4 * s, 8 * s, 8 * s, 0, 360);
		g.setColor(0x000000);
		g.drawArc(screenX - width / 2, top, width, height, 0, 360);
		if (flags[0]) {
			g.setColor(0xff2020);
			g.fillRect(screenX - 2 * s, top - 8 * s, 4 * s, 4 * s);
		}
		if (flags[1]) {
			g.setColor(0x2060ff);
			g.fillRect(screenX + 3 * s, top - 8 * s, 4 * s, 4 * s);
		}
		render(g);
	}
}
