/*
 * Covers conversations, the friend and board lists, invitations, trade notices, item use and
 * placed objects. Each test is driven by UiCase's receive and key helpers, with player 42 named
 * "me". The lobby, notifier, list, manager, router, map and player statics are cleared before each
 * test. The local sent helper gives a reader over the newest sent packet of a type, so tests read
 * its fields back in order. menuText reads the shared scroll menu's private items by reflection to
 * check labels.
 */
package main;

import static org.junit.Assert.*;

import java.io.DataInputStream;
import java.util.List;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;

import game.PacketRouter;
import game.ServiceManager;
import unnamed.Button;
import unnamed.ChatNotifier;
import unnamed.ChatPanel;
import unnamed.ConfigConstants;
import unnamed.FriendListScreen;
import unnamed.GamePlayer;
import unnamed.GameScreen;
import unnamed.GameSession;
import unnamed.Guild;
import unnamed.ItemTable;
import unnamed.LobbyScreen;
import unnamed.Member;
import unnamed.NoticeManager;
import unnamed.Packet;
import unnamed.Point;
import unnamed.ScrollMenu;
import unnamed.Theme;
import unnamed.TileMap;

/**
 * Private messages (-6, -75), the friend and board lists (-23, -42), invitations (-21, -19), the
 * trade window (-89, -88, -87), item lists (-47, -24) and placed objects (82-91, -74, -66).
 */
public class SocialTest extends UiCase {
	/**
	 * -6 and -7 are the soft-key codes used here. 53 and 56 are the '5' and '8' digit keys.
	 */
	private static final int LEFT = -6, RIGHT = -7, FIRE = 53, DOWN = 56;

	@Before
	public void freshSocial() {
		LobbyScreen.clears();
		ChatNotifier.clears();
		FriendListScreen.clears();
		NoticeManager.clears();
		ServiceManager.clears();
		PacketRouter.clears();
		TileMap.clears();
		GamePlayer.clears();
		GameMidlet.player = new Member();
		GameMidlet.player.id = 42;
		GameMidlet.player.setName("me");
	}

	/**
	 * Scans from the newest packet backwards, so when a type was sent twice the later body is
	 * returned. It returns null when the type was never sent, and a read on that result would then
	 * throw.
	 */
	private DataInputStream sent(int type) throws Exception {
		List<Packet> sent = sentPackets();
		for (int i = sent.size() - 1; i >= 0; i--) {
			if (sent.get(i).type == type) {
				return sent.get(i).input();
			}
		}
		return null;
	}

	/**
	 * A bad index makes Vector.elementAt throw ArrayIndexOutOfBoundsException.
	 */
	private static String menuText(int index) throws Exception {
		java.lang.reflect.Field items = ScrollMenu.class.getDeclaredField("items");
		items.setAccessible(true);
		return ((Button) ((Vector) items.get(MainActivity.menu)).elementAt(index)).text;
	}

	private void message(int id, String name, String text) throws Exception {
		// The body is the sender id, the sender name and the text.
		receive(-6, new Payload().writeInt(id).writeUTF(name).writeUTF(text));
	}

	@Test
	public void privateMessageIsAnsweredButAdminIsNot() throws Exception {
		message(77, "carol", "hi");
		message(1, "admin", "restart");
		LobbyScreen.getInstance().show();
		// Left opens the reply line on the selected conversation. The -75 read below shows it is
		// carol's (77).
		press(LEFT);
		press('o');
		press('k');
		press(RIGHT);
		DataInputStream reply = sent(-75);
		// The -75 body is a byte 1, the text, and then the target id.
		assertEquals(1, reply.readByte());
		assertEquals("ok", reply.readUTF());
		assertEquals(77, reply.readInt());
		assertEquals("me: ok", LobbyScreen.getInstance().selected().messages.lastElement());

		// 54 moves to the admin conversation. Its two messages stay, and with no left soft key,
		// left and fire send nothing more.
		press(54);
		message(1, "admin", "soon");
		assertEquals(2, LobbyScreen.getInstance().selected().messages.size());
		assertNull(LobbyScreen.getInstance().softLeft);
		press(LEFT);
		press(FIRE);
		assertFalse(ChatPanel.active);
		assertEquals(1, sentPackets().size());
	}

