package unnamed;

/**
 * A named entry of a player list (online friends, blocked players, players on the map).
 */
public class Entry {
	/**
	 * id is a short, so ids above 32767 do not fit.
	 */
	public short id;
	public String name;
	public short value;
	public byte flag;
}
