package unnamed;

/**
 * An item type of the catalogue (ItemTable.itemTypes, indexed by id).
 */
public class ItemType {
	/**
	 * Same as this type's index in ItemTable.itemTypes.
	 */
	public int id;
	/**
	 * MovingObject takes its kind from here; only kinds 0-4 have their own colour.
	 */
	public int kind;
	public short iconId;
}
