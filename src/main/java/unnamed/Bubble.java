/*
 * Speech bubble that shows a word-wrapped message for a set number of update ticks and draws it as
 * a bordered box with a pointer image underneath. The corner sprites and pointer images are shared
 * by all bubbles; the static initializer loads them and clears() drops them. setMessage sizes the
 * box from the wrapped lines, update counts the timer down and pulls the anchor back on screen in
 * the overlay state, and paint centres the box over the anchor with its bottom edge at the
 * anchor's y.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import main.MainActivity;

public final class Bubble {
	/**
	 * update returns true once this reaches zero, so a bubble set up with time 0 expires on its
	 * first update.
	 */
	private int timeLeft;

	private int x;
	private int y;

	private int height;
	private int width;
    private static short corner;

	String[] lines;

	private byte style = 0;

	private static SpriteSheet[] frames;
	private static Image[] images;

    static {
        Static.regClass(32);
        cinitclone();
    }

    public static void cinitclone() {
        frames = new SpriteSheet[2];
        images = new Image[2];
        ResourceLoader.open(Strings.bubblePack);
        corner = 8;
        frames[0] = SpriteSheet.load("c", corner, corner);
        frames[1] = SpriteSheet.load("cB", corner, corner);
        images[0] = ResourceLoader.loadImage("ar");
        images[1] = ResourceLoader.loadImage("ara");
        ResourceLoader.close();
    }

	public Bubble() {
	}

	public Bubble(int time, String message, byte style) {
		this.style = style;
		this.setMessage(time, message);
	}

	public final void setPosition(int x, int y) {
		this.x = x;
		this.y = y;
	}

	public final boolean update() {
		if(this.timeLeft > 0)
			this.timeLeft--;
		if(this.timeLeft == 0) {
			return true;
		} else {
			// keep the bubble inside the screen
			if(MainActivity.currentState == GameState.overlay) {
				int boxHeight = this.height;
				// the position is in map pixels: clamp it on the screen
				this.x -= TileMap.scrollX;
				this.y -= TileMap.scrollY;
				// E.g. a 40-pixel-tall box anchored at screen y 25 would stick out above the top,
				// so y becomes 50 and the box top lands 10 pixels down.
				if(this.y - boxHeight < 0)
					this.y = boxHeight + 10;
				if(this.x - 30 < 0)
					this.x = 30 + 2;
				if(this.x + 30 > MainActivity.screenWidth)
					this.x = MainActivity.screenWidth - 30 - 10;
				this.x += TileMap.scrollX;
				this.y += TileMap.scrollY;
			}

			return false;
		}
	}

	public final void setMessage(int time, String message) {
		// Text wraps 25 pixels narrower than the box to leave padding; a single line then shrinks
		// the box to the measured text plus 20, with 30 scaled units as the floor.
		this.width = 80 * Layout.scale;
		this.lines = MainActivity.font.wrap(message, this.width - 25);
		this.height = Layout.lineHeight * this.lines.length + 4 + 4;
		if(this.height < (corner << 1))
			this.height = corner << 1;
		if(this.lines.length == 1)
			this.width = MainActivity.font.measure(this.lines[0]) + 20;
		if(this.width < 30 * Layout.scale)
			this.width = 30 * Layout.scale;
		this.timeLeft = time;
	}

	public final void paint(Graphics g) {
		int scale = Layout.scale;
		if(MainActivity.currentState == GameState.overlay)
			scale = 1;
		drawBox(g,
     this.x * scale - this.width / 2,
     this.y * scale - this.height,
     this.width, this.height,
     this.style == 1 ? 0xfff1cc : 0xffffff,
     this.style == 1 ? 0xe43a00 : 0x000001,
     this.style);
		// Anchor 17 is HCENTER|TOP, so the pointer hangs below the box, centred on the anchor and
		// overlapping the bottom border by one pixel.
		g.drawImage(images[this.style], this.x * scale, this.y * scale - 1, 17);
		int lh = Layout.lineHeight;
		for(int i = 0; i < this.lines.length; i++)
			MainActivity.font.drawString(g, this.lines[i],
         this.x * scale - this.width / 2 + this.width / 2,
         this.y * scale - this.height / 2 + i * lh - this.lines.length * lh / 2,
         2);
	}

	/**
	 * Corner frames are 0 top-left, 1 top-right, 3 bottom-left and 2 bottom-right; w and h must be
	 * at least two corners or the strip sizes go negative.
	 */
	public static void drawBox(Graphics g, int left, int top, int w, int h, int backColor, int borderColor, byte style) {
		frames[style].drawFrame(0, left, top, 0, g);
		frames[style].drawFrame(1, left + w - corner, top, 0, g);
		frames[style].drawFrame(3, left, top + h - corner, 0, g);
		frames[style].drawFrame(2, left + w - corner, top + h - corner, 0, g);
		g.setColor(backColor);
		g.fillRect(left + corner, top, w - (corner << 1), corner);
		g.fillRect(left + corner, top + h - corner, w - (corner << 1), corner - 1);
		g.fillRect(left, top + corner, w, h - (corner << 1));
		g.setColor(borderColor);
		g.fillRect(left + corner, top, w - (corner << 1), 1);
		g.fillRect(left + corner, top + h - 1, w - (corner << 1), 1);
		g.fillRect(left, top + corner, 1, h - (corner << 1));
		g.fillRect(left + w - 1, top + corner, 1, h - (corner << 1));
	}

	public static void clears() {
		corner = 0;
		frames = null;
		images = null;
	}

}
