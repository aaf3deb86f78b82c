package game;

/**
 * Runs when the reconnect prompt is confirmed and sends command 50 with arguments 21 and 0; the
 * owner is not kept.
 */
public final class ReconnectAction implements Action {
	ReconnectAction(PacketRouter owner) {
	}

	public final void run() {
		OutboundSender.getInstance().sendCoords(21, 0);
	}
}
