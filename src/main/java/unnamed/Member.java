package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;
import main.MainActivity;

/**
 * A player: the local player (GameMidlet.player), the other members on the city map and the seats
 * of a room. Drawn on the map as a simple figure with its name; walks along a path of points.
 */
public class Member extends game.MovableEntity {
	/** Experience needed for level n + 1 is LEVEL_STEP * n * (n + 1) / 2 in total. */
	private static final int LEVEL_STEP = 100;

	public int ammo;
	public int[] counters = new int[4];
	public int experience;
	public int hpPercent = 100;
	public Vector items = new Vector();
	public int job;
	public int level = 1;
	public int levelPercent;
	public String playerName = "";
	/** Screen position of the member, where the effects meant for it are shown. */
	public int posX;
	public int posY;
	public int rank;
	/** True while the member waits for the data of one of its items (see rebuildLook()). */
	public boolean lookPending;
	/** stats[0] is the hp. */
	public int[] stats = new int[3];
	public int team;
	public int cooldown;
	public String displayName = "";
	public boolean finished;
	public boolean flagged;
	public short offsetX;
	public short offsetY;
	public short power;
	public short range;
	public int score;
	public byte state;
	public int timer;

	private int gold;
	private int balance;
	/** Items whose data is known, drawn over the figure. */
	private Vector looks = new Vector();
	/** Points (ShortPair: first = x, second = y) the member still walks to. */
	private Vector path = new Vector();
	private int anim;
	private int animTicks;

	public Member() {
		kind = 0;
		height = 36;
		// The effects position defaults to the screen centre until the first paint.
		posX = MainActivity.screenWidth / 2;
		posY = MainActivity.screenHeight / 2;
	}

	/** Rebuilds the look from the items whose data is known; clears lookPending when all are known. */
	public void rebuildLook() {
		looks.removeAllElements();
		// Cleared first and set again by any item whose data is still unknown.
		lookPending = false;
		for (int i = 0; i < items.size(); i++) {
			Action action = (Action) items.elementAt(i);
			Item item = ItemTable.getItem(action.id);
			if (item != null) {
				looks.addElement(item);
			} else {
				lookPending = true;
			}
		}
	}

	public void addItem(Action item) {
		items.addElement(item);
		// The look is rebuilt from all items on every add.
		rebuildLook();
	}

	public int getGold() {
		return gold;
	}

	public void setGold(int gold) {
		this.gold = gold;
	}

	public int getBalance() {
		return balance;
	}

	public void setBalance(int balance) {
		this.balance = balance;
	}

	/** Sets the experience and derives level (from 1) and the percent reached towards the next. */
	public void setExperience(int xp) {
		experience = xp;
		long reached = 0;
		int n = 0;
		// Level n + 1 is reached at 100 * n * (n + 1) / 2 xp: 100, 300, 600, and so on. With xp
		// 450 this gives level 3 with 150 of 300 reached, which is 50%. The loop stops at level
		// 1001, and long keeps the sums from overflowing.
		while (n < 1000 && reached + (long) LEVEL_STEP * (n + 1) <= xp) {
			n++;
			reached += (long) LEVEL_STEP * n;
		}
		level = n + 1;
		levelPercent = (int) ((xp - reached) * 100 / ((long) LEVEL_STEP * (n + 1)));
		// Negative xp would give a negative percent.
		if (levelPercent < 0) {
			levelPercent = 0;
		}
	}

	public void setHp(int hp) {
		stats[0] = hp;
	}

	public void setName(String name) {
		this.name = name;
		playerName = name;
		displayName = name;
	}

	public void setRank(int rank) {
		this.rank = rank;
	}

	/** Starts animation n: the figure hops for n * 4 frames. */
	public void playAnim(int n) {
		anim = n;
		// paint lifts the figure 3 pixels while bit 1 of animTicks is set, so it hops every 2
		// frames.
		animTicks = n * 4;
	}

	/** Replaces the walk with the given points (ShortPair: x, y in map pixels). */
	public void setPath(Vector points) {
		path.removeAllElements();
		for (int i = 0; i < points.size(); i++) {
			// The points are copied into this member's own vector. Later changes to the caller's
			// vector do not change the walk.
			path.addElement(points.elementAt(i));
		}
	}

