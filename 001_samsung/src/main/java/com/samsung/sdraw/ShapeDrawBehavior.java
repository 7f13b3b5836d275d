/*
 * Draws an image sprite and, when it is selected, a frame, four corner handles and a rotate handle
 * on a stem above the top edge, all turned with the image. hitTest uses the same handle positions
 * after turning the touch point back into the image's unturned frame. The numbers it returns are
 * the handle codes that SelectMode works with.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * Draws an image sprite and, while it is selected, its frame, the four corner handles and the
 * rotate handle above the top edge, all turned with the image.
 */
class ShapeDrawBehavior extends SpriteDrawBehavior {
	/**
	 * The handle radius in drawing units; the touch area is 1.5 times that, reaching 18 units from
	 * each handle centre in x and y.
	 */
	static final float HANDLE = 12f;
	static final float ROTATE_OFFSET = 48f;
	private static final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private static final Paint handlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	static {
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2f);
		framePaint.setColor(0xFF3D8BE0);
		handlePaint.setColor(Color.WHITE);
	}

	public ShapeDrawBehavior(AbstractSprite sprite) {
		super(sprite);
	}

	@Override
	void draw(Canvas canvas, RectF rect) {
		sprite.render(canvas, rect);
		if (!sprite.isSelected())
			return;
		ImageSprite2 s = (ImageSprite2) sprite;
		RectF b = s.getBounds();
		canvas.save();
		// The canvas is turned about the image centre, so the frame and handles are drawn as if
		// level and come out turned with the image.
		canvas.rotate(s.angle, b.centerX(), b.centerY());
		canvas.drawRect(b, framePaint);
		canvas.drawLine(b.centerX(), b.top, b.centerX(), b.top - ROTATE_OFFSET, framePaint);
		// The four corners come first, then the rotate handle; hitTest uses the same order.
		float[] hx = {b.left, b.right, b.right, b.left, b.centerX()};
		float[] hy = {b.top, b.top, b.bottom, b.bottom, b.top - ROTATE_OFFSET};
		for (int i = 0; i < hx.length; i++) {
			// A white fill first, then the frame colour outline on top.
			canvas.drawCircle(hx[i], hy[i], HANDLE, handlePaint);
			canvas.drawCircle(hx[i], hy[i], HANDLE, framePaint);
		}
		canvas.restore();
	}

	/**
	 * What a scene point hits on the sprite: -1 nothing, 0 the image, 1 to 4 the corners (top left,
	 * top right, bottom right, bottom left), 5 the rotate handle.
	 */
	static int hitTest(ImageSprite2 s, PointF p) {
		RectF b = s.getBounds();
		float[] pt = {p.x, p.y};
		Matrix m = new Matrix();
		m.setRotate(-s.angle, b.centerX(), b.centerY());
		m.mapPoints(pt);
		float[] hx = {b.left, b.right, b.right, b.left, b.centerX()};
		float[] hy = {b.top, b.top, b.bottom, b.bottom, b.top - ROTATE_OFFSET};
		// The search runs from the rotate handle back to the corners, so the rotate handle wins
		// when areas overlap, and every handle wins over the image body.
		for (int i = 4; i >= 0; i--) {
			if (Math.abs(pt[0] - hx[i]) <= HANDLE * 1.5f && Math.abs(pt[1] - hy[i]) <= HANDLE * 1.5f)
				return i == 4 ? 5 : i + 1;
		}
		// A point away from every handle counts as the image only inside the unturned bounds; for
		// example a corner of the turned image's bounding box that the image does not cover gives
		// -1.
		return b.contains(pt[0], pt[1]) ? 0 : -1;
	}
}
