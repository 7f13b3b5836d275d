/*
 * Turns a stroke sprite's points into one Path plus a dirty rectangle, rebuilding both from
 * scratch on every drawStroke. draw then paints that path with the sprite's paint. buildPath reads
 * previous, so it is only valid inside drawStroke's loop after the first point.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

/**
 * Builds a stroke's outline path: the first point through PointPathBuilder (a dot for a one-point
 * stroke), every later one as a curve through the previous point to the midpoint, the last one as a
 * line. The dirty rectangle is the path bounds grown by the width (twice that for the eraser).
 */
class StrokePathRenderer implements StrokeRenderer, PathBuilder {
	private static final PathBuilder firstPointBuilder = new PointPathBuilder();
	private Path path = new Path();
	private final RectF dirty = new RectF();
	private StrokeSprite sprite;
	private StrokePoint previous;

	@Override
	public void drawStroke(StrokeSprite sprite) {
		this.sprite = sprite;
		path.reset();
		previous = null;
		for (StrokePoint point : sprite.getPoints()) {
			(previous == null ? firstPointBuilder : this).buildPath(sprite, path, point);
			previous = point;
		}
		if (sprite.getPoints().size() > 1)
			path.lineTo(previous.x, previous.y);
		path.computeBounds(dirty, false);
		// An eraser of width 10 grows the bounds by 20 on each side, a pen of width 10 by 10.
		float margin = sprite.paint.getStrokeWidth() * (sprite.getType() == StrokeSprite.Type.Eraser ? 2 : 1);
		dirty.inset(-margin, -margin);
	}

	@Override
	public void buildPath(StrokeSprite sprite, Path path, StrokePoint point) {
		// The previous point is the control and the midpoint the end: previous (0,0) and point
		// (10,4) curve to (5,2).
		path.quadTo(previous.x, previous.y, (previous.x + point.x) / 2, (previous.y + point.y) / 2);
	}

	@Override
	public Path getStrokePath(boolean clear) {
		// With clear the caller keeps the old Path and the renderer continues on a fresh one.
		Path p = path;
		if (clear)
			path = new Path();
		return p;
	}

	@Override
	public RectF getDirtyRect(boolean clear) {
		// Returns a copy, so the caller cannot alter the stored rectangle.
		RectF r = new RectF(dirty);
		if (clear)
			dirty.setEmpty();
		return r;
	}

	@Override
	public void draw(Canvas canvas) {
		if (sprite != null)
			canvas.drawPath(path, sprite.paint);
	}
}
