/*
 * Plain holder of a player's seven attributes, each a signed byte (-128..127).
 */
package unnamed;

/**
 * A player's attribute values.
 */
public class PlayerStats {
	public byte str;
	public byte dex;
	public byte attack;
	public byte defense;
	public byte vitality;
	public byte luck;
	public byte agility;
}
