package unnamed;

public final class ChooseStatAction implements Callback {

	/**
	 * The handler argument is unused; invoke sends choice 1 with option 0.
	 */
	ChooseStatAction(MapPacketHandler mapPacketHandler) {

	}

	public final void invoke() {
		ServerSender.getInstance().sendChooseStat(1, 0);
	}
}
