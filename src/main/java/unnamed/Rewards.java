package unnamed;

import game.OutboundSender;

/**
 * Requests for rewards: spinning the lucky wheel and claiming the reward a message box offers.
 */
public final class Rewards {
	private static Rewards instance;

	public static Rewards getInstance() {
		if (instance == null) {
			instance = new Rewards();
		}
		return instance;
	}

	/**
	 * Spins wheel index with a pull of 0..180 degrees: sent as a use of that item (-24, short
	 * index, byte pull); the server answers with the rewards (-64).
	 */
	public void requestSpin(short index, int pull) {
		// Goes through ActionSender, not OutboundSender; pull is passed as given.
		ActionSender.getInstance().sendItemUse(index, pull);
	}

	/** Claims the reward of the given type (60, one byte). */
	public void claim(byte type) {
		// The reward type is sent as the action code itself.
		OutboundSender.getInstance().sendActionCode(type);
	}

	public static void clears() {
		instance = null;
	}
}
