package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * The login screen: the account's name while the server answers the login (-35).
 */
public class ConfirmScreen extends GameScreen {
	private static ConfirmScreen instance;

	public static ConfirmScreen getInstance() {
		if (instance == null) {
			instance = new ConfirmScreen();
		}
		return instance;
	}

	public void paint(Graphics g) {
		LobbyScreen.paintBackground(g, ConfigConstants.getInstance().server.getName());
		MainActivity.font.drawString(g, Strings.waitText, MainActivity.screenWidth / 2, MainActivity.viewHeight / 2, 2);
		paintSoftKeys(g);
	}

	public static void clears() {
		instance = null;
	}
}
