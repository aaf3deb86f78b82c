/*
 * Runs the client through UiCase's receive and press helpers. Server messages -10, -9 and -8,
 * questions -90 and -53 and the invitation -7 arrive as Payload bodies, and key presses answer
 * them. Each test then checks the dialog text, the static chat flags and the record of sent
 * packets.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import unnamed.ChatManager;
import unnamed.ChatPanel;
import unnamed.GameSession;

/** The server's messages and questions (-9, -8, -10, -90, -53, -7): what each answer sends. */
public class MessagesTest extends UiCase {

	/** Types the text faster than the frames run: every key arrives before the next frame. */
	private void type(String text) {
		// Each character is pressed and released before any frame runs, so all of them are queued
		// first. steps is then given one count per character, which is six for "hi all".
		for (int i = 0; i < text.length(); i++) {
			device.keyPressed(text.charAt(i));
			device.keyReleased(text.charAt(i));
		}
		steps(text.length());
	}

	@Test
	public void messageThatOffersChatOpensTheChatLineOverTheMenu() throws Exception {
		GameSession.getInstance().openMenu();
		receive(-10, new Payload().writeUTF("Alice wants to chat").writeBoolean(true));
		assertEquals("Alice wants to chat", dialogText());
		// 53 is the '5' key, which accepts the dialog. Because the -10 payload ends with true,
		// accepting it opens the chat line.
		press(53);
		// the menu would take the keys typed into the chat line
		assertFalse(MainActivity.menu.visible);
		type("hi all");
		// -7 submits the typed line. The expected record holds one 55 packet, and the chat panel
		// must be closed once it is sent.
		press(-7);

		assertEquals("55:0006686920616c6c", sent());
		assertFalse(ChatPanel.active);
	}

	@Test
	public void plainMessagesOpenNoChat() throws Exception {
		// With no trailing boolean, accepting this -10 message opens no chat line.
		receive(-10, new Payload().writeUTF("No flag"));
		press(53);
		receive(-9, new Payload().writeUTF("Hello"));
		assertEquals("Hello", dialogText());
		press(53);
		receive(-8, new Payload().writeUTF("A notice"));

		// None of the three plain messages leaves behind a dialog, a chat panel or a sent packet.
		assertNull(MainActivity.activeDialog);
		assertFalse(ChatPanel.active);
		assertEquals("", sent());
	}

	@Test
	public void questionsAnswerWithTheirDirectionAndOnlyOnYes() throws Exception {
		receive(-90, new Payload().writeByte(0).writeUTF("Join?"));
		press(53);
		receive(-53, new Payload().writeByte(0).writeUTF("Leave?"));
		press(53);
		receive(-53, new Payload().writeByte(0).writeUTF("Leave now?"));
		// -7 dismisses this second -53 question. Only the two questions accepted with 53 appear in
		// the expected record.
		press(-7);
		// any other index only shows the text
		receive(-90, new Payload().writeByte(1).writeUTF("Event over"));
		assertEquals("Event over", dialogText());
		press(53);

		assertEquals("60:01 60:00", sent());
	}

	@Test
	public void invitationIsPendingUntilAcceptedOrDeclined() throws Exception {
		receive(-7, new Payload().writeUTF("bob invites you").writeUTF("bob"));
		assertTrue(ChatManager.pending);
		// 56 moves to the second choice and 53 confirms it, which declines the invitation: pending
		// clears and no chat opens.
		press(56, 53);
		assertFalse(ChatManager.pending);
		assertFalse(ChatPanel.active);

		receive(-7, new Payload().writeUTF("carol invites you").writeUTF("carol"));
		// Confirming the first choice accepts carol's invitation and opens the chat panel, and
		// still nothing is sent.
		press(53);
		assertFalse(ChatManager.pending);
		assertTrue(ChatPanel.active);
		assertEquals("", sent());
	}
}
