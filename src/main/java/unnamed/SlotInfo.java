package unnamed;

/**
 * A slot value waiting to be sent by RoomSender.sendVector.
 */
public class SlotInfo {
	public int slot;
}
