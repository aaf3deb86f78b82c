/*
 * Runs the game on its own thread at a fixed frame rate and holds the interface state that every
 * screen shares as static fields. The connection thread only appends packets and connection events
 * through post, and the loop's step handles them all on the game thread. Key and pointer callbacks
 * only fill pending fields under inputLock. At the start of each frame latchInput copies those
 * into the per-frame fields, and clearInput wipes them at the end, so a press is seen for exactly
 * one frame. Input goes to one front-most layout, in this order: dialog, message, menu, compact
 * menu, chat, screen. Then everything updates, and paint draws the overlays in roughly that order
 * from the bottom up.
 */
package main;

import java.util.Vector;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import unnamed.Button;
import unnamed.Callback;
import unnamed.ChatPanel;
import unnamed.CompactMenu;
import unnamed.Dialog;
import unnamed.FloatingText;
import unnamed.GameObject;
import unnamed.GameScreen;
import unnamed.GameState;
import unnamed.Layout;
import unnamed.MessageBox;
import unnamed.Packet;
import unnamed.PacketHandler;
import unnamed.RuntimeFlags;
import unnamed.Screen;
import unnamed.ScrollMenu;
import unnamed.Strings;
import unnamed.TextRenderer;
import unnamed.Theme;

/**
 * The game canvas. Its loop hands the packets from the server to the hub, passes the input to the
 * front-most layout, updates and paints. It also holds the shared interface state: screen size,
 * input, fonts, dialogs, menus and floating texts.
 */
public final class MainActivity extends Canvas implements Runnable {
	/** Events the reader thread posts besides packets. */
	static final Integer CONNECTED = new Integer(1);
	/**
	 * dispatch compares events by reference, so only these exact objects match; any other Integer,
	 * even one with the same value, would fall through unhandled.
	 */
	static final Integer CONNECT_FAILED = new Integer(2);
	static final Integer CONNECTION_LOST = new Integer(3);

	/**
	 * Slots 0-9 are the digit keys, 2/4/6/8 double as the arrows and 5 as fire, and 10 and 11 are
	 * the soft keys, as keyIndex maps them.
	 */
	private static final int KEYS = 12;
	/**
	 * About 15 frames a second: run sleeps whatever is left of the 66 ms after the step and the
	 * paint.
	 */
	private static final int FRAME_MILLIS = 66;

	public static int screenWidth;
	public static int screenHeight;
	public static int viewHeight;
	public static int softKeyHeight;
	public static int titleHeight;
	public static int layoutMode;
	public static int viewMode;
	public static int frameCount;
	public static int dragSampleTick;
	public static int cameraMode;
	public static int loadState;
	public static int serverMode;
	public static int shakeTicks;
	public static int turnIndex;
	public static boolean keepHighlight;
	public static boolean refreshPending;

	public static Object currentScreen;
	public static Object currentState;
	public static Layout commandHandler;
	/** The layout that gets the input this frame. */
	public static Layout inputLayout;
	public static Object activeDialog;
	public static MessageBox activeMessage;
	public static Dialog dialogs;
	public static ScrollMenu menu;
	public static ScrollMenu toolbar;
	public static Theme painter;
	public static Button exitButton;
	public static Vector objects = new Vector();
	public static Vector floatingTexts = new Vector();

	public static TextRenderer font;
	public static TextRenderer smallFont;
	public static TextRenderer itemFont;
	public static TextRenderer defaultFont;
	public static TextRenderer boldFont;
	public static TextRenderer largeFont;
	public static TextRenderer textPainter;

	/**
	 * keyDown stays true from the frame a press is latched until its release is latched;
	 * keyReleased is true only during that release frame.
	 */
	public static boolean[] keyDown = new boolean[KEYS];
	public static boolean[] keyReleased = new boolean[KEYS];
	/** The raw code of the key typed this frame, 0 when none. */
	public static int typedKey;
	public static boolean touchPressed;
	public static boolean touchHeld;
	public static boolean touchReleased;
	public static int touchX;
	public static int touchY;
	public static int pointerState;

