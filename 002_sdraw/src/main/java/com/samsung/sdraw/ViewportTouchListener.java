/*
 * Turns touch events into viewport zoom and pan. Single-pointer events go to a gesture detector
 * for double taps and reset the state on touch down. When a gesture ends, it either animates the
 * content back to its edges or zooms back to scale 1. Two-finger moves are classified by how much
 * the pinch distance changed: more than 30 pixels sets mode 1, and a second change of at most 5
 * pixels sets mode 0. In mode 1 the viewport zooms toward the pinch ratio and pans by the first
 * pointer's movement. While touchBlocked, which is stored on the controller, is set, two-finger
 * input is ignored.
 */
package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.RectF;
import android.util.FloatMath;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

final class ViewportTouchListener implements View.OnTouchListener {
    /**
     * The pinch distance at the last zoom step; the ratio to the new distance gives the scale
     * factor.
     */
    private float lastPinchDistance;
    /**
     * -1 means undecided, 0 means the pointers moved only slightly, and 1 means pinch zoom. It is
     * reset to -1 on up and cancel.
     */
    private int gestureMode = -1;
    /**
     * The pan gathered during a gesture; settleBounds may replace it with the distance to move
     * back.
     */
    private PointF totalPan = new PointF();
    private PointF lastTouch = new PointF();
    private PointF secondTouch = new PointF();
    private RectF contentBounds = new RectF();
    private GestureDetector gestureDetector;
    private GestureDetector.OnGestureListener gestureListener;
    /**
     * The midpoint of the two pointers at the last zoom step, starting at (0, 0). On a new pointer
     * down it still holds the previous gesture's value.
     */
    private PointF pinchCenter = new PointF();
    final ViewportController viewport;

    ViewportTouchListener(ViewportController viewport) {
        this.viewport = viewport;
        this.lastPinchDistance = 0.0f;
        // The double tap listener gets this instance so it can block touches and reach the
        // viewport.
        this.gestureListener = new DoubleTapListener(this);
        this.gestureDetector = new GestureDetector(viewport.context, this.gestureListener);
    }

    void setTouchBlocked(boolean blocked) {
        this.viewport.touchBlocked = blocked;
    }

