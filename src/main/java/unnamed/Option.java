package unnamed;

/**
 * A choosable option of the player info screen (-92), with its tile on the map preview.
 */
public class Option {
	public byte kind;
	public short value;
	public String text;
	/**
	 * Tile coordinates, not pixels; the preview multiplies them by its tile size.
	 */
	public byte tileX;
	public byte tileY;
}
