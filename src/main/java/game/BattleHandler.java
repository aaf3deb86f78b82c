package game;

import unnamed.*;

import java.util.Vector;

import main.MainActivity;

/**
 * Handles battle packets; each payload starts with two bytes that must match GameRegistry,
 * otherwise it is dropped.
 */
public final class BattleHandler extends BaseScreen implements PacketListener2 {
	private static BattleHandler instance;

	static {
		Static.regClass(25);
		cinitclone();
	}

	public static void cinitclone() {
		instance = new BattleHandler();
	}

	public static void enterBattle() {
		State.mode = 4;
		BuddyList.lastState = BuddyList.defaultState;
		FriendList.add(1, GameStateHandler.getInstance());
		// Installs this handler on the dispatcher only after the scene is shown.
		RoomPacketHandler.instance.fallbackHandler = instance;
	}

	public final void handlePacket(Packet packet) {
		try {
			// The two bytes are read left to right, so both are always consumed before the match
			// check.
			boolean handle = State.isValid(packet.input().readByte(), packet.input().readByte());
			if (!handle) {
				return;
			}

			switch (packet.type) {
				case 20: {
					byte uid = packet.input().readByte();
					Vector slots = new Vector();

					// The start packet always carries exactly 9 slot bytes.
					for (int i = 0; i < 9; ++i) {
						byte slotId = packet.input().readByte();
						slots.addElement(new Card(slotId));
					}

					int w = packet.input().readInt();
					int h = packet.input().readInt();
					MainActivity.hideOverlays();
					State.resetTimer();
					GameStateHandler.getInstance().onStart(uid, slots, w, h);
					break;
				}
				case 21: {
					int sx = packet.input().readInt();
					int sy = packet.input().readInt();
					byte op = packet.input().readByte();
					byte raw = 0;

					// An op of -1 carries no raw byte, so raw stays 0.
					if (op != -1) {
						raw = packet.input().readByte();
					}

					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onMove(sx, sy, op, raw);
					break;
				}
				case 49: {
					int sx = packet.input().readInt();
					int sy = packet.input().readInt();
					GameStateHandler.getInstance().onUpdate(sx, sy);
					break;
				}
				case 51: {
					int[] teams = new int[4];

					for (int i = 0; i < 4; ++i) {
						teams[i] = packet.input().readInt();
					}

					int[] hps = new int[4];

					for (int i = 0; i < 4; ++i) {
						hps[i] = packet.input().readInt();
					}

					// Cells not filled by the packet stay -1.
					int[][] board = new int[4][11];

					for (int i = 0; i < 4; ++i) {
						for (int j = 0; j < 11; ++j) {
							board[i][j] = -1;
						}
					}

					int team = 0;
					int col = 0;

					// -1 starts the next row
					while (packet.input().available() > 0) {
						byte val = packet.input().readByte();

						if (val == -1) {
							// Extra -1 markers after the fourth row stay on row 3, and column 10
							// is overwritten by any further values, so the loop never writes past
							// the 4x11 array.
							if (team < 3) {
								++team;
							}

							col = 0;
						} else {
							board[team][col] = val;
							if (col < 10) {
								++col;
							}
						}
					}

					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onResult(hps, board);
					break;
				}
				case 62: {
					byte marker = packet.input().readByte();
					int sx = packet.input().readInt();
					int sy = packet.input().readInt();
					int cardId = packet.input().readInt();

					int[][] board = new int[4][4];
					int[][] hps = new int[4][3];

					for (int i = 0; i < 4; ++i) {
						for (int j = 0; j < 4; ++j) {
							board[i][j] = -1;
							if (j < 3) {
								hps[i][j] = -1;
							}
						}
					}

					int team = 0;
					int col = 0;

					// up to 3 values per row, -2 or -1 ends a row early
					for (int k = 0; k < 4; ++k) {
						for (int m = 0; m < 3; ++m) {
							byte ch = packet.input().readByte();

							if (ch == -2) {
								break;
							}

							if (ch == -1) {
								break;
							}

							hps[k][m] = ch;
						}
					}

					// read rest of packet
					while (packet.input().available() > 0) {
						byte val = packet.input().readByte();

						// Once team is 3, a -1 is stored as data instead of starting a row.
						if (team < 3 && val == -1) {
							++team;
							col = 0;
						} else {
							board[team][col] = val;
							if (col < 3) {
								++col;
							}
						}
					}

					GameStateHandler.getInstance().onSync(marker, sx, sy, board, hps, cardId);
					break;
				}
				case 63: {
					byte i = packet.input().readByte();
					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onTurn(i);
					break;
				}
				case 64: {
					int sx = packet.input().readInt();
					boolean isNum = packet.input().readBoolean();
					byte val = 0;

					if (isNum) {
						val = packet.input().readByte();
					}

					byte borderRight = packet.input().readByte();
					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onAction(isNum, val, sx, borderRight);
					break;
				}
				case 65: {
					int sx = packet.input().readInt();
					boolean hasTitle = packet.input().readBoolean();
					boolean done = packet.input().readBoolean();
					int[] headers = new int[4];
					int[] values = new int[12];

					if (hasTitle) {
						for (int i = 0; i < 4; ++i) {
							headers[i] = packet.input().readInt();
						}

						for (int i = 0; i < 12; ++i) {
							values[i] = -1;
						}

						int col = 0;

						// More than 12 trailing bytes overflow values and throw, which the outer
						// catch swallows.
						while (packet.input().available() > 0) {
							values[col] = packet.input().readByte();
							++col;
						}
					}

					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onRoundResult(hasTitle, values, done, sx);
					break;
				}
				case 67: {
					boolean hasList = packet.input().readBoolean();
					byte raw = -1;

					if (hasList) {
						raw = packet.input().readByte();
					}

					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onChoice(hasList, raw);
					break;
				}
				case 68: {
					byte raw = packet.input().readByte();
					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onNotice(raw);
					break;
				}
				case 69: {
					int sx = packet.input().readInt();
					// The ranks are read only to consume them; onFinish receives just sx.
					int[] ranks = new int[4];

					for (int i = 0; i < 4; ++i) {
						ranks[i] = packet.input().readInt();
					}

					GameStateHandler.getInstance().onFinish(sx);
					break;
				}
				case 70: {
					packet.input().readInt();
					GameStateHandler.getInstance().close();
					break;
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void clears() {
		instance = null;
	}
}
