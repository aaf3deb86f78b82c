/*
 * Draws the duel over the table screen's frame and turns the player's input into room packets. The
 * cursor moves over the 8x8 board with keys 2, 4, 6 and 8, or jumps to a touched cell. On the
 * player's turn, fire toggles the mark under it and sends that cell at once. Send then sends the
 * whole marks grid. The board size comes from cellSize, which boardX, input hit testing and paint
 * all share, so they stay aligned.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The board-duel screen (GameScreen.current()): two fighters over an 8x8 board. On the player's
 * turn fire marks or unmarks the cell under the cursor (21) and Send sends the marked cells (64);
 * the menu asks for the board again (24) or gives the duel up (49).
 */
public class DuelScreen extends TableScreen {
	private static final int CMD_SEND = 1;
	private static final int CMD_REFRESH = 2;
	private static final int CMD_GIVE_UP = 3;
	private static final int[] COLORS = { 0xd03030, 0x3070d0, 0x30a040, 0xe0b020, 0x9040b0, 0x30b0b0, 0xe07020, 0x808080 };

	private int cursorX;
	private int cursorY;
	private Button sendButton;

	DuelScreen() {
		sendButton = new Button(Strings.sendLabel, CMD_SEND);
	}

	protected String title() {
		// The round number is added only after the game has started.
		return State.started ? super.title() + "  #" + round : super.title();
	}

	protected Button gameAction() {
		// The Send key is offered only on the player's turn; otherwise the method returns null.
		return State.isMyTurn() ? sendButton : null;
	}

	protected boolean usesFire() {
		return State.isMyTurn();
	}

	protected void handleGameInput() {
		if (MainActivity.keyJustPressed(4)) {
			// Adding 7 modulo 8 steps one cell back and wraps column 0 to column 7 without a
			// negative remainder; the other three keys work the same way.
			cursorX = (cursorX + 7) % 8;
		} else if (MainActivity.keyJustPressed(6)) {
			cursorX = (cursorX + 1) % 8;
		} else if (MainActivity.keyJustPressed(2)) {
			cursorY = (cursorY + 7) % 8;
		} else if (MainActivity.keyJustPressed(8)) {
			cursorY = (cursorY + 1) % 8;
		} else if (MainActivity.touchReleased && MainActivity.touchInRect(boardX(), boardY(), 8 * cellSize(), 8 * cellSize())) {
			MainActivity.touchReleased = false;
			// touchInRect has already limited the touch to the board, so both indexes fall in 0-7.
			cursorX = (MainActivity.touchX - boardX()) / cellSize();
			cursorY = (MainActivity.touchY - boardY()) / cellSize();
			onGameCommand(CMD_FIRE);
		}
	}

	protected void addGameEntries(Vector buttons) {
		addEntry(buttons, Strings.refreshLabel, CMD_REFRESH);
		addEntry(buttons, Strings.giveUpLabel, CMD_GIVE_UP);
	}

	protected void onGameCommand(int command) {
		switch (command) {
		case CMD_FIRE:
			if (State.isMyTurn() && marks != null) {
				Particle mark = marks[cursorX][cursorY];
				// Each fire flips the mark; state mirrors it as 1 for marked and 0 for unmarked,
				// and paint outlines every cell whose state is not 0.
				mark.dirty = !mark.dirty;
				mark.state = mark.dirty ? 1 : 0;
				RoomSender.getInstance().sendMark(cursorX, cursorY);
			}
			break;
		case CMD_SEND:
			if (State.isMyTurn() && marks != null) {
				RoomSender.getInstance().sendGridUpdates(marks);
			}
			break;
		case CMD_REFRESH:
			RoomSender.getInstance().sendRefreshBoard();
			break;
		case CMD_GIVE_UP:
			RoomSender.getInstance().sendGiveUp();
			break;
		}
	}

	/** The board leaves room for the fighters above it and two notes below it. */
	private static int cellSize() {
		// The height left below the board's top, less two small-font note lines and 4 pixels, is
		// split into 8 rows; e.g. areaBottom 300, boardY 60 and a 10-pixel font give
		// (300-60-20-4)/8 = 27. A 176-pixel-wide screen caps this at (176-8)/8 = 21.
		int size = (areaBottom() - boardY() - 2 * MainActivity.smallFont.getHeight() - 4) / 8;
		int widthSize = (MainActivity.screenWidth - 8) / 8;
		return size < widthSize ? size : widthSize;
	}

	private static int boardX() {
		return (MainActivity.screenWidth - 8 * cellSize()) / 2;
	}

	private static int boardY() {
		// The 34 pixels hold the 30-pixel fighter boxes plus a 4-pixel gap.
		return areaTop() + 34;
	}

	protected void paintGame(Graphics g) {
		super.paintGame(g);
		int top = areaTop();
		int half = MainActivity.screenWidth / 2;
		for (int i = 0; i < 2; i++) {
			Member fighter = duelFighter(i);
			if (fighter == null) {
				continue;
			}
			int x = i * half;
			// hits of the duel float up from the fighter's box
			fighter.screenX = x + half / 2;
			fighter.screenY = top + 15;
			// The box of the fighter whose turn it is gets the warmer yellow.
			g.setColor(fighter.id == State.turnId ? 0xfff2a0 : 0xf2efd8);
			g.fillRect(x + 2, top, half - 4, 30);
			if (lastName != null && lastName.equals(fighter.playerName)) {
				g.setColor(0x10a010);
				g.drawRect(x + 2, top, half - 5, 29);
			}
			MainActivity.smallFont.drawString(g, fighter.name, x + 5, top + 1, 0);
			// HP is the fighter's first stat, or 0 when it has no stats.
			int hp = fighter.stats != null && fighter.stats.length > 0 ? fighter.stats[0] : 0;
			MainActivity.smallFont.drawString(g, Strings.hpText + " " + hp + "  " + fighter.power, x + 5,
					top + 1 + MainActivity.smallFont.getHeight(), 0);
		}
		if (cells == null) {
			return;
		}
		int size = cellSize();
		int left = boardX();
		int boardTop = boardY();
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				int value = cells[x][y];
				int cellX = left + x * size;
				int cellY = boardTop + y * size;
				g.setColor(0x0e4020);
				g.fillRect(cellX, cellY, size, size);
				// A negative value leaves the cell empty; other values cycle through the eight
				// colours.
				if (value >= 0) {
					g.setColor(COLORS[value % COLORS.length]);
					g.fillRoundRect(cellX + 2, cellY + 2, size - 4, size - 4, 6, 6);
				}
				if (marks != null && marks[x][y].state != 0) {
					g.setColor(0xffffff);
					g.drawRect(cellX + 3, cellY + 3, size - 7, size - 7);
				}
			}
		}
		if (State.isMyTurn()) {
			g.setColor(0xffff00);
			g.drawRect(left + cursorX * size, boardTop + cursorY * size, size - 1, size - 1);
		}
		int noteY = boardTop + 8 * size + 2;
		int lineHeight = MainActivity.smallFont.getHeight();
		// Only the last two notes are drawn, matching the two lines that cellSize leaves free
		// under the board.
		int first = notes.size() > 2 ? notes.size() - 2 : 0;
		for (int i = first; i < notes.size(); i++) {
			MainActivity.smallFont.drawString(g, (String) notes.elementAt(i), 4, noteY, 0);
			noteY += lineHeight;
		}
	}
}
