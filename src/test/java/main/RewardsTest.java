/*
 * Checks the spin wheel and the rich message box for player 42, who starts with 500 gold. The
 * wheel, the box and the map are reset before each test. The wheel tests hold fire to pull, read
 * back the -24 spin request, feed -64 results, run frames until Close shows, and then check gold,
 * experience and counters. The box tests build -58 packets that carry a generated PNG and markup
 * text. They read the box's private fields by reflection to check line splitting, alignment,
 * wrapping width and scroll limits.
 */
package main;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.lang.reflect.Field;
import java.util.List;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;

import unnamed.GameSession;
import unnamed.Member;
import unnamed.MessageBox;
import unnamed.Packet;
import unnamed.RuntimeFlags;
import unnamed.SpinWheel;
import unnamed.Strings;
import unnamed.TextLine;
import unnamed.TileMap;

/**
 * The lucky wheel (pulling and releasing sends the spin, -24; -64 spins it and credits the rewards)
 * and the rich message box (-58: images, rules, alignment, scrolling and the claim, 60).
 */
public class RewardsTest extends UiCase {
	/**
	 * -7 is the right soft key. 53, 50 and 56 are the '5', '2' and '8' digit key codes.
	 */
	private static final int RIGHT = -7, FIRE = 53, UP = 50, DOWN = 56;
	private SpinWheel wheel;
	private Member player;

	@Before
	public void freshWheel() {
		// The wheel, box and map keep static state, and it would carry over from one test to the
		// next without these calls.
		SpinWheel.clears();
		MessageBox.clears();
		TileMap.clears();
		RuntimeFlags.touchScreen = false;
		// Results are credited to this member only when their id matches, so the 42 here must
		// match the id used in result calls.
		player = GameMidlet.player = new Member();
		player.id = 42;
		player.setGold(500);
		wheel = SpinWheel.getInstance();
		// Opens the wheel with id 2 over the game session. That id comes back as the first short
		// of the -24 spin request.
		wheel.open(GameSession.getInstance(), (short) 2);
	}

	/** A -64 for the member: money 250 first, then count - 1 bonuses of 5. */
	private void result(int memberId, int count) throws Exception {
		// The body is the member id, a zero short, the reward count, and then a type byte and an
		// int for each reward. For a count of 4 the types are 2, 4, 4 and 4: 250 money and three
		// bonuses of 5.
		Payload payload = new Payload().writeInt(memberId).writeShort(0).writeByte(count).writeByte(2).writeInt(250);
		for (int i = 1; i < count; i++) {
			payload.writeByte(4).writeInt(5);
		}
		receive(-64, payload);
	}

	/** Runs frames until the wheel offers Close (the rewards show by the clock). */
	private void spinOut() throws Exception {
		// Rewards appear by the clock rather than per frame, so the loop sleeps 10 ms per frame.
		// It gives up after 400 frames, about four seconds, and the assert below then fails.
		for (int i = 0; i < 400 && !Strings.closeLabel.equals(wheel.softRight.text); i++) {
			MainActivity.step();
			Thread.sleep(10);
		}
		assertEquals(Strings.closeLabel, wheel.softRight.text);
	}

	@Test
	public void pullReleaseSpinAndCredit() throws Exception {
		// Right arms the wheel, fire is held for ten frames, and the spin goes out only on
		// release.
		press(RIGHT);
		device.keyPressed(FIRE);
		steps(10);
		device.keyReleased(FIRE);
		steps(1);
		assertEquals(-24, sentPackets().get(0).type);
		DataInputStream spin = sentPackets().get(0).input();
		// Wheel id 2 and a byte of 27 are the expected fields of the spin for this ten-frame pull.
		assertEquals(2, spin.readShort());
		assertEquals(27, spin.readByte());

		// Three rewards: type 2 worth 250, type 3 worth 40 and type 4 worth 5. The asserts show
		// type 3 goes to experience and type 4 goes to counters[2].
		receive(-64, new Payload().writeInt(42).writeShort(0).writeByte(3).writeByte(2).writeInt(250).writeByte(3)
				.writeInt(40).writeByte(4).writeInt(5));
		spinOut();
		press(RIGHT);
		assertSame(GameSession.getInstance(), MainActivity.currentScreen);
		// 500 + 250 = 750 gold, and each of the three rewards leaves one floating text.
		assertEquals(750, player.getGold());
		assertEquals(40, player.experience);
		assertEquals(5, player.counters[2]);
		assertEquals(3, MainActivity.floatingTexts.size());
	}

	@Test
	public void anyNumberOfRewardsCanBeClosed() throws Exception {
		result(42, 1);
		spinOut();
		press(RIGHT);
		assertEquals(750, player.getGold());
		wheel.open(GameSession.getInstance(), (short) 2);
		// The second spin carries four rewards. 750 + 250 = 1000 gold, and three bonuses of 5 make
		// counters[2] 15.
		result(42, 4);
		spinOut();
		press(RIGHT);
		assertEquals(1000, player.getGold());
		assertEquals(15, player.counters[2]);
	}

	@Test
	public void anotherMembersPrizeIsCreditedToThatMember() throws Exception {
		Member carol = new Member();
		carol.id = 77;
		// Carol must be among the map sprites for a result for id 77 to find her.
		TileMap.sprites.addElement(carol);
		result(77, 1);
		assertEquals(250, carol.getGold());
		assertEquals(500, player.getGold());
		// A prize for another member leaves the right soft key on Spin instead of moving it to
		// Close.
		assertEquals(Strings.spinLabel, wheel.softRight.text);
	}

