/*
 * A prompt callback that asks to re-enter the map by sending the enter-map message with 21 and 0.
 */
package game;

import unnamed.*;

public final class ReconnectAction implements Callback {
	ReconnectAction(PacketRouter owner) {
	}

	public final void invoke() {
		OutboundSender.getInstance().sendEnterMap(21, 0);
	}
}
