import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * Class for keeping and drawing the visible parts of sprites on top of a tile layer
 * 
 */
public final class SpriteLayer {

	// Sprites list
	public Vector sprites = null;

	// Optimized drawing variables
	public int srcX = 0;
	public int srcY = 0;
	public int srcWidth = 0;
	public int srcHeight = 0;

	// Constructor
	public SpriteLayer() {
		sprites = new Vector();
	}

	// Simplified sprite adder
	public final void addSprite(PositionedBox sprite) {
		sprites.addElement(sprite);
	}

	// Quick collision detection
	private static boolean intersects(PositionedBox sprite, int x, int y, int width, int height, int delta) {
		// The sprite and the box overlap along both axes, whether or not a corner of either lies
		// inside the other. Bounds are inclusive and widened by delta on every side.
		return (sprite.getLeft() <= x + width + delta) && (sprite.getRight() >= x - delta)
				&& (sprite.getTop() <= y + height + delta) && (sprite.getBottom() >= y - delta);
	}

	// Sprite drawing method
	public final synchronized void draw(Graphics g, int screenX, int screenY, int scrollX, int scrollY, int width, int height) throws Exception {
		// Sprite world coordinates map to the screen, with world point (scrollX, scrollY) landing
		// at (screenX, screenY). The exact reverse is applied at the end.
		g.translate(-scrollX + screenX, -scrollY + screenY);
		PositionedBox sprite = null;
		for (int i = 0; i < sprites.size(); i++) {
			sprite = (PositionedBox) sprites.elementAt(i);
			if (intersects(sprite, scrollX, scrollY, width, height, 0)) if (sprite != null) {
				// These public fields are reset per sprite and hold the values of the last drawn
				// sprite after draw returns.
				srcX = 0;
				srcY = 0;
				srcWidth = 0;
				srcHeight = 0;
				// Calculate optimized drawing parameters, first along the X axis
				if ((srcX = scrollX - sprite.x) < 0) srcX = 0;
				else if ((srcX = scrollX - sprite.x) > sprite.getWidth() - 1) srcX = sprite.getWidth() - 1;
				// Visible width from srcX to the right edge of the view. Example: scrollX 100,
				// width 50, sprite.x 120 gives srcX 0 and 30 before the right-edge check.
				if ((srcWidth = scrollX + width - (sprite.x + srcX)) < 0) srcWidth = 0;
				else if (scrollX + width > sprite.getRight()) srcWidth = sprite.getWidth() - srcX;
				// Now along Y axis
				if ((srcY = scrollY - sprite.y) < 0) srcY = 0;
				else if ((srcY = scrollY - sprite.y) > sprite.getHeight() - 1) srcY = sprite.getHeight() - 1;
				if ((srcHeight = scrollY + height - (sprite.y + srcY)) < 0) srcHeight = 0;
				else if (scrollY + height > sprite.getBottom()) srcHeight = sprite.getHeight() - srcY;
				// Region coordinates are relative to the sprite's own top left.
				sprite.paintRegion(g, srcX, srcY, srcWidth, srcHeight);
			}
		}
		g.translate(scrollX - screenX, scrollY - screenY);
	}

	// Simplified sprite remover
	public final void removeSprite(PositionedBox sprite) {
		sprites.removeElement(sprite);
	}

	// Remove all sprites
	public final void clear() {
		sprites.removeAllElements();
	}

}
