package unnamed;

import java.io.IOException;
import java.util.Vector;

import main.GameMidlet;
import main.MainActivity;

/**
 * Handles map, inventory and unit packets; unlike GameCommandHandler it reads no leading check
 * bytes.
 */
public final class MapPacketHandler extends BaseScreen implements
		PacketListener2 {

	public static MapPacketHandler instance;

	static {
		Static.regClass(17);
		cinitclone();
	}

	public final void handlePacket(Packet packet) {
		try {
			switch (packet.opcode) {

			case 51:
				byte pathLength = packet.getStream().readByte();

				short[] xs = new short[pathLength], ys = new short[pathLength];

				for (int i = 0; i < pathLength; i++) {
					xs[i] = packet.getStream().readShort();
					ys[i] = packet.getStream().readShort();
				}
				
				// Only the y coordinates are passed on; the x values are read so the stream stays
				// aligned.
				GameData.loadPath(pathLength, ys, packet.getStream().readInt(),
						packet.getStream().readInt());
				break;
				
			case 54:
				short width = packet.getStream().readShort();
				short height = packet.getStream().readShort();
				// Read unsigned so lengths up to 65535 are accepted.
				int length = packet.getStream().readUnsignedShort();

				byte[] temp = new byte[length];

				for (int i = 0; i < length; i++) {
					temp[i] = packet.getStream().readByte();
				}
				
				GameData.loadTiles(width, height, temp);
				break;
				
			case 55:
				
				// The whole rest of the packet is taken as tile data.
				byte[] tiles = new byte[packet.getStream().available()];
				packet.getStream().read(tiles);
				
				GameData.applyMapUpdate(tiles);
				break;

			case 56:
				
				tiles = new byte[packet.getStream().available()];
				packet.getStream().read(tiles);
				
				GameData.completeMap(tiles);
				break;

			case 60:
								
				byte normalCount = packet.getStream().readByte();
				Vector normalSlots = new Vector();
				Vector specialSlots = new Vector();
				for (int i = 0; i < normalCount; i++) {
					ItemSlot slot;
					(slot = new ItemSlot()).id = packet.getStream().readByte();
					slot.count = packet.getStream().readShort();
					// ids above 100 are kept apart and not passed on
					if (slot.id > 100) {
						specialSlots.addElement(slot);
					} else {
						normalSlots.addElement(slot);
					}
				}
				
				byte extraCount = packet.getStream().readByte();
				Vector extraSlots = new Vector();
				for (int i = 0; i < extraCount; i++) {
					ItemSlot slot;
					(slot = new ItemSlot()).id = packet.getStream().readByte();
					slot.count = packet.getStream().readShort();
					extraSlots.addElement(slot);
				}
				GameMidlet.player.stats[1] = packet.getStream()
						.readInt();
				GameMidlet.player.level = packet.getStream().readByte();
				GameMidlet.player.rank = packet.getStream().readByte();
				byte packCount = packet.getStream().readByte();
				Vector packSlots = new Vector();
				for (int i = 0; i < packCount; i++) {
					ItemSlot slot;
					(slot = new ItemSlot()).id = packet.getStream().readShort();
					slot.count = packet.getStream().readShort();
					packSlots.addElement(slot);
				}
				
				byte storeCount = packet.getStream().readByte();
				Vector storeSlots = new Vector();
				for (int i = 0; i < storeCount; i++) {
					ItemSlot slot;
					(slot = new ItemSlot()).id = packet.getStream().readShort();
					slot.count = packet.getStream().readShort();
					storeSlots.addElement(slot);
				}
				
				BattleMap.getInstance().setMapData(normalSlots, extraSlots,
						packSlots, storeSlots);
				// Only outside menu screens 24 and 53 and screen 25 does this full map reset and
				// the action 25 request happen.
				if (GameData.mode == 0 && isNotInMenu()
						&& Cards.currentScreen != 25) {
					GameData.reset();
					OutgoingPackets.getInstance().sendAction(25, 0);
					BattleMap.clearMap();
					BattleMap.getInstance().focusPlayer(GameMidlet.player.playerName,
							false);
				}

				break;
				
			case 61:
				int mapId = packet.getStream().readInt();
				
				Vector units = new Vector();
				Vector objects = new Vector();
				
				// A map id of -1 carries no units or objects, but both flag bytes are still read
				// below.
				if (mapId != -1) {
					byte unitCount = packet.getStream().readByte();
					for (int i = 0; i < unitCount; i++) {
						UnitSlot slot;
						(slot = new UnitSlot()).unitType = packet.getStream()
								.readByte();
						// An empty slot (type -1) has no body and is stored without reading
						// further.
						if (slot.unitType == -1) {
							units.addElement(slot);
						} else {
							readUnitUpdate(slot, packet);
							units.addElement(slot);
						}
					}
					byte objectCount = packet.getStream().readByte();
					
					// Outside screen 24 the object list and per-kind counters start from zero
					// before new objects are built.
					if (Cards.currentScreen != 24) {
						Bumper.count = 0;
						Chaser.count = 0;
						Obstacle.count = 0;
						BattleMap.objects.removeAllElements();
					}
					
					for (int i = 0; i < objectCount; i++) {
						MovingObject obj = null;
						byte itemID = packet.getStream().readByte();
						int sz = BattleMap.objects.size();
						// on screen 24 the existing objects are reused when the count matches
						if (Cards.currentScreen == 24 && sz != 0
								&& sz == objectCount) {
							BattleMap.selectObject(i);
							obj = (MovingObject) BattleMap.objects.elementAt(i);
						} else {
							ItemType type = GameData.getItemType(itemID);
							// Id -1 marks an empty entry; it adds nothing and reads no further
							// bytes.
							if (itemID != -1) {
								switch (type.kind) {
								default:
									break;
								case 1:
									obj = new Obstacle(i, itemID, (byte) 0);
									break;
								case 2:
									obj = new Bumper(i, itemID);
									break;

								case 3:
									obj = new Chaser(i, itemID);
									break;

								case 4:
									obj = new Zone(i, itemID, (byte) 0);
									break;
								}
							}

						}
						
						// Only when an object was produced is its body read; an unknown kind
						// leaves its bytes unread, so later fields in this packet read out of
						// step.
						if (itemID != -1) {
							if (obj != null) {
								obj.id = itemID;

								readTileUpdate(obj, packet);

								objects.addElement(obj);
							}
						}
					}
				}
				byte firstFlag = packet.getStream().readByte();
				byte secondFlag = packet.getStream().readByte();
				
				BattleMap.getInstance().setMapObjects(mapId, units,
						objects, firstFlag, secondFlag);
				
				break;
				
			case 62:
				ItemSlot slot2;
				(slot2 = new ItemSlot()).id = packet.getStream().readShort();
				slot2.count = packet.getStream().readByte();
				int targetId = packet.getStream().readInt();
				
				byte slotIndex = packet.getStream().readByte();
								
				BattleMap.getInstance().applyItem(slot2,
						targetId, slotIndex);
				break;

			case 63:
				targetId = packet.getStream().readInt();
				int secondId = packet.getStream().readInt();
				short position = packet.getStream().readShort();
				BattleMap.getInstance().moveItem(targetId,
						secondId, position);

				break;

			case 64:
				// Unused id, read only to advance the stream.
				packet.getStream().readInt();
				byte moveFrom = packet.getStream().readByte();
				byte moveTo = packet.getStream().readByte();

				BattleMap.getInstance().moveUnit(moveFrom, moveTo);

				break;

			case 65:
				packet.getStream().readByte();
				short id = packet.getStream().readShort();
				Item item = BattleMap.findItem(id);
				// Unknown items are ignored; a known one loses one charge and is removed when the
				// count reaches zero.
				if (item == null) {
					break;
				}
				ItemSlot effect = ItemSlot.find(BattleMap.items,
						id);
				if (effect != null) {
					effect.count--;
					if (effect.count <= 0) {
						BattleMap.items.removeElement(effect);
					}
				}
				
				break;

			case 66:

				byte flagIndex = packet.getStream().readByte();

				short flag = packet.getStream().readShort();

				BattleMap.getInstance().setMapFlag(flagIndex, flag);
				break;

			case 67:

				BattleMap.getInstance();
				packet.getStream().readInt();
				BattleMap.resetMap();

				break;

			case 69:

				BattleMap.getInstance().showNotice(
						packet.getStream().readUTF());

				break;
			case 70:
				int chatFrom = packet.getStream().readInt();
				int chatTo = packet.getStream().readInt();
				byte chatType = packet.getStream().readByte();
				String chatText = packet.getStream().readUTF();
				
				BattleMap.getInstance().showChat(chatFrom,
						chatTo, chatType, chatText);
				break;

			case 71:

				ItemSlot item2 = new ItemSlot();
				item2.id = packet.getStream().readByte();

				targetId = packet.getStream().readInt();
			
				slotIndex = packet.getStream().readByte();
				
				BattleMap.getInstance().applyItem(item2,
						targetId, slotIndex);

				break;

			case 74:

				slotIndex = packet.getStream().readByte();
				short amount = packet.getStream().readShort();

				BattleMap.getInstance().setSlotAmount(slotIndex, amount);
				break;

			case 72:
				byte labelIndex = packet.getStream().readByte();
				String label = packet.getStream().readUTF();
				BattleMap.getInstance().setLabel(labelIndex, label);
				break;
				
			case 73:
				packet.getStream().readInt();
				byte valueIndex = packet.getStream().readByte();
				int value = packet.getStream().readInt();
				BattleMap.getInstance();
				BattleMap.setSlotValue(valueIndex, value);
				break;

			case 75:
				int hp = packet.getStream().readInt();
				int statValue = packet.getStream().readInt();
				GameMidlet.player.setHp(hp);
				GameMidlet.player.stats[1] = statValue;
				String message = packet.getStream().readUTF();
				MainActivity.showMessage(message);
				break;
				
			case 76:
				PacketHandler.readStatusUpdate(packet);
				break;
				
			case 77:
				PacketHandler.readNamedUpdate(packet);
				break;

			case 78:

				// Unit and object updates apply only on screens 24 and 53, the opposite of
				// isNotInMenu.
				if (isNotInMenu()) {
					break;
				}
				
				byte update = packet.getStream().readByte();
				
				// The index byte must be within BattleMap.units, otherwise the lookup throws and
				// the packet is dropped.
				UnitSlot unitSlot = (UnitSlot) BattleMap.units.elementAt(update);
				unitSlot.unitType = packet.getStream().readByte();

				readUnitUpdate(unitSlot, packet);

				BattleMap.getInstance().refreshUnit(update);
				break;

			case 79:

				if (isNotInMenu()) {
					break;
				}

				update = packet.getStream().readByte();
				
				int state = packet.getStream().readByte();
				
				// State -1 means no object; the rest of the packet is ignored.
				if (state == -1) {
					break;
				}
				MovingObject obj = BattleMap
						.selectObject(update);
				obj.id = (byte) state;

				readTileUpdate(obj, packet);

				BattleMap.getInstance();
				BattleMap.refreshMap();
				break;

			case 80:

				int choice = packet.getStream().readByte();
				Vector buttons;
				String prompt;
				// Choice 0 asks the player with a dialog; any other value is the server's result,
				// with a cost taken from stats[1] or stats[2].
				if (choice == 0) {
					prompt = packet.getStream().readUTF();
					buttons = new Vector();
					buttons.addElement(new Button(Strings.okText,
							new ChooseStatAction(this)));
					buttons.addElement(new Button(Strings.cancelText,
							new ChooseSkillAction(this)));
					buttons.addElement(MainActivity.exitButton);

					MainActivity.showDialog(prompt, buttons);
				} else {
					choice = packet.getStream().readByte();
					short cost = packet.getStream().readShort();
					if (choice == 0) {
						GameMidlet.player.stats[1] -= cost;
					} else {
						GameMidlet.player.stats[2] -= cost;
					}

					MainActivity.cameraMode = 1;
					BattleMap.getInstance().focusPlayer(GameMidlet.player.playerName,
							true);
					BattleMap.dirty = true;
				}
				break;

			case 81:
				choice = packet.getStream().readByte();
				if (choice == 0) {
					prompt = packet.getStream().readUTF();
					buttons = new Vector();
					buttons.addElement(new Button(Strings.okText,
							new ChooseStatAltAction(this)));
					buttons.addElement(new Button(Strings.cancelText,
							new ChooseSkillAltAction(this)));
					buttons.addElement(MainActivity.exitButton);

					MainActivity.showDialog(prompt, buttons);
				} else {
					choice = packet.getStream().readByte();
					short cost = packet.getStream().readShort();
					if (choice == 0) {
						GameMidlet.player.stats[1] -= cost;
					} else {
						GameMidlet.player.stats[2] -= cost;
					}

					MainActivity.cameraMode = 1;
					BattleMap.getInstance().focusPlayer(GameMidlet.player.playerName,
							true);
					BattleMap.dirty = true;
				}
				break;

			}

		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	/**
	 * True when the screen is neither 24 nor 53.
	 */
	private static boolean isNotInMenu() {
		return Cards.currentScreen != 24
				&& Cards.currentScreen != 53;
	}

	private static void readUnitUpdate(UnitSlot unit, Packet packet)
			throws IOException {
		short hp = packet.getStream().readShort();
		
		// notifyChange is called with the old and new value before the field is overwritten, so it
		// can compare them.
		BattleMap.notifyChange(unit.hp, hp, unit, null);
		unit.hp = hp;
		// maxHp is always derived as 60 times hp, e.g. hp 5 gives 300.
		unit.maxHp = unit.hp * 60;

		byte energy = packet.getStream().readByte();
		
		BattleMap.notifyChange(unit.status, energy, unit, null);
		unit.status = energy;

		unit.facing = packet.getStream().readByte();
		unit.visible = packet.getStream().readBoolean();

		boolean couldMove = packet.getStream().readBoolean();
		// vertical offset of the effect frame, -1 when nothing is shown
		int frameY = -1;
		// An effect plays when a flag switches from true to false; if both switch, the second
		// frame offset wins.
		if (!couldMove && unit.wasActive) {
			frameY = 0;
		}

		unit.wasActive = couldMove;

		couldMove = packet.getStream().readBoolean();

		if (!couldMove && unit.isActive) {
			frameY = 9 * Layout.tileSize;
		}

		unit.isActive = couldMove;

		if (frameY >= 0) {
			MainActivity.showEffect(0, unit.gridX * Cards.cellSize + 11,
					unit.gridY * Cards.cellSize, -1, ImageUtil.crop(
							0, frameY, 13 * Layout.tileSize,
							9 * Layout.tileSize, BattleMap.cursor.frame), -1);
		}
	}

	private static void readTileUpdate(MovingObject obj, Packet packet)
			throws IOException {
		
		obj.phase = packet.getStream().readInt();
		
		byte type = packet.getStream().readByte();
		
		BattleMap.notifyChange(obj.moveType, type, null, obj);
		obj.moveType = type;
		// Unused byte, skipped to keep the stream aligned.
		packet.getStream().readByte();
		obj.facing = packet.getStream().readByte();
		obj.hidden = packet.getStream().readBoolean();

		boolean couldMove = packet.getStream().readBoolean();
		boolean visible = packet.getStream().readBoolean();
		// vertical offset of the effect frame, -1 when nothing is shown
		int frameY = -1;
		// The flags are compared with their old values before being replaced at the end.
		if (!couldMove && obj.flags[0]) {
			frameY = 0;
		}

		if (!visible && obj.flags[1]) {
			frameY = 13 * Layout.tileSize;
		}

		if (frameY >= 0) {
			MainActivity.showEffect(0, obj.screenX, obj.screenY - obj.heightOffset, -1,
					ImageUtil.crop(0, frameY,
							9 * Layout.tileSize, 13 * Layout.tileSize,
							BattleMap.arrow.frame), -1);
		}

		obj.flags[0] = couldMove;
		obj.flags[1] = visible;
	}

	public static void cinitclone() {
	}

	public static void clears() {
		instance = null;
	}

}
