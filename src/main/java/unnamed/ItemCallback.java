package unnamed;

/**
 * The yes of an item question (-60): sends the item-use request (-24). The hub that asked is not
 * kept.
 */
public class ItemCallback implements Callback {
	private int itemId;
	private byte index;

	public ItemCallback(PacketHandler owner, int itemId, byte index) {
		this.itemId = itemId;
		this.index = index;
	}

	/**
	 * Each call sends the request, so invoking twice sends it twice.
	 */
	public void invoke() {
		ActionSender.getInstance().sendItemUse(itemId, index);
	}
}
