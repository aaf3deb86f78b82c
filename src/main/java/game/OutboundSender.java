/*
 * Builds and sends outgoing game messages. Each send method follows the same sequence:
 * beginMessage with a type byte, the fields written to PacketStream.output() in wire order, then
 * sendMessage. A write that throws is caught, and in every method sendMessage still runs, so a
 * partly written body is sent. The object is a lazily created singleton that clears() discards.
 */
package game;

import unnamed.*;

import main.GameMidlet;
import main.MainActivity;

import java.io.IOException;

public final class OutboundSender extends BaseScreen {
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

	public final void sendEnterMap(int first, int second) {
		// The waiting overlay appears only when RuntimeFlags.state is 0. The message is sent
		// regardless.
		if (RuntimeFlags.state == 0) {
			MainActivity.showWaiting(Strings.waitingMessage);
		}

		beginMessage((byte) 50);

		try {
			PacketStream.output().writeByte(first);
			PacketStream.output().writeByte(second);
			// The current tile coordinates from GameMode are sent as shorts after the two caller
			// bytes.
			PacketStream.output().writeShort(GameMode.tileX);
			PacketStream.output().writeShort(GameMode.tileY);
		} catch (IOException ex) {
			ex.printStackTrace();
		}

		sendMessage();
	}

	public final void sendPlayerPosition(int x, int y, int direction) {
		beginMessage((byte) 54);

		try {
			PacketStream.output().writeShort(x);
			PacketStream.output().writeShort(y);
			PacketStream.output().writeByte(direction);
		} catch (IOException ex) {
		}

		sendMessage();
	}

	public final void sendChatMessage(String message) {
		byte packetId = 55;
		// Platform 10 uses message type 77 for chat. All others use 55.
		if (GameMidlet.platform == 10) {
			packetId = 77;
		}

		beginMessage(packetId);
		putString(message);
		sendMessage();
	}

	public final void sendInvite(int memberId) {
		// The cast keeps only the low byte, so the type is -21. The other 0xFFFFFF.. constants
		// follow the same rule: -19, -22, -68, -77 and -78.
		beginMessage((byte) 0xFFFFFFEB);
		writeInt(memberId);
		sendMessage();
	}

	public final void sendInviteAnswer(int inviterId, boolean accepted) {
		beginMessage((byte) 0xFFFFFFED);

		try {
			PacketStream.output().writeInt(inviterId);
			PacketStream.output().writeBoolean(accepted);
		} catch (IOException ex) {
		}

		sendMessage();
	}

	public final void sendIntShortByte(int first, int second, int third) {
		beginMessage((byte) 58);

		try {
			PacketStream.output().writeInt(first);
			PacketStream.output().writeShort(second);
			PacketStream.output().writeByte(third);
		} catch (IOException ex) {
		}

		sendMessage();
	}

	public final void sendIntShort(int first, int second) {
		beginMessage((byte) 59);

		try {
			PacketStream.output().writeInt(first);
			PacketStream.output().writeShort(second);
		} catch (IOException ex) {
		}

		sendMessage();
	}

	public final void sendProfileRequest(int memberId) {
		beginMessage((byte) 0xFFFFFFEA);
		writeInt(memberId);
		sendMessage();
	}

	public final void sendActionCode(byte value) {
		beginMessage((byte) 60);
		writeByte(value);
		sendMessage();
	}

	public final void sendUseMyItem(short itemId) {
		beginMessage((byte) -38);
		writeShort(itemId);
		sendMessage();
	}

	public final void sendByteArray(boolean flag, byte[] bytes) {
		beginMessage((byte) 84);

		try {
			// Body layout is a boolean true, a length byte, then the bytes. The length is written
			// as one byte, so only its low 8 bits reach the wire.
			PacketStream.output().writeBoolean(true);
			PacketStream.output().writeByte(bytes.length);

			for (int i = 0; i < bytes.length; ++i) {
				PacketStream.output().writeByte(bytes[i]);
			}
		} catch (Exception ex) {
		}

		sendMessage();
	}

	public final void sendSimple() {
		beginMessage((byte) 85);
		sendMessage();
	}

	public final void sendByteInt(int first, int second) {
		beginMessage((byte) 0xFFFFFFBC);

		try {
			PacketStream.output().writeByte(first);
			PacketStream.output().writeInt(second);
		} catch (Exception ex) {
		}

		sendMessage();
	}

	public final void sendAnswer(int first, int second, int third) {
		beginMessage((byte) 0xFFFFFFB3);

		try {
			PacketStream.output().writeInt(first);
			PacketStream.output().writeByte(second);
			PacketStream.output().writeByte(third);
		} catch (Exception ex) {
		}

		sendMessage();
	}

	public final void sendChoice(int requestId, int style, int choiceId) {
		beginMessage((byte) 0xFFFFFFB2);

		try {
			PacketStream.output().writeInt(requestId);
			PacketStream.output().writeByte(style);
			PacketStream.output().writeShort(choiceId);
		} catch (Exception ex) {
		}

		sendMessage();
	}

	public final void sendIntWithZero(int value) {
		beginMessage((byte) 89);

		try {
			// A zero byte always precedes the int.
			PacketStream.output().writeByte(0);
			PacketStream.output().writeInt(value);
		} catch (Exception ex) {
		}

		sendMessage();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
