/*
 * StrokeShape that does nothing: setStroke and draw ignore their input, and each bounds or path
 * request returns a newly made empty RectF or Path.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;

final class EmptyStrokeShape implements StrokeShape {

	@Override
	public final void setStroke(Stroke stroke) {
	}

	@Override
	public final RectF getBounds(boolean quick) {
		return new RectF();
	}

	@Override
	public final void draw(Canvas canvas) {
	}

	@Override
	public final Path getPath() {
		return new Path();
	}

}
