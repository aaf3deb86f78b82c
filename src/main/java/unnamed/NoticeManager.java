package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The trade window: -89 opens it with its title, -87 fills both item lists, the money and the
 * lock flag, -88 closes it. It only shows what the server sends; up/down scroll the lists.
 */
public class NoticeManager extends GameScreen {
	private static final int CMD_CLOSE = 1;

	/** The open trade window, or null. */
	public static NoticeManager current;

	private String title;
	/** Marked "OK" in the title when set (-89). */
	private boolean ready;
	private Vector firstItems = new Vector();
	private Vector secondItems = new Vector();
	private int money;
	private byte lockFlag;
	/** Index of the first row shown. */
	private int top;
	private Object previous;

	/**
	 * Built on first use. It stays current until close or clears drops it, so the next call starts
	 * a fresh window with empty lists.
	 */
	public static NoticeManager getInstance() {
		if (current == null) {
			current = new NoticeManager();
		}
		return current;
	}

	private NoticeManager() {
		softRight = new Button(Strings.closeLabel, CMD_CLOSE);
	}

	/** Closes the open window, back to the screen it was opened over. */
	public static void close() {
		if (current != null) {
			NoticeManager window = current;
			// current is cleared first, so the window counts as closed even when another screen is
			// showing.
			current = null;
			// Only restore the earlier screen when this window is what shows; a screen that took
			// over is left in place.
			if (MainActivity.currentScreen == window) {
				LobbyScreen.showPrevious(window.previous);
			}
		}
	}

	public void show(boolean ready, String title) {
		this.ready = ready;
		this.title = title;
		// A repeated -89 while open only updates title and flag; previous and the scroll position
		// stay, so closing still returns under the first opening.
		if (MainActivity.currentScreen != this) {
			previous = MainActivity.currentScreen;
			top = 0;
			MainActivity.closeMenu();
			show();
		}
	}

	/** The two item lists (Vector of Action: name and count), the money and the lock flag. */
	public void showLists(Vector firstItems, Vector secondItems, int money, byte lockFlag) {
		this.firstItems = firstItems;
		this.secondItems = secondItems;
		this.money = money;
		this.lockFlag = lockFlag;
	}

	public void handleInput() {
		if (MainActivity.keyJustPressed(2) && top > 0) {
			top--;
		} else if (MainActivity.keyJustPressed(8) && top + visibleRows() < rowCount()) {
			top++;
		}
		handleSoftKeys();
	}

	public void onCommand(int command, int arg) {
		if (command == CMD_CLOSE) {
			close();
		}
	}

	/** Rows: the first list, a rule, the second list, then the money line. */
	private int rowCount() {
		// +1 is the money line; the rule takes no row. E.g. 3 and 2 items give 6 rows.
		return firstItems.size() + secondItems.size() + 1;
	}

	public void paint(Graphics g) {
		LobbyScreen.paintBackground(g, ready ? title + " - " + Strings.okText : title);
		int rowHeight = MainActivity.font.getHeight() + 2;
		int y = Theme.headerHeight + 4;
		// Capped at rowCount so a tall view draws nothing past the money line.
		int end = Math.min(rowCount(), top + visibleRows());
		for (int i = top; i < end; i++) {
			if (i < firstItems.size()) {
				paintItem(g, (Action) firstItems.elementAt(i), y);
			} else if (i < firstItems.size() + secondItems.size()) {
				// The rule sits just above the first row of the second list; it is skipped when
				// that row is scrolled off or the list is empty.
				if (i == firstItems.size()) {
					Theme.drawRule(2, y - 1, MainActivity.screenWidth - 4, 1, MainActivity.painter.border, g);
				}
				paintItem(g, (Action) secondItems.elementAt(i - firstItems.size()), y);
			} else {
				MainActivity.font.drawString(g, MainActivity.formatAmount(money) + Strings.currencyLabel, 6, y, 0);
				if (lockFlag != 0) {
					MainActivity.font.drawString(g, Strings.okText, MainActivity.screenWidth - 6, y, 1);
				}
			}
			y += rowHeight;
		}
		paintSoftKeys(g);
	}

	private static void paintItem(Graphics g, Action item, int y) {
		MainActivity.font.drawString(g, item.name, 6, y, 0);
		MainActivity.font.drawString(g, String.valueOf(item.level), MainActivity.screenWidth - 6, y, 1);
	}

	private int visibleRows() {
		// E.g. view 200, header 30, font 14: (200 - 30 - 8) / 16 = 10 rows.
		return (MainActivity.viewHeight - Theme.headerHeight - 8) / (MainActivity.font.getHeight() + 2);
	}

	/**
	 * Drops the window without restoring the previous screen.
	 */
	public static void clears() {
		current = null;
	}
}
