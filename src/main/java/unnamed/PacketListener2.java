package unnamed;

/**
 * A handler that packets are passed to, such as the hub's delegate.
 */
public interface PacketListener2 {
	/**
	 * Reading the packet's input consumes the payload for any later reader.
	 */
	void handlePacket(Packet packet);
}
