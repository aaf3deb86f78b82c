/*
 * Drives the client's connection against a real ServerSocket on the loopback address. listen
 * points the configured server at that socket, and acceptLogin takes the client's connection and
 * checks its login frame. closeConnection closes both ends after each test and waits until the
 * client reports itself disconnected. The listener and server fields are shared by these helpers.
 * server is non-null only once a client was accepted. Tests that need no socket feed frames
 * straight to the hub with receive.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;

import game.PacketRouter;
import unnamed.ConfigConstants;
import unnamed.Entry;
import unnamed.GameData;
import unnamed.GameSession;
import unnamed.ServerInfo;
import unnamed.PacketHandler;
import unnamed.Strings;

/**
 * Logging in and the connection: a refused connection, a dropped one, the server switch (-54) and
 * the city map's reconnect question (-69). The server end is a socket on this machine.
 */
public class ConnectionTest extends UiCase {
	private ServerSocket listener;
	private Socket server;

	@After
	public void closeConnection() throws Exception {
		// every test that listens ends with a connection
		if (server != null) {
			server.close();
			listener.close();
		}
		// Fails the test if the client never reports the drop. The sleep and two extra frames let
		// the disconnect handling finish before overlays are hidden for the next test.
		stepUntil(() -> !GameMidlet.connected);
		Thread.sleep(100);
		steps(2);
		MainActivity.hideOverlays();
	}

	private static void stepUntil(Callable<Boolean> condition) throws Exception {
		// Polls at most 200 times, stepping one game frame and sleeping 20 ms each time, so
		// roughly 4 seconds of waiting. The final assert fails the test if the condition never
		// held.
		for (int i = 0; i < 200 && !condition.call(); i++) {
			MainActivity.step();
			Thread.sleep(20);
		}
		assertTrue(condition.call());
	}

	/** Listens on the port (0: any); the settings name it and the account ann, pw. */
	private void listen(int port) throws Exception {
		listener = new ServerSocket(port);
		// accept in acceptLogin then throws a SocketTimeoutException after 5 seconds instead of
		// blocking the test forever.
		listener.setSoTimeout(5000);
		// With port 0 the system picks a free port, and getLocalPort reads back the one actually
		// bound so the client connects there.
		ConfigConstants.getInstance().server = new ServerInfo("127.0.0.1", listener.getLocalPort(), "ann", "pw");
	}

	/** Accepts the client, which logs in (-4) with the configured account. */
	private void acceptLogin() throws Exception {
		server = listener.accept();
		// The client writes from its own side of the socket, so frames are stepped until all 12
		// bytes are readable before the single read.
		stepUntil(() -> server.getInputStream().available() >= 12);
		byte[] login = new byte[12];
		server.getInputStream().read(login);
		// Type -4, then a two-byte length of 9, then two writeUTF strings each with its own
		// two-byte length: "ann" is 2 + 3 bytes and "pw" 2 + 2, so 5 + 4 = 9.
		assertArrayEquals(new byte[] { -4, 0, 9, 0, 3, 'a', 'n', 'n', 0, 2, 'p', 'w' }, login);
	}

	@Test
	public void reconnectQuestionOfTheCityMapAsksForTheMapAgain() throws Exception {
		PacketRouter.init();
		receive(-69, new Payload());
		assertEquals(Strings.confirmPrompt, dialogText());
		press(53);

		assertTrue(sent().startsWith("50:1500"));
	}

	@Test
	public void loginAnswers() throws Exception {
		receive(-52, new Payload().writeUTF("Ruby server").writeInt(0));
		assertEquals("Ruby server", ConfigConstants.getInstance().serverName);
		receive(-5, new Payload().writeUTF("Wrong password"));
		assertEquals("Wrong password", dialogText());
		press(53);
		// the blocked entries' flags and the server mode are optional trailing fields
		MainActivity.serverMode = 0;
		// The last two bytes are the blocked entry's flag and the server mode, which the next
		// asserts read back. serverMode is zeroed first so the 1 can only come from this packet.
		receive(-4, new Payload().writeInt(42).writeByte(0).writeByte(2).writeByte(1).writeByte(1).writeInt(5)
				.writeInt(0).writeByte(0).writeInt(0).writeByte(0).writeShort(0).writeByte(0).writeByte(1)
				.writeShort(9).writeUTF("bob").writeShort(2).writeBoolean(true).writeByte(3).writeByte(1));
		assertEquals(3, ((Entry) GameSession.blockedList.elementAt(0)).flag);
		assertEquals(1, MainActivity.serverMode);
		receive(-35, new Payload().writeBoolean(false));
		assertEquals(Strings.failText, dialogText());
		// A false -35 shows the failure text, while a true one leaves no dialog and the menu open.
		receive(-35, new Payload().writeBoolean(true));
		assertTrue(MainActivity.activeDialog == null && MainActivity.menu.visible);
	}

	@Test
	public void refusedConnectionShowsTheStartMessageAndConnectTriesAgain() throws Exception {
		listen(0);
		int port = listener.getLocalPort();
		// Closing the listener frees the port so the connect is refused. The same port is listened
		// on again so the retry lands there.
		listener.close();
		GameMidlet.connect();
		stepUntil(() -> MainActivity.activeDialog != null);
		assertEquals(Strings.startText, dialogText());
		press(53);

		listen(port);
		// -6 makes the client try again, and acceptLogin proves it by reading a fresh login frame.
		press(-6);
		acceptLogin();
	}

	@Test
	public void droppedConnectionResetsTheGame() throws Exception {
		listen(0);
		GameMidlet.connect();
		acceptLogin();
		GameSession.getInstance().openMenu();
		// A non-zero mode lets the assert below show that the drop reset it to 0.
		GameData.mode = 2;
		server.close();

		stepUntil(() -> MainActivity.activeDialog != null);
		assertEquals(Strings.resetText, dialogText());
		assertEquals(8, GameMidlet.gameState);
		assertEquals(0, GameData.mode);
		press(53);
		assertSame(ConfigConstants.MAIN_SCREEN, MainActivity.currentScreen);
	}

	@Test
	public void serverSwitchLogsInThereAndTheOldConnectionIsNotReportedLost() throws Exception {
		listen(0);
		GameMidlet.connect();
		acceptLogin();
		PacketRouter.init();
		byte[] question = new Payload().writeUTF("Go?").writeUTF("127.0.0.1").writeUTF("Ruby").toByteArray();
		// The -54 frame is written by hand. Its length short has high byte 0 and a byte-cast low
		// byte, which holds for this 22-byte body (5 + 11 + 6 bytes of UTF strings).
		server.getOutputStream().write(new byte[] { -54, 0, (byte) question.length });
		server.getOutputStream().write(question);
		stepUntil(() -> MainActivity.activeDialog != null);
		press(53);

		// The first socket is kept so it can be closed only after the login on the new one. The
		// asserts then show its loss raised no dialog and left the main screen.
		Socket old = server;
		acceptLogin();
		old.close();
		Thread.sleep(200);
		steps(3);
		assertNull(MainActivity.activeDialog);
		assertSame(ConfigConstants.MAIN_SCREEN, MainActivity.currentScreen);
		assertEquals("Ruby", ConfigConstants.getInstance().serverName);
		// the new server's answer is read by the hub's login case
		assertNull(PacketHandler.getInstance().delegate);
	}
}
