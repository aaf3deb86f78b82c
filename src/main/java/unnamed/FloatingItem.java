package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * Small bobbing pop-up item that moves between positions on the map.
 * Stores the item type and a value.
 */
public final class FloatingItem extends UILayoutHandler {

	public byte kind = 0;      // 0 = item, otherwise icon

	public short itemId;

	private byte bobDirection;
	private byte bobPhase;
	private byte bobStep = 1;
	private byte speed;
	private byte state = 0;     // 0/1 = moving to target (1 removes on arrival), 2 = idle, 3 = rising then removed, 4 = dropping
	private short timer = 0;

	public int targetX;
	public int targetY;

	public int value;

	/** Creates a floating item for the given item id. */
	public FloatingItem(byte kind, short itemId, int value) {
		this.value = value;
		// set the sprite type to floating item
		renderType = 5;

		this.kind = kind;
		this.itemId = itemId;
		bobDirection = 0;

		// set the icon id from the item's type
		Item item = ItemTable.getItem(this.itemId);
		iconId = ItemTable.itemTypes[item.typeId].iconId;

		// randomise the bobbing phase for different items
		bobPhase = (byte)MathUtil.random(10);
	}

    /** Updates flight and state machine each frame. */
	public final void update() {					// control movement

		switch(state) {
			case 0: case 1:
				// ease towards the target position
				x += (short)((targetX - x) >> 2);
				// Each axis closes a quarter of the gap per frame; 10 px away gives a 2 px step.
				y += (short)((targetY - y) >> 2);

				// A hop arc: speed runs from 6 down to -6, so timer peaks at 21 and is back to 0
				// after 13 frames. paint subtracts timer from y.
				if ( speed >= -6) {
					timer += speed;
					speed--;
				}

				// snap to the target once close enough
				if  ((MathUtil.abs(x - targetX) >= 4 && MathUtil.abs(y - targetY) >= 4) || timer > 1) {

				} else {
					// Reached once the hop has landed (timer ≤ 1) and either axis is within 4 px.
					x = targetX;
					y = targetY;
					timer = 0;
					speed = 0;

					// if state is going to a position, remove / stay idle
					if ( state == 1) {
						TileMap.remove( this);
					}
					state = 2;
				}
				break;

			case 3:
				// rise, then remove
				timer += 3;
				// Rises 3 px per frame and is removed on the 17th frame, when timer is 51.
				if (timer > 50) {
					TileMap.remove( this);
				}
				break;

			case 4:
				// A drop from 100 with speed growing by 1 per frame. timer can pass below 0 before
				// it is reset.
				if ( timer > 0) {
					timer -= speed;
					speed++;
					break;
				}
				timer = 0;
				state = 2;
				break;
		}
	}

	/** Renders the item icon and shadow on screen. */
	public final void paint(Graphics g) {

		g.drawImage( TileMap.shadowImage, x, y + 1, Graphics.BOTTOM|Graphics.HCENTER);
		if ( kind == 0) {
			Item item = ItemTable.getItem( itemId);
			item.draw(g, x, y+(bobPhase / 10)-timer, 0, Graphics.BOTTOM|Graphics.HCENTER);

		} else {
            // draws the icon for the item's slot
            iconId = (short)(ItemTable.getSlot( itemId).iconBase+10);
            ItemTable.drawItemIcon(g, itemId, x, y+(bobPhase / 10)-timer, Graphics.BOTTOM|Graphics.HCENTER);
		}

		// continue the bobbing effect
		bobPhase += bobStep;

		if ( bobStep < 0 ? bobPhase <= 0 : MathUtil.random( bobPhase) >= 10) {
			bobStep = (byte)-bobStep;		// change bobbing direction
		}
	}

	/** Creates an empty floating item */
	public FloatingItem() 
	{
		renderType = 5;
	}
	
	/** sets float towards object */
	public final void flyToObject(int objectId)
	{
		UILayoutHandler object = TileMap.findObject( objectId);

		if ( object != null) {
			targetX = object.x;		
			targetY = object.y;
			
			// enter move state
			state = 1;
			timer = 0;
		} else {
			// if object not found, rise and remove
			
			timer = 0;
			state = 3;
		}	
		speed = 6;
	};

	/** Moves the item to a world position, optionally starting from an object. */
	public final void flyTo(int objectId, short x, short y) {

		// -2 places the item directly, with no flight.
		if ( objectId == -2) {
			this.x = x;
			this.y = y;
			state = 2;
		} else {

			UILayoutHandler source = TileMap.findObject( objectId);
			if (source != null) {

				this.x = source.x;
				this.y = source.y;
				state = 0;
				
				speed = 6;
				timer = 0;
			} else {
				// if object not found, drop the item at the position

				state = 4;
				// starting new pos
				this.x = x;
				this.y = y;
				
				timer = 100;
				speed = 0;
			}
		}
		// The flight always ends at the given x and y, whatever the start point.
		targetX = x;
		targetY = y;
	}
}
