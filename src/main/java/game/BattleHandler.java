/*
 * Turns battle packets into calls on GameStateHandler. enterBattle switches State into mode 4,
 * registers GameStateHandler and stores the singleton as RoomPacketHandler's fallback handler.
 * handlePacket first reads two header bytes and checks them with State.isValid. It then decodes a
 * body whose layout depends on packet.type and passes the fields to one GameStateHandler callback.
 * Most cases hide overlays first. Any exception while reading is printed and swallowed, so a
 * malformed packet reaches no callback past the failing read.
 */
package game;

import unnamed.*;

import java.util.Vector;

import main.MainActivity;

public final class BattleHandler extends BaseScreen implements PacketListener2 {
	private static BattleHandler instance;

	static {
		// Registration runs before the singleton is built, once, when the class loads.
		Static.regClass(25);
		cinitclone();
	}

	public static void cinitclone() {
		instance = new BattleHandler();
	}

	/**
	 * Each entry into battle resets the buddy page, registers the game state handler at FriendList
	 * slot 1 and replaces RoomPacketHandler's fallbackHandler with this singleton. clears() nulls
	 * the static field but does not touch that fallbackHandler.
	 */
	public static void enterBattle() {
		State.mode = 4;
		BuddyList.lastPage = BuddyList.defaultPage;
		FriendList.add(1, GameStateHandler.getInstance());
		RoomPacketHandler.instance.fallbackHandler = instance;
	}

