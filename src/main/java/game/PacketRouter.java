/*
 * Routes map and service packets. init creates the singleton and installs it as PacketHandler's
 * delegate. handlePacket switches on packet.type without the two-byte validity header used by the
 * battle and map handlers. It reads each body in wire order and passes unit events to GameSession
 * and entry events to ServiceManager. Walk and named updates are left to PacketHandler's static
 * readers. Exceptions are printed and otherwise ignored.
 */
package game;

import unnamed.*;

import java.io.IOException;

import main.MainActivity;

public final class PacketRouter extends BaseScreen implements PacketListener2 {
	public static PacketRouter instance;

	static {
		Static.regClass(23);
		cinitclone();
	}

	/**
	 * Calling this repeatedly keeps the existing instance but reassigns the delegate every time.
	 */
	public static void init() {
		if (instance == null) {
			instance = new PacketRouter();
		}

		PacketHandler.getInstance().delegate = instance;
	}

	public final void handlePacket(Packet packet) {
		try {
			switch (packet.type) {
				case 0x33: {
					readMemberJoin(packet);
					break;
				}
				case 0x35: {
					int unitId = packet.input().readInt();
					GameSession.getInstance();
					GameSession.onUnitRemoved(unitId);
					break;
				}
				case 0x36: {
					PacketHandler.readWalkUpdate(packet);
					break;
				}
				case 0x37: {
					PacketHandler.readNamedUpdate(packet);
					break;
				}
				case 0x39: {
					int unitId = packet.input().readInt();
					byte unitState = packet.input().readByte();
					GameSession.getInstance();
					GameSession.setUnitState(unitId, unitState);
					break;
				}
				// The body is unit id, value and item id, then text only when the item id is -1,
				// then amount and flag.
				case 0x3A: {
					int unitId = packet.input().readInt();
					int value = packet.input().readInt();
					short itemId = packet.input().readShort();
					String text = "";
					// a custom text is only sent when no item id is given
					if (itemId == -1) {
						text = packet.input().readUTF();
					}
					int amount = packet.input().readInt();
					byte flag = packet.input().readByte();
					GameSession.getInstance().showItemEvent(unitId, value, itemId, text, amount, flag);
					break;
				}
				case 0x3B: {
					int unitId = packet.input().readInt();
					int value = packet.input().readInt();
					short itemId = packet.input().readShort();
					String text = "";
					short extra = 0;
					// An item id of -1 is followed by text. Any other id is followed by an extra
					// short instead.
					if (itemId == -1) {
						text = packet.input().readUTF();
					} else {
						extra = packet.input().readShort();
					}
					GameSession.getInstance().showItemChange(unitId, value, itemId, text, extra);
					break;
				}
				case 0x3C: {
					// The count is a signed byte, and each slot value is widened from one byte.
					byte slotCount = packet.input().readByte();
					int[] slots = new int[slotCount];
					for (int i = 0; i < slotCount; ++i) {
						slots[i] = packet.input().readByte();
					}
					GameSession.getInstance().setSlots(slots);
					MainActivity.hideOverlays();
					break;
				}
				case -68: {
					byte counterIndex = packet.input().readByte();
					int counterValue = packet.input().readInt();
					GameSession.getInstance().updateValue(counterIndex, counterValue);
					break;
				}
				case -69: {
					// Shows a confirmation prompt whose action re-sends the enter-map message.
					MainActivity.show(Strings.confirmPrompt, new ReconnectAction(this));
					break;
				}
				// This type carries nothing this router reads.
				case 0x4E:
					break;

				case 0x52: {
					int selectedId = packet.input().readInt();
					ServiceManager.getInstance().select(selectedId);
					break;
				}

				case 0x54: {
					int entryId = packet.input().readInt();
					short count = packet.input().readShort();
					ServiceManager.getInstance().updateCount(entryId, count);
					break;
				}

				case 0x55: {
					int removedId = packet.input().readInt();
					ServiceManager.getInstance().remove(removedId);
					break;
				}

				// A failure reason string follows only when success is false.
				case 0x56:
					boolean success = packet.input().readBoolean();
					String reason = "";
					if (!success) {
						reason = packet.input().readUTF();
					}
					ServiceManager.getInstance().onResult(success, reason);
					break;

				case 0x57: {
					int entryId = packet.input().readInt();
					byte entryState = packet.input().readByte();
					ServiceManager.getInstance();
					ServiceManager.setState(entryId, entryState);
					break;
				}

				case 0x58:
					int entryId = packet.input().readInt();
					byte column = packet.input().readByte();
					byte row = packet.input().readByte();
					int type = packet.input().readInt();
					short variant = packet.input().readShort();

					ServiceManager.getInstance().addEntry(entryId, column, row, type, variant);
					break;

				// Map data arrives as a count byte followed by that many blocks, each prefixed
				// with a short length. The blocks are passed through together with the declared
				// sizes.
				case 0x5B: {
					int mapId = packet.input().readInt();
					short dataSize = packet.input().readShort();
					short totalSize = packet.input().readShort();

					byte blockCount = packet.input().readByte();
					byte[][] blocks = new byte[blockCount][];

					for (int i = 0; i < blockCount; ++i) {
						int blockSize = packet.input().readShort();
						blocks[i] = new byte[blockSize];
						packet.input().read(blocks[i]);
					}

					ServiceManager.getInstance().loadData(mapId, dataSize, totalSize, blocks);
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * Fields are read in a fixed order: id, name, item count and items, position, rank, health and
	 * ammo. Reordering any read would misalign every field after it.
	 */
	public static void readMemberJoin(Packet packet) throws IOException {
		Member member = new Member();
		member.id = packet.input().readInt();
		member.setName(packet.input().readUTF());
		byte itemCount = packet.input().readByte();

		for (int j = 0; j < itemCount; ++j) {
			Action item = new Action(packet.input().readShort());
			member.addItem(item);
		}

		member.x = packet.input().readShort();
		member.y = packet.input().readShort();
		member.rank = packet.input().readByte();
		// The wire byte counts damage taken. For example, 30 becomes an hpPercent of 70.
		member.hpPercent = (byte) (100 - packet.input().readByte());
		member.ammo = packet.input().readShort();
		GameSession.getInstance().addUnit(member);
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