	@Test
	public void onlyAnArmedPullSpins() throws Exception {
		device.keyPressed(FIRE);
		steps(5);
		device.keyReleased(FIRE);
		steps(1);
		press(RIGHT);
		press(FIRE);
		assertTrue(sentPackets().isEmpty());

		// With touch input, a pointer held for five frames spins the wheel, and keyDown[5] must
		// not be left set afterwards.
		RuntimeFlags.touchScreen = true;
		device.pointerPressed(150, 150);
		steps(5);
		device.pointerReleased(150, 150);
		steps(1);
		assertEquals(1, sentPackets().size());
		assertFalse(MainActivity.keyDown[5]);
	}

	private static final String LONG = "A line of the long text that wraps.\nAnd one more line of it.\n";

	private void box(String text, int type) throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		// A blank 40x30 image of type 2 (TYPE_INT_ARGB), encoded as PNG, gives the box real image
		// bytes to decode.
		ImageIO.write(new java.awt.image.BufferedImage(40, 30, 2), "png", png);
		// The header is an image count of 1, a short 5, and then the PNG length as a short
		// followed by its bytes. The title, the text and the claim type follow.
		Payload payload = new Payload().writeByte(1).writeShort(5).writeShort(png.size());
		for (byte b : png.toByteArray()) {
			payload.writeByte(b);
		}
		receive(-58, payload.writeUTF("Prize").writeUTF(text).writeByte(type));
	}

	/**
	 * Reads a private field of the singleton box. A renamed field fails here with
	 * NoSuchFieldException, and callers cast the result to the type they expect.
	 */
	private static Object field(String name) throws Exception {
		Field field = MessageBox.class.getDeclaredField(name);
		field.setAccessible(true);
		return field.get(MessageBox.getInstance());
	}

	private static int scroll() throws Exception {
		return (Integer) field("scrollY");
	}

	/**
	 * Runs 20 more frames after the key is released so that any scroll motion settles before
	 * scrollY is read.
	 */
	private void hold(int key, int frames) {
		device.keyPressed(key);
		steps(frames);
		device.keyReleased(key);
		steps(20);
	}

	@Test
	public void claimKeepsTheBoxOpenAndOkClosesIt() throws Exception {
		GameSession.getInstance().openMenu();
		// Type 3 makes the box offer a claim. Showing the box also hides the menu that was opened
		// before it.
		box("You won.\nµ5,17,0µ" + LONG, 3);
		assertSame(MessageBox.getInstance(), MainActivity.activeMessage);
		assertFalse(MainActivity.menu.visible);
		// Right sends claim 60 carrying the type, and the box stays open until fire closes it.
		press(RIGHT);
		List<Packet> sent = sentPackets();
		assertEquals(60, sent.get(0).type);
		assertEquals(3, sent.get(0).input().readByte());
		assertNotNull(MainActivity.activeMessage);
		press(FIRE);
		assertNull(MainActivity.activeMessage);
	}

	@Test
	public void noClaimWithoutAType() throws Exception {
		// A type of -1 leaves no right soft key, so pressing right sends nothing.
		box("Hello", -1);
		assertNull(MessageBox.getInstance().softRight);
		press(RIGHT);
		assertTrue(sentPackets().isEmpty());
	}

	@Test
	public void markupLaysOutImagesRulesAndAlignment() throws Exception {
		// The expected split: the image marker leaves no line of its own, and the rule marker
		// stays as a line. The ę2 prefix sets alignment 2 and is removed, while the Ę prefix stays
		// in the text.
		box("Top\nµ5,17,0µ¶cc0000¶ę2Middle\nĘSword\nEnd\n", -1);
		Vector lines = (Vector) field("lines");
		assertEquals(1, ((Vector) field("images")).size());
		String[] texts = { "Top", "¶cc0000", "Middle", "ĘSword", "End" };
		int[] aligns = { 0, 0, 2, 0, 0 };
		for (int i = 0; i < texts.length; i++) {
			TextLine line = (TextLine) lines.elementAt(i);
			assertEquals(texts[i], line.text);
			assertEquals(aligns[i], line.align);
		}
		// a long line in the item font is wrapped and measured in it, so the panel holds it
		box("ĘTwo wooden swords, three iron shields and a golden crown for the winner", -1);
		lines = (Vector) field("lines");
		for (int i = 0; i < lines.size(); i++) {
			// substring(1) drops the Ę prefix, so only the text drawn in the item font is measured
			// against maxLineWidth.
			String text = ((TextLine) lines.elementAt(i)).text.substring(1);
			assertTrue(MainActivity.itemFont.measure(text) <= (Integer) field("maxLineWidth"));
		}
	}

	@Test
	public void keysAndDragScrollWithinTheText() throws Exception {
		// Ten copies of LONG are more than the box shows at once, so maxScroll is positive.
		box(LONG + LONG + LONG + LONG + LONG + LONG + LONG + LONG + LONG + LONG, -1);
		int max = (Integer) field("maxScroll");
		assertTrue(max > 0);
		// Holding down and then up for 40 frames each reaches both ends. This shows scrolling
		// stops at maxScroll and at 0.
		hold(DOWN, 40);
		assertEquals(max, scroll());
		hold(UP, 40);
		assertEquals(0, scroll());
		// The shorter drag moves the text only part way. The longer one, followed by more frames,
		// ends exactly at maxScroll.
		drag(120, 200, 150);
		steps(20);
		assertTrue(scroll() > 0);
		drag(120, 250, 100);
		steps(40);
		assertEquals(max, scroll());
	}
}
