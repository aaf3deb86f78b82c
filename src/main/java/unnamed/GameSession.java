package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.MovableEntity;
import game.OutboundSender;
import game.PacketRouter;
import game.ServiceManager;
import main.GameMidlet;
import main.MainActivity;

/**
 * The session after login: the main menu (the lobby) and the city map screen, where the player
 * walks, chats and meets the other members. The hub calls it for the map and the players' state.
 */
public final class GameSession extends GameScreen {
	// main menu
	private static final int CMD_MAIN_MENU = 1;
	private static final int CMD_CITY = 2;
	private static final int CMD_FRIENDS = 3;
	private static final int CMD_MESSAGES = 4;
	private static final int CMD_FARM = 5;
	private static final int CMD_ROOMS = 6;
	private static final int CMD_WHEEL = 7;
	// map actions
	private static final int CMD_ACTIONS = 10;
	private static final int CMD_CHAT = 11;
	private static final int CMD_PROFILE = 12;
	private static final int CMD_INVITE = 13;
	private static final int CMD_MY_ITEMS = 14;
	private static final int CMD_USE_MY_ITEM = 15;
	private static final int CMD_SLOTS = 16;
	private static final int CMD_SLOT = 17;
	private static final int CMD_SERVICES = 18;
	// answers to the server's lists and questions
	private static final int CMD_CHOICE = 20;
	private static final int CMD_CHOICE_SEND = 21;
	private static final int CMD_ANSWER = 22;
	private static final int CMD_INVITE_ANSWER = 23;
	private static final int CMD_LISTED_ITEM = 24;
	private static final int CMD_PLAYER = 25;

	/** The map answer (case 50) whose state is the city map. */
	private static final byte CITY_STATE = 21;
	/** Frames a speech bubble stays. */
	private static final int BUBBLE_TIME = 75;
	/** Distance in pixels within which the nearest member is selected. */
	private static final int SELECT_RANGE = 60;

	private static GameSession instance;

	/** Friends online (Entry: name, value) and blocked players (Entry: id, name, value, flag), from login. */
	public static Vector blockedList;
	public static Vector onlineFriends;
	/** Login flag that the server sends after the lists. */
	public boolean ready;

	private boolean onMap;
	private Member selected;
	private String lastOwnChat;
	/** Action codes the player may send (60), item list (-47), players list (-83). */
	private int[] slots = new int[0];
	private Vector listedItems = new Vector();
	private Vector players = new Vector();
	// the open choice (-78/-49), question (-77) and invite (-21)
	private int choiceRequestId;
	private byte choiceStyle;
	private short[] choiceIds;
	private String[] choiceDetails;
	private int questionId;
	private byte questionPosition;
	private int inviterId;

	public static GameSession getInstance() {
		if (instance == null) {
			instance = new GameSession();
		}
		return instance;
	}

	public static void clears() {
		instance = null;
		blockedList = null;
		onlineFriends = null;
	}

	private GameSession() {
		// Before the map, only the menu key shows; softRight stays null.
		softLeft = button(Strings.menuLabel, CMD_MAIN_MENU, 0);
	}

	public boolean isOnMap() {
		return onMap;
	}

	// ---- main menu ----

	/** Shows the main menu (after login). */
	public void openMenu() {
		MainActivity.hideWaiting();
		// Clears the map state and soft keys before the screen and menu show.
		leaveMap();
		show();
		showMainMenu();
	}

	private void showMainMenu() {
		Vector entries = new Vector();
		entries.addElement(button(Strings.menuCity, CMD_CITY, 0));
		entries.addElement(button(Strings.menuFriends, CMD_FRIENDS, 0));
		entries.addElement(ChatNotifier.track(button(Strings.menuMessages, CMD_MESSAGES, 0)));
		entries.addElement(button(Strings.menuFarm, CMD_FARM, 0));
		entries.addElement(button(Strings.menuRooms, CMD_ROOMS, 0));
		entries.addElement(button(Strings.menuWheel, CMD_WHEEL, 0));
		MainActivity.menu.setItems(entries, 2);
	}

