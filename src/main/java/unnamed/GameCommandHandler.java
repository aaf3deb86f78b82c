package unnamed;

import java.util.Vector;

import main.MainActivity;

/**
 * Handles in-game packets once initGameState has made it the room handler's fallback; every packet
 * starts with two bytes that State.isValid must accept before the opcode is read.
 */
public final class GameCommandHandler extends BaseScreen implements PacketListener2 {

	private static GameCommandHandler instance;

	static {
		Static.regClass(16);
		cinitclone();
	}

	public static void cinitclone() {
		instance = new GameCommandHandler();
	}

	/**
	 * Order matters: the mode and selection are set before the game screen is added, and the
	 * fallback is wired last so packets only arrive once the state exists.
	 */
	public static void initGameState() {
		State.mode = 2;
		BuddyList.selected = 0;
		FriendList.add(2, GameScreen.current());
		
		RoomPacketHandler.instance.fallbackHandler = instance;
	}

	public final void handlePacket(Packet packet) {
		try {
			// Both bytes are always consumed, so the body that follows begins at the same offset
			// whether or not the packet is kept.
			if (!State.isValid(packet.input().readByte(),
					packet.input().readByte())) {
				return;
			}
			switch (packet.type) {

			case 21:
				int unit1 = packet.input().readInt();
				byte moveX = packet.input().readByte();
				byte moveY = packet.input().readByte();
				GameScreen.current().applyMove(unit1, moveX, moveY);
				break;
			case 64:

				byte count = packet.input().readByte();
				// A negative count byte makes these array allocations throw; the exception is
				// caught below and the packet is dropped.
				byte[] cellValues = new byte[count];
				Point[] positions = new Point[count];

				for (int i = 0; i < count; i++) {
					positions[i] = new Point();
					cellValues[i] = packet.input().readByte();
					positions[i].x = packet.input().readByte();
					positions[i].y = packet.input().readByte();
				}
				byte currentState = packet.input().readByte();
				byte count2 = packet.input().readByte();
				Vector text = new Vector();
				for (int i = 0; i < count2; i++) {
					text.addElement(packet.input().readUTF());
				}

				// Exactly two members follow; an id State.getMember cannot resolve throws and
				// leaves the first member already updated.
				for (int i = 0; i < 2; i++) {
					unit1 = packet.input().readInt();
					Member unit = State.getMember(unit1);
					unit.state = packet.input().readByte();
					unit.power = packet.input().readShort();
					// The server sends absolute positions; they are stored as offsets from the
					// member's current x and y, e.g. 130 sent with x 100 gives offset 30.
					unit.offsetX = (short) (packet.input().readShort() - unit.x);
					unit.offsetY = (short) (packet.input().readShort() - unit.y);
					unit.finished = packet.input().readBoolean();
					if (unit.finished) {
						GameScreen.current().showTimer = true;
					}
				}
				
				GameScreen.current().applyStateChange(cellValues, positions, currentState, text);
				break;
				
			case 24:
				int unit12 = packet.input().readInt();

				// The board is always 8 by 8 and is read column by column, x outer and y inner.
				byte[][] arr = new byte[8][8];
				for (int x = 0; x < 8; x++) {
					for (int y = 0; y < 8; y++) {
						arr[x][y] = packet.input().readByte();
					}
				}

				GameScreen.current().applyUpdate(unit12, arr);
				break;
				
			case 20:
				byte counter = packet.input().readByte();
				int unit11 = packet.input().readInt();
				byte[][] arr2 = new byte[8][8];
				for (int xx = 0; xx < 8; xx++) {
					for (int yy = 0; yy < 8; yy++) {
						arr2[xx][yy] = packet.input().readByte();
					}
				}
				int j;

				for (j = 0; j < 2; j++) {
					unit12 = packet.input().readInt();
					Member card = State.getMember(unit12);									
					card.power = packet.input().readShort();
					card.offsetY = 0;
					card.offsetX = 0;
					card.startX = card.x = packet.input().readShort();
					card.y = packet.input().readShort();
					card.range = packet.input().readShort();
					// Doubles the timer; case 51 halves it again.
					card.timer <<= 1;
					card.playAnim(4);
				}
				
				GameScreen.current().applyTurn(unit11, counter, arr2);
				break;
			case 49:
				j = packet.input().readInt();
				GameScreen.current().updateMember(j);

				break;
				
			case 51:
				Vector hits = new Vector();
				for (j = 0; j < 2; j++) {
					unit1 = packet.input().readInt();
					int hit = packet.input().readInt();
					Member card = State.getMember(unit1);
					Member other2 = card;
					other2.timer /= 2;
					other2.cooldown = 0;
					// The hit is added to stats[0], so a negative hit lowers hp; a hit of zero
					// changes hp but adds no line or floating number.
					other2.setHp(other2.stats[0] + hit);

					if (hit != 0) {
						MainActivity.showFloatingNumber(hit, other2.screenX, other2.screenY, -1, 30);
						String line = other2.displayName + ": ";
						if (hit > 0) {
							GameScreen.current().lastName = other2.playerName;
							line += Strings.gainText + "   +" + hit
									+ Strings.okText;
						} else {
							line += Strings.lossText + "  "
									+ hit + Strings.okText;
						}
						// Each result is preceded by a blank spacer line.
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
