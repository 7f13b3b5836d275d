package com.samsung.spensdk.applistener;

import android.view.MotionEvent;
import android.view.View;

/**
 * Interface definition for pen hover events on SCanvasView.
 */
public interface SPenHoverListener {
    /**
     * Called for each hover event.<br>
     * @return {@code true} if the event is consumed
     */
    public boolean onHover(View view, MotionEvent event);

    /**
     * Called when the side button is pressed while hovering.
     */
    public void onHoverButtonDown(View view, MotionEvent event);

    /**
     * Called when the side button is released while hovering.
     */
    public void onHoverButtonUp(View view, MotionEvent event);
}
