/*
 * Holds an image object's bitmap, rectangle and rotation. Rendering rotates the canvas about the
 * rectangle's centre and stretches the bitmap into the rectangle. getImageInfo exports the same
 * state to callers.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An image object: a bitmap stretched over a scene rectangle and turned by angle degrees about its
 * centre. It lies on object layer 2 or 4, and on layer 1 while selected.
 */
class ImageSprite2 extends AbstractSprite {
	public int angle = 0;
	protected RectF rect = new RectF();
	protected Bitmap image;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

	void setup(float x, float y, int width, int height, int layerID) {
		rect.set(x, y, x + width, y + height);
		this.layerID = layerID;
	}

	void setImage(Bitmap image) {
		this.image = image;
	}

	void rotate(int degree) {
		// Keeps the angle in 0 to 359 even for negative turns: 30 turned by -90 gives -60 % 360 =
		// -60, plus 360 is 300, and 300 % 360 stays 300.
		angle = ((angle + degree) % 360 + 360) % 360;
	}

	@Override
	RectF getBounds() {
		return new RectF(rect);
	}

	@Override
	void render(Canvas canvas, RectF refresh) {
		// Skips a recycled bitmap, since drawing one throws.
		if (image == null || image.isRecycled())
			return;
		// save and restore keep the rotation from affecting whatever is drawn after this sprite.
		canvas.save();
		canvas.rotate(angle, rect.centerX(), rect.centerY());
		canvas.drawBitmap(image, null, rect, paint);
		canvas.restore();
	}

	ImageInfo getImageInfo() {
		// The info's rectangle is the unrotated one; the rotation travels separately in angle.
		ImageInfo info = describe(new ImageInfo(image, getBounds()));
		info.angle = angle;
		return info;
	}
}
