package unnamed;

/**
 * A choosable option of the player info screen (-92), with its value range.
 */
public class Option {
	public byte kind;
	public short value;
	public String text;
	public byte min;
	public byte max;
}
