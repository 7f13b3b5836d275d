/*
 * Draws a sprite through its own render and tests it against a refresh rectangle by bounds
 * overlap, where a null rectangle counts as a hit.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Draws the sprite as it is; a sprite is hit when its bounds meet the refresh rectangle.
 */
class SpriteDrawBehavior {
	protected AbstractSprite sprite;

	public SpriteDrawBehavior(AbstractSprite sprite) {
		this.sprite = sprite;
	}

	void draw(Canvas canvas, RectF rect) {
		sprite.render(canvas, rect);
	}

	boolean isHitted(RectF rect) {
		return rect == null || RectF.intersects(sprite.getBounds(), rect);
	}
}
