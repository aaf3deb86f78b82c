/*
 * Drives the client through whole city-map scenarios. Menu commands, key and pointer input and
 * server packets go in through the device, GameSession and receive; the tests then read TileMap,
 * the player Member, MainActivity overlays and the packets sent. The player is a fresh Member with
 * id 42 holding item 7. enterCity takes the session from the main menu through the map (-93) and
 * the city answer (50), which places the player at 36,40 and adds alice (id 7) and object 300.
 * Helpers find the newest packet of a type that was sent and look alice up by id, so a test can
 * check what went out after any step.
 */
package main;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.Test;

import game.PacketRouter;
import unnamed.Action;
import unnamed.Bubble;
import unnamed.ChatPanel;
import unnamed.FloatingItem;
import unnamed.GamePlayer;
import unnamed.GameSession;
import unnamed.GameState;
import unnamed.ItemTable;
import unnamed.MapPacketHandler;
import unnamed.Member;
import unnamed.Packet;
import unnamed.PacketHandler;
import unnamed.PlayerInfoScreen;
import unnamed.SpecialPacketHandler;
import unnamed.TileMap;

/**
 * The city map: entering it (-93, 50, -92, -63, -96), walking among the other players (51, 53, 54,
 * -85), area chat (55), actions and item events (57-60, -68, -38), effects (-84, -33, 89) and the
 * players' status and profile (-70, -48, -36, -82, -22, -83, 34), through the hub and PacketRouter.
 */
public class CityMapTest extends GameTestCase {
	private Member player;

	/**
	 * Every static the map uses is reset, so sprites, chat and the router do not carry over
	 * between tests. Platform 0 keeps area chat on packet 55.
	 */
	@Before
	public void freshCity() {
		GameSession.clears();
		GamePlayer.clears();
		TileMap.clears();
		ItemTable.clears();
		ChatPanel.clears();
		PlayerInfoScreen.clears();
		PacketRouter.clears();
		GameMidlet.platform = 0;
		// Item 7 lets the tests see whether the player's look waits for that item's template.
		player = GameMidlet.player = new Member();
		player.id = 42;
		player.addItem(new Action((short) 7));
	}

	private static byte[] png(int width, int height) throws Exception {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		// Type 2 is TYPE_INT_ARGB, so the image is fully transparent.
		ImageIO.write(new java.awt.image.BufferedImage(width, height, 2), "png", bytes);
		return bytes.toByteArray();
	}

	private static Payload bytes(Payload payload, byte[] data) throws Exception {
		for (int i = 0; i < data.length; i++) {
			payload.writeByte(data[i]);
		}
		return payload;
	}

	/** Chooses City map in the main menu, then the map (4x3, cell 2,1 blocked) and the answer. */
	private void enterCity() throws Exception {
		// Opening the menu and choosing entry 0 sends the city request that the following packets
		// answer.
		GameSession.getInstance().openMenu();
		MainActivity.menu.onCommand(0, 0);
		receive(-93, new Payload().writeByte(1).writeByte(0).writeShort(0).writeByte(0).writeShort(14)
				.writeShort(0x0403).writeInt(0).writeInt(0x00008000).writeInt(0).writeByte(0).writeShort(0)
				.writeShort(1).writeByte(1).writeByte(1).writeShort(5).writeByte(1).writeShort(0).writeShort(0)
				.writeByte(1).writeByte(1).writeByte(1).writeByte(1).writeByte(0).writeByte(5).writeByte(2)
				.writeByte(2));
		receive(50, answer(21).writeByte(1).writeInt(7).writeUTF("alice").writeByte(0).writeShort(20)
				.writeShort(40).writeByte(1).writeByte(0).writeByte(30).writeShort(0).writeByte(1).writeByte(3)
				.writeShort(300).writeInt(50).writeShort(70).writeShort(20));
	}

	private static Payload answer(int state) throws Exception {
		// The first byte is the answer's state; 36 and 40 become the player's position.
		return new Payload().writeByte(state).writeByte(0).writeShort(36).writeShort(40);
	}

	private Member alice() {
		return TileMap.findMember(7);
	}

