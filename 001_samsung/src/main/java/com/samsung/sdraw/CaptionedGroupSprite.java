/*
 * Draws a group of strokes through their own render, plus a caption in 24 px black text. The
 * strokes are drawn only when strokesVisible is set, but the bounds always include the frame and
 * every stroke.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;

/**
 * Strokes with a caption written at the top of a frame; the strokes may be left undrawn.
 */
class CaptionedGroupSprite extends AbstractSprite {
	protected RectF frame = new RectF();
	protected String caption;
	protected StrokeSprite[] strokes = new StrokeSprite[0];
	protected boolean strokesVisible;
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	void setup(Rect frame, String caption, StrokeSprite[] strokes, boolean strokesVisible) {
		this.frame.set(frame);
		this.caption = caption;
		this.strokes = strokes;
		this.strokesVisible = strokesVisible;
		paint.setColor(Color.BLACK);
		paint.setTextSize(24);
	}

	@Override
	void render(Canvas canvas, RectF rect) {
		if (strokesVisible)
			for (StrokeSprite s : strokes)
				s.render(canvas, rect);
		if (caption != null)
			canvas.drawText(caption, frame.left, frame.top - paint.ascent(), paint);
	}

	@Override
	RectF getBounds() {
		RectF bounds = new RectF(frame);
		// Strokes count towards the bounds even when they are not drawn.
		for (StrokeSprite s : strokes)
			bounds.union(s.getBounds());
		return bounds;
	}
}