    @Override // android.view.View.OnTouchListener
    public final boolean onTouch(View v, MotionEvent ev) {
        if (1 == ev.getPointerCount()) {
            // Every single-pointer event reaches the detector before the switch, so double taps
            // are seen even during an animation.
            this.gestureDetector.onTouchEvent(ev);
            switch (ev.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    this.viewport.moveCount = 0;
                    this.totalPan.set(0.0f, 0.0f);
                    this.lastTouch.set(ev.getX(), ev.getY());
                    // A touch down during a running animation blocks two-finger input until the
                    // animation ends.
                    if (this.viewport.isAnimating()) {
                        setTouchBlocked(true);
                        break;
                    } else {
                        setTouchBlocked(false);
                        this.viewport.setGestureLocked(true);
                        break;
                    }
                case MotionEvent.ACTION_UP:
                    if (this.viewport.isAnimating()) {
                        setTouchBlocked(true);
                    }
                    if (this.gestureMode == 0 && !this.viewport.isAnimating()) {
                        this.viewport.computeFitFlags(this.contentBounds);
                        settleBounds();
                    } else if (1 == this.gestureMode && this.viewport.getScale() < 1.0f) {
                        setTouchBlocked(true);
                        this.viewport.resetZoom();
                    }
                    this.gestureMode = -1;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    this.gestureMode = -1;
                    break;
            }
        } else if (2 == ev.getPointerCount()) {
            // Masking out the pointer index makes a second finger going down match whichever
            // pointer index it has.
            if ((ev.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN && !this.viewport.touchBlocked) {
                this.lastPinchDistance = pinchDistance(ev);
                this.lastTouch.set(ev.getX(0), ev.getY(0));
                this.secondTouch.set(ev.getX(1), ev.getY(1));
                this.viewport.moveCount = 0;
                this.totalPan.set(0.0f, 0.0f);
                if (this.viewport.getScrollDelta() != 0.0f) {
                    this.viewport.resetScrollDelta();
                }
                // Reapplies the current scale around the previous pinch center. This runs the
                // clamping and notifies the listener without changing the scale.
                this.viewport.scaleAt(this.viewport.getScale(), this.pinchCenter.x, this.pinchCenter.y);
            } else if (ev.getAction() == MotionEvent.ACTION_MOVE && !this.viewport.touchBlocked) {
                float newPinchDistance = pinchDistance(ev);
                // lastPinchDistance only changes in mode 1, so before that this is the change
                // since the second finger went down.
                float deltaDistance = newPinchDistance - this.lastPinchDistance;
                if (this.gestureMode == -1) {
                    float movementMagnitude = Math.abs(deltaDistance);
                    // For example, a change of 40 sets mode 1. A change of 3 on two moves sets
                    // mode 0 on the second move. Changes between 5 and 30 leave the mode
                    // undecided.
                    if (movementMagnitude > 30.0f) {
                        this.gestureMode = 1;
                    } else if (movementMagnitude <= 5.0f) {
                        this.viewport.moveCount++;
                        if (this.viewport.moveCount > 1) {
                            this.gestureMode = 0;
                        }
                    }
                }
                if (this.gestureMode == 1) {
                    this.viewport.setGestureLocked(false);
                    // For example, scale 1.5 with the distance growing from 300 to 330 targets
                    // 1.65, animated with a 150 ms first phase.
                    float targetScale = this.viewport.getScale() * (newPinchDistance / this.lastPinchDistance);
                    this.lastPinchDistance = newPinchDistance;
                    this.pinchCenter.set((ev.getX(0) + ev.getX(1)) / 2.0f, (ev.getY(0) + ev.getY(1)) / 2.0f);
                    this.viewport.animateZoom(targetScale, this.pinchCenter.x, this.pinchCenter.y, 150.0f);
                    // getX() with no index reads pointer 0, so the pan follows the first finger.
                    float deltaX = ev.getX() - this.lastTouch.x;
                    float deltaY = ev.getY() - this.lastTouch.y;
                    this.viewport.setGestureLocked(true);
                    this.lastTouch.set(ev.getX(), ev.getY());
                    this.viewport.computeFitFlags(this.contentBounds);
                    if (this.viewport.isVerticallyFit()) {
                        // Vertical pan is only recorded when the content fits vertically, but the
                        // translate calls below are always given deltaY.
                        this.totalPan.y += deltaY;
                    }
                    if (this.viewport.isHorizontallyFit()) {
                        this.totalPan.x += deltaX;
                        this.viewport.addScrollDelta(deltaX);
                        this.viewport.translate(deltaX, deltaY);
                        if (this.viewport.listener != null) {
                            this.viewport.listener.onViewportSettled();
                        }
                    } else {
                        this.viewport.resetScrollDelta();
                        // When the content doesn't fit horizontally, the scroll sum is cleared and
                        // the X move is truncated toward zero.
                        this.viewport.translate((int) deltaX, deltaY);
                        if (this.viewport.listener != null) {
                            this.viewport.listener.onViewportSettled();
                        }
                    }
                }
            } else if (ev.getAction() == MotionEvent.ACTION_CANCEL && !this.viewport.touchBlocked) {
                if (this.viewport.isAnimating()) {
                    setTouchBlocked(true);
                }
                if (this.gestureMode == 0 && !this.viewport.isAnimating()) {
                    this.viewport.computeFitFlags(this.contentBounds);
                    settleBounds();
                } else if (1 == this.gestureMode && this.viewport.getScale() < 1.0f) {
                    setTouchBlocked(true);
                    this.viewport.resetZoom();
                }
                this.gestureMode = -1;
            }
        }
        return true;
    }

    private static float pinchDistance(MotionEvent ev) {
        float dx = ev.getX(0) - ev.getX(1);
        float dy = ev.getY(0) - ev.getY(1);
        // For example, pointers at (0, 0) and (30, 40) are 50 apart.
        return FloatMath.sqrt((dx * dx) + (dy * dy));
    }

    /**
     * Works out how far to move the content back, then animates that move over 300 ms in steps
     * sized by the elapsed time.
     */
    private void settleBounds() {
        int viewW = this.viewport.viewRect.width();
        int viewH = this.viewport.viewRect.height();
        // When the content is aligned, its right edge sits inside the view, for example at 900 in
        // a 1000-wide view. That gives -100, which the animation turns into a move of +100. A left
        // edge at 50 gives 50, which becomes a move of -50. If neither case applies, the pan
        // gathered during the gesture is undone instead.
        if (this.viewport.isHorizontallyFit() && this.contentBounds.width() >= viewW) {
            if (this.contentBounds.right <= viewW) {
                this.totalPan.x = this.contentBounds.right - viewW;
            } else if (this.contentBounds.left >= 0.0f) {
                this.totalPan.x = this.contentBounds.left;
            }
        }
        if (this.viewport.isVerticallyFit() && this.contentBounds.height() >= viewH) {
            if (this.contentBounds.bottom <= viewH) {
                this.totalPan.y = this.contentBounds.bottom - viewH;
            } else if (this.contentBounds.top >= 0.0f) {
                this.totalPan.y = this.contentBounds.top;
            }
        }
        // The rates in pixels per millisecond that cover the whole distance in 300 ms.
        final float incPerMs1 = this.totalPan.x / 300.0f;
        final float incPerMs2 = this.totalPan.y / 300.0f;
        final long startTime = System.currentTimeMillis();
        this.viewport.handler.post(new Runnable() {
            private float lastElapsed = 0.0f;

            @Override // java.lang.Runnable
            public final void run() {
                long nextElapsed = System.currentTimeMillis();
                // Each step moves by rate times the time since the last step. The steps add up to
                // totalPan unless translate's clamping cuts them short.
                float elapsed = Math.min(300.0f, (float) (nextElapsed - startTime));
                float interval = elapsed - this.lastElapsed;
                ViewportTouchListener.this.viewport.translate(-(incPerMs1 * interval), -(incPerMs2 * interval));
                // Keeps the scroll sum in step with the horizontal move.
                ViewportTouchListener.this.viewport.addScrollDelta(-(incPerMs1 * interval));
                if (ViewportTouchListener.this.viewport.listener != null) {
                    ViewportTouchListener.this.viewport.listener.onViewportSettled();
                }
                this.lastElapsed = elapsed;
                // Reposts itself until 300 ms have passed; the final step uses the capped time, so
                // it covers the rest of the distance.
                if (elapsed < 300.0f) {
                    ViewportTouchListener.this.viewport.handler.post(this);
                }
            }
        });
    }
}
