/*
 * Builds client requests, several under the same opcode numbers that MapPacketHandler decodes for
 * replies, such as 54, 55, 56, 60, 61 and 64. Short bodies go through the base class's write
 * helpers, while longer ones write straight to PacketStream.output() inside try blocks. The
 * instance is created lazily by getInstance and dropped by clears, after which the next call makes
 * a new one. The three tile requests also show a waiting message once sent.
 */
package unnamed;

import java.io.IOException;

import main.MainActivity;

/**
 * Builds outgoing packets: each begins with an opcode byte and ends with sendMessage.
 */
public final class ServerSender extends BaseScreen {

	private static ServerSender instance;

	static {
		Static.regClass(18);
		// cinitclone is empty here, so loading the class only registers it; the instance comes
		// from getInstance.
		cinitclone();
	}

	public static ServerSender getInstance() {
		if (instance == null) {
			instance = new ServerSender();
		}
		return instance;
	}

	public final void sendRequestTiles(short i) {
		beginMessage((byte) 54);
		writeShort(i);
		sendMessage();
		// The waiting message is shown only after the request has been passed to sendMessage.
		MainActivity.showWaiting(Strings.waitText);
	}

	public final void sendRequestTileChanges() {
		beginMessage((byte) 55);
		sendMessage();
		MainActivity.showWaiting(Strings.waitText);
	}

	public final void sendRequestRestOfTiles() {
		beginMessage((byte) 56);
		sendMessage();
		MainActivity.showWaiting(Strings.waitText);
	}

	public final void sendRequestBag() {
		beginMessage((byte) 60);
		sendMessage();
	}

	public final void sendRequestFarm(int playerId) {
		beginMessage((byte) 61);
		writeInt(playerId);
		sendMessage();
	}

	/**
	 * Write errors are swallowed, so a half-written body is still sent by sendMessage.
	 */
	public final void sendUseSkill(short id, byte num, int target) {
		beginMessage((byte) 62);
		try {
			PacketStream.output().writeShort(id);
			PacketStream.output().writeByte(num);
			PacketStream.output().writeByte(target);
		} catch (IOException ex) {

		}
		sendMessage();
		// The menu is closed after sending here, while sendUseItem closes it before building its
		// message.
		MainActivity.closeMenu();
	}

	public final void sendRequestDrop(short itemId) {
		beginMessage((byte) 63);
		writeShort(itemId);
		sendMessage();
	}

	public final void sendMoveUnit(int mapId, int from, int to) {
		beginMessage((byte) 64);
		try {
			// Map id, from and to go out as int, byte and byte, the same layout MapPacketHandler
			// reads for type 64.
			PacketStream.output().writeInt(mapId);
			PacketStream.output().writeByte(from);
			PacketStream.output().writeByte(to);
		} catch (IOException ex) {

		}
		sendMessage();
	}
	
	public final void sendAttackUnit(int mapId, int index, int itemId) {
		beginMessage((byte) 65);
		try {
			PacketStream.output().writeInt(mapId);
			PacketStream.output().writeByte(index);
			PacketStream.output().writeShort(itemId);
		} catch (IOException ex) {

		}
		sendMessage();
	}
	
	public final void sendSetFlag(int mapId, int index) {
		beginMessage((byte) 66);
		try {
			PacketStream.output().writeInt(mapId);
			PacketStream.output().writeByte(index);
		} catch (IOException ex) {

		}
		sendMessage();
	}

	public final void sendRequestTrade(int mapId, int index) {
		// Opcodes do not follow method order: trade uses 70, info 69, buy 74, sell 73, equip 72
		// and unequip 75.
		beginMessage((byte) 70);
		try {
			PacketStream.output().writeInt(mapId);
			PacketStream.output().writeByte(index);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendRequestInfo(int index) {
		beginMessage((byte) 69);
		writeInt(index);
		sendMessage();
	}

	public final void sendRequestBuy(int mapId, int index) {
		beginMessage((byte) 74);
		try {
			PacketStream.output().writeInt(mapId);
			PacketStream.output().writeByte(index);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendRequestSell(int mapId, byte index) {
		beginMessage((byte) 73);
		try {
			PacketStream.output().writeInt(mapId);
			PacketStream.output().writeByte(index);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendUseItem(ItemType item, int index) {
		MainActivity.closeMenu();
		beginMessage((byte) 71);
		try {
			// item.id is written as a single byte, as type 71 replies carry it.
			PacketStream.output().writeByte(item.id);
			PacketStream.output().writeByte(index);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendRequestEquip(int mapId, int index) {
		beginMessage((byte) 72);
		try {
			PacketStream.output().writeInt(mapId);
			PacketStream.output().writeByte(index);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendRequestUnequip(int mapId, int index) {
		beginMessage((byte) 75);
		try {
			PacketStream.output().writeInt(mapId);
			PacketStream.output().writeByte(index);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendChooseStat(int type, int value) {
		beginMessage((byte) 80);
		writeByte(type);
		// The value byte follows only when type is 1, so type 0 sends just the opcode and one
		// byte. The Choose actions call this with (1, 0) and (1, 1).
		if (type == 1) {
			writeByte(value);
		}
		sendMessage();
	}

	public final void sendChooseSkill(int type, int index) {
		beginMessage((byte) 81);
		writeByte(type);
		// Same layout as sendChooseStat under opcode 81; the Alt actions call it with option 0 and
		// 1.
		if (type == 1) {
			writeByte(index);
		}
		sendMessage();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		// The next getInstance call creates a fresh instance.
		instance = null;
	}

}