	/**
	 * True only in the frame the press was latched; clearInput resets it at the end of step, and
	 * keyJustPressed reads it.
	 */
	private static boolean[] keyPressedNow = new boolean[KEYS];
	/**
	 * Written by the event callbacks and read by latchInput, always while holding inputLock.
	 */
	private static boolean[] pendingPress = new boolean[KEYS];
	private static boolean[] pendingRelease = new boolean[KEYS];
	/** Typed key codes not yet delivered, one per frame, so fast typing loses none. */
	private static Vector pendingTyped = new Vector();
	private static boolean pendingTouchPress;
	private static boolean pendingTouchRelease;
	private static int pendingX;
	private static int pendingY;
	private static int pendingPressX;
	private static int pendingPressY;
	/**
	 * The point of the last latched touch press, used as the base for dragDeltaX and dragDeltaY.
	 */
	private static int pressX;
	private static int pressY;
	private static Object inputLock = new Object();
	/**
	 * post appends and step removes from the front, so events are handled in the order the
	 * connection thread posted them.
	 */
	private static Vector inbox = new Vector();
	private static String waitingText;
	private static String notice;
	/**
	 * Counts down once per step; at 0 the notice is dropped.
	 */
	private static int noticeTicks;
	private static MainActivity instance;

	private boolean running;

	public MainActivity() {
		setFullScreenMode(true);
		instance = this;
		RuntimeFlags.touchScreen = hasPointerEvents();
		init(getWidth(), getHeight());
	}

