/*
 * Draws a live sample of the pen that the panel shows; each setter stores one value and calls
 * invalidate, so onDraw repaints from the fields. The eraser is drawn as an outline circle whose
 * diameter is the eraser width. Every other type is drawn as an S-shaped curve across the view in
 * the pen width and colour.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.view.View;

/**
 * Sample of the current pen: a curve of the pen width and colour, or for pen type 4 (the eraser)
 * a circle of the eraser width. Only the highlighter (type 3) shows its alpha.
 */
class PenSettingPreView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();
    private int type;
    private int width = 1;
    private int color = 0xFF000000;
    private int alpha = 255;

    PenSettingPreView(Context context) {
        super(context);
        // Round caps make the ends of the sample curve look like a real stroke end.
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    void setPenWidth(int width) {
        this.width = width;
        invalidate();
    }

    void setPenAlpha(int alpha) {
        this.alpha = alpha;
        invalidate();
    }

    void setPenColor(int argb) {
        color = argb;
        invalidate();
    }

    void setType(int penType) {
        type = penType;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();

        // The eraser sample is a thin black circle; the radius is half the width, so a width of 20
        // gives a 20 px circle.
        if (type == 4) {
            paint.setColor(0xFF000000);
            paint.setStrokeWidth(1);
            canvas.drawCircle(w / 2, h / 2, width / 2f, paint);
            return;
        }

        // Only the highlighter keeps its alpha: type 3 with alpha 128 and colour 0xFF00FF00 gives
        // 0x8000FF00, while any other type gives 0xFF00FF00.
        paint.setColor((type == 3 ? alpha << 24 : 0xFF000000) | (color & 0xFFFFFF));
        paint.setStrokeWidth(width);
        path.reset();
        path.moveTo(w * 0.1f, h / 2);
        // The curve runs from 10% to 90% of the width at mid-height, with control points pulled to
        // the top and bottom edges.
        path.cubicTo(w * 0.35f, 0, w * 0.65f, h, w * 0.9f, h / 2);
        canvas.drawPath(path, paint);
    }
}
