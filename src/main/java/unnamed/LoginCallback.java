package unnamed;

import main.GameMidlet;

/**
 * The yes of the server-switch question (-54): connects to the named server. The hub that asked is
 * not kept.
 */
public class LoginCallback implements Callback {
	private String host;
	private String serverName;

	public LoginCallback(PacketHandler owner, String host, String serverName) {
		this.host = host;
		this.serverName = serverName;
	}

	public void invoke() {
		GameMidlet.switchServer(host, serverName);
	}
}
