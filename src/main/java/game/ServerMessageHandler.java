/*
 * Decodes each incoming server packet by its type code and pushes the fields to the game's
 * screens, caches and session state. handle first tries a shared switch of packet types that are
 * read whatever screen is active. Packets that switch doesn't return on go to the current
 * delegate, or, when no delegate is set, to a second switch that reads only the login replies.
 * readPlayers decodes the player, effect and placed-item block of turn packets. The static
 * handleUnitStatus and handleUnitMessage are unit-update readers that callers invoke directly. One
 * lazily created instance is shared, and clears drops it.
 */
package game;

import game.main.GameMidlet;
import game.main.UiHelper;

import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

/**
 * Reads incoming server packets and forwards their contents to the game screens.
 */
public final class ServerMessageHandler extends PacketWriter implements MessageListener {
	
	/**
	 * Handler that receives every packet the shared switch doesn't consume. While it is null,
	 * handle reads the login packets itself. Case 50 reads turn data only when this is one of
	 * three particular handlers.
	 */
	public PacketHandler delegate;
	/**
	 * Per-handler chat state passed into the reply, accept and invite actions built below, and
	 * used directly for the option list of type -59.
	 */
	private ChatState chatState = new ChatState();
	private static ServerMessageHandler instance;

	static {
		// Runs once when the class loads. cinitclone below has an empty body, so the regClass call
		// is the only work done here.
		Static.regClass(20);
		cinitclone();
	}

	/**
	 * Lazy singleton with no locking. After clears sets the field to null, the next call builds a
	 * fresh handler whose delegate and chat state start empty.
	 */
	public static ServerMessageHandler getInstance() {
		if (instance == null) {
			instance = new ServerMessageHandler();
		}
		return instance;
	}

	/**
	 * Despite the name, this only shows Strings.connectFailed as a message. It doesn't switch
	 * screens itself.
	 */
	public void openMainMenu() {
		UiHelper.showMessage(Strings.connectFailed);
	}

	// Resets the UI and the cached screens after the connection has been closed.
	public void onConnectionLost() {
		UiHelper.closeDialog();
		// The state must be set before the message is shown, so anything reacting to the message
		// sees the disconnected state.
		GameMidlet.state = 8;
		// Only when the user isn't on ConfigConstants.instance does the message get a
		// DisconnectAction. On that screen a plain message is enough.
		if (UiHelper.currentScreen != ConfigConstants.instance) {
			UiHelper.showMessage(Strings.disconnected, new DisconnectAction());
		} else {
			UiHelper.showMessage(Strings.disconnected);
		}
		UiHelper.statusBar.visible = false;
		// Dropping these cached singletons and the resource cache makes the next session rebuild
		// them instead of showing data from the closed connection.
		FriendList.instance = null;
		Lobby.current = null;
		ResourceCache.instance.clear();
		// A popup is closed only if the world view currently has one, which avoids calling close
		// on null.
		if (WorldManager.getInstance().view.popup != null) {
			WorldManager.getInstance().view.popup.close();
		}
		SessionCleanup.run();
	}

