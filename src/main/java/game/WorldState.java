package game;

import java.util.Vector;

import unnamed.BattleMap;
import unnamed.GameData;
import unnamed.Point;
import unnamed.ServerSender;

/**
 * The animal pen of the farm (derived from the farm tiles) and the feed marker the pen animals
 * (SpawnActor) walk to.
 */
public class WorldState {
	/** Top-left pixel of the pen. */
	public static Point anchor = new Point(GameData.TILE, GameData.TILE);
	/** Width of the pen in tiles. */
	public static int areaWidth = 4;
	/** Blocked columns at the right edge of the farm. */
	public static int margin;
	/** Where the feed lies, drawn while set. */
	public static Point marker;

	/** Puts feed (item id) at the point: the active pen animals start walking to it. */
	public static void setMarker(Point point, short itemId) {
		marker = point;
		// The same point becomes the target of every SpawnActor.
		SpawnActor.target = point;
		SpawnActor.targetId = itemId;
	}

	/** Removes the drawn feed; the item id stays until onReached has used it. */
	public static void clearMarker() {
		// targetId is left set, so a later onReached can still use the item.
		marker = null;
	}

	/** A pen animal reached the feed: the feed is used on it and the other animals stop homing. */
	public static void onReached(short itemId, int animalIndex) {
		// A negative item id does nothing: the animals keep homing.
		if (itemId < 0) {
			return;
		}
		// Clearing targetId and homing on every SpawnActor stops the other animals from walking to
		// feed that is used.
		SpawnActor.targetId = -1;
		Vector objects = BattleMap.objects;
		for (int i = 0; i < objects.size(); i++) {
			Object obj = objects.elementAt(i);
			if (obj instanceof SpawnActor) {
				((SpawnActor) obj).homing = false;
			}
		}
		ServerSender.getInstance().sendUseSkill(itemId, (byte) 1, animalIndex);
	}

	public static void clears() {
		anchor = new Point(GameData.TILE, GameData.TILE);
		areaWidth = 4;
		margin = 0;
		marker = null;
	}
}
