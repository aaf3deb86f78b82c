package game;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

import main.GameMidlet;
import main.MainActivity;
import unnamed.ActionSender;
import unnamed.Button;
import unnamed.Callback;
import unnamed.Position;
import unnamed.Strings;
import unnamed.TileMap;

/**
 * The objects the player owns on the city map (82-91): each has an id, a cell on the 24 px grid, a
 * type, a variant, a count and a state. Their list offers to place an object at the player's cell.
 */
public final class ServiceManager {
	private static ServiceManager instance;

	/** The entries (Service), in the order they arrived. */
	private Vector entries = new Vector();
	/**
	 * -1 means no entry is selected.
	 */
	private int selectedId = -1;
	/** The data block of the last 91 (its blocks joined). */
	public byte[] data;

	public static ServiceManager getInstance() {
		if (instance == null) {
			instance = new ServiceManager();
		}
		return instance;
	}

	public static void clears() {
		instance = null;
	}

	private Service find(int id) {
		for (int i = 0; i < entries.size(); i++) {
			Service service = (Service) entries.elementAt(i);
			if (service.id == id) {
				return service;
			}
		}
		return null;
	}

	public int size() {
		return entries.size();
	}

	/** The server marks an entry as selected (82). */
	public void select(int id) {
		selectedId = id;
	}

	public void updateCount(int id, short count) {
		Service service = find(id);
		if (service != null) {
			service.count = count;
		}
	}

	public void remove(int id) {
		Service service = find(id);
		if (service != null) {
			entries.removeElement(service);
		}
		// Removing the selected entry also clears the selection.
		if (selectedId == id) {
			selectedId = -1;
		}
	}

	/** The result of a request (86): a failure shows its reason. */
	public void onResult(boolean success, String reason) {
		MainActivity.hideWaiting();
		if (!success) {
			MainActivity.show(reason);
		}
	}

	/**
	 * Goes through getInstance, so after clears() it creates a fresh, empty manager and finds
	 * nothing.
	 */
	public static void setState(int id, byte state) {
		Service service = getInstance().find(id);
		if (service != null) {
			service.state = state;
		}
	}

	/** Adds (or replaces) an entry: id, cell column and row, type and variant (88). */
	public void addEntry(int id, byte column, byte row, int type, short variant) {
		// Removing first keeps each id at most once; a replaced entry moves to the end of the
		// list, its count restarts at 1, its state at 0, and if it was selected the selection is
		// cleared.
		remove(id);
		Service service = new Service();
		service.id = id;
		service.column = column;
		service.row = row;
		service.type = type;
		service.variant = variant;
		service.count = 1;
		entries.addElement(service);
	}

	/** Keeps the data of a map (91): its blocks joined in order. */
	public void loadData(int mapId, short size, short totalSize, byte[][] blocks) {
		// size and totalSize are not used: the length is the sum of the blocks, e.g. blocks of 3
		// and 5 bytes give 8.
		int length = 0;
		for (int i = 0; i < blocks.length; i++) {
			length += blocks[i].length;
		}
		data = new byte[length];
		int offset = 0;
		for (int i = 0; i < blocks.length; i++) {
			System.arraycopy(blocks[i], 0, data, offset, blocks[i].length);
			offset += blocks[i].length;
		}
	}

	/** Shows the list; choosing an entry offers to place or move it at the player's cell. */
	public void open() {
		if (entries.size() == 0) {
			MainActivity.show(Strings.noServicesText);
			return;
		}
		Vector buttons = new Vector();
		for (int i = 0; i < entries.size(); i++) {
			Service service = (Service) entries.elementAt(i);
			// The selected entry is prefixed with "> ".
			String text = (service.id == selectedId ? "> " : "") + label(service) + " x" + service.count;
			buttons.addElement(new Button(text, new Command(this, 0, service.id)));
		}
		MainActivity.menu.setItems(buttons, 0);
	}

	private void run(int command, int id) {
		Service service = find(id);
		// The entry may have been removed after the list was shown; then the command does nothing.
		if (service == null) {
			return;
		}
		switch (command) {
		case 0: {
			Vector buttons = new Vector();
			buttons.addElement(new Button(Strings.placeLabel, new Command(this, 1, id)));
			buttons.addElement(new Button(Strings.moveLabel, new Command(this, 2, id)));
			buttons.addElement(new Button(Strings.cancelText, (Callback) null));
			MainActivity.showDialog(label(service), buttons);
			break;
		}
		case 1:
			// place the object at the player's cell, facing the player's direction (-74)
			ActionSender.getInstance().sendPosition(at(service));
			break;
		case 2:
			// move the object to the player's cell, keeping its state (-66)
			ActionSender.getInstance().sendTarget(at(service));
			break;
		}
	}

	private static String label(Service service) {
		return Strings.serviceLabel + service.type + "-" + service.variant;
	}

	/** The entry at the player's position: ActionSender turns the pixels into cells. */
	private Position at(Service service) {
		Position position = new Position();
		position.id = service.id;
		position.px = GameMidlet.player.x;
		position.py = GameMidlet.player.y;
		position.dir = GameMidlet.player.direction;
		// The state is sent along, so a moved object keeps it.
		position.state = service.state;
		return position;
	}

	/** Draws the entries on the map (map coordinates): a square per entry with its count. */
	public void paint(Graphics g) {
		for (int i = 0; i < entries.size(); i++) {
			Service service = (Service) entries.elementAt(i);
			// Column and row are cells; multiplying by TILE gives the pixel corner.
			int x = service.column * TileMap.TILE;
			int y = service.row * TileMap.TILE;
			g.setColor(service.state == 0 ? 0xC08040 : 0x40A0C0);
			// The square is inset 3 px on each side.
			g.fillRect(x + 3, y + 3, TileMap.TILE - 6, TileMap.TILE - 6);
			g.setColor(service.id == selectedId ? 0xFFFF00 : 0x000000);
			// drawRect covers width + 1 pixels, so TILE - 7 puts the outline on the same pixels as
			// the fill.
			g.drawRect(x + 3, y + 3, TileMap.TILE - 7, TileMap.TILE - 7);
			// The count is drawn only when it is above 1.
			if (service.count > 1) {
				MainActivity.smallFont.drawString(g, String.valueOf(service.count), x + TileMap.TILE / 2, y + 5, 2);
			}
		}
	}

	/** One placed object. */
	private static final class Service {
		int id;
		int column;
		int row;
		int type;
		short variant;
		short count;
		byte state;
	}

	/** Runs a list or dialog command for an entry. */
	private static final class Command implements Callback {
		private final ServiceManager owner;
		private final int command;
		private final int id;

		Command(ServiceManager owner, int command, int id) {
			this.owner = owner;
			this.command = command;
			this.id = id;
		}

		public void invoke() {
			owner.run(command, id);
		}
	}
}
