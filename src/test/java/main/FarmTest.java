/*
 * Tests the farm screen through the packet hub. Each test first resets the shared static game
 * state in freshFarm. It then builds server payloads with the bag, tiles, path, plot and animal
 * helpers and feeds them through receive. Finally it checks both the client's state and the
 * packets it sent, decoded by type with sent and body. openFarm replays the opening replies 60,
 * 54, 51 and 61 in that order after BattleMap.enter. The player id and the farm id are both 42,
 * which the expected action bodies depend on.
 */
package main;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;

import game.GameMode;
import game.MonsterActor;
import game.SpawnActor;
import game.WorldState;
import unnamed.BattleMap;
import unnamed.Cards;
import unnamed.Chaser;
import unnamed.ConfigConstants;
import unnamed.Enemy;
import unnamed.GameData;
import unnamed.GameScreen;
import unnamed.GameWorld;
import unnamed.ItemSlot;
import unnamed.ItemTable;
import unnamed.MapPacketHandler;
import unnamed.Member;
import unnamed.MovingObject;
import unnamed.Packet;
import unnamed.Point;
import unnamed.PacketHandler;
import unnamed.ServerSender;
import unnamed.UnitSlot;

/**
 * The farm: opening it (60, 54-56, 51, 61, 67), working plots and animals (62-75, 78, 79) and buying
 * with a choice of currency (80, 81), through the hub and the farm delegate.
 */
public class FarmTest extends GameTestCase {
	/** 9x8: plots at (1,1) (2,1), the fenced pen at columns 1-3 rows 2-4, the pond at columns 1-2 rows 5-6. */
	private static final String TILES = "555555555" + "533111105" + "544450005" + "544450005" + "544450005"
			+ "522111005" + "522111005" + "555555555";

	@Before
	public void freshFarm() {
		((GameScreen) ConfigConstants.MAIN_SCREEN).show();
		// These classes keep farm state in statics, so each is cleared before every test to keep
		// objects, tiles and queued packets from an earlier test out of this one.
		BattleMap.clears();
		Cards.clears();
		GameWorld.clears();
		WorldState.clears();
		GameData.clears();
		SpawnActor.clears();
		MonsterActor.clears();
		GameMode.clears();
		ItemTable.clears();
		ServerSender.clears();
		MapPacketHandler.cinitclone();
		// Id 42 matches the farm id that farm() sends. stats[2] starts at 10, so
		// eachOptionPaysItsWay expects 10 - 3 = 7 after paying 3.
		GameMidlet.player = new Member();
		GameMidlet.player.id = 42;
		GameMidlet.player.stats[2] = 10;
	}

	private Payload bag() throws IOException {
		// seeds 1 x5; no extras; money 1500, level 3, rank 1; items 100 x2; store 200 x1
		return new Payload().writeByte(1).writeByte(1).writeShort(5).writeByte(0).writeInt(1500).writeByte(3)
				.writeByte(1).writeByte(1).writeShort(100).writeShort(2).writeByte(1).writeShort(200).writeShort(1);
	}

	private static Payload tiles(Payload payload, int from, int to) throws IOException {
		// Each TILES character is written as its digit value in one byte. The range 0 to 72 sends
		// the whole 9x8 grid, and a split such as 0-40 then 40-72 sends it in two parts.
		for (int i = from; i < to; i++) {
			payload.writeByte(TILES.charAt(i) - '0');
		}
		return payload;
	}

	private static Payload plot(Payload p, int type, boolean weeds, boolean pests) throws IOException {
		return p.writeByte(type).writeShort(30).writeByte(1).writeByte(0).writeBoolean(false).writeBoolean(weeds)
				.writeBoolean(pests);
	}

	private static Payload animal(Payload p, int type, boolean hungry, boolean sick) throws IOException {
		return p.writeByte(type).writeInt(0).writeByte(0).writeByte(0).writeByte(0).writeBoolean(false)
				.writeBoolean(hungry).writeBoolean(sick);
	}

	/** Farm 42: plot 0 weedy, plot 1 empty; a cow (0), a hen (1), a dog (2), a duck (3), a hungry cow (4). */
	private Payload farm() throws IOException {
		Payload p = new Payload().writeInt(42).writeByte(2);
		// After the weedy plot 0, the byte -1 marks plot 1 as empty, and 5 is the number of animal
		// records that follow.
		plot(p, 1, true, false).writeByte(-1).writeByte(5);
		animal(animal(animal(animal(animal(p, 0, false, false), 1, false, false), 2, false, false), 3, false, false),
				4, true, false);
		// Two trailing flag bytes. The last one ends up in BattleMap.actionPoints, which is 5
		// here.
		return p.writeByte(2).writeByte(5);
	}

