package game;

import game.main.GameMidlet;
import game.main.UiHelper;

import java.io.IOException;

/**
 * Builds outgoing packets: begin writes the command, the fields follow in order, and send flushes.
 */
public final class OutboundSender extends PacketHandlerBase {
	private static OutboundSender instance;

	static {
		Static.regClass(24);
		cinitclone();
	}

	public static OutboundSender getInstance() {
		if (instance == null) {
			instance = new OutboundSender();
		}

		return instance;
	}

	public final void sendCoords(int first, int second) {
		// The waiting indicator is shown only while RuntimeFlags.state is 0.
		if (RuntimeFlags.state == 0) {
			UiHelper.showWaiting();
		}

		begin((byte) 50);

		try {
			NetStream.getOut().writeByte(first);
			NetStream.getOut().writeByte(second);
			// The current tile position is always appended after the two bytes, so the server gets
			// 6 bytes of payload.
			NetStream.getOut().writeShort(GameMode.tileX);
			NetStream.getOut().writeShort(GameMode.tileY);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		send();
	}

	public final void sendSlotAction(int first, int second, int third) {
		begin((byte) 54);

		try {
			NetStream.getOut().writeShort(first);
			NetStream.getOut().writeShort(second);
			NetStream.getOut().writeByte(third);
		} catch (IOException ex) {
		}

		send();
	}

	public final void sendChatMessage(String string) {
		byte packetId = 55;
		// Platform 10 uses command 77 for chat instead of 55.
		if (GameMidlet.platform == 10) {
			packetId = 77;
		}

		begin(packetId);
		putString(string);
		send();
	}

	public final void sendIdRequest(int value) {
		// The cast keeps the low byte, so this command is sent as -21.
		begin((byte) 0xFFFFFFEB);
		putInt(value);
		send();
	}

	public final void sendIntFlag(int value, boolean flag) {
		begin((byte) 0xFFFFFFED);

		try {
			NetStream.getOut().writeInt(value);
			NetStream.getOut().writeBoolean(flag);
		} catch (IOException ex) {
		}

		send();
	}

	public final void sendIntShortByte(int first, int second, int third) {
		begin((byte) 58);

		try {
			NetStream.getOut().writeInt(first);
			NetStream.getOut().writeShort(second);
			NetStream.getOut().writeByte(third);
		} catch (IOException ex) {
		}

		send();
	}

	public final void sendIntShort(int first, int second) {
		begin((byte) 59);

		try {
			NetStream.getOut().writeInt(first);
			NetStream.getOut().writeShort(second);
		} catch (IOException ex) {
		}

		send();
	}

	public final void sendTargetId(int value) {
		begin((byte) 0xFFFFFFEA);
		putInt(value);
		send();
	}

	public final void sendActionCode(byte value) {
		begin((byte) 60);
		putByte(value);
		send();
	}

	public final void sendShortValue(short s) {
		begin((byte) -38);
		putShort(s);
		send();
	}

	public final void sendByteArray(boolean flag, byte[] bytes) {
		begin((byte) 84);

		try {
			// Always writes true, whatever flag is passed.
			NetStream.getOut().writeBoolean(true);
			// The length goes out as one byte, so arrays longer than 255 bytes send a truncated
			// count while every byte is still written.
			NetStream.getOut().writeByte(bytes.length);

			for (int i2 = 0; i2 < bytes.length; ++i2) {
				NetStream.getOut().writeByte(bytes[i2]);
			}
		} catch (Exception ex) {
		}

		send();
	}

	public final void sendSimple() {
		begin((byte) 85);
		send();
	}

	public final void sendByteInt(int first, int second) {
		begin((byte) 0xFFFFFFBC);

		try {
			NetStream.getOut().writeByte(first);
			NetStream.getOut().writeInt(second);
		} catch (Exception ex) {
		}

		send();
	}

	public final void sendIntByteByte(int first, int second, int third) {
		begin((byte) 0xFFFFFFB3);

		try {
			NetStream.getOut().writeInt(first);
			NetStream.getOut().writeByte(second);
			NetStream.getOut().writeByte(third);
		} catch (Exception ex) {
		}

		send();
	}

	public final void sendIntByteShort(int first, int second, int third) {
		begin((byte) 0xFFFFFFB2);

		try {
			NetStream.getOut().writeInt(first);
			NetStream.getOut().writeByte(second);
			NetStream.getOut().writeShort(third);
		} catch (Exception ex) {
		}

		send();
	}

	public final void sendIntWithZero(int value) {
		begin((byte) 89);

		try {
			NetStream.getOut().writeByte(0);
			NetStream.getOut().writeInt(value);
		} catch (Exception ex) {
		}

		send();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
