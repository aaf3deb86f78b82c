package unnamed;

import main.GameMidlet;

/**
 * The yes of the server-switch question (-54): leaves for the named server and logs in there. The
 * start screen shows the new server's name until its answer arrives. The hub that asked is not
 * kept.
 */
public class LoginCallback implements Callback {
	private String host;
	private String serverName;

	public LoginCallback(PacketHandler owner, String host, String serverName) {
		this.host = host;
		this.serverName = serverName;
	}

	public void invoke() {
		((GameScreen) ConfigConstants.MAIN_SCREEN).show();
		GameMidlet.switchServer(host, serverName);
	}
}
