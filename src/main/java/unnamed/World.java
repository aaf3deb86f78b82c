/*
 * Runs the dice table as one lazily created screen sharing a static Board; clears() drops both, so
 * a new round starts with no pending chips and no move in progress. Key and touch input move a
 * cursor over the faces, three cells to a row in two rows. Fire either adds an unsent chip to the
 * cursor face or, after Move bet, completes the move through RoomSender. Bet sends the pending
 * counts of all faces at once and marks the board ready. paintGame draws the rolled dice above the
 * cells; each cell shows the player's placed amount from board.grid, any unsent chips and the face
 * total.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The dice table screen: the six faces with the bets on them, the dice of the round and the
 * payouts. Fire adds a chip to the face under the cursor, Bet sends the chips (21); Move bet moves
 * the player's bet from the cursor face to the next face chosen (65).
 */
public class World extends TableScreen {
	private static final int CMD_BET = 1;
	private static final int CMD_MOVE = 2;
	private static final int CMD_CLEAR = 3;

	public static Board board = new Board();
	private static World instance;

	private int cursor;
	/** Chips not sent yet, one SlotInfo per face. */
	private Vector pending = new Vector();
	/** Face the bet is moved from, or -1. */
	private int moveFrom = -1;
	private Button betButton;

	public static World getCurrentWorld() {
		if (instance == null) {
			instance = new World();
		}
		return instance;
	}

	public static void clears() {
		instance = null;
		board = new Board();
	}

	private World() {
		for (int i = 0; i < Board.FACES; i++) {
			pending.addElement(new SlotInfo());
		}
		betButton = new Button(Strings.betLabel, CMD_BET);
	}

	protected Button gameAction() {
		return betButton;
	}

	protected boolean usesFire() {
		return true;
	}

	protected void handleGameInput() {
		if (MainActivity.keyJustPressed(4)) {
			// Adding FACES - 1 instead of subtracting 1 keeps the remainder non-negative, so from
			// face 0 the cursor wraps to the last face.
			cursor = (cursor + Board.FACES - 1) % Board.FACES;
		} else if (MainActivity.keyJustPressed(6)) {
			cursor = (cursor + 1) % Board.FACES;
		} else if (MainActivity.keyJustPressed(2) || MainActivity.keyJustPressed(8)) {
			// Cells are laid out three per row, so a step of three lands on the same column of the
			// other row.
			cursor = (cursor + 3) % Board.FACES;
		} else if (MainActivity.touchReleased) {
			for (int face = 0; face < Board.FACES; face++) {
				if (MainActivity.touchInRect(cellX(face), cellY(face), cellWidth(), cellHeight())) {
					// Clearing the flag consumes the tap, and the tapped face then gets the same
					// handling as Fire.
					MainActivity.touchReleased = false;
					cursor = face;
					onGameCommand(CMD_FIRE);
				}
			}
		}
	}

	protected void addGameEntries(Vector buttons) {
		addEntry(buttons, Strings.moveBetLabel, CMD_MOVE);
		addEntry(buttons, Strings.clearLabel, CMD_CLEAR);
	}

	protected void onGameCommand(int command) {
		switch (command) {
		case CMD_FIRE:
			// In move mode Fire picks the target face. Choosing the source face again cancels
			// without sending anything, and move mode ends either way.
			if (moveFrom >= 0) {
				if (moveFrom != cursor) {
					RoomSender.getInstance().sendMoveBet((byte) moveFrom, (byte) cursor);
				}
				moveFrom = -1;
			} else {
				SlotInfo chips = (SlotInfo) pending.elementAt(cursor);
				// The count stops at 127, the largest positive byte value, however often Fire is
				// pressed.
				if (chips.count < 127) {
					chips.count++;
				}
			}
			break;
		case CMD_BET:
			// Nothing is sent while every face's pending count is zero.
			if (pendingTotal() > 0) {
				RoomSender.getInstance().sendBets(pending);
				board.ready = true;
			}
			break;
		case CMD_MOVE:
			moveFrom = cursor;
			break;
		case CMD_CLEAR:
			for (int i = 0; i < Board.FACES; i++) {
				((SlotInfo) pending.elementAt(i)).count = 0;
			}
			moveFrom = -1;
			break;
		}
	}

