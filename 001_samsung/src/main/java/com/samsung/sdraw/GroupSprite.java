/*
 * Treats an array of stroke sprites as one sprite. Rendering draws each child in array order, so
 * later strokes lie over earlier ones, and the bounds are the union of the children's bounds.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * Strokes taken together (a lasso selection), drawn and bounded as one.
 */
class GroupSprite extends AbstractSprite {
	protected StrokeSprite[] children = new StrokeSprite[0];

	void setup(AbstractModeContext context, RectF[] groupBounds, StrokeSprite[] children, boolean isLassoList) {
		this.children = children;
	}

	void setupCopy(AbstractModeContext context, RectF[] groupBounds, StrokeSprite[] children, boolean isLassoList) {
		// clone copies only the array, so later changes to the caller's array do not reach this
		// group, while the stroke objects themselves are shared.
		this.children = children.clone();
	}

	void setup(AbstractModeContext context, StrokeSprite[] children, boolean isLassoList) {
		this.children = children;
	}

	void setup(AbstractModeContext context, RectF frame, float ratioXMoved, float ratioYMoved, float angleDiffed, StrokeSprite[] children, boolean isLast) {
		this.children = children;
	}

	@Override
	void render(Canvas canvas, RectF rect) {
		for (StrokeSprite s : children)
			s.render(canvas, rect);
	}

	@Override
	RectF getBounds() {
		// Union with an empty rectangle takes the other rectangle whole, so the result starts from
		// the first non-empty child; with no children it stays 0,0,0,0.
		RectF bounds = new RectF();
		for (StrokeSprite s : children)
			bounds.union(s.getBounds());
		return bounds;
	}
}
