package unnamed;

public final class ChooseStatAltAction implements Callback {

	/**
	 * The handler argument is unused; run sends skill choice 1 with option 0.
	 */
	ChooseStatAltAction(MapPacketHandler mapPacketHandler) {

	}

	public final void run() {
		ServerSender.getInstance().sendChooseSkill(1, 0);
	}
}
