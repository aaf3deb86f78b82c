package unnamed;

/**
 * An effect spawned on the map (-84, zone 0): the blueprint id, where it sits or whom it follows,
 * and the path it moves along.
 */
public class Spawn {
	public byte id;
	public byte kind;
	public byte initial;
	public byte current;
	public short amount;
	/** 0 = no path, 1 = moves to target, 2 = follows pathX/pathY. */
	public byte pathType;
	public short target;
	public short[] pathX;
	public short[] pathY;
	/** The object the spawn is tied to when kind is 0. */
	public int ownerId;
	/**
	 * Where the spawn sits; shorts, so positions run -32768..32767.
	 */
	public short x;
	public short y;
}
