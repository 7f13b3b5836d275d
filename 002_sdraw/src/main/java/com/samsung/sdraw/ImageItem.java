/*
 * Holds one bitmap placed at a float position with an integer size, draws it, and describes it as
 * an XML-like image element. draw scales the whole bitmap into the item's box when that box meets
 * the requested area. prepare recycles and drops the bitmap, after which draw paints nothing.
 * buildDescription writes position, size, angle, a visibility flag and escaped extraData.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;

final class ImageItem extends DirtyTracker {

	private PointF position;
	private Point size;
	private int angle;
	private String extraData;
	private Bitmap bitmap;
	private Paint paint;

	@Override
	public final void draw(Canvas buffer, RectF rect) {
		// A missing or recycled bitmap is skipped rather than drawn, so this is safe to call after
		// prepare.
		if ((intersects(rect)) && (this.bitmap != null)
				&& (this.bitmap.isRecycled() == false)) {
			// The source is the full bitmap, so it is stretched to the item's size, not cropped.
			Rect srcRect = new Rect(0, 0, this.bitmap.getWidth(),
					this.bitmap.getHeight());

			RectF drawRect = new RectF(this.position.x, this.position.y,
					this.position.x + this.size.x, this.position.y
							+ this.size.y);

			Rect dstRect = new Rect();
			// roundOut floors left/top and ceils right/bottom, e.g. position (1.5, 2.2) with size
			// (10, 5) gives RectF(1.5, 2.2, 11.5, 7.2) and Rect(1, 2, 12, 8).
			drawRect.roundOut(dstRect);

			buffer.drawBitmap(this.bitmap, srcRect, dstRect, this.paint);
		}
	}

	@Override
	public final void prepare() {
		if (this.bitmap != null) this.bitmap.recycle();
		this.bitmap = null;
	}

	@Override
	public final StringBuilder buildDescription() {
		StringBuilder buffer = new StringBuilder();
		Object[] args = new Object[7];
		args[0] = Float.toString(this.position.x);
		args[1] = Float.toString(this.position.y);
		args[2] = this.size.x;
		args[3] = this.size.y;
		args[4] = this.angle;
		// The visible flag is written as 1 or 0 so the %d format accepts it.
		args[5] = Integer.valueOf(this.visible ? 1 : 0);
		// & is replaced first so the &lt;, &gt; and &quot; added after it are not escaped again. A
		// null value is written as the text "null".
		args[6] = this.extraData != null ? this.extraData
				.replaceAll("&", "&amp;").replaceAll("<", "&lt;")
				.replaceAll(">", "&gt;").replaceAll("\"", "&quot;") : this.extraData;
		buffer.append(String
				.format("<image point=\"%s,%s\" size=\"%d,%d\" angle=\"%d\" visible=\"%d\" extraData=\"%s\"/>",
						args));
		return buffer;
	}
}
