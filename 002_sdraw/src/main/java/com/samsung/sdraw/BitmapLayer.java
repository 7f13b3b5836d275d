/*
 * Wraps an ARGB_8888 bitmap and a canvas that draws into it, with a scale-then-translate matrix
 * whose inverse is recomputed on each change. The constructor and resize allocate a bitmap cleared
 * to transparent. drawItem paints only dirty items that overlap the requested area.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

final class BitmapLayer {
	protected Bitmap bitmap;
	protected Canvas canvas;
	public GeomPoint origin = new GeomPoint();
	public float scale = 1.0F;
	private Matrix matrix = new Matrix();
	private Matrix inverseMatrix = new Matrix();
	private static Matrix tmpMatrix = new Matrix();

	public BitmapLayer(int w, int h) {
		this.updateMatrix();
		this.allocate(w, h);
	}

	public final void recycle() {
		// After this, bitmap and canvas are null, so clear, clearRect, drawItem and resize would
		// all dereference null; the layer cannot be reused.
		this.bitmap.recycle();
		this.bitmap = null;
		this.canvas = null;
	}

	public final void setOrigin(GeomPoint newOrigin) {
		// Stores a copy, so later changes to the caller's point do not move the layer.
		this.origin = new GeomPoint(newOrigin);
		this.updateMatrix();
	}

	public final void resetScale() {
		this.scale = 1.0F;
		this.updateMatrix();
	}

	public final void resize(int w, int h) {
		// Resizing discards all drawn pixels; allocate also replaces the canvas so it targets the
		// new bitmap.
		this.bitmap.recycle();
		this.bitmap = null;
		this.allocate(w, h);
	}

	private void allocate(int w, int h) {
		this.bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		this.clear();
		this.canvas = new Canvas();
		this.canvas.setBitmap(this.bitmap);
	}

	public final void clear() {
		this.bitmap.eraseColor(0);
	}

	public final void clearRect(RectF area) {
		Paint br = new Paint();
		br.setColor(0);
		br.setStyle(Paint.Style.FILL);
		// CLEAR sets pixels inside the area to transparent whatever the paint colour; a
		// transparent colour under the default SRC_OVER mode would leave them unchanged.
		br.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		this.canvas.drawRect(area, br);
	}

	public final void drawItem(DirtyTracker item, RectF area) {
		if(item.isDirty() && item.intersects(area)) {
			item.draw(this.canvas, area);
		}
		
	}

	private void updateMatrix() {
		// Scale is applied first, then the origin is subtracted: with scale 2 and origin (10,5),
		// the point (3,4) maps to (-4,3).
		this.matrix.setScale(this.scale, this.scale);
		this.matrix.postTranslate(-this.origin.x, -this.origin.y);
		this.matrix.invert(this.inverseMatrix);
	}

	public final void setMatrix(Matrix matrix) {
		// The matrix is replaced without updating origin or scale, so a later setOrigin or
		// resetScale rebuilds it from those fields and discards this one.
		this.matrix.set(matrix);
		this.matrix.invert(this.inverseMatrix);
	}
}