	private Packet last(int type) throws Exception {
		List<Packet> sent = sentPackets();
		// Scans from the end so the newest packet of the type wins, and gives null when none was
		// sent.
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).type == type) {
				return sent.get(i);
			}
		}
		return null;
	}

	@Test
	public void choosingTheCityLoadsTheMapAndItsPlayers() throws Exception {
		// the template of the player's item 7 comes in the catalogue after its look was built
		SpecialPacketHandler.registerHandler();
		// The record gives item 7 type 1 and an empty image.
		receive(-15, new Payload().writeShort(1).writeShort(7).writeByte(1).writeShort(0).writeShort(0).writeShort(0));
		GameSession.getInstance().openMenu();
		MainActivity.menu.onCommand(0, 0);
		// One step sends the city request: the game pauses and the router takes over incoming
		// packets until the answer.
		MainActivity.step();
		assertTrue(GameState.paused);
		assertSame(PacketRouter.instance, PacketHandler.getInstance().delegate);
		assertEquals(21, last(50).input().readByte());
		enterCity();

		assertFalse(GameState.paused);
		assertEquals(4, TileMap.columns);
		// A pixel just inside cell 2,1 is blocked, while pixel 1,1 in cell 0,0 is not.
		assertTrue(TileMap.isBlocked(2 * TileMap.TILE + 1, TileMap.TILE + 1));
		assertFalse(TileMap.isBlocked(1, 1));
		assertTrue(GameSession.getInstance().isOnMap());
		assertSame(GameSession.getInstance(), MainActivity.currentScreen);
		assertEquals(36, player.x);
		assertFalse(player.lookPending);
		assertEquals(70, alice().hpPercent);
		assertNotNull(TileMap.findObject(300));
		// The player, alice and object 300 make three sprites.
		assertEquals(3, TileMap.sprites.size());
		assertEquals(0, last(-67).input().readByte());
	}

	@Test
	public void onlyTheCityAnswerReinstallsTheRouter() throws Exception {
		MapPacketHandler.cinitclone();
		PacketHandler.getInstance().delegate = MapPacketHandler.instance;
		// Answer state 25 is not the city, so the map handler stays and no -67 goes out.
		receive(50, answer(25).writeByte(0).writeByte(0));
		assertSame(MapPacketHandler.instance, PacketHandler.getInstance().delegate);
		assertNull(last(-67));
		receive(50, answer(21).writeByte(0).writeByte(0));
		assertSame(PacketRouter.instance, PacketHandler.getInstance().delegate);
		assertNotNull(last(-67));
		// -2: no map, the player stays; without a map delegate the answer is not read
		MainActivity.showWaiting("");
		// With -2 there is no map: the game is no longer paused and the player keeps x 36.
		receive(50, new Payload().writeByte(21).writeByte(-2));
		assertFalse(GameState.paused);
		assertEquals(36, player.x);
		SpecialPacketHandler.registerHandler();
		// Under the catalogue handler the position 99 in the answer is not read, so x stays 36.
		receive(50, answer(21).writeByte(0).writeByte(0).writeShort(99));
		assertEquals(36, player.x);
	}

	@Test
	public void thePreviewChoosesTheNextMapAndLeavingEndsTheMap() throws Exception {
		enterCity();
		receive(-63, new Payload().writeByte(9));
		assertEquals(9, TileMap.mapState);
		byte[] image = png(32, 16);
		// The preview image is followed by the choices; once they are read the info screen takes
		// over.
		receive(-92, bytes(new Payload().writeByte(2).writeInt(image.length), image).writeInt(4).writeByte(2)
				.writeInt(0x00010100).writeByte(1).writeByte(0).writeShort(1).writeUTF("Bank").writeByte(1)
				.writeByte(1));
		assertSame(PlayerInfoScreen.getInstance(), MainActivity.currentScreen);
		assertTrue(PlayerInfoScreen.ready);
		// The -6 soft key sends the choice as a 50 request carrying 2 and 0.
		press(-6);
		DataInputStream choice = last(50).input();
		assertEquals(2, choice.readByte());
		assertEquals(0, choice.readByte());
		// An empty -96 leaves the map and clears its sprites.
		receive(-96, new Payload());
		assertFalse(GameSession.getInstance().isOnMap());
		assertEquals(0, TileMap.sprites.size());
	}

	@Test
	public void playersJoinMoveAndLeave() throws Exception {
		enterCity();
		receive(51, new Payload().writeInt(9).writeUTF("dave").writeByte(1).writeShort(100).writeShort(60)
				.writeShort(60).writeByte(3).writeByte(20).writeShort(0));
		Member dave = TileMap.findMember(9);
		// hpPercent is 100 minus the byte sent: 20 gives 80, just as 60 gives 40 in the -70 packet
		// of another test.
		assertEquals(80, dave.hpPercent);
		// Dave's item 100 has no template yet.
		assertTrue(dave.lookPending);
		receive(-97, new Payload().writeShort(100).writeByte(1).writeShort(0).writeShort(0).writeShort(0));
		assertFalse(dave.lookPending);
		receive(54, new Payload().writeInt(7).writeShort(28).writeShort(40).writeByte(6));
		// -85 gives dave a path ending at 52,52; five steps are enough for both walks to finish.
		receive(-85, new Payload().writeInt(9).writeByte(2).writeByte(0).writeShort(60).writeShort(52)
				.writeByte(0).writeShort(52).writeShort(52));
		steps(5);
		assertEquals(28, alice().x);
		assertEquals(52, dave.x);
		assertEquals(52, dave.y);
		receive(53, new Payload().writeInt(7));
		assertNull(alice());
		// Removing the player's own id is ignored, so the player stays on the map.
		receive(53, new Payload().writeInt(42));
		assertSame(player, TileMap.findMember(42));
	}

	@Test
	public void walkingSendsThePositionAndStopsAtABlockedCell() throws Exception {
		enterCity();
		device.keyPressed(Canvas.KEY_NUM6);
		// One step moves the player 4 pixels, from 36 to 40.
		MainActivity.step();
		assertEquals(40, player.x);
		steps(3);
		device.keyReleased(Canvas.KEY_NUM6);
		MainActivity.step();
		// stopped just before the blocked cell at x 48..71; the stop is reported
		assertEquals(44, player.x);
		DataInputStream position = last(54).input();
		assertEquals(44, position.readShort());
		assertEquals(40, position.readShort());
		assertEquals(6, position.readByte());
		// a tap walks there
		device.pointerPressed(12 - TileMap.scrollX, 60 - TileMap.scrollY);
		MainActivity.step();
		device.pointerReleased(12 - TileMap.scrollX, 60 - TileMap.scrollY);
		steps(20);
		assertEquals(12, player.x);
		assertEquals(60, player.y);
	}

	@Test
	public void areaChatShowsBubbles() throws Exception {
		enterCity();
		// Typing a letter opens the chat panel with that letter in it.
		press('h');
		press('i');
		assertTrue(ChatPanel.active);
		MainActivity.step();
		// The -7 soft key sends the line and closes the panel.
		press(-7);
		assertFalse(ChatPanel.active);
		assertEquals("hi", last(55).input().readUTF());
		assertNotNull(player.sprite);
		receive(55, new Payload().writeInt(7).writeUTF("Hello"));
		assertNotNull(alice().sprite);
		// 80 steps are enough for a bubble to expire.
		steps(80);
		assertNull(alice().sprite);
	}

	@Test
	public void chatFromTheMenuStartsEmptyAndUses77OnPlatform10() throws Exception {
		enterCity();
		GameMidlet.platform = 10;
		Bubble own = new Bubble(75, "x", (byte) 0);
		// Command 11 opens an empty chat; on platform 10 the line goes out as 77 instead of 55.
		GameSession.getInstance().onCommand(11, 0);
		assertTrue(ChatPanel.active);
		ChatPanel.getInstance().updateInput('o');
		ChatPanel.getInstance().onCommand(1, 0);
		assertEquals("o", last(77).input().readUTF());
		// the server's echo of the player's own line does not repeat the bubble
		player.sprite = own;
		receive(55, new Payload().writeInt(42).writeUTF("o"));
		assertSame(own, player.sprite);
	}

	@Test
	public void actionsAndItemEvents() throws Exception {
		SpecialPacketHandler.registerHandler();
		receive(-41, new Payload().writeShort(1).writeByte(2).writeByte(0).writeShort(4));
		enterCity();
		receive(-97, new Payload().writeShort(200).writeByte(2).writeShort(0).writeShort(0).writeShort(0));
		// Packet 57 sets alice's state.
		receive(57, new Payload().writeInt(7).writeByte(3));
		assertEquals(3, alice().state);
		// Alice gives 25 of item 200 to the player: the amount floats, and a coin flies toward the
		// player at x 36 and disappears on arrival.
		receive(58, new Payload().writeInt(7).writeInt(42).writeShort(200).writeInt(25).writeByte(0));
		assertEquals(1, MainActivity.floatingTexts.size());
		FloatingItem coin = (FloatingItem) TileMap.sprites.lastElement();
		assertEquals(36, coin.targetX);
		steps(20);
		assertFalse(TileMap.sprites.contains(coin));
		// an item without data shows only its amount; no item: the text
		receive(58, new Payload().writeInt(7).writeInt(0).writeShort(201).writeInt(5).writeByte(0));
		receive(59, new Payload().writeInt(7).writeInt(0).writeShort(-1).writeUTF("New"));
		// Item 201, which has no data, and the text line each add a floating text but no flying
		// item.
		assertEquals(3, MainActivity.floatingTexts.size());
		assertFalse(TileMap.sprites.lastElement() instanceof FloatingItem);
		receive(59, new Payload().writeInt(7).writeInt(0).writeShort(200).writeShort(0));
		// Packet 59 with a known item adds that item to alice's items.
		assertEquals(200, ((Action) alice().items.lastElement()).id);
		receive(-68, new Payload().writeByte(1).writeInt(77));
		receive(-68, new Payload().writeByte(9).writeInt(1)); // no counter 9: ignored
		assertEquals(77, player.counters[1]);
		receive(60, new Payload().writeByte(2).writeByte(3).writeByte(5));
		GameSession.getInstance().onCommand(17, 1);
		// Packet 60 brought the options 3 and 5; choosing index 1 sends 5.
		assertEquals(5, last(60).input().readByte());
		GameSession.getInstance().onCommand(15, 0);
		// Command 15 asks about the player's item 7.
		assertEquals(7, last(-38).input().readShort());
		receive(-38, new Payload().writeShort(7).writeInt(15));
		receive(-38, new Payload().writeShort(-1));
		assertEquals(4, MainActivity.floatingTexts.size());
	}

	@Test
	public void effectsFloatingNumbersAndFlyingItems() throws Exception {
		SpecialPacketHandler.registerHandler();
		receive(-41, new Payload().writeShort(1).writeByte(2).writeByte(0).writeShort(4));
		enterCity();
		byte[] image = png(16, 16);
		receive(-84, bytes(new Payload().writeByte(1).writeByte(7).writeShort(image.length), image).writeByte(1)
				.writeInt(0x00000010).writeByte(0x10).writeByte(1).writeByte(1).writeShort(0xF800).writeByte(0)
				.writeByte(3).writeByte(0).writeByte(0).writeByte(0));
		// effect 7 on alice (back layer) and at 30,30 (front layer); both end with their 3 steps
		receive(-84, new Payload().writeByte(0).writeByte(7).writeByte(0).writeByte(0).writeShort(0).writeByte(0)
				.writeInt(7));
		receive(-84, new Payload().writeByte(0).writeByte(7).writeByte(1).writeByte(0).writeShort(0).writeByte(0)
				.writeShort(30).writeShort(30));
		assertEquals(1, TileMap.backLayer.size());
		// Spawned on a member the effect goes to the back layer, spawned at a position to the
		// front layer. Effect 7 is defined, so nothing is requested.
		assertEquals(1, TileMap.frontLayer.size());
		assertNull(last(-84));
		steps(3);
		assertEquals(0, TileMap.backLayer.size() + TileMap.frontLayer.size());
		// an unknown effect is asked for
		receive(-84, new Payload().writeByte(0).writeByte(8).writeByte(1).writeByte(0).writeShort(0).writeByte(0)
				.writeShort(30).writeShort(30));
		// Effect 8 is unknown, so it is asked for.
		assertEquals(8, last(-84).input().readByte());
		receive(-33, new Payload().writeInt(100).writeByte(1));
		assertEquals(1, MainActivity.floatingTexts.size());
		// -33 adds gold and floats the amount, which fades within 45 steps.
		assertEquals(100, player.getGold());
		steps(45);
		assertEquals(0, MainActivity.floatingTexts.size());
		byte[] red = CachesTest.png(4, 4, 0xFF0000, 0xFF0000);
		receive(-97, bytes(new Payload().writeShort(200).writeByte(2).writeShort(0).writeShort(0).writeShort(red.length), red));
		// coin 1001 flies from alice to 60,60, coin 1002 drops at 12,12; the player picks 1001 up
		receive(89, new Payload().writeByte(0).writeByte(0).writeShort(200).writeInt(1001).writeInt(7)
				.writeShort(60).writeShort(60));
		FloatingItem coin = (FloatingItem) TileMap.sprites.lastElement();
		// The coin starts at alice and has not arrived yet.
		assertTrue(coin.x < 60);
		receive(89, new Payload().writeByte(0).writeByte(0).writeShort(200).writeInt(1002).writeInt(-1)
				.writeShort(12).writeShort(12));
		FloatingItem dropped = (FloatingItem) TileMap.sprites.lastElement();
		steps(20);
		assertEquals(60, coin.x);
		receive(89, new Payload().writeByte(1).writeInt(42).writeInt(1001));
		steps(20);
		assertFalse(TileMap.sprites.contains(coin));
		// The player, alice, object 300 and coin 1002 remain.
		assertEquals(4, TileMap.sprites.size());
		// the coin that lies bobs by a pixel or two over its spot, however long it is painted
		device.paint(Image.createImage(240, 320).getGraphics());
		Image screen = Image.createImage(30, 30);
		for (int frame = 0; frame < 300; frame++) {
			Graphics g = screen.getGraphics();
			g.setColor(0xFFFFFF);
			g.fillRect(0, 0, 30, 30);
			dropped.paint(g);
			// The pixel must stay red in every one of 300 frames, so the bob never moves the coin
			// off it.
			assertEquals(0xFF0000, CachesTest.pixel(screen, 12, 11));
		}
	}

	@Test
	public void statusAndProfileOfOtherPlayers() throws Exception {
		enterCity();
		receive(-70, new Payload().writeInt(7).writeByte(60));
		receive(-48, new Payload().writeInt(7).writeShort(80));
		receive(-82, new Payload().writeInt(7).writeShort(12));
		receive(-36, new Payload().writeInt(7).writeShort(90));
		// -70 sends 60, which leaves hpPercent at 40.
		assertEquals(40, alice().hpPercent);
		assertEquals(80, alice().stats[0]);
		assertEquals(12, alice().power);
		assertEquals(89, alice().cooldown);
		// Actions picks the nearest player; Profile asks for its profile
		GameSession.getInstance().onCommand(10, 0);
		// Command 10 picks the nearest player, alice, and command 12 asks for her profile.
		GameSession.getInstance().onCommand(12, 0);
		assertEquals(7, last(-22).input().readInt());
		receive(-22, new Payload().writeInt(42).writeInt(0x0A0B0C0D).writeShort(0x0E0F).writeByte(16));
		assertNotNull(MainActivity.activeDialog);
		// The profile for the player's own id opens a dialog and sets the stats; agility comes
		// from the last byte.
		assertEquals(16, GameMidlet.stats.agility);
		receive(-83, new Payload().writeByte(2).writeShort(7).writeUTF("alice").writeShort(5).writeShort(8)
				.writeUTF("carol").writeShort(3));
		assertTrue(MainActivity.menu.visible);
		// -83 listed alice (7) and carol (8); choosing entry 1 asks for carol's profile.
		GameSession.getInstance().onCommand(25, 1);
		assertEquals(8, last(-22).input().readInt());
		MainActivity.hideOverlays();
		receive(34, new Payload().writeInt(-1));
		// Packet 34 with -1 opens no dialog; with item data it does.
		assertNull(MainActivity.activeDialog);
		receive(34, new Payload().writeInt(200).writeUTF("Coin").writeInt(50).writeShort(0).writeInt(450)
				.writeInt(3).writeInt(1).writeInt(10).writeInt(2));
		assertNotNull(MainActivity.activeDialog);
	}
}
