/*
 * Value object for image objects. The constructor takes the bitmap and rectangle, and the angle is
 * filled in afterwards. getRect returns the stored rectangle itself, not a copy.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.RectF;

/**
 * An image object: the bitmap, its scene rectangle and its rotation in degrees.
 */
public class ImageInfo extends ObjectInfo {
	public Bitmap img;
	public RectF rectf;
	public float angle;

	public ImageInfo(Bitmap img, RectF rectf) {
		this.img = img;
		this.rectf = rectf;
	}

	public Bitmap getImg() {
		return img;
	}

	public RectF getRect() {
		return rectf;
	}

	public float getAngle() {
		return angle;
	}
}
