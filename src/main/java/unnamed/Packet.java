package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;

/**
 * One packet from the server: its type byte and a stream over its payload.
 */
public class Packet {
	public byte type;
	private DataInputStream in;

	/**
	 * One stream over the payload, so each read continues where the previous one stopped.
	 */
	public Packet(byte type, byte[] payload) {
		this.type = type;
		in = new DataInputStream(new ByteArrayInputStream(payload));
	}

	public DataInputStream input() {
		return in;
	}
}
