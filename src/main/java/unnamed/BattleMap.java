package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import game.MonsterActor;
import game.SpawnActor;
import game.Unit;
import game.WorldState;
import main.GameMidlet;
import main.MainActivity;

/**
 * The farm screen: tiles, plots (units) and animals (objects) of a farm, the player's bag, a cursor
 * over plots and animals and the action menu. MapPacketHandler's farm replies land here.
 */
public class BattleMap extends GameScreen {
	private static final int CMD_ACTIONS = 1;
	private static final int CMD_BACK = 2;
	/** The action menu: each entry's command is the opcode it sends. */
	private static final int[] ACTIONS = { 62, 71, 65, 66, 64, 63, 69, 70, 72, 75, 73, 74 };

	/** Sheets of the "cured" effects: cursor for plots (2 frames 13x9), arrow for animals (2 frames 9x13). */
	public static SpriteSheet arrow;
	public static SpriteSheet cursor;
	/**
	 * Set by every reply; update clears it and redraws once per frame.
	 */
	public static boolean dirty;
	/** The bag (packet 60): seeds (byte ids), extras (byte ids), items (short ids), store (short ids). */
	public static Vector seeds = new Vector();
	public static Vector extras = new Vector();
	public static Vector items = new Vector();
	public static Vector store = new Vector();
	/** Plots (UnitSlot) and animals (MovingObject) of the shown farm. */
	public static Vector units = new Vector();
	public static Vector objects = new Vector();
	/** Owner of the shown farm (packet 61), -1 when none. */
	public static int farmOwnerId = -1;
	/** The last byte of packet 61: the actions left today. */
	public static int actionPoints;

	private static BattleMap instance;
	private String ownerName = "";
	private GameScreen previous;
	private PacketListener2 previousDelegate;
	/** Selection: plots first, then animals. */
	private int selected;
	/**
	 * Index into bag(); it is taken modulo the bag size when read, so it stays usable as the bag
	 * shrinks.
	 */
	private int bagIndex;
	/**
	 * The plot picked as the source of a move while GameData.mode is 1, -1 otherwise.
	 */
	private int moveFrom = -1;
	private String chatLine;
	/**
	 * Frames left to show chatLine; showChat sets 75, its five seconds.
	 */
	private int chatTicks;

	public static BattleMap getInstance() {
		if (instance == null) {
			instance = new BattleMap();
		}
		return instance;
	}

	private BattleMap() {
		softLeft = new Button(Strings.actionsLabel, CMD_ACTIONS);
		softRight = new Button(Strings.BACK, CMD_BACK);
	}

	/**
	 * Opens the farm (from the main menu): the farm delegate takes the packets, the screen shows and
	 * the bag (60, whose first reply of the session makes the arrival), the tiles (54) and the plots
	 * and animals of the player's farm (61) are asked for, in that order, since the arrival clears
	 * the tiles.
	 */
	public static void enter() {
		BattleMap map = getInstance();
		// The handler has to exist before it becomes the delegate below.
		if (MapPacketHandler.instance == null) {
			MapPacketHandler.cinitclone();
		}
		// Only remembered when arriving from another screen, so entering again from the farm still
		// leaves to the earlier screen.
		if (MainActivity.currentScreen != map) {
			map.previous = MainActivity.currentScreen instanceof GameScreen ? (GameScreen) MainActivity.currentScreen : null;
			map.previousDelegate = PacketHandler.getInstance().delegate;
		}
		PacketHandler.getInstance().delegate = MapPacketHandler.instance;
		// Built once; clears() nulls them so the next enter builds them again.
		if (cursor == null) {
			int tile = Layout.tileSize;
			// With a tile size of 2, the image is 26x36, which holds two 26x18 frames.
			cursor = new SpriteSheet(sparkles(13 * tile, 18 * tile, 9 * tile), 13 * tile, 9 * tile);
			arrow = new SpriteSheet(sparkles(9 * tile, 26 * tile, 13 * tile), 9 * tile, 13 * tile);
		}
		GameData.mode = 0;
		map.selected = 0;
		map.moveFrom = -1;
		map.show();
		ServerSender sender = ServerSender.getInstance();
		sender.sendRequestBag();
		sender.sendRequestTiles((short) 0);
		sender.sendRequestFarm(GameMidlet.player.id);
	}