	/** Leaves the map for the main menu screen (-96). */
	public void resetView() {
		TileMap.clearObjects();
		leaveMap();
		selected = null;
		// Shown again only when already in front, so a reset never pulls this screen over another
		// one.
		if (MainActivity.currentScreen == this) {
			show();
		}
	}

	private void leaveMap() {
		onMap = false;
		softLeft = button(Strings.menuLabel, CMD_MAIN_MENU, 0);
		softRight = null;
	}

	// ---- entering the map ----

	/** Loads the map data of -93 (layout: see TileMap); the map shows with the map answer (case 50). */
	public static void loadMapData(byte[] mapData, byte index, byte type, byte background, Image tileset,
			short[] spawns, Vector zones, Vector positions) {
		TileMap.colorIndex = background;
		TileMap.load(mapData, tileset, zones, positions);
	}

	/**
	 * The map answer (case 50): the state, a result (-1 and -2 carry no map: the player stays where
	 * it is), the player's position and the members and map objects around it.
	 */
	public void loadMap(byte state, byte result, short x, short y, Vector entities) {
		// mapState is stored even for the -1 and -2 results that leave the map as it is.
		TileMap.mapState = state;
		MainActivity.hideWaiting();
		if (result == -1 || result == -2) {
			return;
		}
		// The local player is created on the first map answer and reused after that.
		if (GameMidlet.player == null) {
			GameMidlet.player = new Member();
		}
		Member player = GameMidlet.player;
		// The map is emptied and the player added before the other entities, so the player is the
		// first sprite.
		TileMap.clearObjects();
		player.stop();
		player.setStart(x, y);
		TileMap.sprites.addElement(player);
		if (player.lookPending) {
			player.rebuildLook();
		}
		// The server's position counts as reported, so it is not sent back.
		GamePlayer.getInstance().placed(x, y);
		for (int i = 0; i < entities.size(); i++) {
			Object entity = entities.elementAt(i);
			if (entity instanceof Member) {
				addUnit((Member) entity);
			} else if (entity instanceof MapObject) {
				MapObject source = (MapObject) entity;
				MovableEntity object = new MovableEntity();
				// Kind 1 marks a map object. The member lookups (nearestMember, handleTouch) only
				// take kind 0.
				object.kind = 1;
				object.id = source.id;
				object.iconId = source.type;
				object.number = source.value;
				object.x = source.x;
				object.y = source.y;
				TileMap.sprites.addElement(object);
			}
		}
		// onMap is set only after the map is filled; update and paint skip map work until then.
		onMap = true;
		selected = null;
		softLeft = button(Strings.actionsLabel, CMD_ACTIONS, 0);
		softRight = button(Strings.menuLabel, CMD_MAIN_MENU, 0);
		show();
	}

	// ---- members ----

	/** The local player or the member on the map with the id, or null. */
	private static Member member(int id) {
		if (GameMidlet.player != null && GameMidlet.player.id == id) {
			return GameMidlet.player;
		}
		return TileMap.findMember(id);
	}

	/** A member joins the map (51). */
	public void addUnit(Member unit) {
		// The player's own id is ignored, since the player was placed by the map answer.
		if (GameMidlet.player != null && unit.id == GameMidlet.player.id) {
			return;
		}
		// A member joining again replaces its old sprite, so no id is on the map twice.
		Member old = TileMap.findMember(unit.id);
		if (old != null) {
			TileMap.remove(old);
		}
		unit.setStart(unit.x, unit.y);
		TileMap.sprites.addElement(unit);
	}

	/** A member or map object leaves the map (53). */
	public static void onUnitRemoved(int id) {
		UILayoutHandler object = TileMap.findObject(id);
		// The local player is never removed here.
		if (object != null && object != GameMidlet.player) {
			TileMap.remove(object);
			// Drops the selection so it never points at a removed sprite.
			if (instance != null && instance.selected == object) {
				instance.selected = null;
			}
		}
	}