	/**
	 * Every case reads its fields in the exact order the server writes them. Reading one field too
	 * few or too many shifts all later reads in that packet. Cases that end with return are fully
	 * consumed here. Cases that end with break, and types not listed, continue to the delegate
	 * below.
	 */
	public void handle(InPacket packet) {
		// Packets handled here whatever delegate is active.
		try {
			switch (packet.type) {
			case -98: {
				// Icon image: id, then a short length, then that many image bytes. The entry is
				// stored under the id's decimal string, so id 12 becomes key "12".
				final short iconId = packet.input().readShort();
				final byte[] bytes = new byte[packet.input().readShort()];
				packet.input().read(bytes);
				MessageDispatcher.thumbnailCache.put(String.valueOf(iconId),
						new ImageEntry(SpriteUtil.createImage(bytes)));
				return;
			}
			case -97: {
				// The rest of the packet is one template blob. Only the first parsed template is
				// kept, keyed by its id as a string.
				final byte[] data = new byte[packet.input().available()];
				packet.input().read(data);
				Vector parsed = MessageDispatcher.parseTemplates(data, true);
				SpriteTemplate template = (SpriteTemplate) parsed.elementAt(0);
				MessageDispatcher.templates.put(String.valueOf(template.id), template);
				// Once the new template is stored, every map object of type 0 is a Member. Those
				// marked needsRefresh rebuild their sprite so they can pick up the template that
				// just arrived.
				for (int i = 0; i < TileMap.objects.size(); i++) {
					MapObject object = (MapObject) TileMap.objects.elementAt(i);
					if (object.objectType == 0) {
						Member member = (Member) object;
						if (member.needsRefresh) {
							member.refreshSprite();
						}
					}
				}
				return;
			}
			case -96:
				// Leaving the room resets the browser to its first page after refreshing its list.
				UiHelper.closeDialog();
				GameSession.getInstance().leaveRoom();
				RoomBrowser.getInstance().refresh();
				RoomBrowser.getInstance().page = 0;
				return;
			case -94: {
				// One type byte, then everything else in the packet is handed to the resource
				// loader.
				final byte resourceType = packet.input().readByte();
				final byte[] data = new byte[packet.input().available()];
				packet.input().read(data);
				UiHelper.resourceLoader.load(resourceType, data);
				return;
			}
			case -93: {
				final byte mapId = packet.input().readByte();
				final byte mapType = packet.input().readByte();
				// This short is read only to keep the stream aligned. Its value is discarded.
				packet.input().readShort();
				final byte background = packet.input().readByte();
				final byte[] mapData = new byte[packet.input().readShort()];
				packet.input().read(mapData);
				// spawns stays null when the count is zero or negative, so loadMap must accept a
				// null spawn list.
				short[] spawns = null;
				final byte spawnCount = packet.input().readByte();
				if (spawnCount > 0) {
					spawns = new short[spawnCount];
					for (int i = 0; i < spawnCount; i++) {
						spawns[i] = packet.input().readShort();
					}
				}
				// A zero or negative length means the map has no image, and null is passed on.
				final short imageLength = packet.input().readShort();
				Image image = null;
				if (imageLength > 0) {
					final byte[] imageData = new byte[imageLength];
					packet.input().read(imageData);
					image = SpriteUtil.createImage(imageData);
				}
				// extraLength is used only as a flag. When it is positive, one region block and
				// one decoration block follow, whatever the length says. Otherwise both are passed
				// as null.
				final short extraLength = packet.input().readShort();
				Vector regions = null;
				Vector decorations = null;
				if (extraLength > 0) {
					final byte regionCount = packet.input().readByte();
					regions = new Vector();
					for (int i = 0; i < regionCount; i++) {
						MapRegion region = new MapRegion();
						region.type = packet.input().readByte();
						region.id = packet.input().readShort();
						region.direction = packet.input().readByte();
						region.x = packet.input().readShort();
						region.y = packet.input().readShort();
						final byte pointCount = packet.input().readByte();
						region.points = new Vector();
						// Region point offsets are single bytes, while the region origin uses
						// shorts.
						for (int j = 0; j < pointCount; j++) {
							PlacedItem point = new PlacedItem();
							point.x = packet.input().readByte();
							point.y = packet.input().readByte();
							region.points.addElement(point);
						}
						regions.addElement(region);
					}
					final byte decorationCount = packet.input().readByte();
					decorations = new Vector();
					for (int i = 0; i < decorationCount; i++) {
						MapDecoration decoration = new MapDecoration();
						decoration.kind = packet.input().readByte();
						decoration.variant = packet.input().readByte();
						decoration.x = packet.input().readByte();
						decoration.y = packet.input().readByte();
						// Decorations always start visible. The packet carries no visibility
						// field.
						decoration.visible = true;
						decorations.addElement(decoration);
					}
				}
				GameSession.getInstance();
				GameSession.loadMap(mapData, mapId, mapType, background, image, spawns, regions, decorations);
				return;
			}
			case -92: {
				final byte mapId = packet.input().readByte();
				// The tile-sheet image length is an int here, not a short as in the other image
				// packets.
				final byte[] imageData = new byte[packet.input().readInt()];
				packet.input().read(imageData);
				final int tileCount = packet.input().readInt();
				final byte columns = packet.input().readByte();
				final byte[] tiles = new byte[tileCount];
				for (int i = 0; i < tileCount; i++) {
					tiles[i] = packet.input().readByte();
				}
				final byte objectCount = packet.input().readByte();
				Vector objects = new Vector();
				for (int i = 0; i < objectCount; i++) {
					MapObjectInfo info = new MapObjectInfo();
					info.type = packet.input().readByte();
					info.id = packet.input().readShort();
					info.name = packet.input().readUTF();
					info.x = packet.input().readByte();
					info.y = packet.input().readByte();
					objects.addElement(info);
				}
				MapPreview.ready = false;
				// Tiles are square at 16 pixels times the screen scale. For example, scale 2 gives
				// 32 by 32 tiles for both the sheet cut and the drawing. The Choose menu item
				// carries the map id so the selection can be sent back through this handler.
				MapPreview.getInstance().setup(
						new TileSheet(SpriteUtil.createImage(imageData), 16 * ScreenMetrics.scale,
								16 * ScreenMetrics.scale),
						tiles, objects, columns, 16 * ScreenMetrics.scale,
						new MenuItem(Strings.choose, new MapSelectAction(this, mapId)));
				MapPreview.getInstance().show();
				// These TileMap fields are set after the preview is shown, which leaves the map
				// phase and the pending command in a known state while the preview is open.
				TileMap.phase = -1;
				TileMap.nextCommand = -108;
				TileMap.nextCommandArg = -1;
				return;
			}
			case -90:
			case -53: {
				final byte kind = packet.input().readByte();
				final String message = packet.input().readUTF();
				ChatState state = this.chatState;
				// The two packet types share one layout and differ only in the reply code: -53
				// answers 0 and -90 answers 1. Kind 0 asks for confirmation; any other kind is
				// just shown.
				final byte reply = (byte) (packet.type == -53 ? 0 : 1);
				if (kind == 0) {
					UiHelper.showConfirm(message, new ReplyAction(state, reply));
					return;
				}
				UiHelper.showMessage(message);
				return;
			}
			case -89:
				// The two arguments are read left to right, so the boolean precedes the string on
				// the wire.
				FriendList.getInstance().setStatus(packet.input().readBoolean(), packet.input().readUTF());
				return;
			case -88:
				FriendList.getInstance();
				FriendList.close();
				return;
			case -87: {
				// Two item lists, each a short count then id, quantity and description per item.
				// Between them come an int of gold and a kind byte. All four are passed together.
				final Vector<Item> items = new Vector<Item>();
				final short count = packet.input().readShort();
				for (int i = 0; i < count; ++i) {
					Item item = new Item();
					item.id = packet.input().readShort();
					item.quantity = packet.input().readByte();
					item.description = packet.input().readUTF();
					items.addElement(item);
				}
				final int playGold = packet.input().readInt();
				final byte kind = packet.input().readByte();
				final short otherCount = packet.input().readShort();
				final Vector<Item> otherItems = new Vector<Item>();
				for (int i = 0; i < otherCount; ++i) {
					Item item = new Item();
					item.id = packet.input().readShort();
					item.quantity = packet.input().readByte();
					item.description = packet.input().readUTF();
					otherItems.addElement(item);
				}
				FriendList.getInstance().setItems(items, otherItems, playGold, kind);
				return;
			}
			case -85: {
				final int id = packet.input().readInt();
				final byte pointCount = packet.input().readByte();
				final Vector<ShortPoint> points = new Vector<ShortPoint>();
				for (int i = 0; i < pointCount; ++i) {
					ShortPoint point = new ShortPoint();
					// Each path point starts with one byte that is read and dropped, then x and y
					// shorts.
					packet.input().readByte();
					point.x = packet.input().readShort();
					point.y = packet.input().readShort();
					points.addElement(point);
				}
				GameSession.getInstance();
				GameSession.setPath(id, points);
				return;
			}
			case -84: {
				final byte cmd = packet.input().readByte();
				final byte animationId = packet.input().readByte();
				// Animation ids 5 and 2 are ignored, and the rest of the packet is left unread.
				if ((animationId == 5) || (animationId == 2)) {
					return;
				}
				// cmd 0 plays an effect. Any other cmd defines an animation's image and frames,
				// which is appended to MessageDispatcher.animations.
				if (cmd == 0) {
					AnimationData animationData = MessageDispatcher.findAnimation(animationId);
					// If the animation isn't cached yet, it is requested from the server, but the
					// effect is still queued now.
					if (animationData == null) {
						PacketSender.getInstance().requestAnimation(animationId);
					}
					TileState state = new TileState();
					state.animationId = animationId;
					state.targetType = packet.input().readByte();
					// startFrame and currentFrame start equal, so the effect begins at the frame
					// the server gave.
					state.startFrame = (state.currentFrame = packet.input().readByte());
					state.duration = packet.input().readShort();
					state.moveType = packet.input().readByte();
					// Move type 1 carries a speed and type 2 carries a list of path points. Any
					// other type carries no motion data.
					if (state.moveType == 1) {
						state.speed = packet.input().readShort();
					} else if (state.moveType == 2) {
						final byte pathLength = packet.input().readByte();
						state.pathX = new short[pathLength];
						state.pathY = new short[pathLength];
						for (int m = 0; m < pathLength; ++m) {
							state.pathX[m] = packet.input().readShort();
							state.pathY[m] = packet.input().readShort();
						}
					}
					// Target type 0 follows a unit by id. Any other type uses a fixed x,y
					// position.
					if (state.targetType == 0) {
						state.targetId = packet.input().readInt();
					} else {
						state.x = packet.input().readShort();
						state.y = packet.input().readShort();
					}
					GameSession.getInstance();
					GameSession.addEffect(state);
					return;
				}
				AnimationData animationData = new AnimationData();
				animationData.id = animationId;
				final byte[] data = new byte[packet.input().readShort()];
				packet.input().read(data);
				animationData.image = SpriteUtil.createImage(data);
				final byte frameCount = packet.input().readByte();
				// Frame rectangles inside the image are single signed bytes, so each coordinate
				// and size fits in -128..127.
				animationData.frames = new Frame[frameCount];
				for (int m = 0; m < frameCount; ++m) {
					animationData.frames[m] = new Frame();
					animationData.frames[m].index = packet.input().readByte();
					animationData.frames[m].x = packet.input().readByte();
					animationData.frames[m].y = packet.input().readByte();
					animationData.frames[m].width = packet.input().readByte();
					animationData.frames[m].height = packet.input().readByte();
				}
				final byte partCount = packet.input().readByte();
				// Each part is a list of placements. Each placement has a byte offset and the
				// index of the frame to draw there.
				animationData.parts = new Part[partCount];
				for (int i = 0; i < partCount; ++i) {
					animationData.parts[i] = new Part();
					final byte count = packet.input().readByte();
					animationData.parts[i].offsetX = new short[count];
					animationData.parts[i].offsetY = new short[count];
					animationData.parts[i].frameIndex = new byte[count];
					for (int j = 0; j < count; ++j) {
						animationData.parts[i].offsetX[j] = packet.input().readByte();
						animationData.parts[i].offsetY[j] = packet.input().readByte();
						animationData.parts[i].frameIndex[j] = packet.input().readByte();
					}
				}
				final byte sequenceLength = packet.input().readByte();
				// The sequence lists part or frame indices in play order, one byte each.
				animationData.sequence = new byte[sequenceLength];
				for (int i = 0; i < sequenceLength; ++i) {
					animationData.sequence[i] = packet.input().readByte();
				}
				MessageDispatcher.animations.addElement(animationData);
				return;
			}
			case -83: {
				final byte count = packet.input().readByte();
				final Vector<PlayerRecord> players = new Vector<PlayerRecord>();
				for (int m = 0; m < count; ++m) {
					PlayerRecord record = new PlayerRecord();
					record.id = packet.input().readShort();
					record.name = packet.input().readUTF();
					record.level = packet.input().readShort();
					players.addElement(record);
				}
				GameSession.getInstance().setRoomPlayers(players);
				return;
			}
			case -82: {
				final int playerId = packet.input().readInt();
				final short power = packet.input().readShort();
				GameSession.getInstance();
				GameSession.setPlayerPower(playerId, power);
				return;
			}
			case -81: {
				final String filename = packet.input().readUTF();
				// Counts the dashes in the name to decide where the file goes. For example,
				// "a-b-c" has two.
				int dashCount = 0;
				for (int i = 0; i < filename.length(); ++i) {
					char c = filename.charAt(i);
					if (c == '-') {
						++dashCount;
					}
				}
				final byte[] data = new byte[packet.input().available()];
				packet.input().read(data);
				// A name with exactly two dashes, or the name currently awaited, is kept in memory
				// and opened at once. Any other file is saved through the cache and the waiting
				// dialog is closed.
				if ((dashCount == 2)
						|| (filename.equals(FileCache.currentName))) {
					FileCache.files.put(filename, data);
					FileCache.getInstance().open(filename);
					return;
				}
				FileCache.getInstance().save(data, filename);
				UiHelper.closeDialog();
				return;
			}
			case -80: {
				// Same layout as type -98, but the image goes into imageCache instead of
				// thumbnailCache.
				final int iconId = packet.input().readShort();
				final int length = packet.input().readShort();
				final byte[] bytes = new byte[length];
				packet.input().read(bytes);
				Image image = SpriteUtil.createImage(bytes);
				MessageDispatcher.imageCache.put(String.valueOf(iconId),
						new ImageEntry(image));
				return;
			}
			case -78: {
				final byte resultType = packet.input().readByte();
				final int goldWon = packet.input().readInt();
				final byte position = packet.input().readByte();
				final String map = packet.input().readUTF();
				final short winnerCount = packet.input().readShort();
				// With no winners, nothing is shown, and the gold, position and map just read are
				// dropped.
				if (winnerCount <= 0) {
					return;
				}
				short[] winners = new short[winnerCount];
				final String[] names = new String[winnerCount];
				// Team names exist only for result type 1. For other types team stays null and
				// only id and name are read per winner.
				String[] team = null;
				if (resultType == 1) {
					team = new String[winnerCount];
				}
				for (int i = 0; i < winnerCount; ++i) {
					winners[i] = packet.input().readShort();
					names[i] = packet.input().readUTF();
					if (resultType == 1) {
						team[i] = packet.input().readUTF();
					}
				}
				GameSession.getInstance().showResult(resultType,
						position, map, winners, goldWon, names, team);
				return;
			}
			case -77: {
				final int winner = packet.input().readInt();
				final byte isCustom = packet.input().readByte();
				final String type = packet.input().readUTF();
				final int count = packet.input().readByte();
				final String[] names = new String[count];
				for (int i = 0; i < count; ++i) {
					names[i] = packet.input().readUTF();
				}
				// The notification is skipped while AppConstants.instance is the current screen.
				if (AppConstants.instance != UiHelper.currentScreen) {
					GameSession.getInstance().showNotification(winner,
							isCustom, type, names);
				}
				return;
			}
			case -70: {
				final int playerId = packet.input().readInt();
				// The wire byte counts what is missing. A received 30 becomes 70 percent.
				final byte hpPercent = (byte) (100 - packet
						.input().readByte());
				GameSession.getInstance();
				GameSession.setPlayerHpPercent(playerId, hpPercent);
				return;
			}
			case -64: {
				final int id = packet.input().readInt();
				final short spellId = packet.input().readShort();
				final byte modifierCount = packet.input().readByte();
				Vector<Modifier> modifiers = new Vector<Modifier>();
				for (int m = 0; m < modifierCount; ++m) {
					Modifier modifier = new Modifier();
					modifier.type = packet.input().readByte();
					// The modifier type decides which single field follows. Types outside 1..4
					// carry no payload, but they are still added to the list.
					switch (modifier.type) {
					case 1: {
						modifier.itemId = packet.input().readShort();
						final byte duration = packet.input().readByte();
						// A duration of -1 marks a permanent item. Any other value is shown as
						// that number followed by Strings.days, in parentheses.
						if (duration == -1) {
							modifier.durationText = "(" + Strings.permanent + ")";
							break;
						}
						modifier.durationText = "(" + duration + " " + Strings.days + ")";
						break;
					}
					case 2: {
						modifier.gold = packet.input().readInt();
						break;
					}
					case 3: {
						modifier.experience = packet.input().readInt();
						break;
					}
					case 4: {
						modifier.coins = packet.input().readInt();
						break;
					}
					default:
						break;
					}
					modifiers.addElement(modifier);
				}
				RankList.getInstance().showRewards(id, spellId, modifiers);
				return;
			}
			case -63:
				TileMap.setPhase(packet.input().readByte());
				return;
			case -60: {
				final int id = packet.input().readInt();
				final byte skill = packet.input().readByte();
				final String message = packet.input().readUTF();
				final byte charges = packet.input().readByte();
				// The ResponseAction keeps the id and skill, so the answer can be sent back
				// through this handler.
				UiHelper.promptBox.show(message, new ResponseAction(this, id, skill),
						charges);
				return;
			}
			case -59: {
				final int characterId = packet.input().readInt();
				final byte type = packet.input().readByte();
				final int itemCount = packet.input().readByte();
				final String[] itemNames = new String[itemCount];
				final short[] itemIds = new short[itemCount];
				for (int i = 0; i < itemCount; ++i) {
					itemNames[i] = packet.input().readUTF();
				}
				// Item ids are optional. If the packet ends after the names, itemIds stays all
				// zeros.
				if (packet.input().available() > 0) {
					for (int i = 0; i < itemCount; ++i) {
						itemIds[i] = packet.input().readShort();
					}
				}
				this.chatState.showOptions(characterId, type, itemNames, itemIds);
				return;
			}
			case -58: {
				final int imageCount = packet.input().readByte();
				Hashtable<String, Image> table = new Hashtable<String, Image>();
				for (int m = 0; m < imageCount; ++m) {
					// Each image is keyed by its id as a decimal string. The text can refer to
					// images in this table by that key.
					final int iconId = packet.input().readShort();
					final int length = packet.input().readShort();
					final byte[] bytes = new byte[length];
					packet.input().read(bytes);
					Image image = SpriteUtil.createImage(bytes);
					table.put(String.valueOf(iconId), image);
				}
				String text = packet.input().readUTF();
				String title = packet.input().readUTF();
				byte font = -1;
				// The font byte is optional and defaults to -1 when absent.
				if (packet.input().available() > 0) {
					font = packet.input().readByte();
				}
				// The cached instance is cleared before getInstance, so the content is set on a
				// fresh screen rather than on a previous one.
				ScrollTextScreen.instance = null;
				ScrollTextScreen.getInstance().setContent(table, text, title, font);
				UiHelper.overlayScreen = ScrollTextScreen.getInstance();
				return;
			}
			case -54: {
				String message = packet.input().readUTF();
				String title = packet.input().readUTF();
				final String name = packet.input().readUTF();
				UiHelper.closeDialog();
				UiHelper.showConfirm(message, new ConfirmRequestAction(this, title, name));
				// break, not return: after the confirmation is shown, the packet also goes on to
				// the delegate, or to the login switch when there is none.
				break;
			}
			case -52: {
				final String status = packet.input().readUTF();
				// The int that follows the status is read and dropped.
				packet.input().readInt();
				ConfigConstants.getInstance().setStatus(status);
				return;
			}
			case -51: {
				final byte slot = packet.input().readByte();
				// Everything after the slot byte is the payload stored in that slot.
				final int available = packet.input().available();
				final byte[] data = new byte[available];
				packet.input().read(data);
				ResourceCache.instance.store(data, slot);
				return;
			}
			case -50: {
				final String name = packet.input().readUTF();
				final byte slot = packet.input().readByte();
				ResourceCache.instance.load(name, slot);
				return;
			}
			case -49: {
				final byte position = packet.input().readByte();
				final String name = packet.input().readUTF();
				short[] info = null;
				final short count = packet.input().readShort();
				if (count > 0) {
					info = new short[count];
					for (int j = 0; j < count; ++j) {
						info[j] = packet.input().readShort();
					}
				}
				// This reuses the result screen with result type 0, gold -1 and no names or teams.
				// info is null when the count is zero or less.
				GameSession.getInstance().showResult((byte) 0, position,
						name, info, -1, null, null);
				return;
			}
			case -48: {
				final int playerId = packet.input().readInt();
				final short value = packet.input().readShort();
				GameSession.getInstance();
				GameSession.setPlayerHp(playerId, value);
				return;
			}
			case -47: {
				final Vector<Item> items = new Vector<Item>();
				final short count = packet.input().readShort();
				for (int i = 0; i < count; ++i) {
					Item item = new Item();
					item.id = packet.input().readShort();
					item.quantity = packet.input().readByte();
					item.description = packet.input().readUTF();
					items.addElement(item);
				}
				GameSession.getInstance().setShopItems(items);
				return;
			}
			case -42: {
				final Vector<SocialEntry> entries = new Vector<SocialEntry>();
				final int num = packet.input().readByte();
				for (int i = 0; i < num; ++i) {
					final SocialEntry entry = new SocialEntry();
					// Each entry starts with a short that is read and dropped.
					packet.input().readShort();
					entry.title = packet.input().readUTF();
					entry.author = packet.input().readUTF();
					entry.text = packet.input().readUTF();
					entry.date = packet.input().readUTF();
					entry.link = packet.input().readUTF();
					entry.items = new Vector<PlacedItem>();
					final int itemCount = packet.input().readByte();
					for (int j = 0; j < itemCount; ++j) {
						final PlacedItem item = new PlacedItem();
						item.id = packet.input().readByte();
						item.x = packet.input().readByte();
						item.y = packet.input().readByte();
						entry.items.addElement(item);
					}
					entries.addElement(entry);
				}
				// The status bytes come after all the entries, one per entry in the same order.
				// They cannot be read inside the first loop.
				for (int i = 0; i < num; ++i) {
					final SocialEntry entry = entries.elementAt(i);
					entry.status = packet.input().readByte();
				}
				MessageDispatcher.setEntries(entries);
				return;
			}
			case -38: {
				final short itemId = packet.input().readShort();
				int amount = 0;
				// Item id -1 carries no amount, so 0 is passed on.
				if (itemId != -1) {
					amount = packet.input().readInt();
				}
				GameSession.getInstance();
				GameSession.useItem(itemId, amount);
				return;
			}
			case -36: {
				int playerId = packet.input().readInt();
				short delay = packet.input().readShort();
				GameSession.getInstance();
				GameSession.setPlayerDelay(playerId, delay);
				return;
			}
			case -35: {
				final boolean success = packet.input().readBoolean();
				// getInstance is called only for its side effect, since its result is unused. The
				// dialog is closed before either outcome is shown.
				Login.getInstance();
				UiHelper.closeDialog();
				if (success) {
					GameSession.getInstance().enterLobby();
					return;
				}
				UiHelper.showMessage(Strings.loginFailed);
				return;
			}
			case -33: {
				final int amount = packet.input().readInt();
				final int stat = packet.input().readByte();
				// A zero amount shows no floating number. The stat code still picks where a
				// nonzero amount goes: 1 adds to gold, 2 adds to stats[2], 3 and 4 show floating
				// text with an xp or xu suffix. For example, amount 50 with stat 1 raises gold by
				// 50.
				if (amount != 0) {
					UiHelper.addFloatingValue(amount, GameMidlet.player.x,
							GameMidlet.player.y, -1, -1);
				}
				if (stat == 1) {
					GameMidlet.player.setGold(GameMidlet.player.getGold() + amount);
					return;
				}
				if (stat == 2) {
					GameMidlet.player.stats[2] += amount;
					return;
				}
				if (stat == 3) {
					UiHelper.addFloatingText(amount + "xp", GameMidlet.player.x,
							GameMidlet.player.y, -1, 0, -1);
					return;
				}
				if (stat == 4) {
					UiHelper.addFloatingText(amount + "xu", GameMidlet.player.x,
							GameMidlet.player.y, -1, 0, -1);
				}
				return;
			}
			case -24: {
				final short skillId = packet.input().readShort();
				int level = 0;
				byte result = 0;
				// Skill id -1 carries only the message, and level and result stay 0.
				if (skillId != -1) {
					level = packet.input().readInt();
					result = packet.input().readByte();
				}
				final String message = packet.input().readUTF();
				GameSession.getInstance();
				GameSession.showSkillResult(skillId, level, result, message);
				return;
			}
			case -23: {
				Vector<FriendEntry> friends = new Vector<FriendEntry>();
				// Friend entries repeat until the packet is exhausted. The third string of each
				// entry is skipped.
				while (packet.input().available() > 0) {
					FriendEntry entry = new FriendEntry();
					entry.name = packet.input().readUTF();
					entry.status = packet.input().readUTF();
					packet.input().readUTF();
					entry.info = packet.input().readUTF();
					friends.addElement(entry);
				}
				// The list is shown over the current screen, which is passed in, presumably so it
				// can be returned to. Then the waiting dialog is closed.
				SessionList.getInstance().setFriends(friends);
				SessionList.getInstance().show(UiHelper.currentScreen);
				UiHelper.closeDialog();
				return;
			}
			case -22: {
				final int id = packet.input().readInt();
				Counters counters = new Counters();
				counters.rank = packet.input().readByte();
				counters.level = packet.input().readByte();
				counters.attack = packet.input().readByte();
				counters.defense = packet.input().readByte();
				counters.stamina = packet.input().readByte();
				counters.agility = packet.input().readByte();
				counters.luck = packet.input().readByte();
				GameSession.getInstance().setPlayerStats(id, counters);
				return;
			}
			case -21: {
				Member inviter = new Member();
				inviter.id = packet.input().readInt();
				inviter.name = packet.input().readUTF();
				String statusText = packet.input().readUTF();
				GameSession.getInstance().showInvite(inviter, statusText);
				return;
			}
			case -19: {
				// The Member built here is not passed on. Only the success flag and description
				// reach the session.
				Actor actor = new Member();
				actor.id = packet.input().readInt();
				actor.name = packet.input().readUTF();
				boolean success = packet.input().readBoolean();
				String description = packet.input().readUTF();
				GameSession.getInstance();
				GameSession.showJoinResult(success, description);
				return;
			}
			case -10: {
				final String message = packet.input().readUTF();
				boolean acceptable = false;
				// The accept flag is optional. Without it the message is shown with no accept
				// action.
				if (packet.input().available() > 0) {
					acceptable = packet.input().readBoolean();
				}
				ChatState state = this.chatState;
				if (acceptable) {
					UiHelper.showMessage(message, new AcceptAction(state));
					return;
				}
				UiHelper.showMessage(message);
				return;
			}
			case -9:
				UiHelper.showMessage(packet.input().readUTF());
				return;
			case -8:
				UiHelper.showNotice(packet.input().readUTF());
				return;
			case -7: {
				ChatState state = this.chatState;
				final String message = packet.input().readUTF();
				final String inviter = packet.input().readUTF();
				MenuItem acceptItem = new MenuItem(Strings.accept, new InviteAction(state, inviter));
				Vector<MenuItem> menuItems = new Vector<MenuItem>();
				menuItems.addElement(acceptItem);
				// Accept carries the inviter's name and Decline carries only the chat state. The
				// menu bar is hidden before the menu is shown, and ChatState.flag is raised
				// afterwards.
				menuItems.addElement(new MenuItem(Strings.decline, new ChatAction(
						state)));
				UiHelper.menuBar.setVisible(false);
				UiHelper.showMenu(message, menuItems);
				ChatState.flag = true;
				return;
			}
			case -6: {
				final int id = packet.input().readInt();
				final String sender = packet.input().readUTF();
				final String text = packet.input().readUTF();
				// The unread counter goes up only when the message arrives while the lobby is not
				// on screen.
				if (UiHelper.currentScreen != Lobby.getInstance()) {
					Statistics.unreadMessages++;
				}
				Lobby lobby = Lobby.getInstance();
				ChatTab tab = lobby.findTab(id);
				if (tab == null) {
					// A tab for sender "admin" gets no close item, no tab menu and a false last
					// argument. Every other sender gets all three.
					tab = new ChatTab(sender, id,
							!sender.equals("admin") ? new MenuItem(Strings.close, 3) : null,
							!sender.equals("admin") ? Lobby.tabActions.createMenu() : null,
							!sender.equals("admin"));
					lobby.addTab(tab);
				} else {
					tab.unread = true;
					// An existing tab is marked unread, and the tab row is redrawn only when the
					// lobby is visible.
					if (UiHelper.currentScreen == lobby) {
						lobby.refreshTabs();
					}
				}
				tab.addMessage(sender, text);
				return;
			}
			case -1:
				ChatState.showStatus(packet.input().readByte());
				return;
			case 34: {
				final int playerId = packet.input().readInt();
				// Id -1 means no player was found. Nothing else is read and nothing is shown.
				if (playerId != -1) {
					final String name = packet.input().readUTF();
					final int money = packet.input().readInt();
					// This short is read and dropped.
					packet.input().readShort();
					final int experience = packet.input().readInt();
					final int attack = packet.input().readInt();
					final int defense = packet.input().readInt();
					final int agility = packet.input().readInt();
					final int luck = packet.input().readInt();
					// A throwaway Member is used only to turn the experience total into a level
					// and a level percentage for the text.
					Member member = new Member();
					member.setExperience(experience);
					String header = Strings.playerInfo;
					header = header + name + ". ";
					header = header + Strings.money + money + "$. ";
					header = header + "Level: " + member.level + "+" + member.levelPercent
							+ "%. ";
					header = header + Strings.attack + ": " + attack
							+ ". ";
					header = header + Strings.defense + ": " + defense
							+ ". ";
					header = header + Strings.agility + ": " + agility
							+ ". ";
					header = header + Strings.luck + ": " + luck;
					UiHelper.showMessage(header);
				}
				return;
			}
			case 50: {
				// Turn data is read only while one of these three handlers is active. With any
				// other delegate the packet is left unread here and still goes to that delegate,
				// because the case ends in break.
				if ((this.delegate == BattleHandler.instance)
						|| (this.delegate == PacketRouter.instance)
						|| (this.delegate == TurnHandler.instance)) {
					byte turn = packet.input().readByte();
					byte status = packet.input().readByte();
					short positionId = 0;
					short targetId = 0;
					Vector players = new Vector();
					// Status -1 or -2 carries no position, target or player block, and startTurn
					// then gets zero ids and an empty Vector.
					if ((status != -1) && (status != -2)) {
						positionId = packet.input().readShort();
						targetId = packet.input().readShort();
						players = readPlayers(packet);
					}
					GameSession.getInstance().startTurn(turn, status,
							positionId, targetId, players);
					// TileMap.phase is checked after startTurn has run. When it equals 21, the
					// action timer and turn handler are reset, turn-ready 0 is sent and the view
					// is reset.
					if (TileMap.phase == 21) {
						UiHelper.actionTimer = 0;
						TurnHandler.reset();
						PacketSender.getInstance().sendTurnReady(0);
						UiHelper.resetView();
					}
				}
				break;
			}
			case 89: {
				final byte type = packet.input().readByte();
				// Type 0 is a reward block. Any other type is a player id with a new score value.
				if (type == 0) {
					final byte monsterId = packet.input().readByte();
					final short groupId = packet.input().readShort();
					final int gold = packet.input().readInt();
					final int xp = packet.input().readInt();
					final short success = packet.input().readShort();
					final short mode = packet.input().readShort();
					GameSession.getInstance();
					GameSession.showReward(monsterId, xp, groupId, gold,
							success, mode);
					return;
				}
				final int playerId = packet.input().readInt();
				final int value = packet.input().readInt();
				GameSession.getInstance();
				GameSession.updateScore(playerId, value);
				return;
			}
			default:
				break;
			}
		} catch (Exception e) {
			// Exceptions are only printed. The packet then still goes on to the delegate or the
			// login switch, which may try to read it again.
			e.printStackTrace();
		}
		// Everything else goes to the active delegate; without one only the login packets are read here.
		if (this.delegate != null) {
			this.delegate.process(packet);
			return;
		}
		try {
			switch (packet.type) {
			case -5:
				UiHelper.showMessage(packet.input().readUTF());
				return;
			case -4: {
				// Login reply: a new player object replaces the previous one. The name is set
				// lowercased from the username field for now and reset to the typed text near the
				// end.
				GameMidlet.player = new Member();
				GameMidlet.player.id = packet.input().readInt();
				GameMidlet.player.setName(ConfigConstants.getInstance().usernameField.getText()
						.toLowerCase());
				int count = packet.input().readByte();
				GameMidlet.player.items = new Vector<Item>();
				// Only the item ids are read here. Their quantities and descriptions come later,
				// after the stats, in a second pass.
				for (int i = 0; i < count; i++) {
					Item item = new Item();
					item.id = packet.input().readShort();
					GameMidlet.player.addItem(item);
				}
				GameMidlet.player.appearance = packet.input().readByte();
				GameMidlet.playerStats.rank = packet.input().readByte();
				GameMidlet.playerStats.level = packet.input().readByte();
				GameMidlet.player.setGold(packet.input().readInt());
				GameMidlet.playerStats.attack = packet.input().readByte();
				GameMidlet.playerStats.defense = packet.input().readByte();

				GameMidlet.playerStats.stamina = packet.input().readByte();
				GameMidlet.playerStats.agility = packet.input().readByte();
				GameMidlet.playerStats.luck = packet.input().readByte();
				GameMidlet.player.stats[2] = packet.input().readInt();
				GameMidlet.player.rank = packet.input().readByte();

				// This loop runs once per item added above, so it depends on addItem putting each
				// item into player.items.
				for (int i = 0; i < GameMidlet.player.items.size(); i++) {
					Item item = (Item) GameMidlet.player.items.elementAt(i);
					item.quantity = packet.input().readByte();
					item.description = packet.input().readUTF();
				}

				GameMidlet.player.power = packet.input().readShort();
				GameSession.contacts = new Vector<PlayerRecord>();
				// count is reused. After the member list is read, it holds the member count, which
				// the status loop below depends on.
				count = packet.input().readByte();

				for (int i = 0; i < count; i++) {
					PlayerRecord record = new PlayerRecord();
					record.name = packet.input().readUTF();
					record.level = packet.input().readShort();
					GameSession.contacts.addElement(record);
				}

				GameSession.members = new Vector<PlayerRecord>();
				count = packet.input().readByte();

				for (int i = 0; i < count; i++) {
					PlayerRecord record = new PlayerRecord();
					record.id = packet.input().readShort();
					record.name = packet.input().readUTF();
					record.level = packet.input().readShort();
					GameSession.members.addElement(record);
				}
				
				(GameSession.getInstance()).notificationsOn = packet.input().readBoolean();
				
				// Member statuses are optional and are read only when bytes remain, one per
				// member.
				if (packet.input().available() > 0) {
					for (int i = 0; i < count; i++) {
						PlayerRecord record = (PlayerRecord) GameSession.members
								.elementAt(i);
						record.status = packet.input().readByte();
					}
				}
				
				if (packet.input().available() > 0) {
					UiHelper.serverType = packet.input().readByte();
				}
				
				// Server types 1 and 2 switch the support text to the alternate string.
				if((UiHelper.serverType == 1) || (UiHelper.serverType == 2))
				{
					Strings.supportInfo = Strings.supportInfoAlt;
				}

				
				GameMidlet.player.setName(ConfigConstants.getInstance().usernameField.getText());
				ArrayCache.clear();
				// A pending room (any value other than -1) goes straight to the lobby. Otherwise
				// initial data is requested. In both cases the player id is sent next.
				if (MessageDispatcher.pendingRoom != -1) {
					GameSession.getInstance().enterLobby();
				} else {
					PacketSender.getInstance().requestInit();
				}
				PacketSender.getInstance().sendPlayerId(GameMidlet.player.id);

				// Both image caches are replaced with empty tables, so icons from a previous login
				// are not reused.
				MessageDispatcher.imageCache = new Hashtable<Object, Object>();
				MessageDispatcher.thumbnailCache = new Hashtable<Object, Object>();

				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reads the turn packet's player block into one Vector. Members come first, then sprite
	 * effects are appended to the same Vector, so callers must tell entries apart by type. Also
	 * replaces TileMap.placedItems as a side effect. On an IOException it returns whatever was
	 * read so far.
	 */
	public static Vector readPlayers(InPacket packet) {

		Vector v = new Vector();

		try {
			byte size = packet.input().readByte();
			for (int j = 0; j < size; ++j) {
				Member member = new Member();
				member.id = packet.input().readInt();
				member.setName(packet.input().readUTF());
				byte itemCount = packet.input().readByte();
				for (int k = 0; k < itemCount; ++k) {
					short itemId = packet.input().readShort();
					member.addItem(new Item(itemId));
				}
				member.x = packet.input().readShort();
				member.y = packet.input().readShort();
				member.rank = packet.input().readByte();
				v.addElement(member);
			}

			// Team, health and power arrive as separate arrays after all members, each with
			// exactly one value per member in the same order.
			for (int j = 0; j < size; ++j) {
				((Member) v.elementAt(j)).team = packet.input()
						.readByte();
			}

			for (int j = 0; j < size; ++j) {
				((Member) v.elementAt(j)).hpPercent = (byte) 
						(100 - packet.input().readByte());
			}
			for (int j = 0; j < size; ++j) {
				((Member) v.elementAt(j)).power = packet.input()
						.readShort();
			}

			// size is reused for the effect count, so the member loops above must already be
			// finished.
			size = packet.input().readByte();
			for (int j = 0; j < size; ++j) {
				SpriteEffect effect = new SpriteEffect();
				effect.type = packet.input().readByte();
				effect.id = packet.input().readShort();
				effect.value = packet.input().readInt();
				effect.x = packet.input().readShort();
				effect.y = packet.input().readShort();
				v.addElement(effect);
			}

			// Placed items are cleared first and stay null unless the optional count is present
			// and positive.
			TileMap.placedItems = null;
			int count = 0;
			if (packet.input().available() > 0) {
				count = packet.input().readByte();
			}
			if (count > 0) {
				TileMap.placedItems = new Vector<PlacedItem>();
				for (byte k = 0; k < count; ++k) {
					PlacedItem item = new PlacedItem();
					item.id = packet.input().readShort();
					item.x = packet.input().readShort();
					item.y = packet.input().readShort();
					item.state = packet.input().readByte();
					TileMap.placedItems.addElement(item);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return v;
	}

	/**
	 * Reads a unit id, two shorts and a key byte, and hands them to the session. Read errors go to
	 * the caller.
	 */
	public static void handleUnitStatus(InPacket packet) throws IOException {
		final int unitId = packet.input().readInt();
		final short hp = packet.input().readShort();
		final short mp = packet.input().readShort();
		final byte key = packet.input().readByte();
		GameSession.getInstance();
		GameSession.updateUnit(unitId, hp, mp, key);
	}

	/**
	 * Reads a unit id and a text, then shows that text for the unit. Read errors go to the caller.
	 */
	public static void handleUnitMessage(InPacket packet) throws IOException {
		final int unitId = packet.input().readInt();
		final String text = packet.input().readUTF();
		GameSession.getInstance();
		GameSession.showUnitMessage(unitId, text);
	}

	public static void cinitclone() {}

	/**
	 * Drops the shared handler, so the next getInstance builds a new one.
	 */
	public static void clears() {
		instance = null;
	}
}
