package main;

import java.io.DataInputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.StreamConnection;
import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.ActionSender;
import unnamed.ConfigConstants;
import unnamed.GameScreen;
import unnamed.Member;
import unnamed.Packet;
import unnamed.PacketHandler;
import unnamed.PacketStream;
import unnamed.PlayerStats;
import unnamed.RuntimeFlags;
import unnamed.ServerInfo;

/**
 * The MIDlet: shows the start screen, connects to the server the settings name, logs in with the
 * account they hold and hands every packet to the hub on the game's thread. Settings (JAD):
 * Server-Host, Server-Port, Account-Name, Account-Password, Platform, Compact-Menus.
 */
public final class GameMidlet extends MIDlet {
	public static int gameState;
	public static int phase;
	public static int platform;
	public static Member player;
	public static PlayerStats stats = new PlayerStats();
	public static boolean connected;

	private static MainActivity canvas;
	private static volatile StreamConnection connection;

	protected void startApp() {
		// A second startApp, as after a pause, does nothing once the canvas exists.
		if (canvas != null) {
			return;
		}
		ServerInfo defaults = ConfigConstants.getInstance().server;
		// Each setting falls back to the built-in value; a Server-Port or Platform that is not a
		// number throws NumberFormatException.
		ConfigConstants.getInstance().server = new ServerInfo(setting("Server-Host", defaults.host),
				Integer.parseInt(setting("Server-Port", String.valueOf(defaults.port))),
				setting("Account-Name", defaults.getName()), setting("Account-Password", defaults.password));
		platform = Integer.parseInt(setting("Platform", "0"));
		// Only the exact text "true" (after trimming) turns compact menus on.
		RuntimeFlags.compactMenus = "true".equals(setting("Compact-Menus", "false"));
		canvas = new MainActivity();
		Display.getDisplay(this).setCurrent(canvas);
		((GameScreen) ConfigConstants.MAIN_SCREEN).show();
		canvas.start();
		connect();
	}

	private String setting(String key, String fallback) {
		String value = getAppProperty(key);
		return value == null ? fallback : value.trim();
	}

	protected void pauseApp() {
	}

	protected void destroyApp(boolean unconditional) {
		disconnect();
		if (canvas != null) {
			canvas.stop();
		}
	}

	/**
	 * Connects on a thread of its own, which then reads the server's packets until the connection
	 * ends. Only the current connection's end counts as lost: one left by disconnect() is not.
	 */
	public static void connect() {
		// Does nothing while a connection is up; connected is set only after the socket opened.
		if (connected) {
			return;
		}
		final ServerInfo server = ConfigConstants.getInstance().server;
		new Thread() {
			public void run() {
				StreamConnection own;
				DataInputStream in;
				try {
					own = (StreamConnection) Connector.open("socket://" + server.host + ":" + server.port);
					in = own.openDataInputStream();
					// The output sink is set before connected is published, so a sender reacting
					// to CONNECTED finds it.
					PacketStream.setSink(own.openOutputStream());
				} catch (IOException e) {
					// Failures are posted, so the game thread handles them and not this reader
					// thread.
					MainActivity.post(MainActivity.CONNECT_FAILED);
					return;
				}
				// own stays local so that this reader can later tell whether it is still the
				// current connection.
				connection = own;
				connected = true;
				MainActivity.post(MainActivity.CONNECTED);
				try {
					while (true) {
						// The loop ends only by an IOException, which includes the stream being
						// closed by disconnect().
						MainActivity.post(readFrame(in));
					}
				} catch (IOException e) {
					// If disconnect() or a newer connect replaced the connection, this end is
					// silent.
					if (connection == own) {
						connection = null;
						connected = false;
						PacketStream.setSink(null);
						MainActivity.post(MainActivity.CONNECTION_LOST);
					}
				}
			}
		}.start();
	}

	/** Reads one frame: the type byte, the payload length as an unsigned short, the payload. */
	public static Packet readFrame(DataInputStream in) throws IOException {
		byte type = in.readByte();
		// A payload holds 0 to 65535 bytes; readFully blocks until all arrive or throws
		// EOFException.
		byte[] payload = new byte[in.readUnsignedShort()];
		in.readFully(payload);
		return new Packet(type, payload);
	}

	/**
	 * Sends the login with the configured account. A session left by a lost connection or a server
	 * switch may have installed a delegate: it is dropped, as the hub reads the answer (-4) only
	 * without one.
	 */
	static void login() {
		PacketHandler.getInstance().delegate = null;
		ServerInfo server = ConfigConstants.getInstance().server;
		ActionSender.getInstance().sendLogin(server.getName(), server.password);
	}

	/** Leaves the current server and connects to the given one. */
	public static void switchServer(String host, String serverName) {
		// Disconnecting first is needed: connect() returns at once while connected.
		disconnect();
		ConfigConstants.getInstance().server.host = host;
		ConfigConstants.getInstance().setServerName(serverName);
		connect();
	}

	private static void disconnect() {
		StreamConnection old = connection;
		// cleared first, so the reader of the old connection does not report it lost
		connection = null;
		connected = false;
		PacketStream.setSink(null);
		try {
			if (old != null) {
				old.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
