/*
 * Receives canvas touches with one callback per touching tool, while side-button presses and
 * releases come through separate callbacks that return nothing.
 */
package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Interface definition for touch events on SCanvasView, split by the tool that touches.
 */
public interface SPenTouchListener {
    /**
     * @return {@code true} if the event is consumed, so the canvas does not draw it
     */
    public boolean onTouchFinger(View view, MotionEvent event);

    /**
     * Same consumption rule as the finger callback, for the pen tip.
     */
    public boolean onTouchPen(View view, MotionEvent event);

    /**
     * Same rule, for the pen's eraser end.
     */
    public boolean onTouchPenEraser(View view, MotionEvent event);

    /**
     * Called when the side button becomes pressed during a touch.
     */
    public void onTouchButtonDown(View view, MotionEvent event);

    /**
     * Called when the side button is released during a touch.
     */
    public void onTouchButtonUp(View view, MotionEvent event);
}