	@Test
	public void unreadCountsOnTabsAndMenu() throws Exception {
		GameSession.getInstance().openMenu();
		message(77, "carol", "a");
		message(77, "carol", "b");
		// The two unread messages show as a count on the third menu item.
		assertEquals("Messages (2)", menuText(2));

		// Down twice and fire pick that item, which opens the lobby and clears the notifier count.
		press(DOWN);
		press(DOWN);
		press(FIRE);
		LobbyScreen lobby = LobbyScreen.getInstance();
		assertSame(lobby, MainActivity.currentScreen);
		assertEquals(0, ChatNotifier.unreadCount);
		message(77, "carol", "c");
		message(88, "dave", "d");
		// Carol's conversation is selected, so her new message counts as read at once; dave's
		// stays unread.
		assertEquals(0, lobby.findConversation(77).unreadCount);
		assertEquals(1, lobby.findConversation(88).unreadCount);

		// x is carol's name width in the bold font plus 17, and y is 5 below the header height.
		// The asserts show this lands on dave's tab and clears his count.
		tap(MainActivity.boldFont.measure("carol") + 17, Theme.headerHeight + 5);
		assertEquals(88, lobby.selected().playerId);
		assertEquals(0, lobby.selected().unreadCount);
	}

	@Test
	public void friendListShowsServerAndLoginLists() throws Exception {
		// Each friend is four strings: name, status, an empty field and a note. Dave's note is
		// empty.
		receive(-23, new Payload().writeUTF("carol").writeUTF("online").writeUTF("").writeUTF("see you")
				.writeUTF("dave").writeUTF("away").writeUTF("").writeUTF(""));
		assertSame(FriendListScreen.getInstance(), MainActivity.currentScreen);
		press(FIRE);
		assertEquals("carol: see you", dialogText());
		press(FIRE);
		press(DOWN);
		press(FIRE);
		// Dave has no note, so fire shows no dialog.
		assertNull(dialogText());
		press(RIGHT);
		assertSame(ConfigConstants.MAIN_SCREEN, MainActivity.currentScreen);
	}

	@Test
	public void boardListShowsPostsAndBackOpensTheMenu() throws Exception {
		GameSession.getInstance().openMenu();
		// The asserts read this back as a post with status 1 whose first icon has id 7. Showing
		// the list hides the menu opened before it.
		receive(-42, new Payload().writeByte(1).writeShort(1).writeUTF("Fair").writeUTF("carol").writeUTF("at eight")
				.writeUTF("12/05").writeUTF("").writeByte(1).writeByte(7).writeByte(2).writeByte(3).writeByte(1));
		Guild post = (Guild) ItemTable.posts.elementAt(0);
		assertEquals(1, post.status);
		assertEquals(7, ((Point) post.icons.elementAt(0)).id);
		assertFalse(MainActivity.menu.visible);
		press(FIRE);
		assertEquals("Fair - carol: at eight", dialogText());
		press(FIRE);
		// Right returns to the session with its menu visible again.
		press(RIGHT);
		assertSame(GameSession.getInstance(), MainActivity.currentScreen);
		assertTrue(MainActivity.menu.visible);
	}

	@Test
	public void invitationsBothWays() throws Exception {
		receive(-21, new Payload().writeInt(77).writeUTF("carol").writeUTF("join me?"));
		// Down and fire pick the second choice and decline, so -19 carries 77 and false.
		press(DOWN);
		press(FIRE);
		DataInputStream answer = sent(-19);
		assertEquals(77, answer.readInt());
		assertFalse(answer.readBoolean());

		PacketRouter.init();
		// This 50 with code 21 places carol (77) in the scene, and the third entry of the menu
		// opened by left sends her a -21.
		receive(50, new Payload().writeByte(21).writeByte(0).writeShort(100).writeShort(100).writeByte(1).writeInt(77)
				.writeUTF("carol").writeByte(0).writeShort(120).writeShort(100).writeByte(1).writeByte(0).writeByte(0)
				.writeShort(0).writeByte(0));
		press(LEFT);
		press(DOWN);
		press(DOWN);
		press(FIRE);
		assertEquals(77, sent(-21).readInt());
		// An accepted -19 shows its closing text as a dialog.
		receive(-19, new Payload().writeInt(77).writeUTF("carol").writeBoolean(true).writeUTF("carol joined"));
		assertEquals("carol joined", dialogText());
	}