	private void openFarm() throws IOException {
		BattleMap.enter();
		receive(60, bag());
		// Width 9 and height 8 give 72 tiles, all of which are sent in this one reply.
		receive(54, tiles(new Payload().writeShort(9).writeShort(8).writeShort(72), 0, 72));
		receive(51, path());
		receive(61, farm());
	}

	/** The dogs' path: three points (x 0, y 36) from x 84 in steps of 24. */
	private static Payload path() throws IOException {
		// With a start of 84 and a step of 24 the three points are at x 84, 108 and 132, which are
		// the two ends the dog test waits for.
		return new Payload().writeByte(3).writeInt(36).writeInt(36).writeInt(36).writeInt(84).writeInt(24);
	}

	private List<Packet> sent(int type) throws IOException {
		List<Packet> found = new ArrayList<Packet>();
		for (Packet packet : sentPackets()) {
			if (packet.type == type) {
				found.add(packet);
			}
		}
		return found;
	}

	private byte[] body(Packet packet) throws IOException {
		// available() gives the body length, so the whole body is read into one array whose
		// contents the tests compare byte by byte.
		byte[] bytes = new byte[packet.input().available()];
		packet.input().readFully(bytes);
		return bytes;
	}

	@Test
	public void openTheFarm() throws Exception {
		BattleMap.enter();
		// Entering at once installs the farm delegate and screen. It also asks for tiles (54, body
		// 0 0), for farm 42 (61, the int 42) and, once, for the bag (60).
		assertSame(MapPacketHandler.instance, PacketHandler.getInstance().delegate);
		assertSame(BattleMap.getInstance(), MainActivity.currentScreen);
		assertArrayEquals(new byte[] { 0, 0 }, body(sent(54).get(0)));
		assertArrayEquals(new byte[] { 0, 0, 0, 42 }, body(sent(61).get(0)));
		assertEquals(1, sent(60).size());

		receive(60, bag());
		// The bag reply sends a single 50 with body 25 and zeros.
		// theFirstArrivalOfASessionIsAnnouncedOnce shows it goes out only once per session.
		assertArrayEquals(new byte[] { 25, 0, 0, 0, 0, 0 }, body(sent(50).get(0)));
		assertEquals(1500, GameMidlet.player.stats[1]);
		assertEquals(5, ((ItemSlot) BattleMap.seeds.elementAt(0)).count);
		assertEquals(100, ((ItemSlot) BattleMap.items.elementAt(0)).id);

		// half the grid: the rest is asked for (56) and appended
		receive(54, tiles(new Payload().writeShort(9).writeShort(8).writeShort(40), 0, 40));
		// Only 40 of the 72 tiles have arrived, so the client asks for the rest with one 56 and
		// appends the remaining 32.
		assertEquals(1, sent(56).size());
		receive(56, tiles(new Payload(), 40, 72));
		// With 24-pixel tiles, (30, 130) is column 1, row 5, which is inside the pond. Its index 5
		// × 9 + 1 = 46 lies in the appended part, so this checks the append.
		assertEquals(GameData.WATER, GameData.tileAt(30, 130));
		receive(51, path());
		receive(61, farm());

		assertEquals(24, Cards.currentScreen);
		// Two plot entries give two units even though the second one is empty. The five animals
		// become objects 0 to 4 in the order sent.
		assertEquals(2, BattleMap.units.size());
		assertEquals(5, BattleMap.actionPoints);
		assertTrue(BattleMap.objects.elementAt(0) instanceof MonsterActor);
		assertTrue(BattleMap.objects.elementAt(1) instanceof SpawnActor);
		assertTrue(BattleMap.objects.elementAt(2) instanceof Chaser);
		assertTrue(BattleMap.objects.elementAt(3) instanceof Enemy);
		MovingObject dog = (MovingObject) BattleMap.objects.elementAt(2);
		int startX = dog.x;
		// Twenty frames are enough for the dog to leave its starting x along the path.
		for (int i = 0; i < 20; i++) {
			MainActivity.step();
		}
		assertTrue(dog.x != startX);

		// 67 carrying the current farm id 42 empties the objects and sets farmOwnerId back to -1.
		receive(67, new Payload().writeInt(42));
		assertEquals(0, BattleMap.objects.size());
		assertEquals(-1, BattleMap.farmOwnerId);
	}

