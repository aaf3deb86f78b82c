package unnamed;

import java.io.IOException;

import main.MainActivity;

/**
 * Builds outgoing packets: each begins with an opcode byte and ends with endPacket.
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
		beginPacket((byte) 54);
		writeShort(i);
		endPacket();
		MainActivity.showLoading(Strings.waitText);
	}

	public final void sendRequestShop() {
		beginPacket((byte) 55);
		endPacket();
		MainActivity.showLoading(Strings.waitText);
	}

	public final void sendRequestRest() {
		beginPacket((byte) 56);
		endPacket();
		MainActivity.showLoading(Strings.waitText);
	}

	public final void sendRequestEnd() {
		beginPacket((byte) 60);
		endPacket();
	}

	public final void sendRequestSelect(int i) {
		beginPacket((byte) 61);
		writeInt(i);
		endPacket();
	}

	/**
	 * Write errors are swallowed, so a half-written body is still sent by endPacket.
	 */
	public final void sendUseSkill(short id, byte num, int target) {
		beginPacket((byte) 62);
		try {
			stream.getOutput().writeShort(id);
			stream.getOutput().writeByte(num);
			// Only the low byte of the target is written, so values outside -128..127 wrap.
			stream.getOutput().writeByte(target);
		} catch (IOException ex) {

		}
		endPacket();
		MainActivity.closeMenu();
	}

	public final void sendRequestDrop(short index) {
		beginPacket((byte) 63);
		writeShort(index);
		endPacket();
	}

	public final void sendMoveUnit(int x, int y, int item) {
		beginPacket((byte) 64);
		try {
			stream.getOutput().writeInt(x);
			stream.getOutput().writeByte(y);
			stream.getOutput().writeByte(item);
		} catch (IOException ex) {

		}
		endPacket();
	}
	
	public final void sendAttackUnit(int item, int y, int object) {
		beginPacket((byte) 65);
		try {
			stream.getOutput().writeInt(item);
			stream.getOutput().writeByte(y);
			stream.getOutput().writeShort(object);
		} catch (IOException ex) {

		}
		endPacket();
	}
	
	public final void sendSetFlag(int item, int y) {
		beginPacket((byte) 66);
		try {
			stream.getOutput().writeInt(item);
			stream.getOutput().writeByte(y);
		} catch (IOException ex) {

		}
		endPacket();
	}

	public final void sendRequestTrade(int x, int item) {
		beginPacket((byte) 70);
		try {
			stream.getOutput().writeInt(x);
			stream.getOutput().writeByte(item);
		} catch (Exception ex) {

		}
		endPacket();
	}

	public final void sendRequestInfo(int index) {
		beginPacket((byte) 69);
		writeInt(index);
		endPacket();
	}

	public final void sendRequestBuy(int index, int x) {
		beginPacket((byte) 74);
		try {
			stream.getOutput().writeInt(index);
			stream.getOutput().writeByte(x);
		} catch (Exception ex) {

		}
		endPacket();
	}

	public final void sendRequestSell(int offset, byte unit) {
		beginPacket((byte) 73);
		try {
			stream.getOutput().writeInt(offset);
			stream.getOutput().writeByte(unit);
		} catch (Exception ex) {

		}
		endPacket();
	}

	public final void sendUseItem(ItemType item, int index) {
		// The menu closes before the packet is built, unlike sendUseSkill, which closes it after
		// sending.
		MainActivity.closeMenu();
		beginPacket((byte) 71);
		try {
			// The item id is written as one byte.
			stream.getOutput().writeByte(item.id);
			stream.getOutput().writeByte(index);
		} catch (Exception ex) {

		}
		endPacket();
	}

	public final void sendRequestEquip(int index, int equipped) {
		beginPacket((byte) 72);
		try {
			stream.getOutput().writeInt(index);
			stream.getOutput().writeByte(equipped);
		} catch (Exception ex) {

		}
		endPacket();
	}

	public final void sendRequestUnequip(int loc, int type) {
		beginPacket((byte) 75);
		try {
			stream.getOutput().writeInt(loc);
			stream.getOutput().writeByte(type);
		} catch (Exception ex) {

		}
		endPacket();
	}

	public final void sendChooseStat(int type, int value) {
		beginPacket((byte) 80);
		writeValue(type);
		// The value follows only when type is 1; any other type sends the type alone.
		if (type == 1) {
			writeValue(value);
		}
		endPacket();
	}

	public final void sendChooseSkill(int type, int index) {
		beginPacket((byte) 81);
		writeValue(type);
		if (type == 1) {
			writeValue(index);
		}
		endPacket();
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}

}
