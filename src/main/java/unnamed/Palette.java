package unnamed;

/**
 * Colour table of the map themes, indexed by TileMap.colorIndex.
 */
public final class Palette {
	/**
	 * Eight colours, so colorIndex must be 0..7.
	 */
	public static final int[] colors = { 0xffffff, 0xa8dcff, 0x70b8e8, 0xd0f4ff, 0x4080c0, 0xe8e8e8, 0x90d0b0,
			0x303030 };
}
