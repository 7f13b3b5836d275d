/*
 * A Transformable whose move, resize and rotate methods do nothing, so an object using it never
 * changes position, size or angle.
 */
package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.RectF;

class NoOpTransform implements Transformable {

	@Override
	public void moveBy(PointF targetplace) {
	}

	@Override
	public void resizeTo(RectF result) {
	}

	@Override
	public void moveTo(float x, float y) {
	}

	@Override
	public void rotateTo(float angle) {
	}

	@Override
	public void resizeTo(PointF[] xy) {
	}
}
