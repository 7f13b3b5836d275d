/*
 * Moves or resizes a TextSprite. Both move methods shift pos directly, resizing rebuilds the
 * content at the new rectangle with the same text and alignment, and rotation changes nothing.
 */
package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Moves and resizes a text sprite; text is not turned. moveTo takes a difference, as the commands
 * pass it; resizeTo takes the top-left and bottom-right corners.
 */
class TextMoveBehavior implements Transformable {
	private final TextSprite sprite;

	public TextMoveBehavior(TextSprite sprite) {
		this.sprite = sprite;
	}

	@Override
	public void moveBy(PointF targetplace) {
		sprite.pos.offset(targetplace.x, targetplace.y);
	}

	@Override
	public void resizeTo(RectF result) {
		// Width and height are truncated to int, and setContent raises a width below 1 to 1.
		sprite.setContent(sprite.text, new PointF(result.left, result.top), (int) result.width(), (int) result.height(), sprite.alignment, true);
	}

	@Override
	public void moveTo(float x, float y) {
		// Adds x and y to the position like moveBy, so pos (10,10) with moveTo(5,-2) becomes
		// (15,8).
		sprite.pos.offset(x, y);
	}

	@Override
	public void rotateTo(float angle) {
	}

	@Override
	public void resizeTo(PointF[] xy) {
		// xy[0] is the top-left and xy[1] the bottom-right corner.
		resizeTo(new RectF(xy[0].x, xy[0].y, xy[1].x, xy[1].y));
	}
}
