package unnamed;

public final class ChooseSkillAltAction implements Callback {

	/**
	 * The handler argument is unused; run sends skill choice 1 with option 1.
	 */
	ChooseSkillAltAction(MapPacketHandler mapPacketHandler) {

	}

	public final void run() {
		ServerSender.getInstance().sendChooseSkill(1, 1);
	}
}
