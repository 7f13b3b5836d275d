/*
 * An offscreen ARGB_8888 bitmap with its own canvas, plus a view transform (scale, then translate
 * by minus the translation) and its inverse. Setting the translation or scale rebuilds both
 * matrices, and setMatrix replaces them directly. Sprites are drawn into the layer's canvas only
 * when both the layer and the sprite are visible. After recycle the bitmap and canvas are null, so
 * resetBitmap must run before rendering or clearing again.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

class Layer {
	protected Bitmap bitmap;
	protected Canvas canvas;
	
	public PointF translation;
	public float scale;
	public Matrix matrix;
	public Matrix inverseMatrix;
	
	private boolean visible = true;
	
	static public final Matrix identityMatrix = new Matrix();

	public Layer(int width, int height) {
		translation = new PointF();
		scale = 1.0f;
		matrix = new Matrix();
		inverseMatrix = new Matrix();
		
		updateMatrix();
		allocateBitmap(width, height);
	}
	
	public void recycle() {
		if(bitmap != null)
			bitmap.recycle();
		bitmap = null;
		canvas = null;
	}
	
	public void setTranslation(PointF translation) {
		// Copies the point so that later changes to the caller's object do not move the layer.
		this.translation = new PointF(translation);
		
		updateMatrix();
	}
	
	public void setScale(float scale) {
		this.scale = scale;
		
		updateMatrix();
	}
	
	public void resetBitmap(int width, int height) {
		if(bitmap != null)
			bitmap.recycle();
		
		bitmap = null;
		allocateBitmap(width, height);
	}

	protected void allocateBitmap(int width, int height) {
		bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		clearBitmap();
		canvas = new Canvas();
		canvas.setBitmap(bitmap);		
	}
	
	public void clearBitmap() {
        bitmap.eraseColor(0);
	}

	public void clearRect(RectF rect) {
		Paint p = new Paint();
		p.setColor(Color.TRANSPARENT);
		p.setStyle(Paint.Style.FILL);
		// CLEAR zeroes the pixels in the rect; a transparent fill with the default SRC_OVER mode
		// would leave them unchanged.
		p.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		canvas.drawRect(rect, p);
	}
	
	public void renderSprite(AbstractSprite sprite, RectF refreshRect) {
		// ImageSprite2 skips the hit test against refreshRect and is drawn whenever both are
		// visible.
		if (sprite instanceof ImageSprite2) {
			if(!sprite.isVisible() || !isVisible()) {
				return;
			}
		} else {
			if(!sprite.isVisible() || !isVisible() || !sprite.isHitted(refreshRect)) {
				return;
			}			
		}

		sprite.draw(canvas, refreshRect);
	}

	protected void updateMatrix() {
		matrix.setScale(scale, scale);
		// With scale 2 and translation (10,5), the point (3,4) maps to (6,8) and then to (-4,3).
		matrix.postTranslate(-translation.x, -translation.y);
		// If the matrix is singular, for example when the scale is 0, invert returns false and
		// leaves the previous inverse in place.
		matrix.invert(inverseMatrix);
	}

	public void setMatrix(Matrix matrix) {
		this.matrix.set(matrix);
		this.matrix.invert(this.inverseMatrix);
	}

	public void setVisible(boolean isVisible) {
		this.visible = isVisible;
	}
	
	public boolean isVisible() {
		return visible;
	}
}
