package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Enemy actor that wanders, with a ripple effect and an occasional stun animation.
 */
public final class Enemy extends MovingObject {

	// constants

	public static int spawnLimit;

	// member attributes

	/** Ripple ring drawn at the enemy's position */
	private Point bubble = null;
	private byte stunTimer = 0;

	static {
		Static.regClass(83);
		cinitclone();
	}

	public static void cinitclone() {
		spawnLimit = 5;
	}

	public final void resetPosition()
	{
		destination = new Point();

		System.out.println("aaaaaaaaaaa: "+GameWorld.columns);
		
		// Positions are on a 24 px grid; y is one of the rows 12 px below the origin.
		destination.x = GameWorld.origin.x + (MathUtil.random(GameWorld.columns-1) * GameData.TILE);
		startX = destination.x;
		x = destination.x;

		destination.y = GameWorld.origin.y + 12 + (MathUtil.random(2) * GameData.TILE);
		startY = destination.y;
		y = destination.y;	
	}
	
	/** sets the destination co-ordinates of the object */
	public final void chooseTarget() {

		// The same grid, shifted 30 px right.
		destination = new Point( GameWorld.origin.x + 30 + (MathUtil.random( GameWorld.columns-2)*GameData.TILE),
									GameWorld.origin.y + 12 + (MathUtil.random( 2)*GameData.TILE));
	}

	/** sets a destination near the given point */
	public final void moveAround(Point around) {

		// Offset by up to 20 px from a point 10 px up and left of the given point.
		destination = new Point(around.x - 10 + MathUtil.random(20), around.y - 10 + MathUtil.random(20));
	}

	/** Starts moving in the given direction; returns true if the move is not possible */
	public final boolean tryMove(int dx, int dy)
	{
		// Returns true when blocked. Only moveState 0 or 1 can move, and it is set to 1 even when
		// the tile turns out blocked.
		if ( moveState == -1) {
			velocityX = 0;
			velocityY = 0;
			
			return true;
		}	

		if (moveState != 0 && moveState != 1)
		{
			velocityX = 0;
			velocityY = 0;
			
			return true;
		}
		moveState = 1;

		// Blocking is tested from the start position plus the offset, not from the current
		// position.
		if ( game.GameMode.canMoveTo( startX + dx, startY + dy)) {

			if (dx != 0)
			{
				if (dx > 0)
				{
					velocityX = speed;
				} else {
					velocityX = -speed;
				}
			}
			if (dy != 0)
			{
				if (dy > 0)
				{
					velocityY = speed;
				} else {
					velocityY = -speed;
				}
			}
			return false;
		}

		velocityX = 0;
		velocityY = 0;
		
		return true;
	}

	public final Particle findFreeSpot()
	{
		// One random try with no retry; callers get null if the spot is blocked or taken.
		Particle randomPosition = (Particle)GameWorld.spawnPools[poolIndex].elementAt( MathUtil.random(GameWorld.spawnPools[poolIndex].size()));

		if ( game.GameMode.canMoveTo( randomPosition.x, randomPosition.y) && randomPosition.state == 0)
		{
			return randomPosition;
		}
		return null;
	}

	public final void update() {

		// x == -10 is the constructor's unplaced marker, so the ripple attaches on the first frame
		// and again whenever its phase hits 6.
		if ( bubble.phase == 6 || bubble.x == -10) {

			// place the ripple at the enemy
			bubble.x = this.x + (difficulty == 2 && defaultState == 0 ? 3 : -3);
			bubble.y = this.y + 2;
		}

		// update bubble's state
		bubble.phase++;
		// Cycle length is 17*(3-difficulty): 51 frames at difficulty 0 and 17 at 2. paint draws
		// only phases below 16, and a stun keeps the phase at 0.
		if ( bubble.phase > 17 * (3-difficulty) || stunTimer > 0) {
			bubble.phase = 0;
		}

		frame = GameData.get( kind).table[moveState][animStep];

		int roll = MathUtil.random(100);
		// A stun starts only on a roll of exactly 2 while idle and not already stunned, and lasts
		// 8 frames.
		if ( roll == 2 && stunTimer <= 0 && moveState == 0) {
			stunTimer = 8;
		}

		if ( stunTimer > 0) {
			// For stunTimer 8 down to 1 this gives frames 2,2,2,3,3,3,4,4.
			frame = (byte)(2-(stunTimer / 3)+2);		// set the stunned state
			stunTimer--;

			// After the decrement (7 down to 0), jumpOffset becomes -6,-7,-8,-9,-8,-7,-6,-5.
			jumpOffset = stunTimer;
			if ( jumpOffset >= 4) {
				jumpOffset = (byte)(4-(stunTimer % 4));
			}
			jumpOffset += 5;
			jumpOffset = (byte)-jumpOffset;
		} else {
			jumpOffset = 0;		// back to normal
		}

		super.update();
	}

	/** Initialises the enemy and its ripple */
	public Enemy(int type, byte difficulty, byte initialState) {

		super(0, 0, type, difficulty);
		group = 0;
		
		poolIndex = 1;

		renderType = 7;

		bubble = new Point(-10, 0, MathUtil.random(8));
	}

	/** Draws the enemy on the stage */
	public final void paint( Graphics g) {
		super.paint(g);		// draws enemy item to playing field

		if ( bubble.phase < 16) {

			g.setColor( Palette.colors[TileMap.colorIndex]);
			g.drawRoundRect( (bubble.x-(bubble.phase/2)) * Layout.scale, (bubble.y-(bubble.phase/4)) * Layout.scale,
							bubble.phase * Layout.scale, (bubble.phase/2) * Layout.scale, bubble.phase * Layout.scale, bubble.phase * Layout.scale);
			}
	}

	/** Resets the static state */
	public static void clears() {
		spawnLimit = 0;
	}
}
