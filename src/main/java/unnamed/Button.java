package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

/**
 * A soft key, dialog button or menu entry: a caption with an action, or with a command for the
 * target layout or the screen's command handler.
 */
public class Button {
	public String text;
	public Callback action;
	public int commandId = -1;
	public int commandParam;
	public Layout target;
	public boolean visible = true;

	public Button(String text, int commandId) {
		this.text = text;
		this.commandId = commandId;
	}

	public Button(String text, Callback action) {
		this.text = text;
		this.action = action;
	}

	/** Runs the action, or passes the command to the target, or to the given layout. */
	public final void run(Layout owner) {
		if (action != null) {
			action.invoke();
		} else if (target != null) {
			target.onCommand(commandId, commandParam);
		} else if (owner != null && commandId >= 0) {
			owner.onCommand(commandId, commandParam);
		}
	}

	/** Draws the caption centred on x, y. */
	public void draw(Graphics g, int x, int y) {
		if (visible) {
			// The caption is moved up by half the text height so it is centred vertically on y.
			MainActivity.textPainter.drawString(g, text, x, y - MainActivity.textPainter.getHeight() / 2, 2);
		}
	}

	public void hide() {
		visible = false;
	}
}