	@Test
	public void theFirstArrivalOfASessionIsAnnouncedOnce() throws Exception {
		openFarm();
		// Leaving and re-entering within one session sends no second 50 and keeps the two units
		// from the earlier farm.
		BattleMap.getInstance().onCommand(2, 0);
		assertSame(ConfigConstants.MAIN_SCREEN, MainActivity.currentScreen);
		BattleMap.enter();
		receive(60, bag());
		assertEquals(1, sent(50).size());
		assertEquals(2, BattleMap.units.size());

		// a connection reset starts a new session
		GameData.reset();
		BattleMap.enter();
		receive(60, bag());
		// After the reset, the bag reply sends 50 again and the units start empty.
		assertEquals(2, sent(50).size());
		assertEquals(0, BattleMap.units.size());
	}

	@Test
	public void farmRepliesReadEveryBranch() throws Exception {
		openFarm();
		assertEquals(0, sent(56).size());
		Object hen = BattleMap.objects.elementAt(1);
		// the same farm again: its animals are kept
		receive(61, farm());
		assertSame(hen, BattleMap.objects.elementAt(1));
		// an empty entry (-1) reads nothing more; the flags after it still arrive
		Payload p = new Payload().writeInt(42).writeByte(1).writeByte(-1).writeByte(2).writeByte(-1);
		receive(61, animal(p, 1, false, false).writeByte(3).writeByte(4));
		// Only the one animal record remains, and actionPoints takes the last trailing byte, 4.
		assertEquals(1, BattleMap.objects.size());
		assertEquals(4, BattleMap.actionPoints);
		// no farm (-1): only the flags
		receive(61, new Payload().writeInt(-1).writeByte(7).writeByte(8));
		assertEquals(0, BattleMap.units.size());
		assertEquals(8, BattleMap.actionPoints);
		// 55: tile 12 (3, 1) becomes soil, a third plot cell
		receive(55, new Payload().writeShort(12).writeByte(GameData.SOIL));
		// Tile 12 is row 1 × 9 + column 3. Together with the plots at (1,1) and (2,1) it makes
		// three plot cells.
		assertEquals(3, GameData.plotCells.size());
	}

	@Test
	public void animalsKeepToWhereTheirRulesSay() throws Exception {
		openFarm();
		// the second cow stands on the walkable tile centre it chose, not in the first cow's band
		MovingObject cow = (MovingObject) BattleMap.objects.elementAt(4);
		// 12 is half of a 24-pixel tile, so the cow's x lies on a tile centre.
		assertEquals(12, cow.x % 24);
		assertTrue(GameMode.canMoveTo(cow.x, cow.y));
		MovingObject dog = (MovingObject) BattleMap.objects.elementAt(2);
		// a hen two pixels from the pen's fence, bound for a spot in it
		MovingObject hen = (MovingObject) BattleMap.objects.elementAt(1);
		// x 94 is two pixels left of x 96, where column 4 begins past the pen's columns 1-3.
		hen.setStart(94, 80);
		hen.destination = new Point(96, 100);
		boolean left = false, right = false;
		// For 300 frames every animal must stay on tiles canMoveTo accepts, and the duck (Enemy)
		// must stay on water. The dog must keep aiming at a path point 84 + 24k at y 36 and must
		// reach both 84 and 132.
		for (int frame = 0; frame < 300; frame++) {
			MainActivity.step();
			for (int i = 0; i < BattleMap.objects.size(); i++) {
				MovingObject animal = (MovingObject) BattleMap.objects.elementAt(i);
				assertTrue(GameMode.canMoveTo(animal.x, animal.y));
				assertTrue(!(animal instanceof Enemy) || GameData.tileAt(animal.x, animal.y) == GameData.WATER);
			}
			assertEquals(0, (dog.destination.x - 84) % 24);
			assertEquals(36, dog.destination.y);
			left |= dog.x == 84;
			right |= dog.x == 132;
		}
		assertTrue(left && right);
	}

