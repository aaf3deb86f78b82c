package unnamed;

import java.util.Vector;

/**
 * Records the number of every class whose static state has been set up.
 */
public final class Static {
	/**
	 * Holds one Integer per call in call order; a number registered twice appears twice.
	 */
	public static Vector registered = new Vector();

	public static void regClass(int id) {
		registered.addElement(new Integer(id));
	}
}
