/*
 * Exercises the server's menus and prompts through key presses, taps, drags and flings. Each test
 * checks the text form of everything the client sent, as returned by sent(). receiveMenu builds a
 * -59 menu from sender 5 on channel 2. Every -77 answer to it therefore reads 00000005 02 followed
 * by the chosen line's index as one byte.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import unnamed.FriendListScreen;
import unnamed.GameSession;
import unnamed.ItemTable;
import unnamed.RuntimeFlags;
import unnamed.Screen;

/** The server's menus and prompts (-59, -78, -49, -77, -60), the scrolling menu and the compact list. */
public class MenusTest extends UiCase {

	/** -59 from sender 5 on channel 2 with the given lines and, if any, their item ids. */
	private void receiveMenu(int lines, int... ids) throws Exception {
		Payload payload = new Payload().writeInt(5).writeByte(2).writeByte(lines);
		for (int i = 1; i <= lines; i++) {
			payload.writeUTF("Line " + i);
		}
		for (int id : ids) {
			payload.writeShort(id);
		}
		receive(-59, payload);
	}

	/** Presses, waits for a drag sample, then moves up 60 pixels in one frame and lets go. */
	private void fling(int x, int y) {
		device.pointerPressed(x, y);
		// The press is held until a frame where dragSampleTick % 3 is 1, so the 60-pixel move
		// falls in one frame right after a sample. The 60 frames after release let the menu keep
		// moving and settle.
		do {
			MainActivity.step();
		} while (MainActivity.dragSampleTick % 3 != 1);
		device.pointerDragged(x, y - 60);
		MainActivity.step();
		device.pointerReleased(x, y - 60);
		MainActivity.step();
		steps(60);
	}

	@Test
	public void serverMenuShowsItemIconsAndAnswersTheChosenLine() throws Exception {
		ItemTable.clears();
		// Registers item 7 so that id 7 in the menu's id list has an icon. The paint makes the
		// client ask for it with -80 0007.
		receive(-97, new Payload().writeShort(7).writeByte(1).writeShort(0).writeShort(16).writeShort(0));
		receiveMenu(3, 7, 0, 0);
		device.paint(Image.createImage(240, 320).getGraphics());
		press(56, 53);

		// the icon of item 7 is asked for; the answer: sender 5, channel 2, line 1
		assertEquals("-80:0007 -77:000000050201", sent());
		assertFalse(MainActivity.menu.visible);
	}

	@Test
	public void choicesQuestionsAndItemPrompts() throws Exception {
		Payload prize = new Payload().writeByte(1).writeInt(900).writeByte(3).writeUTF("Prize").writeShort(2)
				.writeShort(11).writeUTF("Sword").writeUTF("Costs 100 gold").writeShort(12).writeUTF("Shield")
				.writeUTF("");
		receive(-78, prize);
		// On the -78 choice, the first 53 shows Sword's note instead of answering. The second 53
		// then sends request 900 (0x384), style 3, item 11 (0x0b).
		press(53);
		assertEquals("Costs 100 gold", dialogText());
		press(53);
		receive(-78, prize);
		// Shield (12, 0x0c) has an empty note, so choosing it answers at once.
		press(56, 53);
		receive(-78, prize);
		press(-7);
		receive(-49, new Payload().writeByte(4).writeUTF("Pick").writeShort(2).writeShort(21).writeShort(22));
		// -49 carries no request id, so its answer has -1 (ffffffff), style 4 and the second item
		// 22 (0x16).
		press(56, 53);
		// a question is not asked on the start screen
		Payload road = new Payload().writeInt(77).writeByte(1).writeUTF("Road?").writeByte(2).writeUTF("N").writeUTF("S");
		receive(-77, road);
		assertNull(MainActivity.activeDialog);
		GameSession.getInstance().show();
		receive(-77, road);
		press(56, 53);
		// style 1 preselects no
		receive(-60, new Payload().writeInt(555).writeByte(2).writeUTF("Use?").writeByte(1));
		// With style 1 this 53 sends nothing. The style 0 prompt then sends -24 with item 555
		// (0x022b) and index 2.
		press(53);
		receive(-60, new Payload().writeInt(555).writeByte(2).writeUTF("Use?").writeByte(0));
		press(53);

		// -78 (request, style, id) for -78 and -49; -77 (77, 1, answer 1); -24 (item 555, index 2)
		assertEquals("-78:0000038403000b -78:0000038403000c -78:ffffffff040016 -77:0000004d0101 -24:022b02", sent());
	}

	@Test
	public void mainMenuKeysWrapAndBackAndTapRunTheEntries() throws Exception {
		GameSession.getInstance().openMenu();
		press(50, 56, 54, 52, 56, 53);
		assertSame(FriendListScreen.getInstance(), MainActivity.currentScreen);

		GameSession.getInstance().openMenu();
		press(-7);
		assertFalse(MainActivity.menu.visible);
		press(-6);
		assertTrue(MainActivity.menu.visible);
		tap(MainActivity.menu.listX + 10, MainActivity.menu.listY + 5);
		// The menu's top entry sends 50 starting with 1500.
		assertTrue(sent().startsWith("50:1500"));
	}

	@Test
	public void menuFollowsTheDragAndKeepsMovingAfterAFling() throws Exception {
		receiveMenu(12);
		int x = MainActivity.menu.listX + 10;
		int top = MainActivity.menu.listY;
		drag(x, top + 90, top + 30);
		assertTrue(MainActivity.menu.visible);
		tap(x, top + 5);
		receiveMenu(12);
		fling(x, top + 100);
		tap(x, top + 5);
		// a drag that ends in the menu leaves it open; a tap outside then closes it
		receiveMenu(12);
		drag(x, top + 90, top + 30);
		tap(x, 10);
		assertFalse(MainActivity.menu.visible);

		assertEquals("-77:000000050203 -77:000000050207", sent());
	}

	@Test
	public void keysKeepTheChosenLineOfAWideMenuInTheMiddle() throws Exception {
		Payload payload = new Payload().writeInt(5).writeByte(2).writeByte(12);
		for (int i = 1; i <= 12; i++) {
			payload.writeUTF("Line " + i + " of a menu as wide as the screen");
		}
		receive(-59, payload);
		press(56, 56, 56, 56, 56);
		steps(20);
		tap(MainActivity.menu.listX + 10, MainActivity.menu.listY + 2 * Screen.itemHeight + 5);

		assertEquals("-77:000000050205", sent());
	}

	@Test
	public void compactListKeysScrollTheChoiceIntoViewAndTapsChooseAfterTheHighlight() throws Exception {
		RuntimeFlags.compactMenus = true;
		// The compact list is five rows plus 4 pixels tall and ends 12 pixels above the bottom of
		// the view; top is its first row.
		int top = MainActivity.viewHeight - (5 * Screen.itemHeight + 4) - 12;
		receiveMenu(12);
		assertTrue(RuntimeFlags.compactMenu.visible && !MainActivity.menu.visible);
		press(56, 56, 56, 56, 56, 56);
		steps(20);
		tap(20, top + 5);
		assertTrue(RuntimeFlags.compactMenu.visible);
		steps(3);
		receiveMenu(12);
		press(-7);
		receiveMenu(12);
		press(53);
		receiveMenu(12);
		drag(20, top + 90, top + 30);
		tap(20, top + 5);
		steps(3);
		receiveMenu(12);
		fling(20, top + 100);
		tap(20, top + 5);
		steps(3);

		assertEquals("-77:000000050202 -77:000000050200 -77:000000050203 -77:000000050207", sent());
		assertFalse(RuntimeFlags.compactMenu.visible);
	}
}
