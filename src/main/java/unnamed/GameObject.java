package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Base action object for runtime game state. Subclasses implement update and paint.
 */
public abstract class GameObject {

	public boolean hidden = false;

	public abstract void update();
	public abstract void paint(Graphics g);
	public void paintOverlay(Graphics g) {

	}	

	/** Removes this object from the active game list. */
	public void remove() {
		// Vector.removeElement does nothing if this object is not in the list.
		main.MainActivity.objects.removeElement(this);
	}
}
