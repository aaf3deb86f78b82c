package unnamed;

public final class ChooseStatAltAction implements Callback {

	/**
	 * The handler argument is unused; invoke sends skill choice 1 with option 0.
	 */
	ChooseStatAltAction(MapPacketHandler mapPacketHandler) {

	}

	public final void invoke() {
		ServerSender.getInstance().sendChooseSkill(1, 0);
	}
}
