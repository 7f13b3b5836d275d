/*
 * Toggles zoom on a double tap by animating the viewport back to user scale 1 when it is zoomed
 * in, or to scale 3 around the tapped point otherwise.
 */
package com.samsung.sdraw;

import android.view.GestureDetector;
import android.view.MotionEvent;

final class DoubleTapListener extends GestureDetector.SimpleOnGestureListener {
    private ViewportTouchListener owner;

    DoubleTapListener(ViewportTouchListener owner) {
        this.owner = owner;
    }

    @Override // android.view.GestureDetector.SimpleOnGestureListener, android.view.GestureDetector.OnDoubleTapListener
    public final boolean onDoubleTap(MotionEvent e) {
        // Blocks touch input first; ViewportController.animateZoom clears the flag when the zoom
        // animation finishes.
        this.owner.setTouchBlocked(true);
        if (this.owner.viewport.getScale() > 1.0f) {
            this.owner.viewport.animateZoomAt(1.0f, e.getX(), e.getY());
        } else {
            this.owner.viewport.animateZoomAt(3.0f, e.getX(), e.getY());
        }
        return true;
    }
}
