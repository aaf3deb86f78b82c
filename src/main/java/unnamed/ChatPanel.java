/*
 * Single chat entry panel: a text field above the soft keys with Close (command 0) and Send
 * (command 1). open feeds the first key into the field and marks the panel active only if that
 * produced text, after which updateInput routes keys to the field. Send passes the text to the
 * stored callback and resets the field. On touch screens the painter draws and handles the soft
 * buttons instead of Layout.
 */
package unnamed;

import javax.microedition.lcdui.Graphics;

import main.MainActivity;

public final class ChatPanel extends Layout {
	public static ChatPanel instance;
	private TextInput input;
	public static boolean active;
	public Callback2 callback;
	private long lastTime;

    static {
        Static.regClass(33);
        cinitclone();
    }

    public static void cinitclone() {
        active = false;
    }

    public final void onCommand(int cmd, int arg) {
		long time;
		switch(cmd) {
		case 0:
			this.input.setText("");
			active = false;
			this.input.setActive(true);
			break;
		case 1:
			// ignore sends that come less than two seconds apart
			if((time = System.currentTimeMillis()) - this.lastTime < 2000L)
				break;
			if(this.callback != null) {
				this.callback.onSubmit(this.input.getText());
				this.input.setText("");
				active = false;
				this.input.setActive(true);
				this.lastTime = time;
			}
			break;
		}
	}

	public final void dismiss() {
		this.input.setText("");
		active = false;
		this.input.setActive(true);
		// On touch screens a pending chat also zeroes keyStates[4] and refreshes the player, so
		// that key does not stay held after closing.
		if(RuntimeFlags.touchScreen && GamePlayer.chatPending) {
			GamePlayer.chatPending = false;
			GamePlayer.getInstance().keyStates[4] = 0;
			GamePlayer.getInstance().refresh();
		}
	}

	protected ChatPanel() {
		this.softLeft = new Button(Strings.closeLabel, 0);
		this.softRight = new Button(Strings.sendLabel, 1);
        this.input = new TextInput();
		this.input.framed = false;
		this.input.setActive(true);
		// layout sets the field width, which the next line needs to centre it.
		this.layout();
		this.input.x = (MainActivity.screenWidth - this.input.width) / 2;
		this.input.setMaxLength(40);
		this.barHeight = this.input.getPreferredHeight();
	}

	public final void layout() {
		this.input.y = MainActivity.screenHeight - MainActivity.softKeyHeight - this.input.height - 5;
		if(RuntimeFlags.touchScreen)
			this.input.y -= 2 * Layout.scale;
		this.input.width = MainActivity.screenWidth - 10;
	}

	public final void updateInput(int keyCode) {
		if(active)
			this.input.keyPressed(keyCode);
	}

	public static ChatPanel getInstance() {
		if(instance == null)
			instance = new ChatPanel();
		return instance;
	}

	public final void open(int keyCode, Callback2 callback) {
		if(MainActivity.activeDialog != null)
			return;
		this.input.keyPressed(keyCode);
		// If the key added no text, the panel stays inactive and the previous callback is kept.
		if(!this.input.getText().equals("")) {
			this.callback = callback;
			active = true;
		}
		this.layout();
	}

	public final void handleInput() {
		this.input.update();
		// During a touch the painter handles the soft buttons, and Layout's own input handling is
		// skipped.
		if(RuntimeFlags.touchScreen && MainActivity.pointerState != 0) {
			MainActivity.painter.handleButtons(this.softLeft, this.softRight, this.barHeight);
			return;
		}
		super.handleInput();
	}

	public final void paint(Graphics g) {
		if(RuntimeFlags.touchScreen) {
			MainActivity.dimBackground(g);
			MainActivity.painter.paintBar(g);
			if(MainActivity.currentState == null || MainActivity.viewMode != RuntimeFlags.chatViewMode)
				MainActivity.painter.paintButtons(g, this.softLeft, this.softRight, this.barHeight);
		} else
			super.paint(g);
		this.input.paint(g);
	}

	public static void clears() {
		instance = null;
		active = false;
	}

}