	/** Back to the screen and packet delegate that were there before the farm. */
	private void leave() {
		MainActivity.closeMenu();
		GameData.mode = 0;
		PacketHandler.getInstance().delegate = previousDelegate;
		if (previous != null) {
			previous.show();
		} else {
			((GameScreen) ConfigConstants.MAIN_SCREEN).show();
		}
	}

	/** Transparent frames of the given height, each with a star in the middle (green, then yellow). */
	private static Image sparkles(int width, int height, int frameHeight) {
		int[] argb = new int[width * height];
		// Stops when a whole frame no longer fits; any rows left over stay transparent.
		for (int top = 0; top + frameHeight <= height; top += frameHeight) {
			int color = top == 0 ? 0xff40ff40 : 0xffffe040;
			int cx = width / 2;
			int cy = top + frameHeight / 2;
			// The arm keeps the star inside its frame: width 26 and frame height 18 give arm 8, so
			// x runs 5..21 and y runs 1..17 around (13, 9).
			int arm = Math.min(width, frameHeight) / 2 - 1;
			for (int d = -arm; d <= arm; d++) {
				argb[cy * width + cx + d] = color;
				argb[(cy + d) * width + cx] = color;
				argb[(cy + d) * width + cx + d] = color;
				argb[(cy + d) * width + cx - d] = color;
			}
		}
		return Image.createRGBImage(argb, width, height, true);
	}

	// ---- replies (MapPacketHandler) ----

	/** 60: the bag. */
	public void setBag(Vector seedSlots, Vector extraSlots, Vector itemSlots, Vector storeSlots) {
		seeds = seedSlots;
		extras = extraSlots;
		items = itemSlots;
		store = storeSlots;
		MainActivity.hideWaiting();
		dirty = true;
	}

	/** 61: the plots and animals of a farm; new animals are placed. */
	public void setFarm(int ownerId, Vector unitSlots, Vector farmObjects, byte openPlots, byte actionsLeft) {
		// Checked against the list about to be replaced: only animals not already shown get a new
		// position, so those already walking keep theirs.
		for (int i = 0; i < farmObjects.size(); i++) {
			MovingObject obj = (MovingObject) farmObjects.elementAt(i);
			if (!objects.contains(obj)) {
				obj.resetPosition();
			}
		}
		farmOwnerId = ownerId;
		units = unitSlots;
		objects = farmObjects;
		actionPoints = actionsLeft;
		// 24 for the player's own farm or no owner, 53 for another player's farm.
		Cards.currentScreen = ownerId == -1 || ownerId == GameMidlet.player.id ? 24 : 53;
		// New plots need grid positions before they are drawn or used for cursor and tap targets.
		layoutPlots();
		clampSelection();
		MainActivity.hideWaiting();
		dirty = true;
	}

	/** 62, 71: an item (count 1 when none is given) comes to the bag of targetId, from the plot at index. */
	public void applyItem(ItemSlot slot, int targetId, byte index) {
		// A missing or zero count counts as one.
		int count = slot.count > 0 ? slot.count : 1;
		if (targetId == GameMidlet.player.id) {
			// 71 gives a seed type (byte id) without a count, 62 an item with its count
			Vector list = slot.count > 0 ? items : seeds;
			ItemSlot owned = ItemSlot.find(list, (short) slot.id);
			if (owned == null) {
				owned = new ItemSlot();
				owned.id = slot.id;
				list.addElement(owned);
			}
			owned.count += count;
		}
		// An index out of range only skips the floating number; the bag change above still holds.
		if (index >= 0 && index < units.size()) {
			showOverPlot(count, (UnitSlot) units.elementAt(index));
		}
		dirty = true;
	}

