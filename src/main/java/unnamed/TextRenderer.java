package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;

/**
 * Draws, measures and wraps text in one font and colour. Alignment 0 is left, 1 right, 2 centred
 * on x; y is the top of the text.
 */
public final class TextRenderer {
	private Font font;
	private int color;

	public TextRenderer(Font font, int color) {
		this.font = font;
		this.color = color;
	}

	public int getHeight() {
		return font.getHeight();
	}

	public void drawString(Graphics g, String text, int x, int y, int align) {
		// 0 maps to LEFT, 1 to RIGHT, and 2 to HCENTER. Any other value is treated as left.
		int anchor = Graphics.TOP | (align == 1 ? Graphics.RIGHT : align == 2 ? Graphics.HCENTER : Graphics.LEFT);
		g.setFont(font);
		g.setColor(color);
		g.drawString(text, x, y, anchor);
	}

	public int measure(String text) {
		return font.stringWidth(text);
	}

	/** Splits the text into lines no wider than width, breaking at spaces and newlines. */
	public String[] wrap(String text, int width) {
		Vector lines = new Vector();
		int start = 0;
		// A trailing newline leaves start at the length, so the loop adds a final empty line.
		while (start <= text.length()) {
			int newline = text.indexOf('\n', start);
			String paragraph = newline == -1 ? text.substring(start) : text.substring(start, newline);
			StringBuffer line = new StringBuffer();
			int pos = 0;
			while (pos < paragraph.length()) {
				int space = paragraph.indexOf(' ', pos);
				// A word keeps its trailing space so pos moves past it. The space is trimmed when
				// measuring.
				String word = space == -1 ? paragraph.substring(pos) : paragraph.substring(pos, space + 1);
				// A single word wider than width still gets a line of its own. It is never split.
				if (line.length() > 0 && font.stringWidth(line.toString() + word.trim()) > width) {
					lines.addElement(line.toString().trim());
					line.setLength(0);
				}
				line.append(word);
				pos += word.length();
			}
			// Every paragraph ends a line, so empty text gives one empty line.
			lines.addElement(line.toString().trim());
			if (newline == -1) {
				break;
			}
			start = newline + 1;
		}
		String[] result = new String[lines.size()];
		lines.copyInto(result);
		return result;
	}
}