	/** A member moved (54): it walks to x, y and faces the direction. */
	public static void walkMember(int id, short x, short y, byte direction) {
		Member unit = TileMap.findMember(id);
		// The player's own moves are ignored, since GamePlayer moves the player locally.
		if (unit != null && unit != GameMidlet.player) {
			unit.walkTo(x, y);
			unit.direction = direction;
		}
	}

	/** The path a member walks (-85): ShortPair points, x and y in map pixels. */
	public static void setPath(int id, Vector points) {
		// Unlike walkMember, member() also finds the local player, so the player's path is set
		// too.
		Member unit = member(id);
		if (unit != null) {
			unit.setPath(points);
		}
	}

	/** Area chat (55): a speech bubble over the speaker. */
	public static void showAreaChat(int id, String text) {
		Member unit = member(id);
		if (unit == null) {
			return;
		}
		// the local player's own line is already shown when it was sent
		if (unit == GameMidlet.player && instance != null && text.equals(instance.lastOwnChat)) {
			// Only the first matching line is skipped: a later identical line from the server
			// shows again.
			instance.lastOwnChat = null;
			return;
		}
		unit.sprite = new Bubble(BUBBLE_TIME, text, (byte) 0);
	}

	/** A member's state (57): kept and played as its animation. */
	public static void setUnitState(int id, byte state) {
		Member unit = member(id);
		if (unit != null) {
			unit.state = state;
			unit.playAnim(state);
		}
	}

	public static void setHpPercent(int id, byte percent) {
		Member unit = member(id);
		if (unit != null) {
			unit.hpPercent = percent;
		}
	}

	public static void setHp(int id, short hp) {
		Member unit = member(id);
		if (unit != null) {
			unit.setHp(hp);
		}
	}

	public static void setCooldown(int id, short delay) {
		Member unit = member(id);
		if (unit != null) {
			unit.cooldown = delay;
		}
	}

	public static void setPower(int id, short power) {
		Member unit = member(id);
		if (unit != null) {
			unit.power = power;
		}
	}

	/** A member's profile (-22), asked for with the Profile action. */
	public void setStats(int id, PlayerStats stats) {
		Member unit = member(id);
		// The player's own profile is also kept as GameMidlet.stats.
		if (GameMidlet.player != null && id == GameMidlet.player.id) {
			GameMidlet.stats = stats;
		}
		StringBuffer text = new StringBuffer();
		// A member not on the map gets a profile without a name.
		if (unit != null) {
			text.append(unit.name).append(". ");
		}
		text.append(Strings.strengthText).append(": ").append(stats.str).append(". ");
		text.append(Strings.dexterityText).append(": ").append(stats.dex).append(". ");
		text.append(Strings.attackText).append(": ").append(stats.attack).append(". ");
		text.append(Strings.defenseText).append(": ").append(stats.defense).append(". ");
		text.append(Strings.vitalityText).append(": ").append(stats.vitality).append(". ");
		text.append(Strings.luckText).append(": ").append(stats.luck).append(". ");
		text.append(Strings.agilityText).append(": ").append(stats.agility).append(".");
		MainActivity.show(text.toString());
	}