	/** 63: player targetId dropped item itemId on tile position; the herd animals (Unit) go there. */
	public void dropFeed(int targetId, int itemId, short position) {
		if (targetId == GameMidlet.player.id) {
			ItemSlot owned = ItemSlot.find(items, (short) itemId);
			// The count drops by one and the slot goes when nothing is left; an item not in the
			// bag is ignored.
			if (owned != null && --owned.count <= 0) {
				items.removeElement(owned);
			}
		}
		// The mask reads the position as unsigned; with width 20, position 45 is column 5, row 2,
		// and the target is that tile's center.
		int column = (position & 0xffff) % GameData.width;
		int row = (position & 0xffff) / GameData.width;
		MonsterActor.lastPos = new Point(column * GameData.TILE + GameData.TILE / 2, row * GameData.TILE + GameData.TILE / 2);
		for (int i = 0; i < objects.size(); i++) {
			Object obj = objects.elementAt(i);
			// Only Unit animals walk to the feed.
			if (obj instanceof Unit) {
				((Unit) obj).moveTo(MonsterActor.lastPos);
			}
		}
		dirty = true;
	}

	/** 64: the plots at from and to change places. */
	public void moveUnit(byte from, byte to) {
		// A swap out of range is ignored, but a redraw is still flagged.
		if (from >= 0 && to >= 0 && from < units.size() && to < units.size()) {
			Object first = units.elementAt(from);
			units.setElementAt(units.elementAt(to), from);
			units.setElementAt(first, to);
			layoutPlots();
		}
		dirty = true;
	}

	/** 66: the item lying on a plot (0 for none). */
	public void setPlotItem(byte index, short itemId) {
		if (index >= 0 && index < units.size()) {
			((UnitSlot) units.elementAt(index)).itemId = itemId;
		}
		dirty = true;
	}

	/** 69: a message from the server. */
	public void showNotice(String text) {
		MainActivity.hideWaiting();
		MainActivity.show(text);
	}

	/** 70: a line of farm chat, shown for five seconds over the bag. */
	public void showChat(int fromId, int toId, byte type, String text) {
		chatLine = text;
		chatTicks = 75;
	}

	/** 74: the count of a seed slot. */
	public void setSlotAmount(byte index, short amount) {
		if (index >= 0 && index < seeds.size()) {
			((ItemSlot) seeds.elementAt(index)).count = amount;
		}
		dirty = true;
	}

	/** 72: the note under a plot. */
	public void setLabel(byte index, String text) {
		if (index >= 0 && index < units.size()) {
			((UnitSlot) units.elementAt(index)).label = text;
		}
		dirty = true;
	}

	/** 73: one of the player's values (stats; 1 and 2 are the two currencies). */
	public static void setPlayerValue(byte index, int value) {
		int[] stats = GameMidlet.player.stats;
		// An index outside stats is ignored.
		if (index >= 0 && index < stats.length) {
			stats[index] = value;
		}
		dirty = true;
	}

	/** 78: a plot changed. */
	public void refreshUnit(byte index) {
		dirty = true;
	}

	/** 79: an animal changed. */
	public static void refreshMap() {
		dirty = true;
	}

	/** A plot (unit) or animal (obj) value changes from oldValue to newValue: shows the difference over it. */
	public static void notifyChange(int oldValue, int newValue, UnitSlot unit, MovingObject obj) {
		// With no change, nothing is shown and no redraw is flagged.
		if (oldValue == newValue) {
			return;
		}
		// The contains checks skip plots and animals that are no longer on the shown farm.
		if (unit != null && units.contains(unit)) {
			showOverPlot(newValue - oldValue, unit);
		} else if (obj != null && objects.contains(obj)) {
			MainActivity.showFloatingNumber(newValue - oldValue, obj.screenX, obj.screenY - obj.heightOffset, -1, 0);
		}
		dirty = true;
	}

