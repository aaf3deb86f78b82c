package unnamed;

/**
 * An object placed on the map, read with the map's member list.
 */
public class MapObject {
	public byte type;
	public short id;
	public int value;
	/**
	 * Stored as shorts, so map coordinates are limited to -32768..32767.
	 */
	public short x;
	public short y;
}
