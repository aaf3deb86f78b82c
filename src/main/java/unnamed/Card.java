package unnamed;

/**
 * A slot of the player's hand: its value and its selection state (0 = not selected; slots with
 * the same state form one group).
 */
public class Card {
	public int value;
	public byte state;

	/**
	 * The state starts at 0, which means not selected.
	 */
	public Card(byte value) {
		this.value = value;
	}
}