	@Test
	public void workAPlot() throws Exception {
		openFarm();
		// The first press opens the menu and the second chooses an entry, sending 62 for farm plot
		// 0 with body 0 1 1 0.
		press(53);
		assertTrue(MainActivity.menu.visible);
		press(53);
		assertArrayEquals(new byte[] { 0, 1, 1, 0 }, body(sent(62).get(0)));

		int effects = MainActivity.floatingTexts.size();
		// weeds gone: the cured effect
		receive(78, plot(new Payload().writeByte(0), 1, false, false));
		assertEquals(effects + 1, MainActivity.floatingTexts.size());
		// The 62 reply adds 3 to item 100, so the bag's 2 become 5.
		receive(62, new Payload().writeShort(100).writeByte(3).writeInt(42).writeByte(0));
		assertEquals(5, ((ItemSlot) BattleMap.items.elementAt(0)).count);
		// Animal 4, the hungry cow, comes back not hungry, which adds another effect. With one
		// more from the 62 reply, the count ends at effects + 3.
		receive(79, animal(new Payload().writeByte(4), 4, false, false));
		assertEquals(effects + 3, MainActivity.floatingTexts.size());
	}

	@Test
	public void actionsSendTheirValues() throws Exception {
		openFarm();
		BattleMap map = BattleMap.getInstance();
		// farm 42, plot 0, bag item 1
		int[] opcodes = { 71, 65, 63, 69, 66, 70, 72, 75, 73, 74 };
		byte[][] bodies = { { 1, 0 }, { 0, 0, 0, 42, 0, 0, 1 }, { 0, 1 }, { 0, 0, 0, 0 }, { 0, 0, 0, 42, 0 } };
		for (int i = 0; i < opcodes.length; i++) {
			map.onCommand(opcodes[i], 0);
			assertArrayEquals(bodies[Math.min(i, 4)], body(sent(opcodes[i]).get(0)));
		}
		// move: plot 0, then plot 1 as the destination
		map.onCommand(64, 0);
		press(53);
		press(54);
		press(-6);
		// Farm 42 as an int, then the source plot 0, then the destination plot 1 chosen with key
		// 54.
		assertArrayEquals(new byte[] { 0, 0, 0, 42, 0, 1 }, body(sent(64).get(0)));
		// without a bag item the item actions send nothing
		BattleMap.seeds.removeAllElements();
		BattleMap.items.removeAllElements();
		BattleMap.store.removeAllElements();
		map.onCommand(62, 0);
		assertEquals(0, sent(62).size());
	}

	@Test
	public void repliesChangeThePlotsAndTheBag() throws Exception {
		openFarm();
		receive(65, new Payload().writeByte(0).writeShort(200));
		receive(65, new Payload().writeByte(0).writeShort(100));
		assertEquals(1, ((ItemSlot) BattleMap.items.elementAt(0)).count);
		assertEquals(1, BattleMap.store.size());
		// Seed 9 arrives as a second seed slot after seed 1.
		receive(71, new Payload().writeByte(9).writeInt(42).writeByte(1));
		assertEquals(9, ((ItemSlot) BattleMap.seeds.elementAt(1)).id);
		receive(66, new Payload().writeByte(1).writeShort(200));
		receive(72, new Payload().writeByte(1).writeUTF("Wheat"));
		UnitSlot plot = (UnitSlot) BattleMap.units.elementAt(1);
		// The plot captured at units[1] carries the item and label set by 66 and 72. After 64
		// moves plot 0 to 1, that same object sits at units[0].
		receive(64, new Payload().writeInt(42).writeByte(0).writeByte(1));
		assertSame(plot, BattleMap.units.elementAt(0));
		assertEquals(200, plot.itemId);
		assertEquals("Wheat", plot.label);
		receive(73, new Payload().writeInt(42).writeByte(2).writeInt(77));
		receive(74, new Payload().writeByte(0).writeShort(9));
		receive(75, new Payload().writeInt(80).writeInt(1400).writeUTF("Sold."));
		// 73 set stats[2] to 77, and 75 set stats[0] to 80 and stats[1] to 1400.
		assertEquals(77, GameMidlet.player.stats[2]);
		assertEquals(9, ((ItemSlot) BattleMap.seeds.elementAt(0)).count);
		assertEquals(80, GameMidlet.player.stats[0]);
		assertEquals(1400, GameMidlet.player.stats[1]);
		// 63: the herd (cows) goes near the item dropped at tile 22 (4, 2)
		receive(63, new Payload().writeInt(42).writeInt(100).writeShort(22));
		// Tile 22 is column 22 % 9 = 4, row 2, so its centre x is 4 × 24 + 12 = 108. The second
		// cow aims 48 pixels, two tiles, to the left of it.
		assertEquals(108, MonsterActor.lastPos.x);
		assertEquals(108 - 48, ((MovingObject) BattleMap.objects.elementAt(4)).destination.x);
		// state -1: no animal
		receive(79, new Payload().writeByte(0).writeByte(-1));
		assertEquals(0, ((MovingObject) BattleMap.objects.elementAt(0)).defId);
	}

