package main;

import javax.microedition.lcdui.Canvas;

import org.junit.Before;

import game.GameStateHandler;
import unnamed.BuddyList;
import unnamed.ConfigConstants;
import unnamed.FriendList;
import unnamed.GameScreen;
import unnamed.LobbyState;
import unnamed.Member;
import unnamed.Packet;
import unnamed.RoomPacketHandler;
import unnamed.RoomSender;
import unnamed.State;
import unnamed.StatePacketHandler;
import unnamed.World;

/** The rooms as the main menu opens them; the player (42) sits at table 1 of channel 1. */
public abstract class RoomCase extends GameTestCase {
	/**
	 * KEY_NUM5 is 53. KEY_NUM4 below is 52.
	 */
	protected static final int FIRE = Canvas.KEY_NUM5;
	/**
	 * KEY_NUM6 is 54, not the -7 soft key the other cases call RIGHT. Here -7 is ACTION.
	 */
	protected static final int RIGHT = Canvas.KEY_NUM6;
	protected static final int LEFT = Canvas.KEY_NUM4;
	protected static final int MENU = -6;
	protected static final int ACTION = -7;

	@Before
	public void freshRooms() {
		State.clears();
		FriendList.clears();
		BuddyList.clears();
		LobbyState.clears();
		World.clears();
		GameScreen.clears();
		GameStateHandler.clears();
		StatePacketHandler.clears();
		RoomPacketHandler.clears();
		RoomPacketHandler.cinitclone();
		GameMidlet.player = new Member();
		GameMidlet.player.id = 42;
		((GameScreen) ConfigConstants.MAIN_SCREEN).show();
	}

	/** Game rooms from the main menu; the game (61 code, 0: none); channel 1 chosen. */
	protected void enterRooms(int code) throws Exception {
		// The handler is registered before the request so the answers to 6 and 7 are routed to it.
		RoomPacketHandler.registerHandler();
		RoomSender.getInstance().sendRequestRoom();
		// With code 0 no 61 arrives, and the default game handler stays.
		if (code != 0) {
			receive(61, new Payload().writeByte(code));
		}
		receive(6, new Payload().writeByte(1).writeByte(0).writeByte(0).writeByte(5));
		// Choosing the channel sends packet 7 with body [1].
		press(FIRE);
		receive(7, new Payload().writeByte(0).writeByte(1).writeByte(0x42).writeByte(0).writeInt(1000));
	}

	/** Quick play: the room packet seats ids (-1 empty) at table 1 of channel 1. */
	protected void sit(int host, int[] ids) throws Exception {
		press(FIRE);
		receive(8, room(host, ids));
	}

	protected Payload room(int host, int[] ids) throws Exception {
		// Channel 1, table 1, the host id, then 100. Each seat is an id, followed by the member's
		// fields only when it isn't -1.
		Payload p = new Payload().writeByte(1).writeByte(1).writeInt(host).writeInt(100);
		for (int i = 0; i < ids.length; i++) {
			p.writeInt(ids[i]);
			if (ids[i] != -1) {
				p.writeUTF("p" + ids[i]).writeInt(500).writeByte(0).writeInt(0).writeBoolean(false).writeShort(1);
			}
		}
		return p;
	}

	/** Channel 1, table 1: the head of the table packets. */
	protected static Payload table() throws Exception {
		return new Payload().writeByte(1).writeByte(1);
	}

	/** Payload of the last packet of the type that the client sent, or null. */
	protected byte[] sent(int type) throws Exception {
		// A later packet of the type replaces an earlier body, so the last one wins. No match
		// gives null.
		byte[] body = null;
		for (Packet packet : sentPackets()) {
			if (packet.type == type) {
				body = new byte[packet.input().available()];
				packet.input().readFully(body);
			}
		}
		return body;
	}

	protected int count(int type) throws Exception {
		int count = 0;
		for (Packet packet : sentPackets()) {
			count += packet.type == type ? 1 : 0;
		}
		return count;
	}

	protected static byte[] bytes(int... values) {
		byte[] result = new byte[values.length];
		for (int i = 0; i < values.length; i++) {
			// The cast keeps the low 8 bits: -1 becomes 0xFF and 'h' becomes 0x68, so chars and
			// negatives can be mixed.
			result[i] = (byte) values[i];
		}
		return result;
	}
}
