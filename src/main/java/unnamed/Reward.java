package unnamed;

/**
 * One reward of a wheel spin (-64). type 1 = item (itemId, label), 2 = money, 3 = experience,
 * 4 = bonus; x, y is where the wheel shows it.
 */
public class Reward {
	/**
	 * Which amount field applies depends on type.
	 */
	public byte type;
	public short itemId;
	public String label;
	public int money;
	public int experience;
	public int bonus;
	public int x;
	public int y;
}