	@Test
	public void theCuredEffectPlaysOnlyWhenAFlagClears() throws Exception {
		openFarm();
		int effects = MainActivity.floatingTexts.size();
		// Setting a flag, or sending the same flags twice, adds no effect. Only the 78 that clears
		// pests and the 79 that clears hunger each add one.
		receive(78, plot(new Payload().writeByte(0), 1, true, true));
		receive(79, animal(new Payload().writeByte(1), 1, true, false));
		receive(79, animal(new Payload().writeByte(1), 1, true, false));
		assertEquals(effects, MainActivity.floatingTexts.size());
		receive(78, plot(new Payload().writeByte(0), 1, true, false));
		receive(79, animal(new Payload().writeByte(1), 1, false, false));
		assertEquals(effects + 2, MainActivity.floatingTexts.size());
	}

	@Test
	public void feedInThePenIsEatenByAHen() throws Exception {
		openFarm();
		MovingObject hen = (MovingObject) BattleMap.objects.elementAt(1);
		// at the top of the pen, away from where the feed goes (60, 96); the cows right of the pen
		hen.setStart(88, 60);
		((MovingObject) BattleMap.objects.elementAt(0)).setStart(156, 84);
		((MovingObject) BattleMap.objects.elementAt(4)).setStart(156, 108);
		// Two taps six pixels above the hen open the menu for it.
		tap(hen.x, hen.y - 6);
		tap(hen.x, hen.y - 6);
		assertTrue(MainActivity.menu.visible);
		press(53);
		assertNotNull(WorldState.marker);
		// Frames run until 62 goes out, for at most 200. Its last body byte is 1, unlike the plot
		// case's 0, and the feed marker, target and homing are then all cleared.
		for (int frame = 0; frame < 200 && sent(62).isEmpty(); frame++) {
			MainActivity.step();
		}
		assertArrayEquals(new byte[] { 0, 1, 1, 1 }, body(sent(62).get(0)));
		assertNull(WorldState.marker);
		assertEquals(-1, SpawnActor.targetId);
		assertFalse(hen.homing);
	}

	@Test
	public void buyWithGold() throws Exception {
		openFarm();
		receive(80, new Payload().writeByte(0).writeUTF("Buy a plot?"));
		assertNotNull(MainActivity.activeDialog);
		press(53);
		// Key 53 answers with option 0 (body 1 0). The reply takes 300 from 1500, leaving 1200,
		// and makes the client send 55.
		assertArrayEquals(new byte[] { 1, 0 }, body(sent(80).get(0)));
		receive(80, new Payload().writeByte(1).writeByte(0).writeShort(300));
		assertEquals(1200, GameMidlet.player.stats[1]);
		assertEquals(1, sent(55).size());
	}

	@Test
	public void eachOptionPaysItsWay() throws Exception {
		openFarm();
		receive(81, new Payload().writeByte(0).writeUTF("Buy a hen?"));
		press(56);
		press(53);
		receive(81, new Payload().writeByte(0).writeUTF("Buy a hen?"));
		press(53);
		assertArrayEquals(new byte[] { 1, 1 }, body(sent(81).get(0)));
		// Pressing 56 then 53 answers option 1, while 53 alone answers option 0.
		assertArrayEquals(new byte[] { 1, 0 }, body(sent(81).get(1)));
		receive(81, new Payload().writeByte(1).writeByte(1).writeShort(3));
		// The reply pays 3 from stats[2] (10 - 3 = 7) and leaves the gold at 1500.
		assertEquals(7, GameMidlet.player.stats[2]);
		assertEquals(1500, GameMidlet.player.stats[1]);
		receive(55, new Payload());
		// 80: Cancel pays the other way; Close (right soft key) sends nothing
		receive(80, new Payload().writeByte(0).writeUTF("Buy a dog?"));
		press(56);
		press(53);
		assertArrayEquals(new byte[] { 1, 1 }, body(sent(80).get(0)));
		receive(80, new Payload().writeByte(0).writeUTF("Buy a dog?"));
		press(-7);
		assertNull(MainActivity.activeDialog);
		// -7 closes the second prompt without sending, so exactly one 80 was sent.
		assertEquals(1, sent(80).size());
	}
}
