/*
 * Image sprite whose bitmap is loaded from a file path at setup and stretched into its rectangle
 * when rendered.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * An image read from a file, drawn into a scene rectangle on a stroke layer.
 */
class ImageSprite extends AbstractSprite {
	protected RectF rect = new RectF();
	protected Bitmap image;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	void setup(float x, float y, int width, int height, String imageFile) {
		rect.set(x, y, x + width, y + height);
		// decodeFile returns null when the file cannot be read or decoded, and render then draws
		// nothing.
		image = BitmapFactory.decodeFile(imageFile);
	}

	@Override
	void render(Canvas canvas, RectF refresh) {
		if (image != null)
			canvas.drawBitmap(image, null, rect, paint);
	}

	@Override
	RectF getBounds() {
		// Returns a copy, so callers cannot move the sprite by editing the result.
		return new RectF(rect);
	}
}
