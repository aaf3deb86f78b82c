/*
 * Keeps the typed text in a buffer that keyPressed edits; update only counts frames, and paint
 * uses that count to blink the cursor of an active field.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * A single-line text field: typed characters are appended, the clear key deletes the last one.
 */
public final class TextInput {
	public int x;
	public int y;
	public int width;
	public int height;
	public boolean framed = true;
	private StringBuffer text = new StringBuffer();
	private int maxLength = 40;
	private boolean active;
	private int ticks;

	public TextInput() {
		height = getPreferredHeight();
	}

	public int getPreferredHeight() {
		return MainActivity.font.getHeight() + 4;
	}

	public String getText() {
		return text.toString();
	}

	public void setText(String value) {
		text.setLength(0);
		text.append(value);
	}

	public void setMaxLength(int length) {
		maxLength = length;
	}

	/** An active field shows its cursor. */
	public void setActive(boolean value) {
		active = value;
	}

	public void keyPressed(int keyCode) {
		// Both 8 and -8 delete; deleting from an empty field does nothing.
		if (keyCode == 8 || keyCode == -8) {
			if (text.length() > 0) {
				text.setLength(text.length() - 1);
			}
		} else if (keyCode >= 32 && text.length() < maxLength) {
			text.append((char) keyCode);
		}
	}

	public void update() {
		ticks++;
	}

	public void paint(Graphics g) {
		g.setColor(0xffffff);
		g.fillRect(x, y, width, height);
		if (framed) {
			g.setColor(0x000000);
			g.drawRect(x, y, width - 1, height - 1);
		}
		MainActivity.font.drawString(g, text.toString(), x + 2, y + 2, 0);
		// The cursor is shown for five ticks and hidden for five: ticks 0 to 4 show it, 5 to 9
		// hide it.
		if (active && ticks / 5 % 2 == 0) {
			int cursorX = x + 3 + MainActivity.font.measure(text.toString());
			g.setColor(0x000000);
			g.drawLine(cursorX, y + 2, cursorX, y + height - 3);
		}
	}
}
