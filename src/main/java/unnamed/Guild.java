package unnamed;

import java.util.Vector;

/**
 * A post of the board list (-42): its texts, its icons (Points with id, x, y) and its status.
 */
public class Guild {
	/** The subject. */
	public String name;
	/** The author. */
	public String title;
	/** The text. */
	public String owner;
	/** The date. */
	public String info;
	/** The link. */
	public String notice;
	public Vector icons;
	public byte status;
}
