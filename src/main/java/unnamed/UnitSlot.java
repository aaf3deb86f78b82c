package unnamed;

/**
 * A plot of the farm (BattleMap.units): what grows there and its state, as packets 61 and 78 give it.
 */
public class UnitSlot {
	/** What is planted, -1 for an empty plot. */
	public byte unitType = -1;
	/** Growing time left as the server counts it; secondsLeft is the same in seconds. */
	public short timeLeft;
	public int secondsLeft;
	/** Growth stage. */
	public byte stage;
	public byte facing;
	/** Ripe (shown with fruit). */
	public boolean ripe;
	/** Weeds and pests; the "cured" effect plays when one of them clears. */
	public boolean weeds;
	public boolean pests;
	/** Cell of the plot on the farm grid. */
	public int gridX;
	/**
	 * This is the second grid coordinate of the same cell as gridX.
	 */
	public int gridY;
	/** Item lying on the plot (packet 66), 0 for none. */
	public short itemId;
	/** Text under the plot (packet 72), or null. */
	public String label;
}
