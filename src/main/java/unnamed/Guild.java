package unnamed;

import java.util.Vector;

/**
 * A post of the board list (-42): its texts, its icons (Points with id, x, y) and its status.
 */
public class Guild {
	/** The subject. */
	public String subject;
	/** The author. */
	public String author;
	/** The text. */
	public String text;
	/** The date. */
	public String date;
	/** The link. */
	public String link;
	public Vector icons;
	/**
	 * The raw status byte; this class gives its values no meaning.
	 */
	public byte status;
}
