/*
 * Base for moving map entities. It holds a position, a start position, per-axis velocity and a
 * speech-bubble sprite. tryMove turns a requested step into velocity, using moveState as a gate.
 * bounceOffWalls looks for pairs of tile type 80 beside the entity and redirects its velocity
 * along them, notifying GameSession. The static defaultDirection seeds each new entity's
 * direction.
 */
package game;

import unnamed.*;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

public class MovableEntity extends UILayoutHandler {
	public int id;
	public String name;
	public int number;
	public byte size;
	public byte variant;
	public byte subVariant;
	public int startX;
	public int startY;
	public int velocityX;
	public int velocityY;
	public int speed;
	public byte moveState;
	public Bubble sprite;
	public static byte sharedFlag;
	public static byte defaultDirection;
	public byte direction;
	public boolean paused;

	static {
		Static.regClass(27);
		cinitclone();
	}

	public MovableEntity() {
		name = "";
		size = 7;
		velocityX = 0;
		velocityY = 0;
		speed = 4;
		moveState = 0;
		direction = MovableEntity.defaultDirection;
		paused = false;
	}

	public static void cinitclone() {
		sharedFlag = 0;
		defaultDirection = 2;
	}

	public void render(Graphics g) {
		// The bubble is painted only when the active MainActivity screen differs from
		// ViewState.current().
		if ((sprite != null) && (MainActivity.currentScreen != ViewState.current())) {
			sprite.paint(g);
		}
	}

	public void renderWith(Graphics g, int offx, int offy, boolean animate) {
	}

	public final void setStart(int startX, int startY) {
		this.x = (this.startX = startX);
		this.y = (this.startY = startY);
	}

	public void update() {
		if (sprite != null) {
			// Keeps the bubble 12 pixels above the entity's top edge. Once sprite.update() reports
			// completion, the bubble is dropped.
			sprite.setPosition(this.x, this.y - this.height - 12);

			if (sprite.update()) {
				sprite = null;
			}
		}
	}

	/**
	 * Returns true when the entity ends up stopped and false when a velocity was set. An axis with
	 * a zero delta keeps its previous velocity.
	 */
	public boolean tryMove(int dx, int dy) {
		if (moveState == -1) {
			velocityX = (velocityY = 0);
			return true;
		}

		// States 10, 2 and 4 survive this reset. Every other state, including stale ones, is
		// treated as idle.
		if ((moveState != 10) && (moveState != 2) && (moveState != 4)) {
			moveState = 0;
		}

		if ((moveState != 0) && (moveState != 1)) {
			velocityX = (velocityY = 0);
			return true;
		}

		moveState = 1;
		int x = this.x;
		int y = this.y;

		// With motionType 2, walkability is tested from the start point rather than the current
		// position.
		if (this.motionType == 2) {
			x = startX;
			y = startY;
		}

		if (GameMode.canMoveTo(x + dx, y + dy)) {
			if (dx != 0) {
				if (dx > 0) {
					velocityX = speed;
				} else {
					velocityX = (-speed);
				}
			}

			if (dy != 0) {
				if (dy > 0) {
					velocityY = speed;
				} else {
					velocityY = (-speed);
				}
			}

			return false;
		}

		velocityX = (velocityY = 0);
		return true;
	}

	/**
	 * Works only in moveState 0 or 1. The first matching pair wins, and startX or startY records
	 * the position where the turn happened.
	 */
	public final boolean bounceOffWalls(int hDir, int vDir) {
		if ((moveState != 0) && (moveState != 1)) {
			return false;
		}

		int x = this.x;

		if (this.motionType == 0) {
			// For motionType 0, the probe point is pushed 7 pixels toward the horizontal direction
			// of travel.
			x += hDir < 0 ? -7 : 7;
		}

		// a pair of tiles of type 80 next to the entity redirects it
		if (hDir != 0) {
			int aboveAhead = GameMode.tileAt(x + hDir, this.y - GameData.TILE);
			int above = GameMode.tileAt(x, this.y - GameData.TILE);

			// For example, with hDir=1 and tile 80 both directly above and above-ahead, the entity
			// starts moving up at -speed.
			if ((aboveAhead == 80) && (above == 80)) {
				velocityY = -speed;
				startX = x;
				GameSession.getInstance().onDirectionChange();
				return true;
			}

			int belowAhead = GameMode.tileAt(x + hDir, this.y + GameData.TILE);
			int below = GameMode.tileAt(x, this.y + GameData.TILE);

			if ((belowAhead == 80) && (below == 80)) {
				velocityY = speed;
				startX = x;
				GameSession.getInstance().onDirectionChange();
				return true;
			}
		} else if (vDir != 0) {
			int leftAhead = GameMode.tileAt(x - GameData.TILE, this.y + vDir);
			int left = GameMode.tileAt(x - GameData.TILE, this.y);

			if ((leftAhead == 80) && (left == 80)) {
				velocityX = -speed;
				startY = this.y;
				GameSession.getInstance().onDirectionChange();
				return true;
			}

			int rightAhead = GameMode.tileAt(x + GameData.TILE, this.y + vDir);
			int right = GameMode.tileAt(x + GameData.TILE, this.y);

			if ((rightAhead == 80) && (right == 80)) {
				velocityX = speed;
				startY = this.y;
				GameSession.getInstance().onDirectionChange();
				return true;
			}
		}

		return false;
	}

	public static void clears() {
		sharedFlag = 0;
		// Unlike cinitclone, which sets defaultDirection to 2, this sets it to 0. Entities created
		// afterward face direction 0 until cinitclone runs again.
		defaultDirection = 0;
	}
}
