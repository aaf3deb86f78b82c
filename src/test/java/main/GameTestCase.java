package main;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.microemu.DisplayComponent;
import org.microemu.EmulatorContext;
import org.microemu.MIDletBridge;
import org.microemu.app.Common;
import org.microemu.app.ui.noui.NoUiDisplayComponent;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.DeviceDisplay;
import org.microemu.device.FontManager;
import org.microemu.device.InputMethod;
import org.microemu.device.j2se.J2SEDevice;
import org.microemu.device.j2se.J2SEDeviceDisplay;
import org.microemu.device.j2se.J2SEFontManager;
import org.microemu.device.j2se.J2SEInputMethod;
import org.microemu.util.MemoryRecordStoreManager;

import unnamed.Packet;
import unnamed.PacketHandler;
import unnamed.PacketStream;

/**
 * Runs the client without a display: the host's device is set up headless, the packets a test
 * receives are framed as on the wire and handed to the hub by the game loop, and what the client
 * sends is kept for the test to read.
 */
public abstract class GameTestCase {
	/**
	 * The emulator is built once per JVM and reused by every later test.
	 */
	private static boolean deviceReady;
	private ByteArrayOutputStream sent;
	/** The canvas: its keys and pointer. */
	protected MainActivity device;

	@Before
	public void startClient() {
		if (!deviceReady) {
			// Set before the emulator is built, so its J2SE display and fonts work without a
			// screen.
			System.setProperty("java.awt.headless", "true");
			new Common(new EmulatorContext() {
				private DisplayComponent component = new NoUiDisplayComponent();
				private InputMethod inputMethod = new J2SEInputMethod();
				private DeviceDisplay display = new J2SEDeviceDisplay(this);
				private FontManager fonts = new J2SEFontManager();

				public DisplayComponent getDisplayComponent() {
					return component;
				}

				public InputMethod getDeviceInputMethod() {
					return inputMethod;
				}

				public DeviceDisplay getDeviceDisplay() {
					return display;
				}

				public FontManager getDeviceFontManager() {
					return fonts;
				}

				// The client gets no resources from the host; every lookup returns null.
				public InputStream getResourceAsStream(String name) {
					return null;
				}

				public boolean platformRequest(String url) {
					return false;
				}
			}).initParams(new ArrayList(), new DeviceEntry("Default device", null,
					"org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
			deviceReady = true;
		}
		// the headless host has no record store of its own: each test gets an empty one in memory
		((Common) MIDletBridge.getMicroEmulator()).setRecordStoreManager(new MemoryRecordStoreManager());
		device = new MainActivity();
		MainActivity.init(240, 320);
		MainActivity.hideOverlays();
		// The hub's state is cleared and a fresh sink takes the output, so sentPackets sees only
		// what this test made the client send.
		PacketHandler.clears();
		sent = new ByteArrayOutputStream();
		PacketStream.setSink(sent);
	}

	/** Frames the payload as the server sends it and lets one frame of the game loop handle it. */
	protected void receive(int type, Payload payload) throws IOException {
		// Type byte, two-byte big-endian length, then the body. readFrame parses it exactly as it
		// would from the socket, so payloads must stay under 65536 bytes.
		ByteArrayOutputStream frame = new ByteArrayOutputStream();
		DataOutputStream out = new DataOutputStream(frame);
		byte[] body = payload.toByteArray();
		out.writeByte(type);
		out.writeShort(body.length);
		out.write(body);
		// Posted frames are handled by the game loop; the step right after is when the hub runs.
		MainActivity.post(GameMidlet.readFrame(new DataInputStream(new ByteArrayInputStream(frame.toByteArray()))));
		MainActivity.step();
	}

	/** Presses and lets go of each key in turn, two frames apiece. */
	protected void press(int... keyCodes) {
		for (int i = 0; i < keyCodes.length; i++) {
			device.keyPressed(keyCodes[i]);
			// Both key events come before the frames, so a handler sees the press and release
			// together.
			device.keyReleased(keyCodes[i]);
			steps(2);
		}
	}

	protected void tap(int x, int y) {
		// One frame between press and release lets the press register on its own first.
		device.pointerPressed(x, y);
		MainActivity.step();
		device.pointerReleased(x, y);
		MainActivity.step();
	}

	protected static void steps(int count) {
		for (int i = 0; i < count; i++) {
			MainActivity.step();
		}
	}

	/** The packets the client has sent, in order. */
	protected List<Packet> sentPackets() throws IOException {
		List<Packet> packets = new ArrayList<Packet>();
		DataInputStream in = new DataInputStream(new ByteArrayInputStream(sent.toByteArray()));
		// Reads back every frame written to the sink, in the order they were sent.
		while (in.available() > 0) {
			packets.add(GameMidlet.readFrame(in));
		}
		return packets;
	}

	/** A packet payload written field by field. */
	public static final class Payload {
		private final ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		private final DataOutputStream out = new DataOutputStream(bytes);

		public Payload() {
		}

		public Payload writeByte(int value) throws IOException {
			out.writeByte(value);
			return this;
		}

		public Payload writeShort(int value) throws IOException {
			out.writeShort(value);
			return this;
		}

		public Payload writeInt(int value) throws IOException {
			out.writeInt(value);
			return this;
		}

		public Payload writeBoolean(boolean value) throws IOException {
			out.writeBoolean(value);
			return this;
		}

		public Payload writeUTF(String value) throws IOException {
			out.writeUTF(value);
			return this;
		}

		byte[] toByteArray() {
			return bytes.toByteArray();
		}
	}
}
