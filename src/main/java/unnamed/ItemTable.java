package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The game-data catalogue and the image caches. Hashtables are keyed by the id's decimal text.
 * <ul>
 * <li>itemTemplates: Item templates (-97 one record, -15 a list), looked up by getItem.</li>
 * <li>itemIcons: item icon images (-80 one, -16 a list), drawn by drawItemIcon; a missing icon is
 * requested once (-80).</li>
 * <li>playersById: player thumbnails (-98). blueprints: effect Blueprints (-84).</li>
 * <li>itemTypes (-41), regions (-40), slots (-37), the board list (-42) and the map (-11, -14).</li>
 * </ul>
 * Payload layouts (DataInput fields; "count" is a short):
 * <ul>
 * <li>item record: short id, ubyte typeId, short regionIndex, short iconWidth (0 = whole image),
 * ushort image length, image bytes (none when 0). -97 holds one record, -15 count records.</li>
 * <li>-41 item types: count x (ubyte id, ubyte kind, short iconId); itemTypes[id] is the type.</li>
 * <li>-40 icon regions: count x (byte id, byte x, byte y, byte width, byte height, short
 * sourceItemId); an item's regionIndex indexes them.</li>
 * <li>-37 item slots: count x (short id, int count, short iconBase).</li>
 * <li>-16 item icons: count x (short item id, ushort length, image bytes).</li>
 * <li>-14 one map tile (TileData, replaces the tile at the same x, y); -11 the map: tiles, width,
 * height, zone x, zone y, map id.</li>
 * </ul>
 * The replies to the requests that show the waiting indicator (-37, -16, -15, -14) hide it.
 */
public final class ItemTable {
	public static ItemType[] itemTypes;
	public static Region[] regions;
	public static Vector slots;
	public static Vector posts;
	public static Vector blueprints;
	public static Hashtable itemIcons;
	public static Hashtable itemTemplates;
	public static Hashtable playersById;
	/** Id of the loaded map (-11); -1 until the map has arrived. */
	public static int loadedMapId;

	public static Vector mapTiles;

	static {
		// Every table starts empty but non-null; handleMap relies on the zero-length arrays.
		clears();
	}

	private static DataInputStream reader(byte[] data) {
		return new DataInputStream(new ByteArrayInputStream(data));
	}

