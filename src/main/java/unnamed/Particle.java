package unnamed;

/**
 * A cell or particle. x, y is its fixed place (spawn pool cell, grid cell) with state and dirty
 * flag; posX, posY, velocity and age move it when it is animated. Both start at the given point.
 */
public class Particle {
	public int x;
	public int y;
	public int state;
	public boolean dirty;
	public int posX;
	public int posY;
	public int velocityX;
	public int velocityY;
	public int age;

	/**
	 * posX, posY start at the fixed place, so animation begins from the cell.
	 */
	public Particle(int x, int y) {
		this.x = x;
		this.y = y;
		this.posX = x;
		this.posY = y;
	}
}
