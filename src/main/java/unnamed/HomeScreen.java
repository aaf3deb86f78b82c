package unnamed;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;
import main.MainActivity;

/**
 * The start screen (ConfigConstants.MAIN_SCREEN): the server's name and the connection state;
 * its left soft key connects again. As a callback it brings the start screen back.
 */
public class HomeScreen extends GameScreen implements Callback {

	public HomeScreen() {
		// Command 0. onCommand ignores the command and always connects.
		softLeft = new Button(Strings.connectLabel, 0);
	}

	public void invoke() {
		((GameScreen) ConfigConstants.MAIN_SCREEN).show();
	}

	public void onCommand(int command, int arg) {
		GameMidlet.connect();
	}

	public void paint(Graphics g) {
		g.setColor(0xdfe8f2);
		g.fillRect(0, 0, MainActivity.screenWidth, MainActivity.screenHeight);
		int y = MainActivity.screenHeight / 3;
		MainActivity.largeFont.drawString(g, ConfigConstants.getInstance().server.getName(), MainActivity.screenWidth / 2, y, 2);
		MainActivity.font.drawString(g, ConfigConstants.getInstance().serverName, MainActivity.screenWidth / 2, y + 30, 2);
		MainActivity.font.drawString(g, GameMidlet.connected ? Strings.connectedText : Strings.notConnectedText,
				MainActivity.screenWidth / 2, y + 50, 2);
		// This is set again on every paint, so reconnect is offered only while disconnected.
		softLeft.visible = !GameMidlet.connected;
		paintSoftKeys(g);
	}
}
