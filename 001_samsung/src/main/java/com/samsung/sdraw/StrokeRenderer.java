package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Populates a path object sequentially with values from a StrokeSprite
 */
interface StrokeRenderer {
	/**
	 * Generate the path components for a stroke sprite
	 */
	public abstract void drawStroke(StrokeSprite sprite);

	public abstract Path getStrokePath(boolean clear);

	/**
	 * Both getters take a clear flag; its effect is left to each implementation.
	 */
	public abstract RectF getDirtyRect(boolean clear);
	
	public abstract void draw(Canvas canvas);
}
