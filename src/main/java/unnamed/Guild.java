package unnamed;

import java.util.Vector;

/**
 * An entry of the board list (-42): its texts, its icons (Points with id, x, y) and its status.
 */
public class Guild {
	public String name;
	public String title;
	public String owner;
	public String info;
	public String notice;
	public Vector icons;
	public byte status;
}