	private static void showOverPlot(int value, UnitSlot unit) {
		MainActivity.showFloatingNumber(value, unit.gridX * Cards.cellSize + Cards.cellSize / 2, unit.gridY * Cards.cellSize, -1, 0);
	}

	/** After a first arrival (false) or a purchase (true): shows the named player's farm, fetching the tile changes of a purchase. */
	public void focusPlayer(String name, boolean afterPurchase) {
		ownerName = name == null ? "" : name;
		// Set only when no screen is set yet, so an owner set by setFarm stays.
		if (Cards.currentScreen == 0) {
			Cards.currentScreen = 24;
		}
		selected = 0;
		if (afterPurchase) {
			ServerSender.getInstance().sendRequestTileChanges();
		}
		dirty = true;
	}

	/** The animal at index, or null. */
	public static MovingObject animalAt(int index) {
		if (index < 0 || index >= objects.size()) {
			return null;
		}
		return (MovingObject) objects.elementAt(index);
	}

	/** The template of an item in the bag; null when the bag has none of it. */
	public static Item findItem(short id) {
		// Only the items list is searched, not seeds, extras or store; an id missing from
		// ItemTable still gets a bare Item.
		if (ItemSlot.find(items, id) == null) {
			return null;
		}
		Item item = ItemTable.getItem(id);
		return item != null ? item : new Item(id);
	}

	/** Empties the farm (plots, animals, feed). */
	public static void clearMap() {
		// The lists are emptied in place rather than replaced.
		units.removeAllElements();
		objects.removeAllElements();
		SpawnActor.targetId = -1;
		WorldState.marker = null;
		if (instance != null) {
			instance.selected = 0;
			instance.moveFrom = -1;
		}
		dirty = true;
	}

	/** 67: the farm is gone. */
	public static void resetMap() {
		clearMap();
		farmOwnerId = -1;
		MainActivity.hideWaiting();
	}

	/** Puts plot i on the i-th soil tile; plots beyond them go in rows of four from the top left. */
	public static void layoutPlots() {
		Vector cells = GameData.plotCells;
		for (int i = 0; i < units.size(); i++) {
			UnitSlot unit = (UnitSlot) units.elementAt(i);
			// With 3 soil cells and 6 plots, plots 3, 4 and 5 get k 0, 1, 2 and so sit at (1,1),
			// (2,1) and (3,1).
			if (i < cells.size()) {
				Point cell = (Point) cells.elementAt(i);
				unit.gridX = cell.x;
				unit.gridY = cell.y;
			} else {
				int k = i - cells.size();
				unit.gridX = 1 + k % 4;
				unit.gridY = 1 + k / 4;
			}
		}
	}

	// ---- per frame ----

	/** Every frame, also under the menu: the animals move. */
	public void update() {
		for (int i = 0; i < objects.size(); i++) {
			((MovingObject) objects.elementAt(i)).update();
		}
		if (chatTicks > 0) {
			chatTicks--;
		}
		if (dirty) {
			dirty = false;
			MainActivity.refreshDisplay();
		}
	}

	/** Keys 2/4/6/8 move the cursor, 1/3 choose the bag item, fire or the left soft key open the actions. */
	public void handleInput() {
		if (MainActivity.keyJustPressed(2)) {
			moveCursor(0, -1);
		} else if (MainActivity.keyJustPressed(8)) {
			moveCursor(0, 1);
		} else if (MainActivity.keyJustPressed(4)) {
			moveCursor(-1, 0);
		} else if (MainActivity.keyJustPressed(6)) {
			moveCursor(1, 0);
		} else if (MainActivity.keyJustPressed(1)) {
			cycleBag(-1);
		} else if (MainActivity.keyJustPressed(3)) {
			cycleBag(1);
		} else if (MainActivity.touchReleased && MainActivity.touchY < bagTop()) {
			MainActivity.touchReleased = false;
			tap(MainActivity.touchX, MainActivity.touchY);
		} else if (MainActivity.touchReleased && MainActivity.touchY < MainActivity.viewHeight) {
			MainActivity.touchReleased = false;
			cycleBag(1);
		}
		handleSoftKeys();
	}

