package unnamed;

/**
 * Two short values, e.g. an effect id and its strength.
 */
public class ShortPair {
	/**
	 * Both values are signed shorts, -32768..32767.
	 */
	public short first;
	public short second;
}