	/** The player list (-83, Entry: id, name, value); choosing one asks for its profile (-22). */
	public void setPlayers(Vector entries) {
		players = entries;
		Vector buttons = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			Entry entry = (Entry) entries.elementAt(i);
			// arg is the index into players, which this call replaces, so both stay in step.
			buttons.addElement(button(entry.name + " (" + entry.value + ")", CMD_PLAYER, i));
		}
		MainActivity.menu.setItems(buttons, 2);
	}

	// ---- items and effects ----

	/** An effect (-84): anchored to its owner (kind 0, back layer) or at x, y (front layer). */
	public static void addEffect(Spawn spawn) {
		AnimatedSprite effect = new AnimatedSprite();
		effect.spriteId = spawn.id;
		if (spawn.kind == 0) {
			effect.layer = 0;
			effect.anchorId = spawn.ownerId;
			TileMap.backLayer.addElement(effect);
		} else {
			effect.layer = 2;
			effect.x = spawn.x;
			effect.y = spawn.y;
			TileMap.frontLayer.addElement(effect);
		}
	}

	/**
	 * A dropped item (89, kind 0): kind 0 item or another kind's icon, flying from the object to x,
	 * y (or dropped there when the object is not on the map), where it lies until picked up.
	 */
	public static void dropItem(byte kind, int fromId, short itemId, int value, short x, short y) {
		FloatingItem item = newItem(kind, itemId, value);
		// While the item's data is unknown, nothing is dropped.
		if (item == null) {
			return;
		}
		item.flyTo(fromId, x, y);
		TileMap.sprites.addElement(item);
	}

	/** An item on the map is picked up (89, kind 1): the item with the value flies to the member. */
	public static void pickUpItem(int memberId, int value) {
		for (int i = 0; i < TileMap.sprites.size(); i++) {
			Object object = TileMap.sprites.elementAt(i);
			// Only the first item with this value flies; value serves as the item's key.
			if (object instanceof FloatingItem && ((FloatingItem) object).value == value) {
				((FloatingItem) object).flyToObject(memberId);
				return;
			}
		}
	}

	/** A floating item, or null while the item's data is not known. */
	private static FloatingItem newItem(byte kind, short itemId, int value) {
		Item data = ItemTable.getItem(itemId);
		// Needs the item, its type index in range and set, and, for any kind but 0, a slot.
		if (data == null || data.typeId >= ItemTable.itemTypes.length
				|| ItemTable.itemTypes[data.typeId] == null || (kind != 0 && ItemTable.getSlot(itemId) == null)) {
			return null;
		}
		FloatingItem item = new FloatingItem(kind, itemId, value);
		// the inherited kind tags it as no member for the map's lookups
		((UILayoutHandler) item).kind = 5;
		return item;
	}

	/**
	 * An item event of a member (58): the item hops from the member (to the member with id value,
	 * when that one is on the map), with the text or the amount shown over it.
	 */
	public void showItemEvent(int id, int value, short itemId, String text, int amount, byte flag) {
		Member unit = member(id);
		if (unit == null) {
			return;
		}
		if (itemId != -1) {
			FloatingItem item = newItem((byte) 0, itemId, amount);
			if (item != null) {
				item.x = unit.x;
				item.y = unit.y;
				// Flies to the member with id value when it is on the map, otherwise back to the
				// member itself.
				item.flyToObject(member(value) != null ? value : id);
				TileMap.sprites.addElement(item);
			}
			// The amount shows even when the item's data is unknown and no item flies.
			MainActivity.showFloatingNumber(amount, unit.screenX, unit.screenY - unit.height, -1, 0);
		} else {
			labelOver(unit, text);
		}
	}

	private static void labelOver(Member unit, String text) {
		MainActivity.showFloatingLabel(text, unit.screenX, unit.screenY - unit.height, -1, 0, 0);
	}

	/** An item change of a member (59): a new item is worn, or the text is shown over it. */
	public void showItemChange(int id, int value, short itemId, String text, short extra) {
		Member unit = member(id);
		if (unit == null) {
			return;
		}
		if (itemId != -1) {
			unit.addItem(new Action(itemId));
		} else {
			labelOver(unit, text);
		}
	}

	/** The action codes the player may send (60), offered by the Actions entry. */
	public void setSlots(int[] codes) {
		slots = codes;
	}

	/** One of the player's counters (-68). */
	public void updateValue(byte index, int value) {
		// Indexes outside the player's counters are ignored.
		if (GameMidlet.player != null && index >= 0 && index < GameMidlet.player.counters.length) {
			GameMidlet.player.counters[index] = value;
		}
	}

	/** The answer to using one of the player's items (-38); -1 means nothing was used. */
	public static void showItemUsed(short itemId, int amount) {
		Member player = GameMidlet.player;
		if (itemId == -1 || player == null) {
			return;
		}
		for (int i = 0; i < player.items.size(); i++) {
			Action item = (Action) player.items.elementAt(i);
			// Every matching item's name is shown, but the amount only once, 16 pixels above the
			// item-event numbers.
			if (item.id == itemId && item.name != null) {
				labelOver(player, item.name);
			}
		}
		MainActivity.showFloatingNumber(amount, player.screenX, player.screenY - player.height - 16, -1, 5);
	}

	/** A skill or item result (-24): animation n on the member, and the text. */
	public static void showSkillResult(short flag, int memberId, byte type, String text) {
		// flag -1 skips the animation; the text still shows.
		if (flag != -1) {
			Member unit = member(memberId);
			if (unit != null) {
				unit.playAnim(type);
			}
		}
		if (text != null && text.length() > 0) {
			MainActivity.show(text);
		}
	}

	/** An item list (-47); choosing an item uses it (-24 with the item id and its index). */
	public void setItems(Vector actions) {
		listedItems = actions;
		Vector buttons = new Vector();
		for (int i = 0; i < actions.size(); i++) {
			Action action = (Action) actions.elementAt(i);
			buttons.addElement(button(action.name + " x" + action.level, CMD_LISTED_ITEM, i));
		}
		MainActivity.menu.setItems(buttons, 2);
	}

	// ---- questions ----

	/**
	 * A choice (-78, -49): the title with one entry per id (labels, or the ids when there are none);
	 * an entry with a detail asks to confirm it first. Choosing sends -78 (request id, style, id).
	 */
	public void showChoice(byte type, byte style, String title, short[] ids, int requestId, String[] labels,
			String[] details) {
		// A choice without ids opens nothing and leaves the previous choice's state as it was.
		if (ids == null) {
			return;
		}
		choiceRequestId = requestId;
		choiceStyle = style;
		choiceIds = ids;
		choiceDetails = details;
		Vector buttons = new Vector();
		for (int i = 0; i < ids.length; i++) {
			// When labels are given, they need at least ids.length entries.
			buttons.addElement(button(labels != null ? labels[i] : String.valueOf(ids[i]), CMD_CHOICE, i));
		}
		// The null callback makes Cancel close the dialog without sending.
		buttons.addElement(new Button(Strings.cancelText, (Callback) null));
		MainActivity.showDialog(title, buttons);
	}

	/** A question (-77); the answer sends -77 (id, position, option index). */
	public void showQuestion(int id, byte position, String text, String[] options) {
		questionId = id;
		questionPosition = position;
		Vector buttons = new Vector();
		for (int i = 0; i < options.length; i++) {
			buttons.addElement(button(options[i], CMD_ANSWER, i));
		}
		// No options: a lone OK closes the question without any answer sent.
		if (options.length == 0) {
			buttons.addElement(new Button(Strings.okText, (Callback) null));
		}
		MainActivity.showDialog(text, buttons);
	}

	/** An invitation (-21); accepting or declining sends -19. */
	public void showInvite(Member inviter, String message) {
		inviterId = inviter.id;
		Vector buttons = new Vector();
		buttons.addElement(button(Strings.acceptText, CMD_INVITE_ANSWER, 1));
		// Declining also sends -19, with arg 0 giving false.
		buttons.addElement(button(Strings.cancelText, CMD_INVITE_ANSWER, 0));
		MainActivity.showDialog(message, buttons);
	}

	/** The answer to the player's invitation (-19). */
	public static void showInviteAnswer(boolean accepted, String message) {
		MainActivity.show(message);
	}

	/** The player's direction changed on its own (a wall turned it): report the position. */
	public void onDirectionChange() {
		if (onMap) {
			GamePlayer.getInstance().sendPosition();
		}
	}

	// ---- commands ----

	private Button button(String text, int command, int arg) {
		return new Button(text, new Command(command, arg));
	}

	public void onCommand(int command, int arg) {
		OutboundSender out = OutboundSender.getInstance();
		switch (command) {
		case CMD_MAIN_MENU:
			showMainMenu();
			break;
		case CMD_CITY:
			// the map answer (case 50) is read only under a map delegate
			PacketRouter.init();
			out.sendEnterMap(CITY_STATE, 0);
			break;
		case CMD_FRIENDS:
			FriendListScreen.getInstance().open(this);
			break;
		case CMD_MESSAGES:
			LobbyScreen.getInstance().show();
			break;
		case CMD_FARM:
			BattleMap.enter();
			break;
		case CMD_ROOMS:
			RoomPacketHandler.registerHandler();
			RoomSender.getInstance().sendRequestRoom();
			break;
		case CMD_WHEEL:
			SpinWheel.getInstance().open(this, (short) 0);
			break;
		case CMD_ACTIONS:
			showActions();
			break;
		case CMD_CHAT:
			GamePlayer.chatPending = true;
			// an empty line: ChatPanel.open would start it with the key it is given
			ChatPanel.getInstance().callback = new ChatSender();
			ChatPanel.active = true;
			break;
		case CMD_PROFILE:
			// With nobody selected, the player's own profile is asked for.
			out.sendProfileRequest(selected != null ? selected.id : GameMidlet.player.id);
			break;
		case CMD_INVITE:
			if (selected != null) {
				out.sendInvite(selected.id);
			}
			break;
		case CMD_MY_ITEMS:
			showMyItems();
			break;
		case CMD_USE_MY_ITEM:
			// arg is the item index the menu was built with.
			out.sendUseMyItem(((Action) GameMidlet.player.items.elementAt(arg)).id);
			break;
		case CMD_SLOTS:
			showSlots();
			break;
		case CMD_SLOT:
			// Sent as one byte: a code of 200 goes out as -56.
			out.sendActionCode((byte) slots[arg]);
			break;
		case CMD_SERVICES:
			ServiceManager.getInstance().open();
			break;
		case CMD_CHOICE:
			// An entry with a non-empty detail asks for confirmation first; the prompt then sends
			// through CMD_CHOICE_SEND.
			if (choiceDetails != null && choiceDetails[arg] != null && choiceDetails[arg].length() > 0) {
				MainActivity.showPrompt(choiceDetails[arg], new Command(CMD_CHOICE_SEND, arg));
			} else {
				onCommand(CMD_CHOICE_SEND, arg);
			}
			break;
		case CMD_CHOICE_SEND:
			// Uses the request id, style and ids of the latest showChoice.
			out.sendChoice(choiceRequestId, choiceStyle, choiceIds[arg]);
			break;
		case CMD_ANSWER:
			out.sendAnswer(questionId, questionPosition, arg);
			break;
		case CMD_INVITE_ANSWER:
			out.sendInviteAnswer(inviterId, arg == 1);
			break;
		case CMD_LISTED_ITEM:
			ActionSender.getInstance().sendItemUse(((Action) listedItems.elementAt(arg)).id, arg);
			break;
		case CMD_PLAYER:
			out.sendProfileRequest(((Entry) players.elementAt(arg)).id);
			break;
		}
	}

	/** The map's action menu; profile and invite act on the selected (or nearest) member. */
	private void showActions() {
		if (selected == null) {
			// The nearest member is taken only when none is selected, and it stays selected
			// afterwards.
			selected = nearestMember();
		}
		Vector buttons = new Vector();
		buttons.addElement(button(Strings.chatLabel, CMD_CHAT, 0));
		buttons.addElement(button(selected != null ? Strings.profileLabel + ": " + selected.name : Strings.profileLabel,
				CMD_PROFILE, 0));
		if (selected != null) {
			buttons.addElement(button(Strings.inviteLabel + ": " + selected.name, CMD_INVITE, 0));
		}
		if (GameMidlet.player.items.size() > 0) {
			buttons.addElement(button(Strings.itemsLabel, CMD_MY_ITEMS, 0));
		}
		if (slots.length > 0) {
			buttons.addElement(button(Strings.slotsLabel, CMD_SLOTS, 0));
		}
		buttons.addElement(button(Strings.servicesLabel, CMD_SERVICES, 0));
		MainActivity.menu.setItems(buttons, 0);
	}

	private void showMyItems() {
		Vector buttons = new Vector();
		Vector items = GameMidlet.player.items;
		for (int i = 0; i < items.size(); i++) {
			Action item = (Action) items.elementAt(i);
			buttons.addElement(button(item.name != null ? item.name : String.valueOf(item.id), CMD_USE_MY_ITEM, i));
		}
		MainActivity.menu.setItems(buttons, 0);
	}

	private void showSlots() {
		Vector buttons = new Vector();
		for (int i = 0; i < slots.length; i++) {
			buttons.addElement(button(Strings.slotLabel + slots[i], CMD_SLOT, i));
		}
		MainActivity.menu.setItems(buttons, 0);
	}

	/** The other member nearest to the player within SELECT_RANGE, or null. */
	private Member nearestMember() {
		Member player = GameMidlet.player;
		Member nearest = null;
		// Squared distances avoid a square root: the range 60 allows 3600, so a member 30, 40 away
		// (2500) qualifies.
		int best = SELECT_RANGE * SELECT_RANGE;
		for (int i = 0; i < TileMap.sprites.size(); i++) {
			UILayoutHandler object = (UILayoutHandler) TileMap.sprites.elementAt(i);
			if (object.kind == 0 && object != player) {
				int dx = object.x - player.x;
				int dy = object.y - player.y;
				// <= lets a later sprite win a tie.
				if (dx * dx + dy * dy <= best) {
					best = dx * dx + dy * dy;
					nearest = (Member) object;
				}
			}
		}
		return nearest;
	}

	// ---- frame ----

	public void handleInput() {
		if (onMap) {
			GamePlayer.getInstance().handleKeys();
			handleTouch();
			// A chat key opens the chat and returns, so the soft keys are not handled this frame.
			if (MainActivity.typedKey != 0 && isChatKey(MainActivity.typedKey)) {
				// a typed key opens the area chat with it
				ChatPanel.getInstance().open(MainActivity.typedKey, new ChatSender());
				return;
			}
		}
		handleSoftKeys();
	}

	/** Keys that start a chat line: printable keys other than the walking and fire digits. */
	private static boolean isChatKey(int keyCode) {
		// Digits 2, 4, 6 and 8 walk and 5 is fire; they never start a chat.
		if (keyCode == Canvas.KEY_NUM2 || keyCode == Canvas.KEY_NUM4 || keyCode == Canvas.KEY_NUM5
				|| keyCode == Canvas.KEY_NUM6 || keyCode == Canvas.KEY_NUM8) {
			return false;
		}
		// Only codes 32 to 0xFFFE start a chat, so control codes and negative key codes do not.
		return keyCode >= 32 && keyCode < 0xFFFF;
	}

	/** A tap on the map selects the member there, or walks the player to that point. */
	private void handleTouch() {
		if (!MainActivity.touchReleased || MainActivity.touchY >= MainActivity.viewHeight) {
			return;
		}
		// A drag of more than 8 pixels is not a tap; it is left unconsumed.
		if (MathUtil.abs(MainActivity.dragDeltaX()) > 8 || MathUtil.abs(MainActivity.dragDeltaY()) > 8) {
			return;
		}
		MainActivity.touchReleased = false;
		// Screen to map coordinates, through the current scroll.
		int x = MainActivity.touchX + TileMap.scrollX;
		int y = MainActivity.touchY + TileMap.scrollY;
		// Searched from last to first, so the sprite added last wins where sprites overlap.
		for (int i = TileMap.sprites.size() - 1; i >= 0; i--) {
			UILayoutHandler object = (UILayoutHandler) TileMap.sprites.elementAt(i);
			// Hit box: 20 pixels wide, from the member's feet up to its height.
			if (object.kind == 0 && object != GameMidlet.player && x >= object.x - 10 && x <= object.x + 10
					&& y >= object.y - object.height && y <= object.y) {
				selected = (Member) object;
				return;
			}
		}
		// A tap that hit no member walks the player there.
		GameMidlet.player.walkTo(x, y);
	}

	public void update() {
		if (!onMap) {
			return;
		}
		// keys held when a menu or dialog opened must not keep the player walking
		if (MainActivity.inputLayout != this && GameMidlet.player != null) {
			GameMidlet.player.velocityX = 0;
			GameMidlet.player.velocityY = 0;
		}
		TileMap.update();
		GamePlayer.getInstance().update();
		// Drops the selection once the member has left or been replaced by a new sprite with the
		// same id.
		if (selected != null && TileMap.findMember(selected.id) != selected) {
			selected = null;
		}
	}

	public void paint(Graphics g) {
		int width = MainActivity.screenWidth;
		int height = MainActivity.viewHeight;
		if (onMap) {
			Member player = GameMidlet.player;
			// Centres the view on the middle of the player's body, half its height above its feet.
			TileMap.centerOn(player.x, player.y - player.height / 2, width, height);
			TileMap.paint(g, width, height);
			if (selected != null) {
				int x = selected.x - TileMap.scrollX;
				int y = selected.y - TileMap.scrollY;
				g.setColor(0xFFFF00);
				// A 22 x 8 ellipse around the selected member's feet.
				g.drawArc(x - 11, y - 4, 22, 8, 0, 360);
				// the selected member's hp and power, as the duel screen shows them
				MainActivity.smallFont.drawString(g, Strings.hpText + " " + selected.stats[0] + "  " + selected.power, x,
						y + 4, 2);
			}
			// The clip is reset after the map so the status bar paints over the whole width.
			MainActivity.resetClip(g);
			paintStatus(g, player);
		} else {
			g.setColor(0x1E3250);
			g.fillRect(0, 0, width, height);
			MainActivity.largeFont.drawString(g, Strings.lobbyTitle, width / 2, height / 3, 2);
			if (GameMidlet.player != null) {
				MainActivity.boldFont.drawString(g, GameMidlet.player.name, width / 2,
						height / 3 + MainActivity.largeFont.getHeight() + 4, 2);
			}
		}
		paintSoftKeys(g);
	}

	/** The player's name and gold at the top of the map, with the player's delay (-36) as a bar. */
	private void paintStatus(Graphics g, Member player) {
		int barHeight = MainActivity.smallFont.getHeight() + 2;
		g.setColor(0xF0E6C8);
		g.fillRect(0, 0, MainActivity.screenWidth, barHeight);
		MainActivity.smallFont.drawString(g, player.name, 2, 1, 0);
		MainActivity.smallFont.drawString(g, MainActivity.formatAmount(player.getGold()) + Strings.currencyLabel,
				MainActivity.screenWidth - 2, 1, 1);
		if (player.cooldown > 0) {
			g.setColor(0xE0A000);
			// The bar is cooldown pixels long, capped at the screen width.
			g.fillRect(0, barHeight, Math.min(player.cooldown, MainActivity.screenWidth), 2);
		}
	}

	/** Runs a command of this screen from a menu entry or dialog button. */
	private static final class Command implements Callback {
		private final int command;
		private final int arg;

		Command(int command, int arg) {
			this.command = command;
			this.arg = arg;
		}

		public void invoke() {
			// Goes through getInstance, so after clears() the command reaches the new session.
			getInstance().onCommand(command, arg);
		}
	}

	/** Sends a chat line (55, or 77 on platform 10) and shows it over the player. */
	private static final class ChatSender implements Callback2 {
		public void onSubmit(String text) {
			// Empty or blank lines are not sent.
			if (text == null || text.trim().length() == 0) {
				return;
			}
			OutboundSender.getInstance().sendChatMessage(text);
			// Remembered so that the server's echo (55) does not draw a second bubble.
			getInstance().lastOwnChat = text;
			if (GameMidlet.player != null) {
				GameMidlet.player.sprite = new Bubble(BUBBLE_TIME, text, (byte) 0);
			}
		}
	}
}
