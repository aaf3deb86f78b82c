package unnamed;

/**
 * A friend shown by the friend list screen (-23).
 */
public class Friend {
	public String name;
	public String status;
	/**
	 * Fire shows this as "name: message"; a null or empty message makes the row show nothing.
	 */
	public String message;
}
