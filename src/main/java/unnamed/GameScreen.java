package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * A full screen: show() puts it in front and makes it receive the commands of menu entries.
 */
public class GameScreen extends Layout {

	public void show() {
		// The screen in front also becomes the command handler, so menu commands reach it.
		MainActivity.currentScreen = this;
		MainActivity.commandHandler = this;
	}

	/** Per-frame logic of the screen; its input comes through handleInput. */
	public void update() {
	}

	/** Paints this screen as the background of another one. */
	public void paintBehind(Graphics g) {
		paint(g);
	}

	// ---- board duel (GameCommandHandler): GameScreen.current() is the duel screen ----

	private static GameScreen duel;

	/** Name of the member whose hit gained last. */
	public String lastName;
	/** A member has finished: the next results end the duel. */
	public boolean duelEnding;
	/** The 8x8 cells (by x, then y) and their marks; state 1 shows a mark, dirty is still to send. */
	protected byte[][] cells;
	protected Particle[][] marks;
	/** Round counter of the duel. */
	protected byte round;
	/** Notes and results of the duel, oldest first. */
	protected Vector notes = new Vector();

	/** The board-duel screen. */
	public static GameScreen current() {
		// Created lazily; clears() drops it so the next duel gets a new DuelScreen.
		if (duel == null) {
			duel = new DuelScreen();
		}
		return duel;
	}

	public static void clears() {
		duel = null;
	}

	/** The first (0) or second (1) member seated at the duel, or null. */
	protected static Member duelFighter(int index) {
		for (int i = 0; i < State.seats.size(); i++) {
			Member member = (Member) State.seats.elementAt(i);
			// Seats with id -1 are skipped, and index counts down only on occupied seats: index 1
			// returns the second occupied seat.
			if (member.id != -1 && index-- == 0) {
				return member;
			}
		}
		return null;
	}

	/** Marks of the cells chosen this turn, all cleared. */
	protected void clearDuelMarks() {
		// The 64 Particles are made once and reused; each call only resets them.
		if (marks == null) {
			marks = new Particle[8][8];
			for (int x = 0; x < 8; x++) {
				for (int y = 0; y < 8; y++) {
					marks[x][y] = new Particle(x, y);
				}
			}
		}
		for (int x = 0; x < 8; x++) {
			for (int y = 0; y < 8; y++) {
				marks[x][y].state = 0;
				marks[x][y].dirty = false;
			}
		}
	}

	/** Another member marked or unmarked a cell (the player's own marks are already shown). */
	public void applyMove(int id, byte x, byte y) {
		// Ignored: the player's own moves, cells off the 8 x 8 board, and any move before the
		// marks exist.
		if (marks == null || TableScreen.isMe(id) || x < 0 || x >= 8 || y < 0 || y >= 8) {
			return;
		}
		// Each move toggles the mark: 0 becomes 1, 1 becomes 0.
		marks[x][y].state = marks[x][y].state == 0 ? 1 : 0;
	}

	/** The cells that changed after a move, the fighter to play next (0 or 1) and the notes. */
	public void applyStateChange(byte[] values, Point[] positions, byte next, Vector texts) {
		// values and positions are parallel. cells must already be set by applyTurn or
		// applyUpdate.
		for (int i = 0; i < values.length; i++) {
			cells[positions[i].x][positions[i].y] = values[i];
		}
		for (int i = 0; i < texts.size(); i++) {
			notes.addElement(texts.elementAt(i));
		}
		clearDuelMarks();
		Member fighter = duelFighter(next);
		if (fighter != null) {
			State.setTurn(fighter.id);
		} else {
			State.resetTimer();
		}
	}

	/** The duel starts: the member to play first, the round and the cells. */
	public void applyTurn(int firstId, byte counter, byte[][] grid) {
		cells = grid;
		round = counter;
		notes.removeAllElements();
		lastName = null;
		duelEnding = false;
		clearDuelMarks();
		// startGame runs before setTurn, so the first turn belongs to the started game.
		State.startGame();
		State.setTurn(firstId);
	}

	/** All cells again. */
	public void applyUpdate(int id, byte[][] grid) {
		cells = grid;
		clearDuelMarks();
	}

	/** The hits of a move; after a member finished they end the duel and are shown. */
	public void showResults(Vector lines) {
		StringBuffer text = new StringBuffer();
		for (int i = 0; i < lines.size(); i++) {
			String line = (String) lines.elementAt(i);
			// the blank lines only space the results dialog
			if (line.trim().length() > 0) {
				notes.addElement(line);
			}
			// Every line, blank or not, goes into the dialog text.
			text.append(line).append('\n');
		}
		// The dialog only shows when a member has finished. Otherwise the results are only kept as
		// notes.
		if (duelEnding) {
			duelEnding = false;
			State.endGame();
			MainActivity.show(text.toString());
		}
	}

	/** The member left the duel, which ends. */
	public void updateMember(int id) {
		State.showNotice(id, Strings.leftNotice);
		State.endGame();
	}
}
