package unnamed;

/**
 * The server to connect to and the account to log in with.
 */
public final class ServerInfo {
	public String host;
	public int port;
	/**
	 * Read only through getName; host, port and password are public.
	 */
	private String name;
	public String password;

	public ServerInfo(String host, int port, String name, String password) {
		this.host = host;
		this.port = port;
		this.name = name;
		this.password = password;
	}

	public String getName() {
		return name;
	}
}
