package unnamed;

/**
 * One frame of a Blueprint: the regions drawn (partIds) and each one's offset.
 */
public class Frame {
	/**
	 * Parallel arrays: entry i offsets the region partIds[i] by dx[i], dy[i].
	 */
	public short[] dx;
	public short[] dy;
	public byte[] partIds;
}
