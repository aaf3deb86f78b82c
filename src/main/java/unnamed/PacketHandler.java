/*
 * Decodes packets from the server by their type code, reading each field from the packet's input
 * stream in a fixed order and passing the decoded values to game screens, caches, sound, chat and
 * the GameSession statics. handlePacket works in two steps: a first switch handles the shared
 * types and returns for most of them. Packets that leave that switch through break or default, or
 * through an exception, go next to the delegate listener if one is set. Only when delegate is null
 * does a second switch handle the login data (-4) and a plain message (-5). readEntityList,
 * readWalkUpdate and readNamedUpdate are static decoders that work on any Packet, and the one
 * handler instance is created lazily by getInstance and dropped by clears.
 */
package unnamed;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import game.MovableEntity;
import game.PacketRouter;
import main.GameMidlet;
import main.MainActivity;

/**
 * Packet listener kept as one lazily created instance; further listeners are chained through
 * delegate, which sees every packet the first switch in handlePacket does not finish with a
 * return.
 */
public final class PacketHandler extends BaseScreen implements PacketListener2 {

	private static PacketHandler instance;

	static {
		// Runs once when the class is loaded, before any instance can exist.
		Static.regClass(20);
		cinitclone();
	}

	/**
	 * One chat manager per handler instance, shared by the chat actions built for packets -90/-53,
	 * -10 and -7 and by the message delivery of packet -59.
	 */
	private ChatManager chatManager = new ChatManager();
	/**
	 * When non-null, receives each packet that the first switch ends with break or default, or
	 * aborts with an exception; when null, the second switch handles -4 and -5 instead.
	 */
	public PacketListener2 delegate;

	/**
	 * Creates the handler on first use and returns the same object afterwards, until clears sets
	 * the field back to null.
	 */
	public static PacketHandler getInstance() {
		if (instance == null) {
			instance = new PacketHandler();
		}

		return instance;
	}

	public final void showStartScreen() {
		MainActivity.show(Strings.startText);
	}

	/**
	 * Hides overlays before showing the reset text, then clears the static screen fields, sound
	 * state and GameData, so the next session starts from this state; game state 8 is set before
	 * any of that.
	 */
	public final void resetGame() {
		MainActivity.hideOverlays();
		GameMidlet.gameState = 8;

		// Off the main screen the reset text is shown together with a new HomeScreen; on the main
		// screen only the text is shown.
		if (MainActivity.currentScreen != ConfigConstants.MAIN_SCREEN) {
			MainActivity.show(Strings.resetText, new HomeScreen());
		} else {
			MainActivity.show(Strings.resetText);
		}

		MainActivity.toolbar.visible = false;
		NoticeManager.current = null;
		LobbyScreen.screen = null;
		SoundManager.instance.reset();

		// The chat panel's close button can be absent, so it is only hidden when present.
		if (ChatPanel.getInstance().view.closeButton != null) {
			ChatPanel.getInstance().view.closeButton.hide();
		}

		GameData.reset();
	}

