package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * The outgoing side of the connection: the message being built and the stream its frames go to.
 * A frame is the type byte, the payload length as an unsigned short, then the payload.
 */
public final class PacketStream {
	private static ByteArrayOutputStream buffer = new ByteArrayOutputStream();
	private static DataOutputStream body = new DataOutputStream(buffer);
	private static byte type;
	private static OutputStream sink;

	/** The payload of the message being built. */
	public static DataOutputStream output() {
		return body;
	}

	/** Sets the stream frames are written to; null while there is no connection. */
	public static void setSink(OutputStream out) {
		sink = out;
	}

	/**
	 * Starts a message; unsent bytes of the previous one are discarded.
	 */
	static void begin(byte messageType) {
		type = messageType;
		buffer.reset();
	}

	/** Frames the message and writes it out; without a connection the message is dropped. */
	static void send() {
		byte[] payload = buffer.toByteArray();
		// Emptied before the connection check, so a dropped message never leaks into the next.
		buffer.reset();
		if (sink == null) {
			return;
		}
		try {
			DataOutputStream out = new DataOutputStream(sink);
			out.writeByte(type);
			// writeShort keeps only the low 16 bits, so a payload must stay under 65536 bytes.
			out.writeShort(payload.length);
			out.write(payload);
			out.flush();
		} catch (IOException e) {
			// A failed write is only printed; the message is lost and the sink stays set.
			e.printStackTrace();
		}
	}
}
