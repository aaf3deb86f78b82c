package unnamed;

/**
 * A channel of the room channel list: id, type and how many players are in it.
 */
public class ChatEntry {
	public byte id;
	public byte type;
	/**
	 * Stored as a byte, so counts above 127 do not fit.
	 */
	public byte count;
}