	/** Decodes item records; single means data is one record, otherwise a count comes first. */
	public static Vector decodeItems(byte[] data, boolean single) {
		Vector items = new Vector();
		// A failed read returns the records decoded before it, and a negative count yields none.
		try {
			DataInputStream in = reader(data);
			int count = single ? 1 : in.readShort();
			for (int i = 0; i < count; i++) {
				Item item = new Item(in.readShort());
				item.typeId = in.readUnsignedByte();
				item.regionIndex = in.readShort();
				item.iconWidth = in.readShort();
				// A length of 0 leaves item.image null, and Item.draw then draws nothing.
				byte[] image = new byte[in.readUnsignedShort()];
				in.readFully(image);
				if (image.length > 0) {
					item.image = MathUtil.decode(image);
				}
				items.addElement(item);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return items;
	}

	/** Returns the item template with the given id, or null when it has not arrived. */
	public static Item getItem(int id) {
		// Keys are decimal text, so an int id and a short id with the same value find the same
		// entry.
		return (Item) itemTemplates.get(String.valueOf(id));
	}

	/** Returns the slot of the given item id (-37), or null. */
	public static ItemSlot getSlot(short id) {
		return ItemSlot.find(slots, id);
	}

	/** Returns the effect definition with the given id, or null. */
	public static Blueprint getBlueprint(short id) {
		// The first match by id wins, and null is returned when none matches.
		for (int i = 0; i < blueprints.size(); i++) {
			Blueprint blueprint = (Blueprint) blueprints.elementAt(i);
			if (blueprint.id == id) {
				return blueprint;
			}
		}
		return null;
	}

	/**
	 * Draws the icon of an item. Until its icon image has arrived it is requested (once) and the
	 * first frame of the item's template image is drawn instead.
	 */
	public static void drawItemIcon(Graphics g, short itemId, int x, int y, int anchor) {
		String key = String.valueOf(itemId);
		ImageEntry icon = (ImageEntry) itemIcons.get(key);
		if (icon == null) {
			// a placeholder entry marks the request as sent; -80 replaces it
			itemIcons.put(key, new ImageEntry(null));
			ActionSender.getInstance().sendRequestItemIcon(itemId);
		} else if (icon.image != null) {
			g.drawImage(icon.image, x, y, anchor);
			return;
		}
		// This is reached while the icon is pending. It falls back to frame 0 of the template
		// image, or draws nothing when the template is missing too.
		Item item = getItem(itemId);
		if (item != null) {
			item.draw(g, x, y, 0, anchor);
		}
	}

	/** Keeps the board list (-42) and shows it. */
	public static void setPosts(Vector list) {
		// The list object itself is kept, and the same object is shown.
		posts = list;
		FriendListScreen.getInstance().showBoard(list);
	}

	/** -41: the item types. */
	public static void handleItemTypes(byte[] data) {
		try {
			DataInputStream in = reader(data);
			int count = in.readShort();
			// Type ids are unsigned bytes, so 256 slots hold any id. With duplicate ids the last
			// one wins.
			ItemType[] types = new ItemType[256];
			int size = 0;
			for (int i = 0; i < count; i++) {
				ItemType type = new ItemType();
				type.id = in.readUnsignedByte();
				type.kind = in.readUnsignedByte();
				type.iconId = in.readShort();
				types[type.id] = type;
				if (type.id >= size) {
					size = type.id + 1;
				}
			}
			// The array is trimmed to the highest id + 1: ids 0 and 3 give length 4, with [1] and
			// [2] null.
			itemTypes = new ItemType[size];
			System.arraycopy(types, 0, itemTypes, 0, size);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** -40: the icon regions. */
	public static void handleRegions(byte[] data) {
		try {
			DataInputStream in = reader(data);
			// The byte fields are signed, so values above 127 arrive negative.
			Region[] list = new Region[in.readShort()];
			for (int i = 0; i < list.length; i++) {
				Region region = new Region();
				region.id = in.readByte();
				region.x = in.readByte();
				region.y = in.readByte();
				region.width = in.readByte();
				region.height = in.readByte();
				region.sourceItemId = in.readShort();
				list[i] = region;
			}
			// The array is replaced only after every region is read; a failed read keeps the old
			// one.
			regions = list;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** -37: the item slots. */
	public static void handleSlots(byte[] data) {
		// The indicator is hidden before parsing, so a malformed reply still clears it.
		MainActivity.hideWaiting();
		try {
			DataInputStream in = reader(data);
			int count = in.readShort();
			Vector list = new Vector();
			for (int i = 0; i < count; i++) {
				ItemSlot slot = new ItemSlot();
				slot.id = in.readShort();
				slot.count = in.readInt();
				slot.iconBase = in.readShort();
				list.addElement(slot);
			}
			// The slots are replaced only after a full read; on failure the old list stays.
			slots = list;
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** -16: item icon images. */
	public static void handleItemIcons(byte[] data) {
		MainActivity.hideWaiting();
		try {
			DataInputStream in = reader(data);
			int count = in.readShort();
			for (int i = 0; i < count; i++) {
				short id = in.readShort();
				byte[] image = new byte[in.readUnsignedShort()];
				in.readFully(image);
				// This overwrites the placeholder from drawItemIcon, so that icon is not requested
				// again. Icons stored before a failed read stay.
				itemIcons.put(String.valueOf(id), new ImageEntry(MathUtil.decode(image)));
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/** -15: a list of item templates. */
	public static void handleItems(byte[] data) {
		MainActivity.hideWaiting();
		// Templates are merged: ids already present are overwritten and the others are kept.
		Vector items = decodeItems(data, false);
		for (int i = 0; i < items.size(); i++) {
			Item item = (Item) items.elementAt(i);
			itemTemplates.put(String.valueOf(item.id), item);
		}
	}

	/** -14: one changed map tile. */
	public static void handleMapTile(TileData tile) {
		MainActivity.hideWaiting();
		// Replacing in place keeps one tile per x, y, provided the list held at most one.
		for (int i = 0; i < mapTiles.size(); i++) {
			TileData old = (TileData) mapTiles.elementAt(i);
			if (old.x == tile.x && old.y == tile.y) {
				mapTiles.setElementAt(tile, i);
				return;
			}
		}
		mapTiles.addElement(tile);
	}

	/**
	 * -11, the answer to the map request sent after login: keeps the map tiles and id, asks for the
	 * item types and regions when they are missing, and opens the main menu.
	 */
	public static void handleMap(Vector tiles, short width, short height, short x, short y, short mapId) {
		// The given vector is stored itself, so handleMapTile changes it in place.
		mapTiles = tiles;
		loadedMapId = mapId;
		// A length of zero means the types were not received since clears, so they are requested
		// only then.
		if (itemTypes.length == 0) {
			ActionSender.getInstance().sendRequestItemTypes();
		}
		if (regions.length == 0) {
			ActionSender.getInstance().sendRequestRegions();
		}
		// The menu opens without waiting for the requested types or regions.
		GameSession.getInstance().openMenu();
	}

	/**
	 * Everything is reset to empty, non-null values, and a loadedMapId of -1 means no map yet.
	 */
	public static void clears() {
		itemTypes = new ItemType[0];
		regions = new Region[0];
		slots = new Vector();
		posts = new Vector();
		blueprints = new Vector();
		itemIcons = new Hashtable();
		itemTemplates = new Hashtable();
		playersById = new Hashtable();
		loadedMapId = -1;
		mapTiles = new Vector();
	}
}
