package com.samsung.sdraw;

import android.graphics.PointF;

/**
 * Touch sample holding position, width, pressure and time.
 *
 */
class TouchPoint
{
    public float posX;
    public float posY;
    public float width;
    public float pressure;
    public long timestamp;

    /**
     * Public constructor to create a touch object
     */
    public TouchPoint(PointF pos, float currentPressure, float currentWidth, long ts) {
       posX = pos.x;
       posY = pos.y;
       width = currentWidth;
       pressure = currentPressure;

       timestamp = ts;
    }
}
