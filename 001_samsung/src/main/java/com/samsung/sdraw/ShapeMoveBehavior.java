/*
 * Applies moves, turns and resizes straight to an image sprite's rectangle and angle. Both move
 * methods offset the rectangle by a difference, and the resize methods replace it. Turns are
 * rounded to whole degrees before the sprite applies them.
 */
package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Moves, resizes and turns an image sprite. moveTo and rotateTo take a difference, as the commands
 * pass it; resizeTo takes the top-left and bottom-right corners.
 */
class ShapeMoveBehavior implements Transformable {
	private final ImageSprite2 sprite;

	public ShapeMoveBehavior(ImageSprite2 sprite) {
		this.sprite = sprite;
	}

	@Override
	public void moveBy(PointF targetplace) {
		// Offsets by the point as a difference; it does not move to it.
		sprite.rect.offset(targetplace.x, targetplace.y);
	}

	@Override
	public void resizeTo(RectF result) {
		sprite.rect.set(result);
	}

	@Override
	public void moveTo(float x, float y) {
		sprite.rect.offset(x, y);
	}

	@Override
	public void rotateTo(float angle) {
		// Rounded to whole degrees, so a fraction of a degree is lost on each call.
		sprite.rotate(Math.round(angle));
	}

	@Override
	public void resizeTo(PointF[] xy) {
		// Only the first two points are read: top left and bottom right; any further points are
		// ignored.
		sprite.rect.set(xy[0].x, xy[0].y, xy[1].x, xy[1].y);
	}
}
