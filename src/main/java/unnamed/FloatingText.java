package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Floating text or icon rendered above the playing field (e.g. "+1").
 * Two modes: string popup, or numeric popup with an optional icon.
 * Removes itself from MainActivity.floatingTexts when it expires.
 */
public final class FloatingText {

	private int posX;

	private String text = "";
	private int posY;
	private int delay;				// delay before the text begins to appear
	private byte kind = -1;			// selects the font for string popups
	private byte velocityY;			// vertical speed
	private boolean isText = false;	// true for string popups, false for numeric/icon popups
	private Image icon;
	private int age;				// timer of how long the text has lasted on screen

	public final void update() {

		if (delay > 0) {
			delay--;
			return;
		}
	 
		age++;
		// Age counts only after the delay ends. The rest of this call still runs after removal.
		if (age > 40) 
		{
			icon = null;
			main.MainActivity.floatingTexts.removeElement( this);
		}

		// For the first two frames the text moves opposite to velocityY at double speed; with
		// speedY -1 that is +2 twice, then -1 per frame.
		if (age < 3) {
			posY += -2 * velocityY;
		} else {
			posY += velocityY;
		}
	}

	/** Initialises state of the object and its properties */
	public FloatingText(int x, int y, String text, int speedY, int kind, int delay) {

		this.delay = delay;
		velocityY = (byte)speedY;
		
		posX = x;
		posY = y;

		this.text = text;
		this.age = 0;
		
		isText = true;
		this.kind = (byte)kind;
	}

	public FloatingText(int x, int y, int value, int speedY, Image image, int delay) {
		this.delay = delay;
		this.velocityY = (byte)speedY;
		this.posX = x;
		this.posY = y;

		// Positive values read "+5", negative ones "-3", and zero shows no text, only the icon.
		if (value > 0) { this.text = "+"; }
		text += value;
		if (value == 0) { text = ""; }
		icon = image;
		
		isText = false;
		kind = -1;
	}

	/** Draws the text, and the icon for numeric popups */
	public final void paint(Graphics g) {

		if (delay > 0) {
			return;
		}
		
		int scale = Layout.scale;
		// When the game screen is paused or a menu is open, drawing is unscaled.
		if ( main.MainActivity.currentState == GameState.ACTIVE) {
			if ( GameState.paused || GameState.menuOpen) {
				scale = 1;
			}
		}

		TextRenderer curFont = main.MainActivity.defaultFont;

		if ( isText) {
			if ( kind == 0) {
				curFont = main.MainActivity.boldFont;
			} else {
				curFont = main.MainActivity.largeFont;
			}
		}

		curFont.drawString( g, text, posX * scale, posY * scale, 2);

		if ( !isText && icon != null) {

			g.drawImage( icon, posX * scale, posY * scale, Graphics.BOTTOM | Graphics.HCENTER);
		}
	}
}
