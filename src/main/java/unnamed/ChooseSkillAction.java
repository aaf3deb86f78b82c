package unnamed;

public final class ChooseSkillAction implements Callback {

	/**
	 * The handler argument is unused; invoke sends choice 1 with option 1.
	 */
	ChooseSkillAction(MapPacketHandler mapPacketHandler) {

	}

	public final void invoke() {
		ServerSender.getInstance().sendChooseStat(1, 1);
	}
}
