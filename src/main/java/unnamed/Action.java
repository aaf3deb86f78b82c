package unnamed;

/**
 * A skill or item the player owns: its id, level and name.
 */
public class Action {
	public short id;
	public byte level;
	public String name;

	public Action() {
	}

	/**
	 * Only the id is set; level stays 0 and name stays null.
	 */
	public Action(short id) {
		this.id = id;
	}
}
