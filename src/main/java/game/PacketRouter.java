package game;

import java.io.IOException;

import game.main.UiHelper;

/**
 * Routes lobby and room packets by command byte to the session and service singletons; unknown
 * commands are ignored.
 */
public final class PacketRouter extends PacketHandlerBase implements PacketHandler {
	public static PacketRouter instance;

	static {
		Static.regClass(23);
		cinitclone();
	}

	public static void init() {
		if (instance == null) {
			instance = new PacketRouter();
		}

		// Re-registers the delegate on every call, so the existing instance is wired in again even
		// when it was already created.
		ServerMessageHandler.getInstance().delegate = instance;
	}

	public final void handlePacket(IncomingPacket packet) {
		// Any read or handler exception is only printed, so a malformed packet drops the rest of
		// that packet and nothing else.
		try {
			switch (packet.command) {
				case 0x33: {
					handleRoomInfo(packet);
					break;
				}
				case 0x35: {
					int unitId = packet.reader().readInt();
					GameSession.getInstance();
					GameSession.onUnitRemoved(unitId);
					break;
				}
				case 0x36: {
					ServerMessageHandler.handleResource(packet);
					break;
				}
				case 0x37: {
					ServerMessageHandler.handleChat(packet);
					break;
				}
				case 0x39: {
					int unitId = packet.reader().readInt();
					byte unitState = packet.reader().readByte();
					GameSession.getInstance();
					GameSession.setUnitState(unitId, unitState);
					break;
				}
				case 0x3A: {
					int unitId = packet.reader().readInt();
					int value = packet.reader().readInt();
					short itemId = packet.reader().readShort();
					String text = "";
					// a custom text is only sent when no item id is given
					if (itemId == -1) {
						text = packet.reader().readUTF();
					}
					int amount = packet.reader().readInt();
					byte flag = packet.reader().readByte();
					GameSession.getInstance().showItemEvent(unitId, value, itemId, text, amount, flag);
					break;
				}
				case 0x3B: {
					int unitId = packet.reader().readInt();
					int value = packet.reader().readInt();
					short itemId = packet.reader().readShort();
					String text = "";
					short extra = 0;
					// Exactly one of text or extra follows the item id: text for -1, a short
					// otherwise.
					if (itemId == -1) {
						text = packet.reader().readUTF();
					} else {
						extra = packet.reader().readShort();
					}
					GameSession.getInstance().showItemChange(unitId, value, itemId, text, extra);
					break;
				}
				case 0x3C: {
					// A negative count byte makes the array allocation throw, which the outer
					// catch swallows.
					byte slotCount = packet.reader().readByte();
					int[] slots = new int[slotCount];
					for (int i = 0; i < slotCount; ++i) {
						slots[i] = packet.reader().readByte();
					}
					GameSession.getInstance().setSlots(slots);
					UiHelper.closeDialog();
					break;
				}
				case -68: {
					byte packetIndex = packet.reader().readByte();
					int targetTick = packet.reader().readInt();
					GameSession.getInstance().updateValue(packetIndex, targetTick);
					break;
				}
				case -69: {
					UiHelper.showMessage(Strings.confirmPrompt, new ReconnectAction(this));
					break;
				}
				case 0x4E:
					break;

				case 0x52: {
					int selectedId = packet.reader().readInt();
					ServiceManager.getInstance().select(selectedId);
					break;
				}

				case 0x54: {
					int entryId = packet.reader().readInt();
					short count = packet.reader().readShort();
					ServiceManager.getInstance().updateCount(entryId, count);
					break;
				}

				case 0x55: {
					int removedId = packet.reader().readInt();
					ServiceManager.getInstance().remove(removedId);
					break;
				}

				case 0x56:
					boolean hasReason = packet.reader().readBoolean();
					String reason = "";
					// The reason string follows only when the flag is false, so onResult gets ""
					// whenever it is true.
					if (!hasReason) {
						reason = packet.reader().readUTF();
					}
					ServiceManager.getInstance().onResult(hasReason, reason);
					break;

				case 0x57: {
					int entryId = packet.reader().readInt();
					byte entryState = packet.reader().readByte();
					ServiceManager.getInstance();
					ServiceManager.setState(entryId, entryState);
					break;
				}

				case 0x58:
					int nameIndex = packet.reader().readInt();
					byte nameLen = packet.reader().readByte();
					byte nameStart = packet.reader().readByte();
					int rawTypeId = packet.reader().readInt();
					short typeVariant = packet.reader().readShort();

					ServiceManager.getInstance().addEntry(nameIndex, nameLen, nameStart, rawTypeId, typeVariant);
					break;

				case 0x5B: {
					int mapId = packet.reader().readInt();
					short dataSize = packet.reader().readShort();
					short totalDecompressedSize = packet.reader().readShort();

					byte blockCount = packet.reader().readByte();
					// Each block is prefixed by its short length and read in full; a negative
					// count or length throws before loadData runs.
					byte[][] compressedBlocks = new byte[blockCount][];

					for (int i = 0; i < blockCount; ++i) {
						int blockSize = packet.reader().readShort();
						compressedBlocks[i] = new byte[blockSize];
						packet.reader().read(compressedBlocks[i]);
					}

					ServiceManager.getInstance().loadData(mapId, dataSize, totalDecompressedSize, compressedBlocks);
					break;
				}
			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void handleRoomInfo(IncomingPacket packet) throws IOException {
		Unit2 room = new Unit2();
		room.id = packet.reader().readInt();
		room.setName(packet.reader().readUTF());
		byte itemCount = packet.reader().readByte();

		for (int j = 0; j < itemCount; ++j) {
			Item item = new Item(packet.reader().readShort());
			room.addItem(item);
		}

		room.x = packet.reader().readShort();
		room.y = packet.reader().readShort();
		room.category = packet.reader().readByte();
		// The byte on the wire is the complement of the percent, for example 30 stored as 70.
		room.percent = (byte) (100 - packet.reader().readByte());
		room.amount = packet.reader().readShort();
		GameSession.getInstance().addUnit(room);
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}
}
