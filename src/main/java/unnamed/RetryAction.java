package unnamed;

import game.OutboundSender;

/**
 * The choose button of the map preview (-92): asks to enter the chosen map (50), as the reconnect
 * prompt does. The hub that asked is not kept.
 */
public class RetryAction implements Callback {
	private byte mapId;

	public RetryAction(PacketHandler owner, byte mapId) {
		this.mapId = mapId;
	}

	public void invoke() {
		// Sends the map id fixed at construction, the same on every press.
		OutboundSender.getInstance().sendEnterMap(mapId, 0);
	}
}