	/** Sets up the shared interface state for a screen of the given size. */
	public static void init(int width, int height) {
		font = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_MEDIUM), 0x000000);
		defaultFont = font;
		textPainter = font;
		smallFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL), 0x000000);
		itemFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL), 0x6a2c00);
		boldFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_MEDIUM), 0xffffff);
		largeFont = new TextRenderer(Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_LARGE), 0x8a1c00);
		Layout.lineHeight = font.getHeight();
		Layout.smallLineHeight = smallFont.getHeight();
		Screen.itemHeight = font.getHeight() + 6;
		softKeyHeight = boldFont.getHeight() + 4;
		titleHeight = Theme.headerHeight;
		// softKeyHeight is set just above, so setSize can already take it off the view height.
		setSize(width, height);
		painter = Theme.get();
		dialogs = new Dialog();
		menu = new ScrollMenu();
		toolbar = new ScrollMenu();
		RuntimeFlags.compactMenu = new CompactMenu();
		exitButton = new Button(Strings.closeLabel, -1);
		// Calling init again starts with no objects or floating texts.
		objects.removeAllElements();
		floatingTexts.removeAllElements();
	}

	private static void setSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
		viewHeight = height - softKeyHeight;
	}

	protected void sizeChanged(int width, int height) {
		setSize(width, height);
	}

	/** Starts the game loop. */
	public void start() {
		running = true;
		new Thread(this).start();
	}

	public void stop() {
		running = false;
	}

	public void run() {
		while (running) {
			long started = System.currentTimeMillis();
			try {
				// An exception from one step is printed and the loop goes on, so one failing
				// packet or update does not stop the game.
				step();
			} catch (Exception e) {
				e.printStackTrace();
			}
			repaint();
			// Finishes painting before the time is measured, so the frame budget covers the paint
			// too.
			serviceRepaints();
			long left = FRAME_MILLIS - (System.currentTimeMillis() - started);
			try {
				// At least 5 ms even when a frame runs late. Example: a 20 ms frame sleeps 46 ms,
				// and a 64 ms frame sleeps 5 ms instead of 2.
				Thread.sleep(left > 5 ? left : 5);
			} catch (InterruptedException e) {
				// An interrupt ends the loop for good; start creates a new thread.
				return;
			}
		}
	}

	/** Queues a packet or a connection event for the game thread. */
	static void post(Object event) {
		inbox.addElement(event);
	}

	/** One frame: packets and connection events, input, updates. */
	public static void step() {
		// Latched first, so the handlers below see this frame's input.
		latchInput();
		// The size is checked again on each pass, so events posted while this loop runs are
		// handled in the same frame.
		while (inbox.size() > 0) {
			Object event = inbox.elementAt(0);
			inbox.removeElementAt(0);
			dispatch(event);
		}
		GameScreen screen = (GameScreen) currentScreen;
		CompactMenu compact = RuntimeFlags.compactMenu;
		boolean overlay = activeDialog != null || activeMessage != null || menu.visible || compact.visible;
		currentState = overlay ? GameState.overlay : screen != null ? GameState.ACTIVE : null;
		// A dialog or the waiting indicator counts as paused; a menu or a message alone does not.
		GameState.paused = activeDialog != null || waitingText != null;
		GameState.menuOpen = menu.visible || compact.visible;
		inputLayout = null;
		// While the waiting text shows, no layout gets input. clearInput still runs at the end, so
		// keys pressed meanwhile are dropped.
		if (waitingText == null) {
			if (activeDialog != null) {
				inputLayout = dialogs;
				dialogs.update();
			} else if (activeMessage != null) {
				inputLayout = activeMessage;
				activeMessage.update();
			} else if (menu.visible) {
				inputLayout = menu;
				menu.update();
			} else if (compact.visible) {
				inputLayout = compact;
				compact.update();
			} else if (ChatPanel.active) {
				inputLayout = ChatPanel.getInstance();
				// keyPressed does not record positive digit codes as presses while chat is active,
				// so digits reach the chat only as typed keys.
				if (typedKey != 0) {
					ChatPanel.getInstance().updateInput(typedKey);
				}
				ChatPanel.getInstance().handleInput();
			} else if (screen != null) {
				inputLayout = screen;
				screen.handleInput();
			}
		}
		// The screen updates every frame, even behind overlays or the waiting indicator.
		if (currentScreen != null) {
			((GameScreen) currentScreen).update();
		}
		if (menu.visible) {
			menu.animate();
		}
		if (compact.visible) {
			compact.animate();
		}
		// Works on a copy, so an update that adds or removes objects does not upset this loop.
		// Objects added now first update in the next frame. The same copy is then refilled with
		// the floating texts.
		Vector snapshot = new Vector();
		copy(objects, snapshot);
		for (int i = 0; i < snapshot.size(); i++) {
			((GameObject) snapshot.elementAt(i)).update();
		}
		copy(floatingTexts, snapshot);
		for (int i = 0; i < snapshot.size(); i++) {
			((FloatingText) snapshot.elementAt(i)).update();
		}
		// A notice shown with 45 ticks is cleared on the 45th step after it. With noticeTicks
		// already 0, nothing changes.
		if (noticeTicks > 0 && --noticeTicks == 0) {
			notice = null;
		}
		frameCount++;
		dragSampleTick++;
		// Ends this frame's presses, releases and taps, so each one counts for a single frame.
		clearInput();
	}

	private static void copy(Vector from, Vector to) {
		to.removeAllElements();
		for (int i = 0; i < from.size(); i++) {
			to.addElement(from.elementAt(i));
		}
	}

	private static void dispatch(Object event) {
		if (event instanceof Packet) {
			PacketHandler.getInstance().handlePacket((Packet) event);
		} else if (event == CONNECTED) {
			GameMidlet.login();
		} else if (event == CONNECT_FAILED) {
			PacketHandler.getInstance().showStartScreen();
		} else if (event == CONNECTION_LOST) {
			PacketHandler.getInstance().resetGame();
		}
	}

	/** Moves the input that arrived since the last frame into this frame's state. */
	private static void latchInput() {
		synchronized (inputLock) {
			for (int i = 0; i < KEYS; i++) {
				if (pendingPress[i]) {
					keyPressedNow[i] = true;
					keyDown[i] = true;
					pendingPress[i] = false;
				}
				// A release is applied only if no press was latched for the key in this frame.
				// Example: when press and release arrive between two frames, the press shows now
				// and the release stays pending until the next frame. A quick tap is then never
				// lost.
				if (pendingRelease[i] && !keyPressedNow[i]) {
					keyDown[i] = false;
					keyReleased[i] = true;
					pendingRelease[i] = false;
				}
			}
			typedKey = 0;
			// Only one typed code is delivered per frame; the rest wait in the queue.
			if (pendingTyped.size() > 0) {
				typedKey = ((Integer) pendingTyped.elementAt(0)).intValue();
				pendingTyped.removeElementAt(0);
			}
			// The position always follows the latest pointer event, dragged ones included.
			touchX = pendingX;
			touchY = pendingY;
			// A press wins over a release in the same frame; the release stays pending and is
			// applied on the next frame.
			if (pendingTouchPress) {
				touchPressed = true;
				touchHeld = true;
				pointerState = 1;
				pressX = pendingPressX;
				pressY = pendingPressY;
				pendingTouchPress = false;
			} else if (pendingTouchRelease) {
				touchReleased = true;
				touchHeld = false;
				pointerState = 0;
				pendingTouchRelease = false;
			}
		}
	}

	/** Drops this frame's key presses, releases and taps. */
	public static void clearInput() {
		for (int i = 0; i < KEYS; i++) {
			keyPressedNow[i] = false;
			keyReleased[i] = false;
		}
		typedKey = 0;
		touchPressed = false;
		touchReleased = false;
	}

	/** Index of a key: digits are 0-9, arrows 2/4/6/8, fire 5, the soft keys 10 and 11; -1 otherwise. */
	private int keyIndex(int keyCode) {
		if (keyCode >= KEY_NUM0 && keyCode <= KEY_NUM9) {
			return keyCode - KEY_NUM0;
		}
		if (keyCode == -6) {
			return 10;
		}
		if (keyCode == -7) {
			return 11;
		}
		// getGameAction can throw IllegalArgumentException for a code it does not know; that key
		// is ignored.
		try {
			switch (getGameAction(keyCode)) {
			case UP:
				return 2;
			case DOWN:
				return 8;
			case LEFT:
				return 4;
			case RIGHT:
				return 6;
			case FIRE:
				return 5;
			}
		} catch (IllegalArgumentException e) {
			return -1;
		}
		return -1;
	}

	protected void keyPressed(int keyCode) {
		int index = keyIndex(keyCode);
		synchronized (inputLock) {
			// Positive codes and -8 are queued as typed keys, apart from any slot they map to.
			if (keyCode > 0 || keyCode == -8) {
				pendingTyped.addElement(new Integer(keyCode));
			}
			if (index >= 0 && !(ChatPanel.active && index < 10 && keyCode > 0)) {
				pendingPress[index] = true;
			}
		}
	}

	protected void keyReleased(int keyCode) {
		// Releases are recorded even while chat is active, unlike presses.
		int index = keyIndex(keyCode);
		if (index >= 0) {
			synchronized (inputLock) {
				pendingRelease[index] = true;
			}
		}
	}

	protected void pointerPressed(int x, int y) {
		synchronized (inputLock) {
			pendingX = x;
			pendingY = y;
			pendingPressX = x;
			pendingPressY = y;
			pendingTouchPress = true;
		}
	}

	protected void pointerDragged(int x, int y) {
		synchronized (inputLock) {
			pendingX = x;
			pendingY = y;
		}
	}

	protected void pointerReleased(int x, int y) {
		synchronized (inputLock) {
			pendingX = x;
			pendingY = y;
			pendingTouchRelease = true;
		}
	}

	public static boolean keyJustPressed(int key) {
		return keyPressedNow[key];
	}

	/**
	 * How far the pointer has moved back from the press point: positive when it moved left. Lists
	 * add it to their scroll, so the content follows the finger, as a fling does.
	 */
	public static int dragDeltaX() {
		// Example: pressed at x 100 and now at 70 gives 30.
		return pressX - touchX;
	}

	/** How far the pointer has moved up from the press point (see dragDeltaX). */
	public static int dragDeltaY() {
		return pressY - touchY;
	}

	public static boolean touchInRect(int x, int y, int width, int height) {
		// The left and top edges are inside the box, the right and bottom edges are not.
		return touchX >= x && touchX < x + width && touchY >= y && touchY < y + height;
	}

	/**
	 * A message replaces the screen rather than covering it. The chat, menus, dialog, notice and
	 * waiting box are then drawn on top, each later one over the earlier.
	 */
	protected void paint(Graphics g) {
		resetClip(g);
		if (activeMessage != null) {
			activeMessage.paint(g);
		} else {
			paintScreen(g);
		}
		resetClip(g);
		if (ChatPanel.active) {
			ChatPanel.getInstance().paint(g);
		}
		if (menu.visible) {
			menu.draw(g);
			// The menus may leave a translation behind; it is undone before the next layer paints.
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
		if (RuntimeFlags.compactMenu.visible) {
			RuntimeFlags.compactMenu.draw(g);
			g.translate(-g.getTranslateX(), -g.getTranslateY());
		}
		resetClip(g);
		if (activeDialog != null) {
			dialogs.paint(g);
		}
		if (notice != null) {
			paintBox(g, notice, 4);
		}
		if (waitingText != null) {
			dimBackground(g);
			// The waiting box sits near the middle of the view, over the dimmed frame.
			paintBox(g, waitingText, viewHeight / 2 - 12);
		}
	}

	private static void paintBox(Graphics g, String text, int y) {
		// The frame is 16 px wider than the text and 8 px taller than a line; the text is centred
		// in it.
		int width = font.measure(text) + 16;
		painter.drawFrame(g, (screenWidth - width) / 2, y, width, font.getHeight() + 8);
		font.drawString(g, text, screenWidth / 2, y + 4, 2);
	}

	/** Paints the current screen with the objects and floating texts over it. */
	public static void paintScreen(Graphics g) {
		// The origin is reset and the clip widened first, so whatever the last painter left does
		// not shift or cut the screen.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		resetClip(g);
		g.setColor(0x000000);
		g.fillRect(0, 0, screenWidth, screenHeight);
		if (currentScreen != null) {
			((GameScreen) currentScreen).paint(g);
		}
		// Reset again after the screen paints, so objects and floating texts start from the plain
		// origin and the full clip.
		g.translate(-g.getTranslateX(), -g.getTranslateY());
		resetClip(g);
		for (int i = 0; i < objects.size(); i++) {
			((GameObject) objects.elementAt(i)).paint(g);
		}
		for (int i = 0; i < floatingTexts.size(); i++) {
			((FloatingText) floatingTexts.elementAt(i)).paint(g);
		}
	}

	public static void resetClip(Graphics g) {
		g.setClip(0, 0, screenWidth, screenHeight);
	}

	/** Shades everything painted so far with dark lines on every other row. */
	public static void dimBackground(Graphics g) {
		g.setColor(0x202020);
		// Only every other row is drawn over, so the content stays partly visible.
		for (int y = 0; y < screenHeight; y += 2) {
			g.drawLine(0, y, screenWidth, y);
		}
	}

	public static void show(String text) {
		show(text, null);
	}

	/** A message with an OK button that runs the callback, if any. */
	public static void show(String text, Callback callback) {
		Vector buttons = new Vector();
		buttons.addElement(new Button(Strings.okText, callback));
		dialogs.open(text, buttons);
	}

	/** A notice shown over the screen for a few seconds. */
	public static void showNotice(String text) {
		notice = text;
		// 45 frames of 66 ms, about three seconds.
		noticeTicks = 45;
	}

	/** A yes/no question; yes runs the callback. */
	public static void showPrompt(String text, Callback yes) {
		dialogs.ask(text, yes, (byte) 0);
	}

	public static void showDialog(String text, Vector buttons) {
		dialogs.open(text, buttons);
	}

	public static void closeDialog() {
		// Only the active reference is cleared; the shared dialogs object stays for the next
		// dialog.
		activeDialog = null;
	}

	public static void closeMenu() {
		menu.visible = false;
		RuntimeFlags.compactMenu.visible = false;
	}

	/** Closes every dialog, menu and message and the waiting indicator. */
	public static void hideOverlays() {
		closeDialog();
		closeMenu();
		activeMessage = null;
		hideWaiting();
	}

	public static void showWaiting(String text) {
		waitingText = text;
	}

	public static void hideWaiting() {
		waitingText = null;
	}

	public static void onMessageClosed() {
		clearInput();
	}

	/** Redraws the screen from scratch after the view changed. */
	public static void refresh() {
		clearInput();
		refreshDisplay();
	}

	public static void refreshDisplay() {
		refreshPending = false;
		// Without a canvas yet, only the pending flag is cleared.
		if (instance != null) {
			instance.repaint();
		}
	}

	public static void showFloatingLabel(String text, int x, int y, int speedY, int kind, int delay) {
		floatingTexts.addElement(new FloatingText(x, y, text, speedY, kind, delay));
	}

	public static void showFloatingNumber(int value, int x, int y, int speedY, int delay) {
		floatingTexts.addElement(new FloatingText(x, y, value, speedY, (Image) null, delay));
	}

	public static void showEffect(int value, int x, int y, int speedY, Image icon, int delay) {
		floatingTexts.addElement(new FloatingText(x, y, value, speedY, icon, delay));
	}

	/** A short money text: 950 stays "950", 1500 is "1.5K", 2000000 is "2M". */
	public static String formatAmount(int amount) {
		if (amount < 1000) {
			return String.valueOf(amount);
		}
		// Amounts of 1000 and up are shown in thousands, and 1000000 and up in millions. Example:
		// 1500 gives whole 1 and tenth 500 / 100 = 5, so "1.5K". 1050 gives tenth 0, so "1K". The
		// tenth is cut off, not rounded.
		int unit = amount < 1000000 ? 1000 : 1000000;
		String suffix = unit == 1000 ? "K" : "M";
		int whole = amount / unit;
		int tenth = amount % unit / (unit / 10);
		return tenth == 0 ? whole + suffix : whole + "." + tenth + suffix;
	}
}
