package unnamed;

import game.OutboundSender;
import main.GameMidlet;
import main.MainActivity;

/**
 * Moves the local player on the city map from the keys (2/4/6/8) and reports its position to the
 * server (54: x, y, direction) while it walks and when it stops.
 */
public final class GamePlayer {
	/** Frames between two position reports while walking. */
	private static final int REPORT_INTERVAL = 8;

	private static GamePlayer instance;

	/** Set when a chat was asked for from the touch screen; ChatPanel clears it when it closes. */
	public static boolean chatPending;

	/** Written only by ChatPanel (it clears 4, the chat request); the walking keys come from MainActivity.keyDown. */
	public int[] keyStates = new int[5];

	/**
	 * -1 makes the first position count as moved, unless placed() set it.
	 */
	private int reportedX = -1;
	private int reportedY = -1;
	private int ticks;

	public static GamePlayer getInstance() {
		if (instance == null) {
			instance = new GamePlayer();
		}
		return instance;
	}

	public static void clears() {
		instance = null;
		chatPending = false;
	}

	/** Reads the direction keys and sets the player's velocity; a blocked step stops it. */
	public void handleKeys() {
		Member player = GameMidlet.player;
		if (player == null) {
			return;
		}
		// Opposite keys cancel: with 4 and 6 both held, dx is 0.
		int dx = (MainActivity.keyDown[6] ? 1 : 0) - (MainActivity.keyDown[4] ? 1 : 0);
		int dy = (MainActivity.keyDown[8] ? 1 : 0) - (MainActivity.keyDown[2] ? 1 : 0);
		if (dx == 0 && dy == 0) {
			player.velocityX = 0;
			player.velocityY = 0;
			return;
		}
		// Any walk in progress (such as a tap target) is stopped before the keys take over.
		player.stop();
		if (TileMap.isBlocked(player.x + dx * player.speed, player.y + dy * player.speed)) {
			// A blocked step only turns the player. Vertical wins on a diagonal, and the codes
			// match the keys 2, 4, 6, 8.
			player.direction = (byte) (dy < 0 ? 2 : dy > 0 ? 8 : dx < 0 ? 4 : 6);
			return;
		}
		player.velocityX = dx * player.speed;
		player.velocityY = dy * player.speed;
	}

	/** Per frame after the player moved: reports the position every few frames and on stopping. */
	public void update() {
		Member player = GameMidlet.player;
		if (player == null) {
			return;
		}
		// Counts every frame, even while standing. A walk that starts after a pause is therefore
		// reported on its first frame.
		ticks++;
		if (player.x == reportedX && player.y == reportedY) {
			return;
		}
		// While walking, the position is reported every REPORT_INTERVAL frames; on stopping after
		// a move, at once.
		if (!player.isWalking() || ticks >= REPORT_INTERVAL) {
			sendPosition();
		}
	}

	/** Sends the player's position and direction now (54). */
	public void sendPosition() {
		Member player = GameMidlet.player;
		if (player == null) {
			return;
		}
		ticks = 0;
		reportedX = player.x;
		reportedY = player.y;
		OutboundSender.getInstance().sendPlayerPosition(player.x, player.y, player.direction);
	}

	/** Stops the player where it is, reporting the position if it moved. */
	public void refresh() {
		Member player = GameMidlet.player;
		if (player != null) {
			player.stop();
			// Off the map the player is only stopped, never reported.
			if (GameSession.getInstance().isOnMap() && (player.x != reportedX || player.y != reportedY)) {
				sendPosition();
			}
		}
	}

	/** Takes the position set by the server as already reported. */
	public void placed(int x, int y) {
		// Keeps update() from sending the server's own position back.
		reportedX = x;
		reportedY = y;
		ticks = 0;
	}
}
