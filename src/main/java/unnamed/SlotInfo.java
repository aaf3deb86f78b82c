package unnamed;

/**
 * The chips bet on one face, waiting to be sent by RoomSender.sendBets.
 */
public class SlotInfo {
	/**
	 * Chips placed on this face and not yet sent.
	 */
	public int count;
}
