package unnamed;

/**
 * A plot of the farm (BattleMap.units): what grows there and its state, as packets 61 and 78 give it.
 */
public class UnitSlot {
	/** What is planted, -1 for an empty plot. */
	public byte unitType = -1;
	/** Growing time left as the server counts it; maxHp is the same in seconds. */
	public short hp;
	public int maxHp;
	/** Growth stage. */
	public byte status;
	public byte facing;
	/** Ripe (shown with fruit). */
	public boolean visible;
	/** Weeds and pests; the "cured" effect plays when one of them clears. */
	public boolean wasActive;
	public boolean isActive;
	/** Cell of the plot on the farm grid. */
	public int gridX;
	public int gridY;
	/** Item lying on the plot (packet 66), 0 for none. */
	public short flag;
	/** Text under the plot (packet 72), or null. */
	public String label;
}