	private int pendingTotal() {
		int total = 0;
		for (int i = 0; i < Board.FACES; i++) {
			total += ((SlotInfo) pending.elementAt(i)).count;
		}
		return total;
	}

	private static int cellWidth() {
		// 16 pixels go to margins: 4 before each of the three cells and 4 after the last. A
		// 240-pixel screen gives cells 74 wide at x 4, 82 and 160.
		return (MainActivity.screenWidth - 16) / 3;
	}

	private static int cellHeight() {
		// 44 pixels are taken from the area: 40 above the first row for the dice and 4 between the
		// two rows.
		return (areaBottom() - areaTop() - 44) / 2;
	}

	private static int cellX(int face) {
		return 4 + face % 3 * (cellWidth() + 4);
	}

	private static int cellY(int face) {
		return areaTop() + 40 + face / 3 * (cellHeight() + 4);
	}

	protected void paintSeat(Graphics g, int index, Member member, int x, int y, int width) {
		if (index == board.bankerSeat) {
			Board.paintDie(g, 4, x + width - 14, y + 12, 10);
		}
	}

	protected void paintGame(Graphics g) {
		int size = 28;
		int top = areaTop();
		if (board.dice != null) {
			// The dice row is centred as if it held three dice, each of size plus a 6-pixel gap.
			// On a 240-pixel screen it starts at (240 - 102) / 2 = 69.
			int x = (MainActivity.screenWidth - 3 * (size + 6)) / 2;
			for (int i = 0; i < board.dice.length; i++) {
				Board.paintDie(g, board.dice[i], x + i * (size + 6), top + 4, size);
			}
		} else if (!State.started) {
			MainActivity.boldFont.drawString(g, Strings.waitingPlayers, MainActivity.screenWidth / 2, top + 10, 2);
		}
		int seat = State.roster.indexOf(State.myId());
		int lineHeight = MainActivity.smallFont.getHeight();
		for (int face = 0; face < Board.FACES; face++) {
			int x = cellX(face);
			int y = cellY(face);
			boolean won = false;
			for (int i = 0; board.dice != null && i < board.dice.length; i++) {
				// A face is highlighted when any rolled die shows its index; with no dice, no face
				// is highlighted.
				won |= board.dice[i] == face;
			}
			g.setColor(won ? 0xfff2a0 : 0xf2efd8);
			g.fillRect(x, y, cellWidth(), cellHeight());
			if (face == cursor && State.started) {
				// Red marks a move in progress and blue the normal cursor; two nested rectangles
				// make a 2-pixel border.
				g.setColor(moveFrom >= 0 ? 0xd02020 : 0x2040ff);
				g.drawRect(x, y, cellWidth() - 1, cellHeight() - 1);
				g.drawRect(x + 1, y + 1, cellWidth() - 3, cellHeight() - 3);
			}
			if (face == board.changedFace) {
				g.setColor(0xd08000);
				g.fillRect(x + cellWidth() - 7, y + 3, 4, 4);
			}
			Board.paintDie(g, face, x + (cellWidth() - size) / 2, y + 3, size);
			// When the player has no seat in the roster (indexOf gives -1), or the grid has no row
			// for that seat, the placed amount shows as 0.
			int mine = seat >= 0 && seat < board.grid.length ? board.grid[seat][face] : 0;
			int chips = ((SlotInfo) pending.elementAt(face)).count;
			// Placed and unsent chips show together as "3+2"; with nothing pending, only the
			// placed amount is shown.
			String text = chips > 0 ? mine + "+" + chips : String.valueOf(mine);
			MainActivity.smallFont.drawString(g, text, x + 3, y + size + 5, 0);
			MainActivity.smallFont.drawString(g, String.valueOf(board.faceTotal(face)), x + cellWidth() - 3,
					y + size + 5 + lineHeight, 1);
		}
	}
}
