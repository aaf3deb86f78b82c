package main;

import java.lang.reflect.Field;

import org.junit.Before;

import unnamed.ChatManager;
import unnamed.ChatPanel;
import unnamed.ConfigConstants;
import unnamed.Dialog;
import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.Packet;
import unnamed.RuntimeFlags;
import unnamed.ScrollMenu;

/** A client on the start screen, driven through the canvas's keys and pointer. */
public abstract class UiCase extends GameTestCase {
	@Before
	public void freshScreen() {
		RuntimeFlags.compactMenus = false;
		// Static state outlives each test, so it is cleared before the start screen is shown
		// again.
		GameSession.clears();
		ChatPanel.clears();
		ChatManager.clears();
		ScrollMenu.clears();
		ConfigConstants.clears();
		((GameScreen) ConfigConstants.MAIN_SCREEN).show();
	}

	/** Presses at x, y0 and, in the same frame, moves up to y1 by 10 pixels a frame, then lets go. */
	protected void drag(int x, int y0, int y1) {
		device.pointerPressed(x, y0);
		// The first move lands 10 above y0, and a y1 off that grid is reached only by the release:
		// drag(5, 100, 75) moves to 90 and 80. With y1 above y0 - 10 there is no move at all.
		for (int y = y0 - 10; y >= y1; y -= 10) {
			device.pointerDragged(x, y);
			MainActivity.step();
		}
		device.pointerReleased(x, y1);
		MainActivity.step();
	}

	/** What the client sent, each packet as "type:payload in hex", separated by spaces. */
	protected String sent() throws Exception {
		StringBuffer text = new StringBuffer();
		for (Packet packet : sentPackets()) {
			text.append(text.length() > 0 ? " " : "").append(packet.type).append(':');
			while (packet.input().available() > 0) {
				// The mask keeps a negative byte to two digits: -1 prints "ff", not "ffffffff".
				text.append(String.format("%02x", packet.input().readByte() & 0xff));
			}
		}
		return text.toString();
	}

	/** The text of the open dialog, its lines joined with spaces; null when none is open. */
	protected static String dialogText() throws Exception {
		Field lines = Dialog.class.getDeclaredField("lines");
		lines.setAccessible(true);
		return MainActivity.activeDialog == null ? null : String.join(" ", (String[]) lines.get(MainActivity.dialogs));
	}
}
