package unnamed;

/**
 * Build constants and the current server settings.
 */
public final class ConfigConstants {
	/** The start screen. */
	public static Object MAIN_SCREEN = new HomeScreen();
	public static int PROTOCOL_VERSION = 1;
	private static ConfigConstants instance;

	/**
	 * These connection settings are used until they are replaced.
	 */
	public ServerInfo server = new ServerInfo("localhost", 7777, "player", "");
	/** The server's name, shown on the start screen. */
	public String serverName = "";

	public static ConfigConstants getInstance() {
		if (instance == null) {
			instance = new ConfigConstants();
		}
		return instance;
	}

	public void setServerName(String name) {
		serverName = name;
	}

	public static void clears() {
		// The next getInstance makes a fresh object with these defaults and an empty server name.
		instance = null;
	}
}
