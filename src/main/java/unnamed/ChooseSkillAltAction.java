package unnamed;

public final class ChooseSkillAltAction implements Callback {

	/**
	 * The handler argument is unused; invoke sends skill choice 1 with option 1.
	 */
	ChooseSkillAltAction(MapPacketHandler mapPacketHandler) {

	}

	public final void invoke() {
		ServerSender.getInstance().sendChooseSkill(1, 1);
	}
}
