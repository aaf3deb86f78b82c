/*
 * Shows one modal dialog: open wraps the text, sizes and centres the box and makes itself
 * MainActivity.activeDialog. update then moves the selection by keys or picks a button by touch,
 * and onCommand closes the dialog before running the chosen button, so a button's action can open
 * another dialog. paint lays out the box and the button rows from the boxY and buttonsY that open
 * stored.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The modal dialog: wrapped text over a list of buttons. Choosing a button closes the dialog and
 * runs the button; the right soft key chooses the last button.
 */
public final class Dialog extends Layout {
	private String[] lines = new String[0];
	private Vector buttons = new Vector();
	private int selected;
	private int boxY;
	private int buttonsY;

	public Dialog() {
		softLeft = new Button(Strings.SELECT, 0);
		softRight = new Button(Strings.BACK, 1);
	}

	/** Shows the text with the given buttons (a Vector of Button). */
	public void open(String text, Vector choices) {
		lines = MainActivity.font.wrap(text, MainActivity.screenWidth - 36);
		buttons = choices;
		selected = 0;
		// One font line per text line, one item row per button and 16 pixels of margin; e.g. three
		// 12-pixel lines and two 20-pixel rows give 92.
		int height = lines.length * MainActivity.font.getHeight() + buttons.size() * Screen.itemHeight + 16;
		boxY = (MainActivity.viewHeight - height) / 2;
		// A box taller than the view is pinned near the top instead of getting a negative y.
		if (boxY < 2) {
			boxY = 2;
		}
		buttonsY = boxY + 8 + lines.length * MainActivity.font.getHeight();
		MainActivity.activeDialog = this;
		RuntimeFlags.clearInput();
	}

	/** A yes/no question: yes runs the callback. Style 1 preselects no. */
	public void ask(String text, Callback yes, byte style) {
		Vector choices = new Vector();
		choices.addElement(new Button(Strings.okText, yes));
		choices.addElement(new Button(Strings.cancelText, (Callback) null));
		open(text, choices);
		// Set after open, because open resets the selection to 0.
		selected = style == 1 ? 1 : 0;
	}

	public void update() {
		int count = buttons.size();
		if (count == 0) {
			return;
		}
		if (MainActivity.keyJustPressed(2) || MainActivity.keyJustPressed(4)) {
			// Adding count before subtracting keeps the remainder non-negative, so moving up from
			// the first button wraps to the last.
			selected = (selected + count - 1) % count;
		} else if (MainActivity.keyJustPressed(8) || MainActivity.keyJustPressed(6)) {
			selected = (selected + 1) % count;
		} else if (MainActivity.touchReleased && MainActivity.touchY >= buttonsY
				&& MainActivity.touchY < buttonsY + count * Screen.itemHeight) {
			MainActivity.touchReleased = false;
			// The touched row maps to its button index; the range check above keeps it within 0 to
			// count-1.
			selected = (MainActivity.touchY - buttonsY) / Screen.itemHeight;
			onCommand(0, 0);
			return;
		}
		handleSoftKeys();
	}

	public void onCommand(int command, int arg) {
		if (buttons.size() == 0) {
			return;
		}
		// Command 0 takes the highlighted button; any other command, such as the right soft key's
		// 1, takes the last button, which ask makes the cancel button.
		Button button = (Button) buttons.elementAt(command == 0 ? selected : buttons.size() - 1);
		MainActivity.closeDialog();
		// The cancel button of ask has no action, no target and commandId -1, so running it does
		// nothing beyond the close above.
		button.run(MainActivity.commandHandler);
	}

	public void paint(Graphics g) {
		MainActivity.dimBackground(g);
		int lineHeight = MainActivity.font.getHeight();
		int height = buttonsY - boxY + buttons.size() * Screen.itemHeight + 8;
		MainActivity.painter.drawFrame(g, 10, boxY, MainActivity.screenWidth - 20, height);
		for (int i = 0; i < lines.length; i++) {
			MainActivity.font.drawString(g, lines[i], MainActivity.screenWidth / 2, boxY + 6 + i * lineHeight, 2);
		}
		for (int i = 0; i < buttons.size(); i++) {
			int y = buttonsY + i * Screen.itemHeight;
			if (i == selected) {
				MainActivity.painter.drawHighlight(g, 16, y, MainActivity.screenWidth - 32, Screen.itemHeight);
			}
			((Button) buttons.elementAt(i)).draw(g, MainActivity.screenWidth / 2, y + Screen.itemHeight / 2);
		}
		paintSoftKeys(g);
	}
}
