package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The dice table (class 13's packets): the bets of every seat on the six faces (grid[seat][face]),
 * the banker seat, the three dice of the round and the payouts.
 */
public class Board {
	public static final int FACES = 6;
	private static final int[] FACE_COLORS = { 0xc03030, 0x3070c0, 0x30a040, 0xd09020, 0x9040b0, 0x30a0a0 };

	/** The banker's seat (the seat that throws the dice). */
	public byte bankerSeat = -1;
	/**
	 * Starts with no rows; fitSeats gives one row per seat. Every row always has FACES columns.
	 */
	public byte[][] grid = new byte[0][FACES];
	/** The local player's bets of this round were sent. */
	public boolean ready;
	/** The three dice (faces 0-5) of the round, or null before the throw. */
	public byte[] dice;
	/** What each seat won or lost in the round, or null. */
	public int[] payouts;
	/** Face whose cell changed last, shown highlighted. */
	public int changedFace = -1;

	/** Makes one row of six bets for every seat; called when the seats change. */
	public void fitSeats() {
		int count = State.seats.size();
		if (grid.length != count) {
			byte[][] rows = new byte[count][FACES];
			// Rows are kept by seat index. New seats past the old length start with zero bets, and
			// rows past the new count are dropped.
			for (int i = 0; i < count && i < grid.length; i++) {
				System.arraycopy(grid[i], 0, rows[i], 0, FACES);
			}
			grid = rows;
		}
	}

	/** The three dice were thrown. */
	public void applyDice(byte[] values) {
		dice = values;
	}

	/** What each seat won (positive) or lost; shown over the seats. */
	public void applyPayouts(int[] amounts) {
		payouts = amounts;
		// Bounded by both lengths, so a payout array longer or shorter than the seat list is
		// tolerated.
		for (int i = 0; i < amounts.length && i < State.seats.size(); i++) {
			if (amounts[i] != 0) {
				MainActivity.showFloatingNumber(amounts[i], TableScreen.seatX(i), TableScreen.seatY(), -1, 30);
			}
		}
		State.endGame();
	}

	/** The whole table was sent again (packet 62). */
	public void refreshBoard() {
		// A nonzero own total means this round's bets were already sent before the table was
		// resent.
		ready = myTotal() > 0;
		State.startGame();
	}

	/** A new round: no bets, no dice. */
	public void clearBoard() {
		fitSeats();
		for (int i = 0; i < grid.length; i++) {
			for (int j = 0; j < FACES; j++) {
				grid[i][j] = 0;
			}
		}
		dice = null;
		payouts = null;
		changedFace = -1;
	}

	/** The bets of one seat changed. */
	public void updateRow(byte row) {
		if (row == State.roster.indexOf(State.myId())) {
			ready = true;
		}
	}

	/** A seat moved its bet from one face to another; the new cell value is already set. */
	public void moveBet(byte row, byte fromFace, byte toFace) {
		// Only the old cell is zeroed here; toFace already holds the moved amount.
		grid[row][fromFace] = 0;
		changedFace = toFace;
	}

	/** A face of a seat is worth amount (the payout of that bet). */
	public void applyCellValue(byte row, byte face, int amount) {
		changedFace = face;
		if (row >= 0 && row < State.seats.size() && amount != 0) {
			MainActivity.showFloatingNumber(amount, TableScreen.seatX(row), TableScreen.seatY() + 12, -1, 30);
		}
	}

	/** The banker changes during the round. */
	public void setBanker(byte row) {
		bankerSeat = row;
	}

	/** A round begins with the given banker: bets are open. */
	public void startRound(byte row) {
		bankerSeat = row;
		// clearBoard calls fitSeats first, so the zeroed grid matches the current seat count.
		clearBoard();
		ready = false;
		State.startGame();
	}

	/** Total of the local player's bets. */
	public int myTotal() {
		int seat = State.roster.indexOf(State.myId());
		int total = 0;
		// seat is -1 when the local player is not in the roster, which gives a total of 0.
		if (seat >= 0 && seat < grid.length) {
			for (int j = 0; j < FACES; j++) {
				total += grid[seat][j];
			}
		}
		return total;
	}

	/** Total bet on a face by every seat. */
	public int faceTotal(int face) {
		int total = 0;
		for (int i = 0; i < grid.length; i++) {
			total += grid[i][face];
		}
		return total;
	}

	/** A die face with its pips (face 0-5 shows 1-6). */
	public static void paintDie(Graphics g, int face, int x, int y, int size) {
		g.setColor(0xffffff);
		g.fillRoundRect(x, y, size, size, 6, 6);
		g.setColor(FACE_COLORS[face % FACES]);
		g.drawRoundRect(x, y, size - 1, size - 1, 6, 6);
		// Face 0 gives 1 pip and face 5 gives 6. At size 32: d = 8, c = 16 and r = 5, so the pips
		// sit at 8, 16 and 24 px.
		int pips = face % FACES + 1;
		int d = size / 4;
		int c = size / 2;
		int r = size / 8 + 1;
		// Only odd counts (1, 3, 5) have a centre pip.
		if (pips % 2 == 1) {
			g.fillArc(x + c - r, y + c - r, 2 * r, 2 * r, 0, 360);
		}
		if (pips >= 2) {
			g.fillArc(x + d - r, y + d - r, 2 * r, 2 * r, 0, 360);
			g.fillArc(x + size - d - r, y + size - d - r, 2 * r, 2 * r, 0, 360);
		}
		// With 4 or more pips, the other two corners are added to the diagonal pair from the step
		// above.
		if (pips >= 4) {
			g.fillArc(x + size - d - r, y + d - r, 2 * r, 2 * r, 0, 360);
			g.fillArc(x + d - r, y + size - d - r, 2 * r, 2 * r, 0, 360);
		}
		if (pips == 6) {
			g.fillArc(x + d - r, y + c - r, 2 * r, 2 * r, 0, 360);
			g.fillArc(x + size - d - r, y + c - r, 2 * r, 2 * r, 0, 360);
		}
	}
}