	/** Walks straight to the point. */
	public void walkTo(int targetX, int targetY) {
		ShortPair point = new ShortPair();
		point.first = (short) targetX;
		point.second = (short) targetY;
		path.removeAllElements();
		path.addElement(point);
	}

	public void stop() {
		path.removeAllElements();
		velocityX = 0;
		velocityY = 0;
	}

	public boolean isWalking() {
		return path.size() > 0 || velocityX != 0 || velocityY != 0;
	}

	/** Moves by the velocity, or along the path; counts down the animation and the cooldown. */
	public void update() {
		super.update();
		if (animTicks > 0) {
			animTicks--;
		}
		if (cooldown > 0) {
			cooldown--;
		}
		if (path.size() > 0) {
			ShortPair point = (ShortPair) path.elementAt(0);
			// Each axis is clamped on its own, so a diagonal step moves speed pixels on both axes.
			int dx = clamp(point.first - x, speed);
			int dy = clamp(point.second - y, speed);
			// the local player stops at a blocked cell; the others go where the server says
			if (this == GameMidlet.player && TileMap.isBlocked(x + dx, y + dy)) {
				path.removeAllElements();
			} else {
				face(dx, dy);
				x += dx;
				y += dy;
				// Clamping lands exactly on the point, so the point is always dropped once
				// reached.
				if (x == point.first && y == point.second) {
					path.removeElementAt(0);
				}
			}
		} else if (velocityX != 0 || velocityY != 0) {
			face(velocityX, velocityY);
			x += velocityX;
			y += velocityY;
		}
	}

	private static int clamp(int value, int limit) {
		return value > limit ? limit : value < -limit ? -limit : value;
	}

	/** Direction as the keypad key: 2 up, 4 left, 6 right, 8 down. */
	private void face(int dx, int dy) {
		// A tie goes to the horizontal direction. A zero move keeps the old facing.
		if (MathUtil.abs(dx) >= MathUtil.abs(dy)) {
			if (dx != 0) {
				direction = (byte) (dx < 0 ? 4 : 6);
			}
		} else {
			direction = (byte) (dy < 0 ? 2 : 8);
		}
	}

	/** Draws the figure, its items, the hp bar, the name and the speech bubble. */
	public void paint(Graphics g) {
		screenX = x - TileMap.scrollX;
		screenY = y - TileMap.scrollY;
		posX = screenX;
		posY = screenY;
		int top = y - height + ((animTicks & 2) != 0 ? -3 : 0);
		g.setColor(0x404040);
		g.fillArc(x - 9, y - 3, 18, 6, 0, 360);
		g.setColor(0x303050);
		g.fillRect(x - 5, top + 26, 4, 10);
		g.fillRect(x + 1, top + 26, 4, 10);
		// body colour by member id, so each member keeps one colour
		g.setColor(0x2060C0 + (id * 0x35A7) % 0x9F9F3F);
		g.fillRect(x - 7, top + 12, 14, 15);
		g.setColor(0xF0C8A0);
		g.fillArc(x - 6, top, 12, 12, 0, 360);
		// the eyes show the direction
		g.setColor(0x000000);
		// Facing up (2) shows the back of the head, without eyes.
		if (direction != 2) {
			int eye = direction == 4 ? -3 : direction == 6 ? 3 : 0;
			g.fillRect(x + eye - 3, top + 5, 2, 2);
			g.fillRect(x + eye + 1, top + 5, 2, 2);
		}
		for (int i = 0; i < looks.size(); i++) {
			((Item) looks.elementAt(i)).draw(g, x, y, 0, Graphics.BOTTOM | Graphics.HCENTER);
		}
		if (hpPercent < 100) {
			g.setColor(0x000000);
			g.fillRect(x - 11, top - 5, 22, 4);
			g.setColor(0x20C020);
			// The bar is 20 pixels at full hp: 50% draws 10 pixels.
			g.fillRect(x - 10, top - 4, hpPercent * 20 / 100, 2);
		}
		if (cooldown > 0) {
			g.setColor(0xE0A000);
			// One pixel per 5 frames of cooldown, capped at 20 pixels.
			g.fillRect(x - 10, top - 1, Math.min(cooldown / 5, 20), 2);
		}
		MainActivity.smallFont.drawString(g, name, x, top - 6 - MainActivity.smallFont.getHeight(), 2);
		render(g);
	}
}
