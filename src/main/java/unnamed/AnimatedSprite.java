package unnamed;

import javax.microedition.lcdui.Graphics;
import game.MovableEntity;

/**
 * Sprite animation that plays once and removes itself from its layer.
 */
public final class AnimatedSprite extends MovableEntity {
	public short spriteId;
	public short offsetX;
	public short offsetY = 0;
	public int anchorId;
	private byte frame;
	public byte layer;

	public final void update() {

		Blueprint def = ItemTable.getBlueprint(spriteId);
		if (def != null) {

			// Each sequence entry is shown once, and the sprite is removed after the last one. A
			// missing definition removes it at once.
			frame++;
			if (frame < def.sequence.length) {
				return;
			}
		}
		removeFromLayer();
	}

	/** De-registers the sprite from its layer on the tile map. */
	private void removeFromLayer() {
		// Must match the layer list the sprite was added to; any other value removes nothing.
		switch (layer) {
			case 0:
				TileMap.backLayer.removeElement(this);
				break;
			case 1:
				TileMap.midLayer.removeElement(this);
				break;
			case 2:
				TileMap.frontLayer.removeElement(this);
				break;
			case 3:
				TileMap.topLayer.removeElement(this);
				break;
		}
	}

	public final void paint(Graphics g) {

		// Hidden while the current view is shaking.
		if (main.MainActivity.shakeTicks > 0 && main.MainActivity.currentState == ViewState.current()) {
			return;
		}

		Blueprint def = ItemTable.getBlueprint(spriteId);
		if (def != null) {
			// if attached to actor, get its coordinates
			if (layer == 0) {
				// Layer 0 sprites follow their anchor object and are removed once it is gone.
				UILayoutHandler target = TileMap.findObject( anchorId);
				if ( target == null) {
					// remove from list
					removeFromLayer();
					return;
				}
				x = target.x+offsetX;
				y = target.y+offsetY;
			}
			drawSprite(g, def, x, y, frame);
		}
	}

	/** Draws the given frame of the sprite definition at the given position. */
	private static void drawSprite(Graphics g, Blueprint def, int x, int y, byte frame) {
		// Every partId in the frame must match a part in def.regions. Both source and destination
		// are scaled by Layout.scale.
		Frame spriteFrame = def.frames[def.sequence[frame]];
		for (int i = 0; i < spriteFrame.dx.length; i++) {
			byte partId = spriteFrame.partIds[i];
			Region part = null;
			for (int j = 0; j < def.regions.length; j++) {
				if (def.regions[j].id == partId) {
					part = def.regions[j];
					break;
				}
			}
			g.drawRegion(def.image, part.x * Layout.scale, part.y * Layout.scale, part.width * Layout.scale, part.height * Layout.scale, 0,
					x * Layout.scale + spriteFrame.dx[i] * Layout.scale, y * Layout.scale + spriteFrame.dy[i] * Layout.scale, 0);
		}
	}

	/** Creates an empty sprite */
	public AnimatedSprite()
	{
		offsetX = 0;
		renderType = 6;
		frame = 0;
	}
}