	public void onCommand(int command, int arg) {
		if (command == CMD_ACTIONS) {
			// Mode 1 means a move waits for its destination, and this key confirms it.
			if (GameData.mode == 1) {
				finishMove();
			} else {
				openActions();
			}
			return;
		}
		if (command == CMD_BACK) {
			// During a move, back only cancels it and does not leave the farm.
			if (GameData.mode == 1) {
				GameData.mode = 0;
				moveFrom = -1;
			} else {
				leave();
			}
			return;
		}
		runAction(command);
	}

	private void openActions() {
		// With nothing on the farm there is nothing to act on, so no menu opens.
		if (count() == 0) {
			return;
		}
		Vector entries = new Vector();
		for (int i = 0; i < ACTIONS.length; i++) {
			Button entry = new Button(actionText(ACTIONS[i]), ACTIONS[i]);
			entry.target = this;
			entries.addElement(entry);
		}
		MainActivity.menu.setItems(entries, 0);
	}

	/**
	 * Any opcode not listed, 74 among them, gets the buy label.
	 */
	private static String actionText(int opcode) {
		switch (opcode) {
		case 62:
			return Strings.farmUseText;
		case 71:
			return Strings.farmUseItemText;
		case 65:
			return Strings.attackText;
		case 66:
			return Strings.farmFlagText;
		case 64:
			return Strings.farmMoveText;
		case 63:
			return Strings.farmDropText;
		case 69:
			return Strings.farmInfoText;
		case 70:
			return Strings.farmTradeText;
		case 72:
			return Strings.farmEquipText;
		case 75:
			return Strings.farmUnequipText;
		case 73:
			return Strings.farmSellText;
		default:
			return Strings.farmBuyText;
		}
	}

	/** Sends the chosen action for the selected plot or animal (its index in its list) and bag item. */
	private void runAction(int opcode) {
		if (count() == 0) {
			return;
		}
		ServerSender sender = ServerSender.getInstance();
		// Plots come first in the selection: with 4 plots, selection 6 is animal 2.
		int index = selected < units.size() ? selected : selected - units.size();
		ItemSlot item = bagItem();
		// These four actions send or use the bag item, so they need one.
		if ((opcode == 62 || opcode == 71 || opcode == 65 || opcode == 63) && item == null) {
			MainActivity.show(Strings.farmNoItemText);
			return;
		}
		switch (opcode) {
		case 62:
			MovingObject animal = selected >= units.size() ? animalAt(index) : null;
			if (animal instanceof SpawnActor) {
				// feed for the pen: the first pen animal to reach it eats it (WorldState.onReached)
				WorldState.setMarker(new Point(WorldState.anchor.x + WorldState.areaWidth * GameData.TILE / 2,
						WorldState.anchor.y + 2 * GameData.TILE), (short) item.id);
			} else {
				sender.sendUseSkill((short) item.id, (byte) 1, index);
			}
			break;
		case 71:
			sender.sendUseItem(GameData.getItemType((byte) item.id), index);
			break;
		case 65:
			sender.sendAttackUnit(farmOwnerId, index, item.id);
			break;
		case 66:
			sender.sendSetFlag(farmOwnerId, index);
			break;
		case 64:
			// A move only starts on a plot; choosing it on an animal does nothing.
			if (selected < units.size()) {
				moveFrom = selected;
				GameData.mode = 1;
				MainActivity.show(Strings.farmMoveHintText);
			}
			break;
		case 63:
			sender.sendRequestDrop((short) item.id);
			break;
		case 69:
			sender.sendRequestInfo(index);
			break;
		case 70:
			sender.sendRequestTrade(farmOwnerId, index);
			break;
		case 72:
			sender.sendRequestEquip(farmOwnerId, index);
			break;
		case 75:
			sender.sendRequestUnequip(farmOwnerId, index);
			break;
		case 73:
			sender.sendRequestSell(farmOwnerId, (byte) index);
			break;
		case 74:
			sender.sendRequestBuy(farmOwnerId, index);
			break;
		}
	}