	/**
	 * Every case reads its fields in exactly the order the server writes them, so reading one
	 * field too many or too few shifts every later read of that packet. A return ends handling,
	 * while break and default fall through to the delegate step below.
	 */
	public final void handlePacket(Packet packetIn) {
		try {
			switch (packetIn.type) {
			// Image packet: a short key, a short byte length, then the image bytes, stored in
			// playersById under the key's decimal text, for example key 42 becomes "42".
			case -98: {
				short imageKey = packetIn.input().readShort();
				byte[] imageData = new byte[packetIn.input().readShort()];
				packetIn.input().read(imageData);
				ItemTable.playersById.put(new StringBuffer().append(imageKey).toString(),
						new ImageEntry(MathUtil.decode(imageData)));
				return;
			}

			case -97: {
				// The whole rest of the packet is item data; only the first decoded item is
				// registered, and an empty result makes elementAt(0) throw, which is printed and
				// then the packet goes on to the delegate step.
				byte[] itemData = new byte[packetIn.input().available()];
				packetIn.input().read(itemData);
				Vector items = ItemTable.decodeItems(itemData, true);
				Item item = (Item) items.elementAt(0);
				ItemTable.itemTemplates.put(new StringBuffer().append(item.id).toString(), item);
				// refresh the members that were waiting for item data
				for (int i = 0; i < TileMap.sprites.size(); i++) {
					UILayoutHandler sprite = (UILayoutHandler) TileMap.sprites.elementAt(i);
					// Only sprites of kind 0 are treated as members here; a member whose look is
					// waiting on item data is rebuilt now that a template has arrived.
					if (sprite.kind == 0 && ((Member) sprite).lookPending) {
						((Member) sprite).rebuildLook();
					}
				}
				return;
			}

			// Clears the current view and then closes the battle dialog, setting its state to 0
			// after close so the dialog starts over next time.
			case -96:
				MainActivity.hideOverlays();
				GameSession.getInstance().resetView();
				BattleDialog.getInstance().close();
				BattleDialog.getInstance().state = 0;
				return;

			// One slot byte, then every remaining byte is the resource stored for that slot.
			case -94: {
				byte slot = packetIn.input().readByte();
				byte[] data = new byte[packetIn.input().available()];
				packetIn.input().read(data);
				ResourceCache.getInstance().save(slot, data);
				return;
			}

			// Map packet layout: index, type, an unused short, background, map bytes with a short
			// length, spawn list, tileset image with a short length, then an optional block of
			// zones and positions.
			case -93: {
				byte index = packetIn.input().readByte();
				byte type = packetIn.input().readByte();
				// This short is read only to keep the following fields aligned.
				packetIn.input().readShort();
				byte background = packetIn.input().readByte();
				byte[] mapData = new byte[packetIn.input().readShort()];
				packetIn.input().read(mapData);
				short[] spawns = null;
				byte spawnCount;
				// A count of zero or less leaves spawns null rather than an empty array,
				// so GameSession.loadMapData must accept null.
				if ((spawnCount = packetIn.input().readByte()) > 0) {
					spawns = new short[spawnCount];
					for (int i = 0; i < spawnCount; i++) {
						spawns[i] = packetIn.input().readShort();
					}
				}
				// A tileset length of zero or less means no image follows, and mapTileset stays
				// null.
				short imageDataLength = packetIn.input().readShort();
				Image mapTileset = null;
				if (imageDataLength > 0) {
					byte[] imageData = new byte[imageDataLength];
					packetIn.input().read(imageData);
					mapTileset = MathUtil.decode(imageData);
				}
				short regionDataLength = packetIn.input().readShort();
				Vector zones = null;
				Vector positions = null;
				// The region length serves only as a presence flag; the zone and position counts
				// that follow decide how many bytes are read, and with no block both Vectors stay
				// null.
				if (regionDataLength > 0) {
					byte zoneCount = packetIn.input().readByte();
					zones = new Vector();
					for (int i = 0; i < zoneCount; i++) {
						Zone zone = new Zone();
						zone.kind = packetIn.input().readByte();
						zone.id = packetIn.input().readShort();
						zone.level = packetIn.input().readByte();
						zone.start = packetIn.input().readShort();
						zone.end = packetIn.input().readShort();
						byte pointCount = packetIn.input().readByte();
						zone.points = new Vector();
						for (int j = 0; j < pointCount; j++) {
							Point point = new Point();
							point.x = packetIn.input().readByte();
							point.y = packetIn.input().readByte();
							zone.points.addElement(point);
						}
						zones.addElement(zone);
					}
					byte positionCount = packetIn.input().readByte();
					positions = new Vector();
					for (int i = 0; i < positionCount; i++) {
						Position position = new Position();
						position.style = packetIn.input().readByte();
						position.variant = packetIn.input().readByte();
						position.x = packetIn.input().readByte();
						position.y = packetIn.input().readByte();
						// Each position from the packet starts out visible.
						position.visible = true;
						positions.addElement(position);
					}
				}
				GameSession.getInstance();
				GameSession.loadMapData(mapData, index, type, background, mapTileset, spawns, zones, positions);
				return;
			}

			// Player info packet: map id, an int-length image, an int-length modifier list with a
			// column count between, then a byte-counted option list. Both int lengths pass through
			// checkLength, so a negative length or one larger than the remaining bytes throws
			// before any array is allocated.
			case -92: {
				byte mapId = packetIn.input().readByte();
				byte[] imageData = new byte[checkLength(packetIn.input().readInt(), packetIn)];
				packetIn.input().read(imageData);
				int modifierCount = packetIn.input().readInt();
				byte columns = packetIn.input().readByte();
				// Element count was validated above, so the loop reads exactly modifierCount
				// bytes.
				byte[] modifiers = new byte[checkLength(modifierCount, packetIn)];
				for (int i = 0; i < modifierCount; i++) {
					modifiers[i] = packetIn.input().readByte();
				}
				byte optionCount = packetIn.input().readByte();
				Vector options = new Vector();
				for (int i = 0; i < optionCount; i++) {
					Option option = new Option();
					option.kind = packetIn.input().readByte();
					option.value = packetIn.input().readShort();
					option.text = packetIn.input().readUTF();
					option.tileX = packetIn.input().readByte();
					option.tileY = packetIn.input().readByte();
					options.addElement(option);
				}
				// Cleared before load and start; the sprite sheet cells and the cell size passed
				// along are 16 * Layout.tileSize, for example 32 when tileSize is 2.
				PlayerInfoScreen.ready = false;
				// The retry button carries mapId, so retrying refers back to the same map id as
				// this packet.
				PlayerInfoScreen.getInstance().load(
						new SpriteSheet(MathUtil.decode(imageData), 16 * Layout.tileSize, 16 * Layout.tileSize),
						modifiers, options, columns, 16 * Layout.tileSize,
						new Button(Strings.retryText, new RetryAction(this, mapId)));
				PlayerInfoScreen.getInstance().start();
				// After the screen starts, the tile map is put into state -1 with the scroll set
				// to -108 and -1.
				TileMap.mapState = -1;
				TileMap.scrollX = -108;
				TileMap.scrollY = -1;
				return;
			}

			// Both types share one layout; direction becomes 0 for -53 and 1 for -90, and only
			// index 0 shows a prompt wired to a ChatAction with that direction, any other index
			// shows the text alone.
			case -90:
			case -53: {
				byte index = packetIn.input().readByte();
				String text = packetIn.input().readUTF();
				byte direction = (byte) (packetIn.type == -53 ? 0 : 1);
				if (index == 0) {
					MainActivity.showPrompt(text, new ChatAction(chatManager, direction));
					return;
				}
				MainActivity.show(text);
				return;
			}

			case -89:
				// Java evaluates arguments from left to right, so the boolean is read before the
				// string, which matches the packet order.
				NoticeManager.getInstance().show(packetIn.input().readBoolean(), packetIn.input().readUTF());
				return;

			case -88: {
				NoticeManager.getInstance();
				NoticeManager.close();
				return;
			}

			// Two action lists, each with a short count and id, level and name per entry,
			// separated by an int value and a byte flag.
			case -87: {
				short firstCount = packetIn.input().readShort();
				Vector firstActions = new Vector();
				for (int i = 0; i < firstCount; i++) {
					Action action = new Action();
					action.id = packetIn.input().readShort();
					action.level = packetIn.input().readByte();
					action.name = packetIn.input().readUTF();
					firstActions.addElement(action);
				}
				int value = packetIn.input().readInt();
				byte flag = packetIn.input().readByte();
				short secondCount = packetIn.input().readShort();
				Vector secondActions = new Vector();
				for (int i = 0; i < secondCount; i++) {
					Action action = new Action();
					action.id = packetIn.input().readShort();
					action.level = packetIn.input().readByte();
					action.name = packetIn.input().readUTF();
					secondActions.addElement(action);
				}
				NoticeManager.getInstance().showLists(firstActions, secondActions, value, flag);
				return;
			}

			// Each effect entry starts with a byte that is read and dropped before the two shorts.
			case -85: {
				int targetId = packetIn.input().readInt();
				byte count = packetIn.input().readByte();
				Vector effects = new Vector();
				for (int i = 0; i < count; i++) {
					ShortPair pair = new ShortPair();
					packetIn.input().readByte();
					pair.first = packetIn.input().readShort();
					pair.second = packetIn.input().readShort();
					effects.addElement(pair);
				}
				GameSession.getInstance();
				GameSession.setPath(targetId, effects);
				return;
			}

			// Record packet: record type, then id. Ids 5 and 2 end the case at once and leave the
			// rest of the packet unread; for other ids record type 0 is a spawn and anything else
			// a blueprint.
			case -84: {
				byte recordType = packetIn.input().readByte();
				byte id;
				if ((id = packetIn.input().readByte()) != 5 && id != 2) {
					// Record type 0 carries a spawn. Any other record type carries a full blueprint
					// definition for the same id.
					if (recordType == 0) {
						// request the blueprint when it is not known yet
						if (ItemTable.getBlueprint(id) == null) {
							// The request is only sent; the spawn is still decoded and added right
							// away whether or not the blueprint is known yet.
							ActionSender.getInstance().sendRequestBlueprint(id);
						}
						Spawn spawn = new Spawn();
						spawn.id = id;
						spawn.kind = packetIn.input().readByte();
						// Current and initial start from the same byte.
						spawn.current = spawn.initial = packetIn.input().readByte();
						spawn.amount = packetIn.input().readShort();
						spawn.pathType = packetIn.input().readByte();
						// Path type 1 carries one target short, type 2 a byte-counted list of x
						// and y shorts, and any other value carries no path data.
						if (spawn.pathType == 1) {
							spawn.target = packetIn.input().readShort();
						} else if (spawn.pathType == 2) {
							byte pointCount = packetIn.input().readByte();
							spawn.pathX = new short[pointCount];
							spawn.pathY = new short[pointCount];
							for (int i = 0; i < pointCount; i++) {
								spawn.pathX[i] = packetIn.input().readShort();
								spawn.pathY[i] = packetIn.input().readShort();
							}
						}
						// Kind 0 is tied to an owner by int id; every other kind carries an
						// absolute x and y.
						if (spawn.kind == 0) {
							spawn.ownerId = packetIn.input().readInt();
						} else {
							spawn.x = packetIn.input().readShort();
							spawn.y = packetIn.input().readShort();
						}
						GameSession.getInstance();
						GameSession.addEffect(spawn);
						return;
					}
					// Blueprint layout: short-length image, byte-counted regions of five bytes
					// each, byte-counted frames, then a byte-counted frame sequence.
					Blueprint blueprint = new Blueprint();
					blueprint.id = id;
					byte[] imageData = new byte[packetIn.input().readShort()];
					packetIn.input().read(imageData);
					blueprint.image = MathUtil.decode(imageData);
					byte regionCount = packetIn.input().readByte();
					blueprint.regions = new Region[regionCount];
					for (int i = 0; i < regionCount; i++) {
						blueprint.regions[i] = new Region();
						blueprint.regions[i].id = packetIn.input().readByte();
						blueprint.regions[i].x = packetIn.input().readByte();
						blueprint.regions[i].y = packetIn.input().readByte();
						blueprint.regions[i].width = packetIn.input().readByte();
						blueprint.regions[i].height = packetIn.input().readByte();
					}
					byte frameCount = packetIn.input().readByte();
					blueprint.frames = new Frame[frameCount];
					for (int frameIndex = 0; frameIndex < frameCount; frameIndex++) {
						blueprint.frames[frameIndex] = new Frame();

						byte partCount = packetIn.input().readByte();
						blueprint.frames[frameIndex].dx = new short[partCount];
						blueprint.frames[frameIndex].dy = new short[partCount];
						blueprint.frames[frameIndex].partIds = new byte[partCount];

						for (int part = 0; part < partCount; part++) {
							// Offsets arrive as signed bytes widened to short, so each lies
							// between -128 and 127.
							blueprint.frames[frameIndex].dx[part] = packetIn.input().readByte();
							blueprint.frames[frameIndex].dy[part] = packetIn.input().readByte();
							blueprint.frames[frameIndex].partIds[part] = packetIn.input().readByte();
						}
					}

					byte sequenceLength = packetIn.input().readByte();
					blueprint.sequence = new byte[sequenceLength];
					for (int i = 0; i < sequenceLength; i++) {
						blueprint.sequence[i] = packetIn.input().readByte();
					}
					// Appended to the list, so a second blueprint with the same id adds another
					// entry rather than replacing the first.
					ItemTable.blueprints.addElement(blueprint);
					return;
				}
				return;
			}

			// Player entries: short id, name and short value each, in packet order.
			case -83: {
				byte count = packetIn.input().readByte();
				Vector entries = new Vector();
				for (int i = 0; i < count; i++) {
					Entry entry = new Entry();
					entry.id = packetIn.input().readShort();
					entry.name = packetIn.input().readUTF();
					entry.value = packetIn.input().readShort();
					entries.addElement(entry);
				}
				GameSession.getInstance().setPlayers(entries);
				return;
			}

			// An int target id followed by a short value for that target.
			case -82: {
				int targetId = packetIn.input().readInt();
				short count = packetIn.input().readShort();
				GameSession.getInstance();
				GameSession.setPower(targetId, count);
				return;
			}

			// The dash count decides where the data goes: a key with exactly two dashes, or the
			// default key, goes into the cache map and is loaded, for example "a-b-c"; any other
			// key, such as "a-b", is stored through store and the overlays are hidden.
			case -81: {
				String key = packetIn.input().readUTF();
				int dashCount = 0;
				for (int i = 0; i < key.length(); i++) {
					if (key.charAt(i) == '-') {
						dashCount++;
					}
				}
				// Every byte after the key is the resource data.
				byte[] imageData = new byte[packetIn.input().available()];
				packetIn.input().read(imageData);
				if (dashCount != 2 && !key.equals(ResourceCache.defaultKey)) {
					ResourceCache.getInstance().store(imageData, key);
					MainActivity.hideOverlays();
					return;
				}
				ResourceCache.cache.put(key, imageData);
				ResourceCache.getInstance().load(key);
				return;
			}

			// Same layout as packet -98, but the image goes into the item icon table.
			case -80: {
				short imageKey = packetIn.input().readShort();
				byte[] imageData = new byte[packetIn.input().readShort()];
				packetIn.input().read(imageData);
				ItemTable.itemIcons.put(new StringBuffer().append(imageKey).toString(),
						new ImageEntry(MathUtil.decode(imageData)));
				return;
			}

			// Choice packet: with a count of zero or less nothing is shown; type 1 adds a detail
			// string after each label, and for other types details stays null.
			case -78: {
				byte type = packetIn.input().readByte();
				int requestId = packetIn.input().readInt();
				byte style = packetIn.input().readByte();
				String title = packetIn.input().readUTF();
				short count;
				if ((count = packetIn.input().readShort()) > 0) {
					short[] ids = new short[count];
					String[] labels = new String[count];
					String[] details = null;
					if (type == 1) {
						details = new String[count];
					}
					for (int i = 0; i < count; i++) {
						ids[i] = packetIn.input().readShort();
						labels[i] = packetIn.input().readUTF();
						if (type == 1) {
							details[i] = packetIn.input().readUTF();
						}
					}
					GameSession.getInstance().showChoice(type, style, title, ids, requestId, labels, details);
					return;
				}
				return;
			}

			// The options are always read, but the question is only shown when the current screen
			// is not the main screen.
			case -77: {
				int questionId = packetIn.input().readInt();
				byte position = packetIn.input().readByte();
				String text = packetIn.input().readUTF();
				byte itemCount;
				String[] options = new String[itemCount = packetIn.input().readByte()];
				for (int i = 0; i < itemCount; i++) {
					options[i] = packetIn.input().readUTF();
				}
				if (ConfigConstants.MAIN_SCREEN != MainActivity.currentScreen) {
					GameSession.getInstance().showQuestion(questionId, position, text, options);
				}
				return;
			}

			case -70: {
				int targetId = packetIn.input().readInt();
				// The wire byte is subtracted from 100, so 30 on the wire gives 70 percent.
				byte percent = (byte) (100 - packetIn.input().readByte());
				GameSession.getInstance();
				GameSession.setHpPercent(targetId, percent);
				return;
			}

			// Spin result: reward type 1 carries an item id and a day count, types 2 to 4 one int
			// each, and other types carry nothing more and are added with only type set.
			case -64: {
				int rewardId = packetIn.input().readInt();
				short rewardValue = packetIn.input().readShort();
				byte count = packetIn.input().readByte();
				Vector rewards = new Vector();
				for (int i = 0; i < count; i++) {
					Reward reward = new Reward();
					reward.type = packetIn.input().readByte();
					switch (reward.type) {
					case 1: {
						reward.itemId = packetIn.input().readShort();
						byte days;
						// Days -1 gives "(" plus the unlimited text plus ")"; any other value, for
						// example 7, gives "(7 " plus the unit text plus ")".
						if ((days = packetIn.input().readByte()) == -1) {
							reward.label = new StringBuffer("(").append(Strings.unlimitedText).append(")").toString();
							// This break leaves the inner switch on reward type, so the reward is
							// still added and the loop continues.
							break;
						}
						reward.label = new StringBuffer("(").append(days).append(" ").append(Strings.unitText)
								.append(")").toString();
						break;
					}
					case 2:
						reward.money = packetIn.input().readInt();
						break;
					case 3:
						reward.experience = packetIn.input().readInt();
						break;
					case 4:
						reward.bonus = packetIn.input().readInt();
						break;
					default:
						break;
					}
					rewards.addElement(reward);
				}
				SpinWheel.getInstance().onSpinResult(rewardId, rewardValue, rewards);
				return;
			}

			case -63: {
				TileMap.setMode(packetIn.input().readByte());
				return;
			}

			// Item question: the reply goes to an ItemCallback that holds this handler, the item
			// id and the index from the packet.
			case -60: {
				int itemId = packetIn.input().readInt();
				byte index = packetIn.input().readByte();
				String text = packetIn.input().readUTF();
				byte style = packetIn.input().readByte();
				MainActivity.dialogs.ask(text, new ItemCallback(this, itemId, index), style);
				return;
			}

			// Chat message: line texts come first, then one short id per line only if bytes
			// remain; without them every entry of lineIds stays 0.
			case -59: {
				int senderId = packetIn.input().readInt();
				byte channel = packetIn.input().readByte();
				byte lineCount;
				String[] lines = new String[lineCount = packetIn.input().readByte()];
				short[] lineIds = new short[lineCount];
				for (int i = 0; i < lineCount; i++) {
					lines[i] = packetIn.input().readUTF();
				}
				if (packetIn.input().available() > 0) {
					for (int i = 0; i < lineCount; i++) {
						lineIds[i] = packetIn.input().readShort();
					}
				}
				chatManager.onMessage(senderId, channel, lines, lineIds);
				return;
			}

			// Message box: a byte-counted list of images keyed by their decimal short key, title,
			// text, and an optional id that defaults to -1.
			case -58: {
				byte imageCount = packetIn.input().readByte();
				Hashtable imageItems = new Hashtable();
				for (int i = 0; i < imageCount; i++) {
					short imageKey = packetIn.input().readShort();
					byte[] imageData = new byte[packetIn.input().readShort()];
					packetIn.input().read(imageData);
					Image image = MathUtil.decode(imageData);
					imageItems.put(new StringBuffer().append(imageKey).toString(), image);
				}
				String title = packetIn.input().readUTF();
				String text = packetIn.input().readUTF();
				byte id = -1;
				if (packetIn.input().available() > 0) {
					id = packetIn.input().readByte();
				}
				// The instance field is set to null before getInstance and setContent, and the box
				// returned is then made the active message.
				MessageBox.instance = null;
				MessageBox.getInstance().setContent(imageItems, title, text, id);
				MainActivity.activeMessage = MessageBox.getInstance();
				return;
			}

			// Shows a prompt whose LoginCallback holds the host and name; the case ends with
			// break, so a set delegate also receives this packet with its fields already read.
			case -54: {
				String mapName = packetIn.input().readUTF();
				String serverHost = packetIn.input().readUTF();
				String serverName = packetIn.input().readUTF();
				MainActivity.hideOverlays();
				MainActivity.showPrompt(mapName, new LoginCallback(this, serverHost, serverName));
				break;
			}

			case -52: {
				String serverName = packetIn.input().readUTF();
				// The int after the server name is read and dropped.
				packetIn.input().readInt();
				ConfigConstants.getInstance().setServerName(serverName);
				return;
			}

			// One index byte, then all remaining bytes are the sound data for that index.
			case -51: {
				byte index = packetIn.input().readByte();
				byte[] soundData = new byte[packetIn.input().available()];
				packetIn.input().read(soundData);
				SoundManager.instance.load(soundData, index);
				return;
			}

			case -50: {
				String soundName = packetIn.input().readUTF();
				byte volume = packetIn.input().readByte();
				SoundManager.instance.playSound(soundName, volume);
				return;
			}

			// Shown as a choice of type 0 with request id -1 and no labels or details; a count of
			// zero or less leaves ids null.
			case -49: {
				byte style = packetIn.input().readByte();
				String text = packetIn.input().readUTF();
				short[] ids = null;
				short idCount;
				if ((idCount = packetIn.input().readShort()) > 0) {
					ids = new short[idCount];
					for (int i = 0; i < idCount; i++) {
						ids[i] = packetIn.input().readShort();
					}
				}
				GameSession.getInstance().showChoice((byte) 0, style, text, ids, -1, null, null);
				return;
			}

			case -48: {
				int targetId = packetIn.input().readInt();
				short time = packetIn.input().readShort();
				GameSession.getInstance();
				GameSession.setHp(targetId, time);
				return;
			}

			case -47: {
				Vector actions = new Vector();
				short count = packetIn.input().readShort();
				for (int i = 0; i < count; i++) {
					Action action = new Action();
					action.id = packetIn.input().readShort();
					action.level = packetIn.input().readByte();
					action.name = packetIn.input().readUTF();
					actions.addElement(action);
				}
				GameSession.getInstance().setItems(actions);
				return;
			}

			// Post list: a leading short per post is dropped, then five strings and a byte-counted
			// icon list; status bytes for all posts follow the whole list and are read in a second
			// pass.
			case -42: {
				Vector guilds = new Vector();
				byte guildCount = packetIn.input().readByte();
				for (int i = 0; i < guildCount; i++) {
					Guild guild = new Guild();
					packetIn.input().readShort();
					guild.subject = packetIn.input().readUTF();
					guild.author = packetIn.input().readUTF();
					guild.text = packetIn.input().readUTF();
					guild.date = packetIn.input().readUTF();
					guild.link = packetIn.input().readUTF();
					guild.icons = new Vector();
					byte iconCount = packetIn.input().readByte();
					for (int i1 = 0; i1 < iconCount; i1++) {
						Point point = new Point();
						point.id = packetIn.input().readByte();
						point.x = packetIn.input().readByte();
						point.y = packetIn.input().readByte();
						guild.icons.addElement(point);
					}
					guilds.addElement(guild);
				}
				for (int i = 0; i < guildCount; i++) {
					Guild guild = (Guild) guilds.elementAt(i);
					guild.status = packetIn.input().readByte();
				}
				ItemTable.setPosts(guilds);
				return;
			}

			case -38: {
				short itemId = packetIn.input().readShort();
				int amount = 0;
				// An item id of -1 means no amount follows, and amount stays 0.
				if (itemId != -1) {
					amount = packetIn.input().readInt();
				}
				GameSession.getInstance();
				GameSession.showItemUsed(itemId, amount);
				return;
			}

			case -36: {
				int targetId = packetIn.input().readInt();
				short progress = packetIn.input().readShort();
				GameSession.getInstance();
				GameSession.setCooldown(targetId, progress);
				return;
			}

			case -35: {
				boolean success = packetIn.input().readBoolean();
				ConfirmScreen.getInstance();
				MainActivity.hideOverlays();
				if (success) {
					GameSession.getInstance().openMenu();
					return;
				}
				MainActivity.show(Strings.failText);
				return;
			}

			// A nonzero amount always floats as a number above the player, at posY minus height;
			// kind 1 adds to gold, kind 2 to counter 2, and kinds 3 and 4 also float a label, so
			// amount 50 with kind 3 shows both 50 and "50xp".
			case -33: {
				int amount = packetIn.input().readInt();
				byte kind = packetIn.input().readByte();
				// An amount of 0 shows no floating number, but the gold or counter update below
				// still runs.
				if (amount != 0) {
					MainActivity.showFloatingNumber(amount, GameMidlet.player.posX, GameMidlet.player.posY - GameMidlet.player.height, -1, -1);
				}
				if (kind == 1) {
					GameMidlet.player.setGold(GameMidlet.player.getGold() + amount);
					return;
				}
				if (kind == 2) {
					GameMidlet.player.counters[2] += amount;
					return;
				}
				if (kind == 3) {
					MainActivity.showFloatingLabel(new StringBuffer(String.valueOf(amount)).append("xp").toString(),
							GameMidlet.player.posX, GameMidlet.player.posY - GameMidlet.player.height, -1, 0, -1);
					return;
				}
				if (kind == 4) {
					MainActivity.showFloatingLabel(new StringBuffer(String.valueOf(amount)).append("xu").toString(),
							GameMidlet.player.posX, GameMidlet.player.posY - GameMidlet.player.height, -1, 0, -1);
				}
				return;
			}

			case -24: {
				// A flag of -1 means no member id or type follows and both stay 0; the text is
				// always present.
				short flag = packetIn.input().readShort();
				int memberId = 0;
				byte type = 0;
				if (flag != -1) {
					memberId = packetIn.input().readInt();
					type = packetIn.input().readByte();
				}
				String text = packetIn.input().readUTF();
				GameSession.getInstance();
				GameSession.showSkillResult(flag, memberId, type, text);
				return;
			}

			case -23: {
				Vector friends = new Vector();
				// Records are read until the stream is empty, four strings each with the third
				// dropped; a stream ending inside a record throws, the screen is not updated, and
				// the packet then goes to the delegate step.
				while (packetIn.input().available() > 0) {
					Friend friend = new Friend();
					friend.name = packetIn.input().readUTF();
					friend.status = packetIn.input().readUTF();
					packetIn.input().readUTF();
					friend.message = packetIn.input().readUTF();
					friends.addElement(friend);
				}
				FriendListScreen.getInstance().setFriends(friends);
				FriendListScreen.getInstance().open(MainActivity.currentScreen);
				MainActivity.hideOverlays();
				return;
			}

			case -22: {
				int targetId = packetIn.input().readInt();
				PlayerStats stats = new PlayerStats();
				// Seven stat bytes in this fixed order.
				stats.str = packetIn.input().readByte();
				stats.dex = packetIn.input().readByte();
				stats.attack = packetIn.input().readByte();
				stats.defense = packetIn.input().readByte();
				stats.vitality = packetIn.input().readByte();
				stats.luck = packetIn.input().readByte();
				stats.agility = packetIn.input().readByte();
				GameSession.getInstance().setStats(targetId, stats);
				return;
			}

			case -21: {
				Member partyMember = new Member();
				partyMember.id = packetIn.input().readInt();
				partyMember.name = packetIn.input().readUTF();
				String message = packetIn.input().readUTF();
				GameSession.getInstance().showInvite(partyMember, message);
				return;
			}

			// Id and name are read into a throwaway member to keep the stream aligned; only the
			// answer and message are passed on.
			case -19: {
				MovableEntity actor = new Member();
				actor.id = packetIn.input().readInt();
				actor.name = packetIn.input().readUTF();
				boolean accepted = packetIn.input().readBoolean();
				String message = packetIn.input().readUTF();
				GameSession.getInstance();
				GameSession.showInviteAnswer(accepted, message);
				return;
			}

			case -10: {
				String text = packetIn.input().readUTF();
				// The flag byte is optional; without it the text is shown with no chat action.
				boolean openChat = false;
				if (packetIn.input().available() > 0) {
					openChat = packetIn.input().readBoolean();
				}
				if (openChat) {
					MainActivity.show(text, new ChatOpenAction(chatManager));
					return;
				}
				MainActivity.show(text);
				return;
			}

			case -9:
				MainActivity.show(packetIn.input().readUTF());
				return;

			case -8:
				MainActivity.showNotice(packetIn.input().readUTF());
				return;

			// Builds accept and cancel buttons, hides the menu, shows the dialog, and marks a chat
			// request as pending.
			case -7: {
				String question = packetIn.input().readUTF();
				String sender = packetIn.input().readUTF();
				ChatAcceptAction acceptAction = new ChatAcceptAction(chatManager, sender);
				Vector buttons = new Vector();
				buttons.addElement(new Button(Strings.acceptText, acceptAction));
				buttons.addElement(new Button(Strings.cancelText, new ChatCancelAction(chatManager)));
				MainActivity.menu.visible = false;
				MainActivity.showDialog(question, buttons);
				ChatManager.pending = true;
				return;
			}

			case -6: {
				int senderId = packetIn.input().readInt();
				String senderName = packetIn.input().readUTF();
				String message = packetIn.input().readUTF();
				// The unread counter only grows when the lobby is not the current screen.
				if (MainActivity.currentScreen != LobbyScreen.getInstance()) {
					ChatNotifier.unreadCount++;
				}
				LobbyScreen lobby = LobbyScreen.getInstance();
				Conversation conversation;
				// An unknown sender gets a new conversation; an "admin" sender gets no reply
				// button or action and false as the last argument. A known conversation is marked
				// unread and the lobby is refreshed if it is on screen, and in both cases the
				// message is appended.
				if ((conversation = lobby.findConversation(senderId)) == null) {
					// messages from "admin" cannot be replied to
					conversation = new Conversation(senderName, senderId,
							!senderName.equals("admin") ? new Button(Strings.replyText, 3) : null,
							!senderName.equals("admin") ? LobbyScreen.replyAction.create() : null,
							!senderName.equals("admin"));
					lobby.addConversation(conversation);
				} else {
					conversation.unread = true;
					if (MainActivity.currentScreen == lobby) {
						lobby.refresh();
					}
				}
				conversation.addMessage(senderName, message);
				return;
			}

			case -1:
				ChatManager.setPrivacy(packetIn.input().readByte());
				return;

			// Item info: an id of -1 means nothing follows and nothing is shown; otherwise a short
			// after the price is dropped and the other values form one message line.
			case 34: {
				int itemId;
				if ((itemId = packetIn.input().readInt()) != -1) {
					String itemName = packetIn.input().readUTF();
					int price = packetIn.input().readInt();
					packetIn.input().readShort();
					int experience = packetIn.input().readInt();
					int attack = packetIn.input().readInt();
					int defense = packetIn.input().readInt();
					int hp = packetIn.input().readInt();
					int speed = packetIn.input().readInt();
					Member holder = new Member();
					// A temporary member turns the experience value into level and levelPercent
					// for the message text.
					holder.setExperience(experience);
					MainActivity.show(new StringBuffer(String.valueOf(Strings.itemInfoText)).append(itemName)
							.append(". ").append(Strings.priceText).append(price).append("$. Level: ")
							.append(holder.level).append("+").append(holder.levelPercent).append("%. ")
							.append(Strings.attackText).append(": ").append(attack).append(". ")
							.append(Strings.defenseText).append(": ").append(defense).append(". ")
							.append(Strings.hpText).append(": ").append(hp).append(". ")
							.append(Strings.speedText).append(": ").append(speed).toString());
				}
				return;
			}

			// Map load: reads state, result and, unless the result is -1 or -2, a target position
			// and an entity list from readEntityList.
			case 50: {
				// Map packets are handled here only under the farm or city-map delegate.
				// Otherwise the case breaks and the packet is passed on unread.
				if (delegate != MapPacketHandler.instance && delegate != PacketRouter.instance) {
					break;
				}
				byte state = packetIn.input().readByte();
				byte result = packetIn.input().readByte();
				short targetX = 0;
				short targetY = 0;
				Vector entities = new Vector();
				// Results -1 and -2 carry no target position or entity list, and entities stays
				// an empty Vector.
				if (result != -1 && result != -2) {
					targetX = packetIn.input().readShort();
					targetY = packetIn.input().readShort();
					entities = readEntityList(packetIn);
				}
				GameSession.getInstance().loadMap(state, result, targetX, targetY, entities);
				// When loading leaves the tile map in state 21, the turn index is reset to 0, the
				// router is set up, target 0 is selected and the screen refreshed.
				if (TileMap.mapState == 21) {
					MainActivity.turnIndex = 0;
					PacketRouter.init();
					ActionSender.getInstance().sendSelectTarget(0);
					MainActivity.refresh();
				}
				// Ends with break, so a set delegate receives this packet too, with its fields
				// already read.
				break;
			}

			case 89: {
				byte updateKind;
				// Update kind 0 is a drop with item kind, id, value, source id and position; any
				// other kind is a pickup with a member id and a value.
				if ((updateKind = packetIn.input().readByte()) == 0) {
					byte itemKind = packetIn.input().readByte();
					short itemId = packetIn.input().readShort();
					int value = packetIn.input().readInt();
					int fromId = packetIn.input().readInt();
					short x = packetIn.input().readShort();
					short y = packetIn.input().readShort();
					GameSession.getInstance();
					GameSession.dropItem(itemKind, fromId, itemId, value, x, y);
					return;
				}
				int memberId = packetIn.input().readInt();
				int value = packetIn.input().readInt();
				GameSession.getInstance();
				GameSession.pickUpItem(memberId, value);
				return;
			}

			// Types not listed go on to the delegate step below.
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		// With a delegate set, the second switch below never runs for any packet.
		if (delegate != null) {
			delegate.handlePacket(packetIn);
			return;
		}

		try {
			switch (packetIn.type) {
			case -5: {
				MainActivity.show(packetIn.input().readUTF());
				return;
			}

			// Login data: the player is rebuilt from id, item ids, job, stats, gold, counter,
			// rank, per-item details, ammo, friend and blocked lists, a ready flag, and two
			// optional trailing fields.
			case -4: {
				GameMidlet.player = new Member();
				GameMidlet.player.id = packetIn.input().readInt();
				// The name is set lower-cased here and set again near the end without
				// lower-casing, so the later value is the one that remains.
				GameMidlet.player.setName(ConfigConstants.getInstance().server.getName().toLowerCase());
				byte itemCount = packetIn.input().readByte();
				GameMidlet.player.items = new Vector();
				for (int i = 0; i < itemCount; i++) {
					Action item = new Action();
					item.id = packetIn.input().readShort();
					GameMidlet.player.addItem(item);
				}
				GameMidlet.player.job = packetIn.input().readByte();
				GameMidlet.stats.str = packetIn.input().readByte();
				GameMidlet.stats.dex = packetIn.input().readByte();
				GameMidlet.player.setGold(packetIn.input().readInt());
				GameMidlet.stats.attack = packetIn.input().readByte();
				GameMidlet.stats.defense = packetIn.input().readByte();
				GameMidlet.stats.vitality = packetIn.input().readByte();
				GameMidlet.stats.luck = packetIn.input().readByte();
				GameMidlet.stats.agility = packetIn.input().readByte();
				GameMidlet.player.counters[2] = packetIn.input().readInt();
				GameMidlet.player.rank = packetIn.input().readByte();

				// Level and name for each item follow in the same order the item ids were added
				// above.
				for (int i = 0; i < GameMidlet.player.items.size(); i++) {
					Action item = (Action) GameMidlet.player.items.elementAt(i);
					item.level = packetIn.input().readByte();
					item.name = packetIn.input().readUTF();
				}

				GameMidlet.player.ammo = packetIn.input().readShort();

				GameSession.onlineFriends = new Vector();
				byte friendCount = packetIn.input().readByte();
				for (int i = 0; i < friendCount; i++) {
					Entry entry = new Entry();
					entry.name = packetIn.input().readUTF();
					entry.value = packetIn.input().readShort();
					GameSession.onlineFriends.addElement(entry);
				}
				GameSession.blockedList = new Vector();
				byte blockedCount = packetIn.input().readByte();
				for (int i = 0; i < blockedCount; i++) {
					Entry entry = new Entry();
					entry.id = packetIn.input().readShort();
					entry.name = packetIn.input().readUTF();
					entry.value = packetIn.input().readShort();
					GameSession.blockedList.addElement(entry);
				}
				GameSession.getInstance().ready = packetIn.input().readBoolean();

				// Per-entry flags for the blocked list are only present if bytes remain; their
				// count is blockedCount.
				if (packetIn.input().available() > 0) {
					for (int i = 0; i < blockedCount; i++) {
						Entry entry = (Entry) GameSession.blockedList.elementAt(i);
						entry.flag = packetIn.input().readByte();
					}
				}
				if (packetIn.input().available() > 0) {
					MainActivity.serverMode = packetIn.input().readByte();
				}

				// When the packet has no mode byte, serverMode keeps its earlier value for this
				// check.
				if (MainActivity.serverMode == 1 || MainActivity.serverMode == 2) {
					Strings.activeLocale = Strings.defaultLocale;
				}

				GameMidlet.player.setName(ConfigConstants.getInstance().server.getName());
				SpecialPacketHandler.registerHandler();
				// With no map loaded yet (-1) a map is requested; otherwise the menu opens at
				// once.
				if (ItemTable.loadedMapId == -1) {
					ActionSender.getInstance().sendRequestMap();
				} else {
					GameSession.getInstance().openMenu();
				}
				ActionSender.getInstance().sendSell(GameMidlet.player.id);
				// The icon and player image tables are replaced with empty ones, so images cached
				// through -80 and -98 before login are dropped.
				ItemTable.itemIcons = new Hashtable();
				ItemTable.playersById = new Hashtable();
				break;
			}

			default:
				break;
			}
			return;
		} catch (Exception e) {
			e.printStackTrace();
			return;
		}
	}

	/**
	 * Entity list layout: byte-counted members with id, name, item ids, position and rank, then
	 * team bytes, hp bytes and ammo shorts for all members in three passes, for example with 2
	 * members team0, team1, hp0, hp1, ammo0, ammo1. Map objects follow and are appended to the
	 * same Vector after the members, and an optional marker list ends it. An IOException is
	 * printed and the entities read so far are returned.
	 */
	public static Vector readEntityList(Packet response) {
		Vector entities = new Vector();
		try {
			byte memberCount = response.input().readByte();
			for (int i = 0; i < memberCount; i++) {
				Member member = new Member();
				member.id = response.input().readInt();
				member.setName(response.input().readUTF());
				byte itemCount = response.input().readByte();
				for (int j = 0; j < itemCount; j++) {
					short itemId = response.input().readShort();
					member.addItem(new Action(itemId));
				}
				member.x = response.input().readShort();
				member.y = response.input().readShort();
				member.rank = response.input().readByte();
				entities.addElement(member);
			}
			for (int i = 0; i < memberCount; i++) {
				Member member = (Member) entities.elementAt(i);
				member.team = response.input().readByte();
			}
			for (int i = 0; i < memberCount; i++) {
				Member member = (Member) entities.elementAt(i);
				// Same 100 minus wire byte rule as packet -70, so 0 on the wire gives 100.
				member.hpPercent = (byte) (100 - response.input().readByte());
			}
			for (int i = 0; i < memberCount; i++) {
				Member member = (Member) entities.elementAt(i);
				member.ammo = response.input().readShort();
			}
			byte objectCount = response.input().readByte();
			for (int i = 0; i < objectCount; i++) {
				MapObject mapObject = new MapObject();
				mapObject.type = response.input().readByte();
				mapObject.id = response.input().readShort();
				mapObject.value = response.input().readInt();
				mapObject.x = response.input().readShort();
				mapObject.y = response.input().readShort();
				entities.addElement(mapObject);
			}
			// Markers are cleared first, so a list with no marker data, or a count of zero or
			// less, leaves TileMap.markers null rather than keeping an earlier list.
			TileMap.markers = null;
			byte markerCount = 0;
			if (response.input().available() > 0) {
				markerCount = response.input().readByte();
			}
			if (markerCount > 0) {
				TileMap.markers = new Vector();
				for (int i = 0; i < markerCount; i++) {
					Point point = new Point();
					point.id = response.input().readShort();
					point.x = response.input().readShort();
					point.y = response.input().readShort();
					point.state = response.input().readByte();
					TileMap.markers.addElement(point);
				}
				return entities;
			}
			return entities;
		} catch (IOException e) {
			e.printStackTrace();
		}
		return entities;
	}

	/**
	 * Reads member id, x, y and direction and moves that member; IO errors go to the caller.
	 */
	public static void readWalkUpdate(Packet response) throws IOException {
		int memberId = response.input().readInt();
		short x = response.input().readShort();
		short y = response.input().readShort();
		byte direction = response.input().readByte();
		GameSession.getInstance();
		GameSession.walkMember(memberId, x, y, direction);
	}

	/**
	 * Reads a member id and text and shows it as area chat for that member; IO errors go to the
	 * caller.
	 */
	public static void readNamedUpdate(Packet response) throws IOException {
		int memberId = response.input().readInt();
		String text = response.input().readUTF();
		GameSession.getInstance();
		GameSession.showAreaChat(memberId, text);
	}

	/**
	 * Accepts a length only between 0 and the bytes still available, for example 10 with 8
	 * available throws IOException; a valid length is returned unchanged.
	 */
	private static int checkLength(int length, Packet packet) throws IOException {
		if (length < 0 || length > packet.input().available()) {
			throw new IOException("Invalid length: " + length);
		}
		return length;
	}

	public static void cinitclone() {
	}

	/**
	 * After this, the next getInstance call builds a new handler with a new chat manager and a
	 * null delegate.
	 */
	public static void clears() {
		instance = null;
	}

}
