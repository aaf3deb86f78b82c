package unnamed;

/**
 * A map tile: its position, its data bytes and an optional extra value (-1 when absent).
 */
public class TileData {
	/**
	 * Stored as shorts, so positions range from -32768 to 32767.
	 */
	public short x;
	public short y;
	public byte[] bytes;
	public short extra;
}
