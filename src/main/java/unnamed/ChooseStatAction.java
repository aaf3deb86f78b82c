package unnamed;

public final class ChooseStatAction implements Callback {

	/**
	 * The handler argument is unused; run sends choice 1 with option 0.
	 */
	ChooseStatAction(MapPacketHandler mapPacketHandler) {

	}

	public final void run() {
		ServerSender.getInstance().sendChooseStat(1, 0);
	}
}
