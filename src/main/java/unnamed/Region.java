package unnamed;

/**
 * A rectangle of an image: a part of a Blueprint, or an icon cut from the image of the item
 * sourceItemId (ItemTable.regions).
 */
public class Region {
	public byte id;
	/**
	 * Coordinates and size are signed bytes, -128..127.
	 */
	public byte x;
	public byte y;
	public byte width;
	public byte height;
	public short sourceItemId;
}
