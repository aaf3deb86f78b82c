/*
 * Decodes map and farm packets by type into GameData, BattleMap and the player's fields, and turns
 * the type 80 and 81 prompts into dialogs whose buttons answer through ServerSender. Unit and
 * object bodies share one read order in readUnitUpdate and readTileUpdate. Both the full farm
 * listing (61) and the single-slot updates (78, 79) use them. Screens 24 and 53 decide whether
 * slot updates apply and whether existing objects are kept. Each case reads fields in packet
 * order; any exception is caught and printed, leaving earlier fields applied.
 */
package unnamed;

import java.io.IOException;
import java.util.Vector;

import game.MonsterActor;
import game.OutboundSender;
import game.SpawnActor;
import main.GameMidlet;
import main.MainActivity;

public final class MapPacketHandler extends BaseScreen implements
		PacketListener2 {

	public static MapPacketHandler instance;

	static {
		Static.regClass(17);
		// Loading the class registers it and creates the shared instance.
		cinitclone();
	}

	public final void handlePacket(Packet packet) {
		try {
			switch (packet.type) {

			case 51:
				// The count is a signed byte, so a negative value makes the array allocation
				// throw, which the outer catch prints.
				byte pathLength = packet.input().readByte();

				short[] xs = new short[pathLength], ys = new short[pathLength];

				for (int i = 0; i < pathLength; i++) {
					xs[i] = packet.input().readShort();
					ys[i] = packet.input().readShort();
				}
				
				// Java evaluates arguments left to right, so the two ints are read after all
				// coordinate pairs, matching their place in the packet.
				GameData.loadPath(pathLength, ys, packet.input().readInt(),
						packet.input().readInt());
				break;
				
			case 54:
				short width = packet.input().readShort();
				short height = packet.input().readShort();
				// Unsigned, so the tile count runs from 0 to 65535, unlike the signed width and
				// height.
				int length = packet.input().readUnsignedShort();

				byte[] tileData = new byte[length];

				for (int i = 0; i < length; i++) {
					tileData[i] = packet.input().readByte();
				}
				
				GameData.loadTiles(width, height, tileData);
				break;
				
			case 55:
				
				// Whatever remains in the packet, as reported by available(), is taken as the tile
				// bytes; type 56 uses the same sizing.
				byte[] tiles = new byte[packet.input().available()];
				packet.input().read(tiles);
				
				GameData.applyMapUpdate(tiles);
				break;

			case 56:
				
				tiles = new byte[packet.input().available()];
				packet.input().read(tiles);
				
				GameData.completeMap(tiles);
				break;

			case 60:
								
				// Field order: seed slots with byte ids, extra slots, the int for stats[1], level,
				// rank, item slots with short ids, then store slots.
				byte seedCount = packet.input().readByte();
				Vector seedSlots = new Vector();
				Vector specialSlots = new Vector();
				for (int i = 0; i < seedCount; i++) {
					ItemSlot slot;
					(slot = new ItemSlot()).id = packet.input().readByte();
					slot.count = packet.input().readShort();
					// ids above 100 are kept apart and not passed on
					if (slot.id > 100) {
						specialSlots.addElement(slot);
					} else {
						seedSlots.addElement(slot);
					}
				}
				
				byte extraCount = packet.input().readByte();
				Vector extraSlots = new Vector();
				for (int i = 0; i < extraCount; i++) {
					ItemSlot slot;
					(slot = new ItemSlot()).id = packet.input().readByte();
					slot.count = packet.input().readShort();
					extraSlots.addElement(slot);
				}
				GameMidlet.player.stats[1] = packet.input()
						.readInt();
				GameMidlet.player.level = packet.input().readByte();
				GameMidlet.player.rank = packet.input().readByte();
				byte itemCount = packet.input().readByte();
				Vector itemSlots = new Vector();
				for (int i = 0; i < itemCount; i++) {
					ItemSlot slot;
					(slot = new ItemSlot()).id = packet.input().readShort();
					slot.count = packet.input().readShort();
					itemSlots.addElement(slot);
				}
				
				byte storeCount = packet.input().readByte();
				Vector storeSlots = new Vector();
				for (int i = 0; i < storeCount; i++) {
					ItemSlot slot;
					(slot = new ItemSlot()).id = packet.input().readShort();
					slot.count = packet.input().readShort();
					storeSlots.addElement(slot);
				}
				
				BattleMap.getInstance().setBag(seedSlots, extraSlots,
						itemSlots, storeSlots);
				// Only while no farm screen (24 or 53) has been shown, and not on screen 25, do this
				// full map reset and the action 25 request happen.
				if (GameData.mode == 0 && noFarmShown()
						&& Cards.currentScreen != 25) {
					GameData.reset();
					// The map entry request goes out before the local map is cleared and the view
					// is refocused on the player.
					OutboundSender.getInstance().sendEnterMap(25, 0);
					BattleMap.clearMap();
					BattleMap.getInstance().focusPlayer(GameMidlet.player.playerName,
							false);
				}

				break;
				
			case 61:
				int mapId = packet.input().readInt();
				
				Vector units = new Vector();
				Vector objects = new Vector();
				
				// With id -1 no unit or object lists are read. The two closing bytes are still
				// read, and setFarm gets empty vectors.
				if (mapId != -1) {
					byte unitCount = packet.input().readByte();
					for (int i = 0; i < unitCount; i++) {
						UnitSlot slot;
						(slot = new UnitSlot()).unitType = packet.input()
								.readByte();
						// Slots of type -1 carry no body, so they are added without reading
						// further.
						if (slot.unitType == -1) {
							units.addElement(slot);
						} else {
							readUnitUpdate(slot, packet);
							units.addElement(slot);
						}
					}
					byte objectCount = packet.input().readByte();
					
					// Outside screen 24, the object counters and list are cleared before
					// rebuilding. On screen 24 they are kept, so objects can be reused below.
					if (Cards.currentScreen != 24) {
						SpawnActor.spawnCount = 0;
						Chaser.count = 0;
						MonsterActor.instanceCount = 0;
						BattleMap.objects.removeAllElements();
					}
					
					for (int i = 0; i < objectCount; i++) {
						MovingObject obj = null;
						byte itemID = packet.input().readByte();
						// sz is read on each pass; when reuse applies, the object at the same
						// index is updated in place instead of created.
						int sz = BattleMap.objects.size();
						// on screen 24 the existing objects are reused when the count matches
						if (Cards.currentScreen == 24 && sz != 0
								&& sz == objectCount) {
							BattleMap.animalAt(i);
							obj = (MovingObject) BattleMap.objects.elementAt(i);
						} else {
							// The item type is looked up before the -1 check, so getItemType also
							// receives -1.
							ItemType type = GameData.getItemType(itemID);
							if (itemID != -1) {
								switch (type.kind) {
								default:
									break;
								case 1:
									obj = new MonsterActor(i, itemID, (byte) 0);
									break;
								case 2:
									obj = new SpawnActor(i, itemID);
									break;

								case 3:
									obj = new Chaser(i, itemID);
									break;

								case 4:
									obj = new Enemy(i, itemID, (byte) 0);
									break;
								}
							}

						}
						
						// Every id but -1 has a kind from 1 to 4 (GameData.getItemType), so each
						// such entry produces an object and its body is read.
						if (itemID != -1) {
							if (obj != null) {
								obj.defId = itemID;

								// The object reads its body right after its id, before the next
								// entry's id is read.
								readTileUpdate(obj, packet);

								objects.addElement(obj);
							}
						}
					}
				}
				// These two bytes end every type 61 packet, on both the -1 path and the listing
				// path.
				byte openPlots = packet.input().readByte();
				byte actionsLeft = packet.input().readByte();
				
				BattleMap.getInstance().setFarm(mapId, units,
						objects, openPlots, actionsLeft);
				
				break;
				
			case 62:
				ItemSlot itemSlot;
				(itemSlot = new ItemSlot()).id = packet.input().readShort();
				// Type 62 carries a short id and a byte count, while type 71 calls applyItem with
				// a byte id and no count.
				itemSlot.count = packet.input().readByte();
				int targetId = packet.input().readInt();
				
				byte slotIndex = packet.input().readByte();
								
				BattleMap.getInstance().applyItem(itemSlot,
						targetId, slotIndex);
				break;

			case 63:
				targetId = packet.input().readInt();
				int itemId = packet.input().readInt();
				short position = packet.input().readShort();
				BattleMap.getInstance().dropFeed(targetId,
						itemId, position);

				break;

			case 64:
				// The leading int is read and discarded so the two position bytes line up; types
				// 65, 67 and 73 skip a leading field the same way.
				packet.input().readInt();
				byte moveFrom = packet.input().readByte();
				byte moveTo = packet.input().readByte();

				BattleMap.getInstance().moveUnit(moveFrom, moveTo);

				break;

			case 65:
				packet.input().readByte();
				short id = packet.input().readShort();
				// If no item exists for the id, the bag is left unchanged.
				Item item = BattleMap.findItem(id);
				if (item == null) {
					break;
				}
				ItemSlot owned = ItemSlot.find(BattleMap.items,
						id);
				if (owned != null) {
					// A count of 1 drops to 0 and the slot is removed from BattleMap.items; higher
					// counts only decrease.
					owned.count--;
					if (owned.count <= 0) {
						BattleMap.items.removeElement(owned);
					}
				}
				
				break;

			case 66:

				byte flagIndex = packet.input().readByte();

				short flag = packet.input().readShort();

				BattleMap.getInstance().setPlotItem(flagIndex, flag);
				break;

			case 67:

				BattleMap.getInstance();
				packet.input().readInt();
				BattleMap.resetMap();

				break;

			case 69:

				BattleMap.getInstance().showNotice(
						packet.input().readUTF());

				break;
			case 70:
				int chatFrom = packet.input().readInt();
				int chatTo = packet.input().readInt();
				byte chatType = packet.input().readByte();
				String chatText = packet.input().readUTF();
				
				BattleMap.getInstance().showChat(chatFrom,
						chatTo, chatType, chatText);
				break;

			case 71:

				ItemSlot seed = new ItemSlot();
				seed.id = packet.input().readByte();

				targetId = packet.input().readInt();
			
				slotIndex = packet.input().readByte();
				
				BattleMap.getInstance().applyItem(seed,
						targetId, slotIndex);

				break;

			case 74:

				slotIndex = packet.input().readByte();
				short amount = packet.input().readShort();

				BattleMap.getInstance().setSlotAmount(slotIndex, amount);
				break;

			case 72:
				byte labelIndex = packet.input().readByte();
				String label = packet.input().readUTF();
				BattleMap.getInstance().setLabel(labelIndex, label);
				break;
				
			case 73:
				packet.input().readInt();
				byte valueIndex = packet.input().readByte();
				int value = packet.input().readInt();
				BattleMap.getInstance();
				BattleMap.setPlayerValue(valueIndex, value);
				break;

			case 75:
				int hp = packet.input().readInt();
				int statValue = packet.input().readInt();
				GameMidlet.player.setHp(hp);
				GameMidlet.player.stats[1] = statValue;
				String message = packet.input().readUTF();
				MainActivity.show(message);
				break;
				
			case 76:
				PacketHandler.readWalkUpdate(packet);
				break;
				
			case 77:
				PacketHandler.readNamedUpdate(packet);
				break;

			case 78:

				// Unit and object updates apply only on screens 24 and 53, the opposite of
				// noFarmShown.
				if (noFarmShown()) {
					break;
				}
				
				byte index = packet.input().readByte();
				
				// An index past the end of BattleMap.units throws, which the outer catch prints,
				// and the unit is not refreshed.
				UnitSlot unitSlot = (UnitSlot) BattleMap.units.elementAt(index);
				unitSlot.unitType = packet.input().readByte();

				readUnitUpdate(unitSlot, packet);

				BattleMap.getInstance().refreshUnit(index);
				break;

			case 79:

				if (noFarmShown()) {
					break;
				}

				index = packet.input().readByte();
				
				// Read as a signed byte into an int so the -1 check works, then narrowed back when
				// stored in defId.
				int defId = packet.input().readByte();
				
				// Id -1 means no object; the rest of the packet is ignored.
				if (defId == -1) {
					break;
				}
				MovingObject obj = BattleMap
						.animalAt(index);
				obj.defId = (byte) defId;

				readTileUpdate(obj, packet);

				BattleMap.getInstance();
				BattleMap.refreshMap();
				break;

			case 80:

				// Choice 0 is a prompt; any other value means a settled outcome that carries which
				// stat to charge and the cost.
				int choice = packet.input().readByte();
				Vector buttons;
				String prompt;
				if (choice == 0) {
					prompt = packet.input().readUTF();
					buttons = new Vector();
					// OK sends sendChooseStat(1, 0) and Cancel sends sendChooseStat(1, 1), each as
					// opcode 80 with a value byte.
					buttons.addElement(new Button(Strings.okText,
							new ChooseStatAction(this)));
					buttons.addElement(new Button(Strings.cancelText,
							new ChooseSkillAction(this)));
					buttons.addElement(MainActivity.exitButton);

					MainActivity.showDialog(prompt, buttons);
				} else {
					choice = packet.input().readByte();
					short cost = packet.input().readShort();
					if (choice == 0) {
						// For example, choice 0 with cost 30 turns a stats[1] of 100 into 70; any
						// other choice charges stats[2].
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
				choice = packet.input().readByte();
				if (choice == 0) {
					prompt = packet.input().readUTF();
					buttons = new Vector();
					// Same flow as type 80, but the buttons reply with opcode 81 through
					// sendChooseSkill: OK with option 0 and Cancel with 1.
					buttons.addElement(new Button(Strings.okText,
							new ChooseStatAltAction(this)));
					buttons.addElement(new Button(Strings.cancelText,
							new ChooseSkillAltAction(this)));
					buttons.addElement(MainActivity.exitButton);

					MainActivity.showDialog(prompt, buttons);
				} else {
					choice = packet.input().readByte();
					short cost = packet.input().readShort();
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

	private static boolean noFarmShown() {
		// True on any screen except 24 and 53. It gates the bag reset and skips slot updates.
		return Cards.currentScreen != 24
				&& Cards.currentScreen != 53;
	}

	private static void readUnitUpdate(UnitSlot unit, Packet packet)
			throws IOException {
		// Each step passes the old and new values to BattleMap.notifyChange before the field is
		// overwritten, so the old value is still available to it.
		short hp = packet.input().readShort();
		
		BattleMap.notifyChange(unit.timeLeft, hp, unit, null);
		unit.timeLeft = hp;
		// secondsLeft is always derived as 60 times timeLeft, e.g. 5 gives 300.
		unit.secondsLeft = unit.timeLeft * 60;

		byte stage = packet.input().readByte();
		
		BattleMap.notifyChange(unit.stage, stage, unit, null);
		unit.stage = stage;

		unit.facing = packet.input().readByte();
		unit.ripe = packet.input().readBoolean();

		// An effect appears only when a flag goes from set to cleared: weeds use frame row 0 and
		// pests a row 9 tiles down. When both clear in one packet, the pests row wins because it
		// is assigned later.
		boolean active = packet.input().readBoolean();
		// vertical offset of the effect frame, -1 when nothing is shown
		int frameY = -1;
		if (!active && unit.weeds) {
			frameY = 0;
		}

		unit.weeds = active;

		active = packet.input().readBoolean();

		if (!active && unit.pests) {
			frameY = 9 * Layout.tileSize;
		}

		unit.pests = active;

		if (frameY >= 0) {
			// Drawn at the grid cell shifted 11 pixels right, cropping a frame 13 tiles wide and 9
			// tiles tall from the cursor image. With tileSize 16, the pests frame starts at y 144
			// and is 208 by 144 pixels.
			MainActivity.showEffect(0, unit.gridX * Cards.cellSize + 11,
					unit.gridY * Cards.cellSize, -1, MathUtil.crop(
							0, frameY, 13 * Layout.tileSize,
							9 * Layout.tileSize, BattleMap.cursor.image), -1);
		}
	}

	private static void readTileUpdate(MovingObject obj, Packet packet)
			throws IOException {
		
		// Read order: phase, move type, one skipped byte, facing, hidden, then the hungry and sick
		// flags.
		obj.phase = packet.input().readInt();
		
		byte type = packet.input().readByte();
		
		BattleMap.notifyChange(obj.moveType, type, null, obj);
		obj.moveType = type;
		packet.input().readByte();
		obj.facing = packet.input().readByte();
		obj.hidden = packet.input().readBoolean();

		boolean hungry = packet.input().readBoolean();
		boolean sick = packet.input().readBoolean();
		// vertical offset of the effect frame, -1 when nothing is shown
		int frameY = -1;
		// The new flags are compared with the stored ones before being saved at the end. Hungry
		// clearing uses row 0, sick clearing a row 13 tiles down, and sick wins if both clear.
		if (!hungry && obj.flags[0]) {
			frameY = 0;
		}

		if (!sick && obj.flags[1]) {
			frameY = 13 * Layout.tileSize;
		}

		if (frameY >= 0) {
			// Drawn at the object's screen position lifted by heightOffset, cropping a frame 9
			// tiles wide and 13 tiles tall from the arrow image.
			MainActivity.showEffect(0, obj.screenX, obj.screenY - obj.heightOffset, -1,
					MathUtil.crop(0, frameY,
							9 * Layout.tileSize, 13 * Layout.tileSize,
							BattleMap.arrow.image), -1);
		}

		obj.flags[0] = hungry;
		obj.flags[1] = sick;
	}

	public static void cinitclone() {
		// Replaces the shared instance; clears sets it to null.
		instance = new MapPacketHandler();
	}

	public static void clears() {
		instance = null;
	}

}