	/** Second step of a move: the selected plot is the destination. */
	private void finishMove() {
		// The destination has to be another plot; mode and source are reset either way.
		if (selected < units.size() && moveFrom >= 0 && selected != moveFrom) {
			ServerSender.getInstance().sendMoveUnit(farmOwnerId, moveFrom, selected);
		}
		GameData.mode = 0;
		moveFrom = -1;
	}

	// ---- selection ----

	private static int count() {
		return units.size() + objects.size();
	}

	private void clampSelection() {
		// When the lists shrank past the selection, it goes back to the first entry.
		if (selected >= count()) {
			selected = 0;
		}
	}

	private static int targetX(int i) {
		if (i < units.size()) {
			return ((UnitSlot) units.elementAt(i)).gridX * Cards.cellSize + Cards.cellSize / 2;
		}
		// Animal coordinates are in map units and are scaled to pixels here, while plots already
		// give pixels through the cell size.
		return ((MovingObject) objects.elementAt(i - units.size())).x * Layout.scale;
	}

	private static int targetY(int i) {
		if (i < units.size()) {
			return ((UnitSlot) units.elementAt(i)).gridY * Cards.cellSize + Cards.cellSize / 2;
		}
		return (((MovingObject) objects.elementAt(i - units.size())).y - 6) * Layout.scale;
	}

	/** Moves the cursor to the nearest plot or animal in the direction (dx, dy). */
	private void moveCursor(int dx, int dy) {
		clampSelection();
		int n = count();
		if (n == 0) {
			return;
		}
		int x = targetX(selected);
		int y = targetY(selected);
		int best = -1;
		int bestScore = Integer.MAX_VALUE;
		for (int i = 0; i < n; i++) {
			int ox = targetX(i) - x;
			int oy = targetY(i) - y;
			// along is the distance in the key's direction, and the sideways offset counts double;
			// moving right to an offset of (10, 3) scores 10 + 2*3 = 16.
			int along = ox * dx + oy * dy;
			// Only entries strictly ahead are candidates.
			if (i == selected || along <= 0) {
				continue;
			}
			int score = along + 2 * MathUtil.abs(ox * dy + oy * dx);
			if (score < bestScore) {
				bestScore = score;
				best = i;
			}
		}
		// With nothing ahead, the selection stays.
		if (best >= 0) {
			selected = best;
		}
	}

	/** A tap selects the plot or animal under it; a tap on the selected one works like fire. */
	private void tap(int x, int y) {
		int hit = -1;
		int size = 12 * Layout.scale;
		// Animals are checked first, the last one first, since they are painted over the plots and
		// over earlier animals.
		for (int i = objects.size() - 1; i >= 0 && hit < 0; i--) {
			int tx = targetX(units.size() + i);
			int ty = targetY(units.size() + i);
			if (MathUtil.abs(x - tx) <= size && MathUtil.abs(y - ty) <= size) {
				hit = units.size() + i;
			}
		}
		for (int i = 0; i < units.size() && hit < 0; i++) {
			UnitSlot unit = (UnitSlot) units.elementAt(i);
			if (x >= unit.gridX * Cards.cellSize && x < (unit.gridX + 1) * Cards.cellSize && y >= unit.gridY * Cards.cellSize
					&& y < (unit.gridY + 1) * Cards.cellSize) {
				hit = i;
			}
		}
		if (hit < 0) {
			return;
		}
		// A second tap on the same entry opens the actions, or finishes a move.
		if (hit == selected) {
			onCommand(CMD_ACTIONS, 0);
		} else {
			selected = hit;
		}
	}

	/** The bag as one list: seeds, extras, items, store. */
	private static Vector bag() {
		Vector all = new Vector();
		// This order decides which slot bagIndex names, here and in cycleBag.
		Vector[] lists = { seeds, extras, items, store };
		for (int l = 0; l < lists.length; l++) {
			for (int i = 0; i < lists[l].size(); i++) {
				all.addElement(lists[l].elementAt(i));
			}
		}
		return all;
	}

