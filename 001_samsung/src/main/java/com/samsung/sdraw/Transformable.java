/*
 * Operations for moving, resizing and rotating an object; NoOpTransform implements all five as
 * empty methods.
 */
package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.RectF;

interface Transformable {

	void moveBy(PointF targetplace);

	void resizeTo(RectF result);

	void moveTo(float x, float y);

	void rotateTo(float angle);

	void resizeTo(PointF[] xy);

}
