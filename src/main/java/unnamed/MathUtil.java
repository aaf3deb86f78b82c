package unnamed;

import java.util.Random;

import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

/**
 * Math and image helpers: random numbers, fixed-point trigonometry (scaled by 1024, one table
 * entry per degree), cropping and decoding images.
 */
public final class MathUtil {
	private static final Random random = new Random();
	private static final int[] sines = new int[360];

	static {
		for (int i = 0; i < 360; i++) {
			double value = Math.sin(Math.toRadians(i)) * 1024;
			// The cast truncates toward zero, so 0.5 is added away from zero to round. sin(30) is
			// stored as 512.
			sines[i] = (int) (value < 0 ? value - 0.5 : value + 0.5);
		}
	}

	/** Returns 0..n-1, or 0 when n <= 0. */
	public static int random(int n) {
		if (n <= 0) {
			return 0;
		}
		return random.nextInt(n);
	}

	public static int abs(int value) {
		return value < 0 ? -value : value;
	}

	/** Turns degrees (any value) into the table index 0..359 used by sin and cos. */
	public static int toAngleIndex(int degrees) {
		// Java's % keeps the sign, so -90 % 360 is -90 and 360 is added to give 270.
		int index = degrees % 360;
		return index < 0 ? index + 360 : index;
	}

	/**
	 * The index must already be 0..359; pass degrees through toAngleIndex first.
	 */
	public static int sin(int angleIndex) {
		return sines[angleIndex];
	}

	public static int cos(int angleIndex) {
		// cos(a) = sin(a + 90), wrapped into the table.
		return sines[(angleIndex + 90) % 360];
	}

	public static Image crop(int x, int y, int width, int height, Image image) {
		return Image.createImage(image, x, y, width, height, Sprite.TRANS_NONE);
	}

	/** Decodes image bytes (e.g. PNG) sent by the server. */
	public static Image decode(byte[] data) {
		return Image.createImage(data, 0, data.length);
	}
}