	private ItemSlot bagItem() {
		Vector all = bag();
		if (all.size() == 0) {
			return null;
		}
		return (ItemSlot) all.elementAt(bagIndex % all.size());
	}

	private void cycleBag(int step) {
		int size = bag().size();
		if (size > 0) {
			// Adding size keeps a step of -1 from going negative: size 3 and index 0 give 2.
			bagIndex = (bagIndex + step + size) % size;
		}
	}

	private static int bagTop() {
		// The bag bar is one font line plus 6 pixels tall, at the bottom of the view.
		return MainActivity.viewHeight - MainActivity.font.getHeight() - 6;
	}

	// ---- drawing ----

	public void paint(Graphics g) {
		int width = MainActivity.screenWidth;
		int cell = GameData.TILE * Layout.scale;
		g.setColor(0x2f5a1f);
		g.fillRect(0, 0, width, MainActivity.screenHeight);
		for (int row = 0; row < GameData.height; row++) {
			for (int column = 0; column < GameData.width; column++) {
				// Tiles are stored row by row, GameData.width to a row.
				g.setColor(tileColor(GameData.tiles[row * GameData.width + column]));
				g.fillRect(column * cell, row * cell, cell, cell);
			}
		}
		for (int i = 0; i < units.size(); i++) {
			paintPlot(g, (UnitSlot) units.elementAt(i));
		}
		// the notes go over the plots below them
		for (int i = 0; i < units.size(); i++) {
			UnitSlot unit = (UnitSlot) units.elementAt(i);
			if (unit.label != null) {
				MainActivity.smallFont.drawString(g, unit.label, unit.gridX * cell + cell / 2, (unit.gridY + 1) * cell, 2);
			}
		}
		if (WorldState.marker != null) {
			g.setColor(0xffe040);
			// The marker is in map units, so it is scaled like the animals.
			g.fillRect(WorldState.marker.x * Layout.scale - 3, WorldState.marker.y * Layout.scale - 3, 6, 6);
		}
		// Animals go over the plots and the marker, and the cursor and bars go over everything.
		for (int i = 0; i < objects.size(); i++) {
			((MovingObject) objects.elementAt(i)).paint(g);
		}
		paintCursor(g);
		paintBars(g);
		paintSoftKeys(g);
	}

	private static int tileColor(int tile) {
		switch (tile) {
		case GameData.GRASS:
			return 0x5aa03c;
		case GameData.PATH:
			return 0xc8a878;
		case GameData.WATER:
			return 0x3c78d0;
		case GameData.SOIL:
			return 0x7a5230;
		case GameData.PEN:
			return 0xb8d070;
		case GameData.FENCE:
			return 0x8b6b3b;
		default:
			return 0x505050;
		}
	}

	/** A plot: soil, the crop growing with its stage, fruit when ripe, weeds, pests and the item on it. */
	private static void paintPlot(Graphics g, UnitSlot unit) {
		int cell = Cards.cellSize;
		int s = Layout.scale;
		int x = unit.gridX * cell;
		int y = unit.gridY * cell;
		g.setColor(0x5a3a1a);
		g.fillRect(x + 2 * s, y + 2 * s, cell - 4 * s, cell - 4 * s);
		int cx = x + cell / 2;
		int cy = y + cell / 2;
		// A unitType of -1 is drawn as bare soil.
		if (unit.unitType != -1) {
			// The stage is clamped to 0..3; with a 32-pixel cell the crop radius runs from 4 at
			// stage 0 to 12 at stage 3.
			int stage = unit.stage < 0 ? 0 : unit.stage > 3 ? 3 : unit.stage;
			int r = cell / 8 + stage * cell / 12;
			g.setColor(0x30c030);
			g.fillArc(cx - r, cy - r, 2 * r, 2 * r, 0, 360);
			if (unit.ripe) {
				g.setColor(0xe03030);
				g.fillArc(cx - 3 * s, cy - 3 * s, 6 * s, 6 * s, 0, 360);
			}
		}
		if (unit.weeds) {
			g.setColor(0x1e5a10);
			g.drawLine(x + 4 * s, y + cell - 3 * s, x + 6 * s, y + cell - 10 * s);
			g.drawLine(x + 7 * s, y + cell - 3 * s, x + 9 * s, y + cell - 9 * s);
		}
		if (unit.pests) {
			g.setColor(0x000000);
			g.fillRect(x + cell - 8 * s, y + 4 * s, 3 * s, 3 * s);
			g.fillRect(x + cell - 12 * s, y + 8 * s, 3 * s, 3 * s);
		}
		if (unit.itemId != 0) {
			ItemTable.drawItemIcon(g, unit.itemId, x + cell - 2 * s, y + 2 * s, Graphics.TOP | Graphics.RIGHT);
		}
	}

