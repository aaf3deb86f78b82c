package unnamed;

/**
 * A room of the room list: id, players and seats, state and stake.
 */
public class FriendEntry {
	public byte id;
	public byte count;
	public byte capacity;
	public boolean active;
	public boolean locked;
	/**
	 * The stake; amountText holds the same value as short money text.
	 */
	public int amount;
	/** amount as short money text. */
	public String amountText;
}
