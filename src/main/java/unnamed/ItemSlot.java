package unnamed;

import java.util.Vector;

/**
 * An item slot: item id, count and the first icon index of the item.
 */
public class ItemSlot {
	public int id;
	public int count;
	public int iconBase;

	/** Returns the slot of the given item id in slots, or null. */
	public static ItemSlot find(Vector slots, short id) {
		// A null list gives null. With duplicate ids the first match wins.
		if (slots == null) {
			return null;
		}
		for (int i = 0; i < slots.size(); i++) {
			ItemSlot slot = (ItemSlot) slots.elementAt(i);
			if (slot.id == id) {
				return slot;
			}
		}
		return null;
	}
}
