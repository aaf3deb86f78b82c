/*
 * Feeds server packets through receive, then checks what ItemTable, TileMap and ResourceCache keep
 * and which requests go out through sentPackets. The helpers build real PNG bytes with ImageIO and
 * assemble payloads for item templates, an effect definition and an effect spawn. Each test starts
 * from emptied caches, so data kept by one test cannot stop a request that another test expects.
 */
package main;

import static org.junit.Assert.*;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.util.List;

import javax.imageio.ImageIO;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

import org.junit.Before;
import org.junit.Test;

import unnamed.Action;
import unnamed.AnimatedSprite;
import unnamed.ImageEntry;
import unnamed.ItemTable;
import unnamed.Member;
import unnamed.Packet;
import unnamed.ResourceCache;
import unnamed.TileMap;

/**
 * The image, template and effect caches (-98, -97, -80, -84) and the data blocks and files the
 * server sends (-94, -81). Sounds (-51, -50) need an audio line, which the headless host lacks.
 */
public class CachesTest extends GameTestCase {

	@Before
	public void fresh() throws Exception {
		ItemTable.clears();
		TileMap.clears();
		ResourceCache.clears();
	}

	/** PNG bytes of an image whose left half has colour left and right half colour right. */
	static byte[] png(int width, int height, int left, int right) throws Exception {
		BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) {
			for (int y = 0; y < height; y++) {
				// With width 8, columns 0 to 3 take the left colour and columns 4 to 7 the right
				// one.
				image.setRGB(x, y, x < width / 2 ? left : right);
			}
		}
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		ImageIO.write(image, "png", bytes);
		return bytes.toByteArray();
	}

	static Payload bytes(Payload payload, byte[] data) throws Exception {
		for (int i = 0; i < data.length; i++) {
			payload.writeByte(data[i]);
		}
		return payload;
	}

	static int pixel(Image image, int x, int y) {
		int[] rgb = new int[1];
		image.getRGB(rgb, 0, 1, x, y, 1, 1);
		// The mask drops the alpha byte so results compare with plain RGB constants.
		return rgb[0] & 0xFFFFFF;
	}

	/** -97 record of item id: type 1, region 0, frames 4 wide. */
	private Payload template(int id, byte[] image) throws Exception {
		// The frame width of 4 is what makes drawItemIcon show only the left half of an
		// 8-pixel-wide template image.
		return bytes(new Payload().writeShort(id).writeByte(1).writeShort(0).writeShort(4).writeShort(image.length), image);
	}

	/** -84 definition of effect 3: region 0 is the red half, 1 the blue half; frame i draws region i at 2,3. */
	private Payload effect() throws Exception {
		byte[] image = png(8, 4, 0xFF0000, 0x0000FF);
		Payload payload = bytes(new Payload().writeByte(1).writeByte(3).writeShort(image.length), image).writeByte(2);
		payload.writeByte(0).writeByte(0).writeByte(0).writeByte(4).writeByte(4);
		payload.writeByte(1).writeByte(4).writeByte(0).writeByte(4).writeByte(4);
		payload.writeByte(2).writeByte(1).writeByte(2).writeByte(3).writeByte(0).writeByte(1).writeByte(2).writeByte(3).writeByte(1);
		return payload.writeByte(2).writeByte(0).writeByte(1);
	}

	private Payload spawn() throws Exception {
		// Spawns effect 3 at 10,20 on the front layer. With the frame offset 2,3 the region lands
		// at 12,23, the pixel that effectDrawsItsFramesInSequenceThenEnds reads.
		return new Payload().writeByte(0).writeByte(3).writeByte(1).writeByte(0).writeShort(0).writeByte(0)
				.writeShort(10).writeShort(20);
	}

	@Test
	public void imageTemplateAndEffectCachesFillAndAskForWhatIsMissing() throws Exception {
		byte[] thumb = png(6, 5, 0, 0);
		receive(-98, bytes(new Payload().writeShort(5).writeShort(thumb.length), thumb));
		// The thumbnail is stored with the id as a string key.
		assertEquals(6, ((ImageEntry) ItemTable.playersById.get("5")).image.getWidth());

		Member alice = new Member();
		alice.addItem(new Action((short) 30));
		TileMap.sprites.addElement(alice);
		receive(-97, template(30, png(8, 4, 0, 0)));
		assertEquals(8, ItemTable.getItem(30).image.getWidth());
		assertFalse(alice.lookPending);

		// The first spawn arrives before effect 3 is defined and asks for it. The second spawn
		// comes after the definition and asks for nothing.
		receive(-84, spawn());
		receive(-84, effect());
		receive(-84, spawn());
		assertEquals(2, ItemTable.getBlueprint((short) 3).sequence.length);
		assertEquals(3, ((AnimatedSprite) TileMap.frontLayer.elementAt(0)).spriteId);

		// Drawing an icon that is not cached asks the server for it with -80.
		ItemTable.drawItemIcon(Image.createImage(8, 8).getGraphics(), (short) 30, 0, 0, 0);
		byte[] icon = png(4, 4, 0, 0);
		receive(-80, bytes(new Payload().writeShort(30).writeShort(icon.length), icon));
		assertNotNull(((ImageEntry) ItemTable.itemIcons.get("30")).image);

		List<Packet> sent = sentPackets();
		// Exactly two requests go out, the effect and the icon; neither the thumbnail nor the
		// template sends anything.
		assertEquals(2, sent.size());
		assertEquals(-84, sent.get(0).type);
		assertEquals(3, sent.get(0).input().readByte());
		assertEquals(-80, sent.get(1).type);
		assertEquals(30, sent.get(1).input().readShort());
	}

	@Test
	public void membersStayWaitingUntilEveryItemIsKnown() throws Exception {
		Member both = new Member();
		both.addItem(new Action((short) 30));
		both.addItem(new Action((short) 31));
		TileMap.sprites.addElement(both);
		receive(-97, template(30, png(4, 4, 0, 0)));
		// One known template out of two is not enough to finish the look.
		assertTrue(both.lookPending);
		receive(-97, template(31, png(4, 4, 0, 0)));
		assertFalse(both.lookPending);
	}

	@Test
	public void effectDrawsItsFramesInSequenceThenEnds() throws Exception {
		receive(-84, effect());
		receive(-84, spawn());
		AnimatedSprite sprite = (AnimatedSprite) TileMap.frontLayer.elementAt(0);
		Image screen = Image.createImage(30, 30);
		sprite.paint(screen.getGraphics());
		assertEquals(0xFF0000, pixel(screen, 12, 23));
		sprite.update();
		sprite.paint(screen.getGraphics());
		// After one update the second frame draws region 1, the blue half, at the same spot.
		assertEquals(0x0000FF, pixel(screen, 12, 23));
		sprite.update();
		// After the last frame the effect removes itself from the layer.
		assertEquals(0, TileMap.frontLayer.size());
		assertTrue(sentPackets().isEmpty());
	}

	@Test
	public void itemIconIsAskedForOnceAndTheTemplateFrameShowsMeanwhile() throws Exception {
		receive(-97, template(30, png(8, 4, 0x00FF00, 0xFF0000)));
		Image screen = Image.createImage(8, 8);
		Graphics g = screen.getGraphics();
		ItemTable.drawItemIcon(g, (short) 30, 0, 0, 0);
		// The second call must not ask again while the first request is still open.
		ItemTable.drawItemIcon(g, (short) 30, 0, 0, 0);
		assertEquals(0x00FF00, pixel(screen, 3, 3));
		// Only the 4-pixel frame is drawn, so x 5 keeps the fresh image's white.
		assertEquals(0xFFFFFF, pixel(screen, 5, 3));
		assertEquals(1, sentPackets().size());

		byte[] icon = png(8, 8, 0x0000FF, 0x0000FF);
		receive(-80, bytes(new Payload().writeShort(30).writeShort(icon.length), icon));
		ItemTable.drawItemIcon(g, (short) 30, 0, 0, 0);
		// Once the icon arrives it is drawn instead of the template frame, and no further request
		// goes out.
		assertEquals(0x0000FF, pixel(screen, 5, 3));
		assertEquals(1, sentPackets().size());
	}

	@Test
	public void resourcesAreKeptByFileNameAndSlot() throws Exception {
		receive(-94, new Payload().writeByte(3).writeByte(1));
		receive(-94, new Payload().writeByte(3).writeByte(7).writeByte(8));
		RecordStore slots = RecordStore.openRecordStore("slots", false);
		assertEquals(1, slots.getNumRecords());
		byte[] record = slots.getRecord(slots.enumerateRecords(null, null, false).nextRecordId());
		// The second -94 for slot 3 replaces the first, so one record remains, and it ends with
		// the last byte sent, 8.
		assertEquals(8, record[record.length - 1]);
		assertEquals(5, record.length);
		slots.closeRecordStore();

		receive(-81, new Payload().writeUTF("map-1-2").writeByte(9));
		assertEquals("map-1-2", ResourceCache.defaultKey);
		MainActivity.menu.setItems(new java.util.Vector(), 0);
		MainActivity.menu.visible = true;
		receive(-81, new Payload().writeUTF("level").writeByte(4));
		// A later file does not take the default key from the first one.
		assertEquals("map-1-2", ResourceCache.defaultKey);
		assertEquals(4, ((byte[]) ResourceCache.cache.get("level"))[0]);
		// Receiving a file hides the open menu.
		assertFalse(MainActivity.menu.visible);
		RecordStore files = RecordStore.openRecordStore("files", false);
		assertEquals(1, files.getNumRecords());
		files.closeRecordStore();
	}
}