	public final void handlePacket(Packet packet) {
		try {
			// Both bytes are read even when the check fails. Packets that fail are dropped without
			// touching the type-specific body.
			boolean handle = State.isValid(packet.input().readByte(), packet.input().readByte());
			if (!handle) {
				return;
			}

			switch (packet.type) {
				// Start of a deal: one extra card byte, nine hand cards, then the first player's
				// id and the deck count. The turn timer is reset before onStart.
				case 20: {
					byte extraCard = packet.input().readByte();
					Vector cards = new Vector();

					// The start packet always carries exactly 9 card bytes.
					for (int i = 0; i < 9; ++i) {
						byte card = packet.input().readByte();
						cards.addElement(new Card(card));
					}

					int firstId = packet.input().readInt();
					int deckCount = packet.input().readInt();
					MainActivity.hideOverlays();
					State.resetTimer();
					GameStateHandler.getInstance().onStart(extraCard, cards, firstId, deckCount);
					break;
				}
				case 21: {
					int playerId = packet.input().readInt();
					int nextId = packet.input().readInt();
					byte index = packet.input().readByte();
					byte card = 0;

					// An index of -1 carries no card byte, so card stays 0.
					if (index != -1) {
						card = packet.input().readByte();
					}

					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onMove(playerId, nextId, index, card);
					break;
				}
				case 49: {
					int playerId = packet.input().readInt();
					int deckCount = packet.input().readInt();
					GameStateHandler.getInstance().onUpdate(playerId, deckCount);
					break;
				}
				// Final result: four team ints, four point ints, then a variable run of card bytes
				// split into rows by -1.
				case 51: {
					int[] teams = new int[4];

					for (int i = 0; i < 4; ++i) {
						teams[i] = packet.input().readInt();
					}

					int[] points = new int[4];

					for (int i = 0; i < 4; ++i) {
						points[i] = packet.input().readInt();
					}

					// Slots with no card stay -1, so the receiver can tell empty from card 0.
					int[][] cards = new int[4][11];

					for (int i = 0; i < 4; ++i) {
						for (int j = 0; j < 11; ++j) {
							cards[i][j] = -1;
						}
					}

					// For example, the bytes 5, 7, -1, 9 give cards[0][0]=5, cards[0][1]=7 and
					// cards[1][0]=9. Seat stops at 3 and col stops at 10, so surplus bytes
					// overwrite the last slot instead of overflowing.
					int seat = 0;
					int col = 0;

					// -1 starts the next row
					while (packet.input().available() > 0) {
						byte card = packet.input().readByte();

						if (card == -1) {
							if (seat < 3) {
								++seat;
							}

							col = 0;
						} else {
							cards[seat][col] = card;
							if (col < 10) {
								++col;
							}
						}
					}

					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onResult(points, cards);
					break;
				}
				// Full state sync: marker, turn id, deck count and last discard, then up to three
				// eaten cards per seat, then the discard rows until the packet is exhausted.
				case 62: {
					byte marker = packet.input().readByte();
					int turnId = packet.input().readInt();
					int deckCount = packet.input().readInt();
					int lastDiscard = packet.input().readInt();

					int[][] discards = new int[4][4];
					int[][] eaten = new int[4][3];

					for (int i = 0; i < 4; ++i) {
						for (int j = 0; j < 4; ++j) {
							discards[i][j] = -1;
							if (j < 3) {
								eaten[i][j] = -1;
							}
						}
					}

					int seat = 0;
					int col = 0;

					// up to 3 values per row, -2 or -1 ends a row early
					for (int k = 0; k < 4; ++k) {
						for (int m = 0; m < 3; ++m) {
							byte card = packet.input().readByte();

							if (card == -2) {
								break;
							}

							if (card == -1) {
								break;
							}

							eaten[k][m] = card;
						}
					}

					// read rest of packet
					while (packet.input().available() > 0) {
						byte card = packet.input().readByte();

						// Once seat is 3, a -1 is stored as data instead of starting a row.
						if (seat < 3 && card == -1) {
							++seat;
							col = 0;
						} else {
							// col stops at 3, so a fifth card in a row overwrites
							// discards[seat][3].
							discards[seat][col] = card;
							if (col < 3) {
								++col;
							}
						}
					}

					GameStateHandler.getInstance().onSync(marker, turnId, deckCount, discards, eaten, lastDiscard);
					break;
				}
				case 63: {
					byte card = packet.input().readByte();
					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onTurn(card);
					break;
				}
				// Action by a player: the card byte is present only when hasCard is true, and the
				// originating seat byte always follows.
				case 64: {
					int playerId = packet.input().readInt();
					boolean hasCard = packet.input().readBoolean();
					byte card = 0;

					if (hasCard) {
						card = packet.input().readByte();
					}

					byte fromSeat = packet.input().readByte();
					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onAction(hasCard, card, playerId, fromSeat);
					break;
				}
				// Round result. When hasCards is false, nothing more is read, and values stays at
				// its default of twelve zeros, not -1.
				case 65: {
					int playerId = packet.input().readInt();
					boolean hasCards = packet.input().readBoolean();
					boolean done = packet.input().readBoolean();
					int[] headers = new int[4];
					int[] values = new int[12];

					if (hasCards) {
						for (int i = 0; i < 4; ++i) {
							headers[i] = packet.input().readInt();
						}

						for (int i = 0; i < 12; ++i) {
							values[i] = -1;
						}

						int index = 0;

						// Trailing bytes fill values from index 0 in order. Slots left unread stay
						// -1.
						while (packet.input().available() > 0) {
							values[index] = packet.input().readByte();
							++index;
						}
					}

					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onRoundResult(hasCards, values, done, playerId);
					break;
				}
				// A rejected choice sends no card byte, so onChoice receives -1.
				case 67: {
					boolean accepted = packet.input().readBoolean();
					byte card = -1;

					if (accepted) {
						card = packet.input().readByte();
					}

					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onChoice(accepted, card);
					break;
				}
				case 68: {
					byte card = packet.input().readByte();
					MainActivity.hideOverlays();
					GameStateHandler.getInstance().onNotice(card);
					break;
				}
				case 69: {
					int winnerId = packet.input().readInt();
					// The ranks are read only to consume them; onFinish receives just winnerId.
					int[] ranks = new int[4];

					for (int i = 0; i < 4; ++i) {
						ranks[i] = packet.input().readInt();
					}

					GameStateHandler.getInstance().onFinish(winnerId);
					break;
				}
				// The leading int is read and discarded before the game state handler is closed.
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

	/**
	 * Drops only the singleton reference. Calling cinitclone again rebuilds it.
	 */
	public static void clears() {
		instance = null;
	}
}
