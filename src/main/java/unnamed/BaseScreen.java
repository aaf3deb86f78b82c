package unnamed;

import java.io.IOException;

/**
 * Base of the classes that send messages: beginMessage opens one with its type, the write methods
 * add fields and sendMessage sends it.
 */
public class BaseScreen {

	public void beginMessage(byte type) {
		PacketStream.begin(type);
	}

	public void sendMessage() {
		PacketStream.send();
	}

	public void writeByte(int value) {
		// A failed write is only printed; the caller is not told, and the message can still be
		// sent without this field.
		try {
			PacketStream.output().writeByte(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeShort(int value) {
		try {
			PacketStream.output().writeShort(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void writeInt(int value) {
		try {
			PacketStream.output().writeInt(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void putString(String value) {
		try {
			// writeUTF puts a two-byte length before the bytes, so a string over 65535 encoded
			// bytes fails and is only printed.
			PacketStream.output().writeUTF(value);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
