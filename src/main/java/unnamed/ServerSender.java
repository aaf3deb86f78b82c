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
		cinitclone();
	}

	/**
	 * Created on first use and recreated after clears.
	 */
	public static ServerSender getInstance() {
		if (instance == null) {
			instance = new ServerSender();
		}
		return instance;
	}

	public final void sendRequestItem(short i) {
		beginMessage((byte) 54);
		writeShort(i);
		sendMessage();
		MainActivity.showWaiting(Strings.waitText);
	}

	public final void sendRequestShop() {
		beginMessage((byte) 55);
		sendMessage();
		MainActivity.showWaiting(Strings.waitText);
	}

	public final void sendRequestRest() {
		beginMessage((byte) 56);
		sendMessage();
		MainActivity.showWaiting(Strings.waitText);
	}

	public final void sendRequestEnd() {
		beginMessage((byte) 60);
		sendMessage();
	}

	public final void sendRequestSelect(int i) {
		beginMessage((byte) 61);
		writeInt(i);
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
			// Only the low byte of the target is written, so values outside -128..127 wrap.
			PacketStream.output().writeByte(target);
		} catch (IOException ex) {

		}
		sendMessage();
		MainActivity.closeMenu();
	}

	public final void sendRequestDrop(short index) {
		beginMessage((byte) 63);
		writeShort(index);
		sendMessage();
	}

	public final void sendMoveUnit(int x, int y, int item) {
		beginMessage((byte) 64);
		try {
			PacketStream.output().writeInt(x);
			PacketStream.output().writeByte(y);
			PacketStream.output().writeByte(item);
		} catch (IOException ex) {

		}
		sendMessage();
	}
	
	public final void sendAttackUnit(int item, int y, int object) {
		beginMessage((byte) 65);
		try {
			PacketStream.output().writeInt(item);
			PacketStream.output().writeByte(y);
			PacketStream.output().writeShort(object);
		} catch (IOException ex) {

		}
		sendMessage();
	}
	
	public final void sendSetFlag(int item, int y) {
		beginMessage((byte) 66);
		try {
			PacketStream.output().writeInt(item);
			PacketStream.output().writeByte(y);
		} catch (IOException ex) {

		}
		sendMessage();
	}

	public final void sendRequestTrade(int x, int item) {
		beginMessage((byte) 70);
		try {
			PacketStream.output().writeInt(x);
			PacketStream.output().writeByte(item);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendRequestInfo(int index) {
		beginMessage((byte) 69);
		writeInt(index);
		sendMessage();
	}

	public final void sendRequestBuy(int index, int x) {
		beginMessage((byte) 74);
		try {
			PacketStream.output().writeInt(index);
			PacketStream.output().writeByte(x);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendRequestSell(int offset, byte unit) {
		beginMessage((byte) 73);
		try {
			PacketStream.output().writeInt(offset);
			PacketStream.output().writeByte(unit);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendUseItem(ItemType item, int index) {
		// The menu closes before the packet is built, unlike sendUseSkill, which closes it after
		// sending.
		MainActivity.closeMenu();
		beginMessage((byte) 71);
		try {
			// The item id is written as one byte.
			PacketStream.output().writeByte(item.id);
			PacketStream.output().writeByte(index);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendRequestEquip(int index, int equipped) {
		beginMessage((byte) 72);
		try {
			PacketStream.output().writeInt(index);
			PacketStream.output().writeByte(equipped);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendRequestUnequip(int loc, int type) {
		beginMessage((byte) 75);
		try {
			PacketStream.output().writeInt(loc);
			PacketStream.output().writeByte(type);
		} catch (Exception ex) {

		}
		sendMessage();
	}

	public final void sendChooseStat(int type, int value) {
		beginMessage((byte) 80);
		writeByte(type);
		// The value follows only when type is 1; any other type sends the type alone.
		if (type == 1) {
			writeByte(value);
		}
		sendMessage();
	}

	public final void sendChooseSkill(int type, int index) {
		beginMessage((byte) 81);
		writeByte(type);
		if (type == 1) {
			writeByte(index);
		}
		sendMessage();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}

}