	private Payload items(Payload payload, String name) throws Exception {
		// One item: a count of 1, id 7, quantity 3 and the name.
		return payload.writeShort(1).writeShort(7).writeByte(3).writeUTF(name);
	}

	@Test
	public void tradeWindowOpensOverTheScreenAndCloses() throws Exception {
		GameScreen before = (GameScreen) MainActivity.currentScreen;
		// With false the trade window stays hidden. The true -89 shows it over the current screen,
		// and -88 closes it and returns to the saved screen.
		receive(-89, new Payload().writeBoolean(false).writeUTF("Trade"));
		// The first list holds Sword with an int 1500 and a byte 1 after it, and the second holds
		// Apple.
		receive(-87, items(items(new Payload(), "Sword").writeInt(1500).writeByte(1), "Apple"));
		receive(-89, new Payload().writeBoolean(true).writeUTF("Trade"));
		assertSame(NoticeManager.current, MainActivity.currentScreen);
		receive(-88, new Payload());
		assertSame(before, MainActivity.currentScreen);
		assertNull(NoticeManager.current);

		receive(-89, new Payload().writeBoolean(false).writeUTF("Trade"));
		// After a false -89, neither right nor a later -88 leaves the game screen.
		press(RIGHT);
		assertSame(before, MainActivity.currentScreen);
		receive(-88, new Payload());
		assertSame(before, MainActivity.currentScreen);
	}

	@Test
	public void itemListUsesTheChosenItem() throws Exception {
		receive(-47, new Payload().writeShort(2).writeShort(7).writeByte(3).writeUTF("Potion").writeShort(8)
				.writeByte(1).writeUTF("Boots"));
		// The label joins name and quantity, so id 7 with quantity 3 reads "Potion x3".
		assertEquals("Potion x3", menuText(0));
		press(DOWN);
		press(FIRE);
		DataInputStream use = sent(-24);
		// -24 sends the chosen item's id and quantity: 8 and 1 for Boots.
		assertEquals(8, use.readShort());
		assertEquals(1, use.readByte());
		// A reply with item -1 only shows its message.
		receive(-24, new Payload().writeShort(-1).writeUTF("Nothing happens."));
		assertEquals("Nothing happens.", dialogText());
	}

	@Test
	public void placedObjectsOnTheGrid() throws Exception {
		PacketRouter.init();
		GameMidlet.player.x = 100;
		GameMidlet.player.y = 47;
		// The facing of 6 comes back as the last byte of the -74 placement.
		GameMidlet.player.direction = (byte) 6;
		receive(88, new Payload().writeInt(501).writeByte(2).writeByte(3).writeInt(7).writeShort(1));
		receive(88, new Payload().writeInt(502).writeByte(5).writeByte(1).writeInt(9).writeShort(2));
		// Repeating 88 for 502 does not add a third object, so the size stays 2.
		receive(88, new Payload().writeInt(502).writeByte(6).writeByte(1).writeInt(9).writeShort(2));
		receive(87, new Payload().writeInt(501).writeByte(1));
		receive(91, new Payload().writeInt(4).writeShort(4).writeShort(8).writeByte(2).writeShort(1).writeByte(1)
				.writeShort(2).writeByte(2).writeByte(3));
		assertEquals(2, ServiceManager.getInstance().size());
		// The trailing bytes 1, 2 and 3 of the 91 packet end up in data.
		assertArrayEquals(new byte[] { 1, 2, 3 }, ServiceManager.getInstance().data);

		ServiceManager.getInstance().open();
		press(FIRE);
		press(FIRE);
		DataInputStream place = sent(-74);
		// -74 carries object 501 as a short, the bytes 4 and 1 set by this setup, and then the
		// player's direction.
		assertEquals(501, place.readShort());
		assertEquals(4, place.readByte());
		assertEquals(1, place.readByte());
		assertEquals(6, place.readByte());
		ServiceManager.getInstance().open();
		press(FIRE);
		press(DOWN);
		press(FIRE);
		DataInputStream move = sent(-66);
		move.readInt();
		// -66 starts with an int, which is skipped, and then the byte 1.
		assertEquals(1, move.readByte());

		receive(86, new Payload().writeBoolean(false).writeUTF("Not here."));
		assertEquals("Not here.", dialogText());
		// 85 removes object 501, leaving one.
		receive(85, new Payload().writeInt(501));
		assertEquals(1, ServiceManager.getInstance().size());
	}
}
