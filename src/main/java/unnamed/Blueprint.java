package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An effect or sprite definition sent by the server (-84): one image, the regions cut from it,
 * the frames built from those regions and the order the frames are played in.
 */
public class Blueprint {
	/**
	 * Frames are built from the regions, and sequence entries index into frames.
	 */
	public byte id;
	public Image image;
	public Region[] regions;
	public Frame[] frames;
	/** Frame indexes in playing order. */
	public byte[] sequence;
}