	private void paintCursor(Graphics g) {
		// The source plot of a pending move keeps a red outline.
		if (moveFrom >= 0 && moveFrom < units.size()) {
			UnitSlot from = (UnitSlot) units.elementAt(moveFrom);
			g.setColor(0xff4040);
			g.drawRect(from.gridX * Cards.cellSize, from.gridY * Cards.cellSize, Cards.cellSize - 1, Cards.cellSize - 1);
		}
		// A selection left past the lists is not drawn.
		if (selected >= count()) {
			return;
		}
		// An animal's box uses the same 12*scale half size as a tap's hit area.
		int half = selected < units.size() ? Cards.cellSize / 2 : 12 * Layout.scale;
		int x = targetX(selected);
		int y = targetY(selected);
		g.setColor(0xffff00);
		g.drawRect(x - half, y - half, 2 * half - 1, 2 * half - 1);
		g.drawRect(x - half + 1, y - half + 1, 2 * half - 3, 2 * half - 3);
	}

	/** Title bar (the farm owner's name, money, actions left) and bag bar (selected item or chat). */
	private void paintBars(Graphics g) {
		int width = MainActivity.screenWidth;
		int lineHeight = MainActivity.font.getHeight();
		g.setColor(0x000000);
		g.fillRect(0, 0, width, lineHeight + 4);
		TextRenderer text = MainActivity.boldFont;
		text.drawString(g, ownerName, 4, 2, 0);
		int[] stats = GameMidlet.player.stats;
		// stats 1 and 2 are the two currencies set by setPlayerValue.
		text.drawString(g, MainActivity.formatAmount(stats[1]) + " / " + MainActivity.formatAmount(stats[2]) + "  "
				+ Strings.farmActionsLeftText + actionPoints, width - 4, 2, 1);
		int top = bagTop();
		g.setColor(0x000000);
		g.fillRect(0, top, width, MainActivity.viewHeight - top);
		// While the chat counts down, it takes the bag line's place.
		if (chatTicks > 0 && chatLine != null) {
			text.drawString(g, chatLine, 4, top + 3, 0);
			return;
		}
		ItemSlot item = bagItem();
		if (item == null) {
			text.drawString(g, Strings.farmEmptyBagText, width / 2, top + 3, 2);
			return;
		}
		ItemTable.drawItemIcon(g, (short) item.id, 4, top + 3, Graphics.TOP | Graphics.LEFT);
		text.drawString(g, Strings.itemInfoText + item.id + " x" + item.count, 24, top + 3, 0);
	}

	/**
	 * Resets every static, so the next getInstance and enter start from an empty farm with new
	 * sheets.
	 */
	public static void clears() {
		instance = null;
		arrow = null;
		cursor = null;
		dirty = false;
		seeds = new Vector();
		extras = new Vector();
		items = new Vector();
		store = new Vector();
		units = new Vector();
		objects = new Vector();
		farmOwnerId = -1;
		actionPoints = 0;
	}
}
