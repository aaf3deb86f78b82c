/*
 * Decodes duel packets into Member fields and GameScreen calls, once initGameState has installed
 * the single instance as the room handler's fallback. Every packet starts with two bytes that
 * State.isValid must accept. The packet type then fixes the read order, and most cases update
 * exactly two members before passing the collected data to GameScreen. Any read error is caught
 * and printed, so a short packet can leave earlier fields already applied.
 */
package unnamed;

import java.util.Vector;

import main.MainActivity;

public final class GameCommandHandler extends BaseScreen implements PacketListener2 {

	private static GameCommandHandler instance;

	static {
		Static.regClass(16);
		// Loading the class registers it and creates the instance; clears drops the instance and
		// cinitclone replaces it.
		cinitclone();
	}

	public static void cinitclone() {
		instance = new GameCommandHandler();
	}

	public static void initGameState() {
		State.mode = 2;
		BuddyList.selected = 0;
		FriendList.add(2, GameScreen.current());
		
		// Installs the current instance as the room handler's fallback; after clears this stores
		// null.
		RoomPacketHandler.instance.fallbackHandler = instance;
	}

	public final void handlePacket(Packet packet) {
		try {
			// Both header bytes are consumed even when the check fails, and nothing more is read.
			if (!State.isValid(packet.input().readByte(),
					packet.input().readByte())) {
				return;
			}
			switch (packet.type) {

			case 21:
				int memberId = packet.input().readInt();
				byte moveX = packet.input().readByte();
				byte moveY = packet.input().readByte();
				GameScreen.current().applyMove(memberId, moveX, moveY);
				break;
			case 64:

				byte count = packet.input().readByte();
				byte[] cellValues = new byte[count];
				Point[] positions = new Point[count];

				for (int i = 0; i < count; i++) {
					positions[i] = new Point();
					cellValues[i] = packet.input().readByte();
					positions[i].x = packet.input().readByte();
					positions[i].y = packet.input().readByte();
				}
				byte nextFighter = packet.input().readByte();
				byte noteCount = packet.input().readByte();
				Vector notes = new Vector();
				for (int i = 0; i < noteCount; i++) {
					notes.addElement(packet.input().readUTF());
				}

				for (int i = 0; i < 2; i++) {
					memberId = packet.input().readInt();
					Member member = State.getMember(memberId);
					member.state = packet.input().readByte();
					member.power = packet.input().readShort();
					// Offsets are relative to the member's current position: a received 120 with x
					// at 100 gives offsetX 20, narrowed to short.
					member.offsetX = (short) (packet.input().readShort() - member.x);
					member.offsetY = (short) (packet.input().readShort() - member.y);
					member.finished = packet.input().readBoolean();
					if (member.finished) {
						GameScreen.current().duelEnding = true;
					}
				}
				
				GameScreen.current().applyStateChange(cellValues, positions, nextFighter, notes);
				break;
				
			case 24:
				int id = packet.input().readInt();

				byte[][] cells = new byte[8][8];
				// The grid arrives as 64 bytes, column by column, with x as the outer index.
				for (int x = 0; x < 8; x++) {
					for (int y = 0; y < 8; y++) {
						cells[x][y] = packet.input().readByte();
					}
				}

				GameScreen.current().applyUpdate(id, cells);
				break;
				
			case 20:
				byte round = packet.input().readByte();
				int firstId = packet.input().readInt();
				byte[][] startCells = new byte[8][8];
				for (int x = 0; x < 8; x++) {
					for (int y = 0; y < 8; y++) {
						startCells[x][y] = packet.input().readByte();
					}
				}
				int j;

				for (j = 0; j < 2; j++) {
					id = packet.input().readInt();
					Member member = State.getMember(id);									
					member.power = packet.input().readShort();
					member.offsetY = 0;
					member.offsetX = 0;
					member.startX = member.x = packet.input().readShort();
					member.y = packet.input().readShort();
					member.range = packet.input().readShort();
					// The shift doubles timer, the reverse of the halving done for type 51.
					member.timer <<= 1;
					member.playAnim(4);
				}
				
				GameScreen.current().applyTurn(firstId, round, startCells);
				break;
			case 49:
				j = packet.input().readInt();
				GameScreen.current().updateMember(j);

				break;
				
			case 51:
				Vector hits = new Vector();
				for (j = 0; j < 2; j++) {
					memberId = packet.input().readInt();
					int hit = packet.input().readInt();
					Member member = State.getMember(memberId);
					member.timer /= 2;
					member.cooldown = 0;
					// New HP is stats[0] plus the signed hit. For example, stats[0] 50 and hit -8
					// give setHp(42) and a line with the loss text and "-8". Each nonzero hit adds
					// a blank spacer before its line, so two hits give four entries.
					member.setHp(member.stats[0] + hit);

					if (hit != 0) {
						MainActivity.showFloatingNumber(hit, member.screenX, member.screenY, -1, 30);
						String line = member.displayName + ": ";
						if (hit > 0) {
							GameScreen.current().lastName = member.playerName;
							line += Strings.gainText + "   +" + hit
									+ Strings.okText;
						} else {
							line += Strings.lossText + "  "
									+ hit + Strings.okText;
						}
						hits.addElement("  ");
						hits.addElement(line);
					}
				}
				GameScreen.current().showResults(hits);				
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	public static void clears() {
		instance = null;
	}
	
}
