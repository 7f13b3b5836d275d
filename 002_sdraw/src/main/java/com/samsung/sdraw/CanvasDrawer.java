package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.RectF;

/**
 * This interface is for classes that can draw on a canvas
 */
interface CanvasDrawer {
    /**
     * Used to draw in the specific area on given canvas
     * @param canvas Canvas to draw on
     * @param area Area to be drawn
     */
    void draw(Canvas canvas, RectF area);
}
