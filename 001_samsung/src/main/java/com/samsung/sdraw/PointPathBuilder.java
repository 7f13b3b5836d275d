/*
 * Adds each stroke point to a path, boxing a single-point stroke.
 */
package com.samsung.sdraw;

import android.graphics.Path;

class PointPathBuilder implements PathBuilder {

	@Override
	public void buildPath(StrokeSprite sprite, Path path, StrokePoint point) {
		path.moveTo(point.x, point.y);

		// A lone point at (10,10) with h 2 adds a square from 8 to 12.
		if (sprite.getPoints().size() == 1) {
			path.addRect(
					point.x - point.h,
					point.y - point.h,
					point.x + point.h,
					point.y + point.h,
					Path.Direction.CW);
		}
	}
	
}
