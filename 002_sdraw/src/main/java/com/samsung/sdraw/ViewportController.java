/*
 * Keeps the zoom and pan of a content rectangle shown inside a view, using two matrices. The base
 * matrix fits the content to the view size, and the user matrix holds the zoom and pan applied on
 * top of it. After each change the two are combined and the result is passed to the listener.
 * Scaling and translation are clamped to limits derived from the view and content sizes. Animated
 * zooms run as repeated scaleAt calls posted to a Handler. Touch input is forwarded to a
 * ViewportTouchListener, which calls back into this class.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;

final class ViewportController {
    /**
     * Receives every combined matrix, and also the settle callbacks sent by the touch code; it may
     * be null.
     */
    MatrixListener listener;
    Rect viewRect;
    private Rect contentRect = null;
    /**
     * The upper bound for the user scale, recomputed in onSizeChanged.
     */
    private float maxScale;
    private float minZoom = 1.0f;
    /**
     * A value of 0 means no extra cap beyond maxScale.
     */
    private float maxZoom = 0.0f;
    private boolean zoomEnabled = true;
    private boolean panEnabled = true;
    Matrix baseMatrix = new Matrix();
    private Matrix userMatrix = new Matrix();
    /**
     * Reused by getCombinedMatrix, so any Matrix it returned is overwritten by the next call. Copy
     * it to keep its value.
     */
    private final Matrix combinedMatrix = new Matrix();
    /**
     * A scratch buffer shared by all the matrix value reads.
     */
    private final float[] matrixValues = new float[9];
    Context context = null;
    /**
     * Stays -1 until onSizeChanged runs; setCanvasRect uses it to tell whether a size is known
     * yet.
     */
    private int viewWidth = -1;
    private int viewHeight = -1;
    /**
     * Created on the constructing thread, so animation steps run on that thread's Looper.
     */
    Handler handler = new Handler();
    /**
     * A running sum of horizontal pan amounts, fed and reset by the touch code.
     */
    private float scrollDelta = 0.0f;
    /**
     * Set by the touch code to ignore two-finger input; cleared when animateZoom finishes.
     */
    boolean touchBlocked = false;
    /**
     * While true, scales below minZoom are raised and translation is clamped to the content edges.
     */
    private boolean fitToBounds = true;
    int moveCount = 0;
    private boolean gestureLocked = false;
    private boolean animating = false;
    private View.OnTouchListener touchListener = new ViewportTouchListener(this);

    interface AnchorMarker {
    }

    interface MatrixListener {
        void onMatrixChanged(Matrix m);

        void onViewportSettled();
    }

    interface StateMarker {
    }

    public ViewportController(Context context, Rect contentRect, Rect viewRect) {
        this.context = context;
        this.contentRect = contentRect;
        this.viewRect = viewRect;
    }

    public final void setGestureLocked(boolean value) {
        this.gestureLocked = value;
    }

    public final void setAnimating(boolean animating) {
        this.animating = animating;
    }

    public final boolean isAnimating() {
        return this.animating;
    }

    public final void addScrollDelta(float delta) {
        this.scrollDelta += delta;
    }

    public final void resetScrollDelta() {
        this.scrollDelta = 0.0f;
    }

    public final float getScrollDelta() {
        return this.scrollDelta;
    }

    /**
     * Rebuilds the base matrix for a new view size. The base scale fits the content, then the
     * content's top-left corner is moved to the origin. The method then recomputes maxScale and
     * re-clamps the user translation.
     */
    public final void onSizeChanged(int left, int top, int right, int bottom) {
        this.viewWidth = right - left;
        this.viewHeight = bottom - top;
        if (this.pendingAction != null) {
            Runnable action = this.pendingAction;
            this.pendingAction = null;
            action.run();
        }
        // viewRect is updated in place, so other holders of that Rect object see the new size.
        this.viewRect.set(0, 0, right - left, bottom - top);
        this.baseMatrix.reset();
        // The ratios are capped at 50. Raising each one to at least 1 means the base never shrinks
        // content. For example, a 1000x500 view with 250x250 content gives ratios 4 and 2, so the
        // scale is 2.
        float scaleX = Math.min((float) this.viewRect.width() / this.contentRect.width(), 50.0f);
        float scaleY = Math.min((float) this.viewRect.height() / this.contentRect.height(), 50.0f);
        float scale = Math.min(Math.max(scaleX, 1.0f), Math.max(scaleY, 1.0f));
        this.baseMatrix.postScale(scale, scale);
        Matrix m = getCombinedMatrix();
        RectF mappedRect = new RectF(0.0f, 0.0f, this.contentRect.width(), this.contentRect.height());
        // Maps the content through base and user together, then shifts the base so the mapped
        // top-left lands on (0, 0).
        m.mapRect(mappedRect);
        this.baseMatrix.postTranslate(-mappedRect.left, -mappedRect.top);
        notifyMatrixChanged(getCombinedMatrix());
        // The content-to-view size ratio times 50. For example, content 2000 wide in a 1000-wide
        // view gives 2 x 50 = 100. Zero-width content gives 1.
        this.maxScale = this.contentRect.width() == 0 ? 1.0f : Math.max((float) this.contentRect.width() / this.viewWidth, (float) this.contentRect.height() / this.viewHeight) * 50.0f;
        clampTranslation();
    }

    private Runnable pendingAction = null;
    private AnchorMarker anchorMarker = null;
    private StateMarker stateMarker = null;

    /**
     * Recenters content that is smaller than the view on an axis. When the content is larger, it
     * pulls back an edge that has moved inside the view.
     */
    private void clampTranslation() {
        int viewW = this.viewRect.width();
        int viewH = this.viewRect.height();
        if (this.contentRect.width() == 0) {
            return;
        }
        Matrix m = getCombinedMatrix();
        RectF r = new RectF(0.0f, 0.0f, this.contentRect.width(), this.contentRect.height());
        m.mapRect(r);
        float h = r.height();
        float w = r.width();
        float deltaX = 0.0f;
        float deltaY = 0.0f;
        if (h < viewH) {
            // This simplifies to (content height - mapped height) / 2 - top. For example, content
            // 500 high mapped to 600 with top at 50 gives -50 - 50 = -100.
            deltaY = ((viewH - h) / 2.0f) - ((viewH - this.contentRect.height()) / 2.0f);
            deltaY -= r.top;
        } else if (r.top > 0.0f) {
            deltaY = ((viewH - h) / 2.0f) - ((viewH - this.contentRect.height()) / 2.0f);
            deltaY -= r.top;
        } else if (r.bottom < viewH) {
            // The content overflows but its bottom edge is inside the view, so it moves down until
            // the bottom edge meets the view bottom.
            deltaY = viewH - r.bottom;
        }
        if (w < viewW) {
            deltaX = ((viewW - w) / 2.0f) - ((viewW - this.contentRect.width()) / 2.0f);
            deltaX -= r.left;
        } else if (r.left > 0.0f) {
            deltaX = ((viewW - w) / 2.0f) - ((viewW - this.contentRect.width()) / 2.0f);
            deltaX -= r.left;
        } else if (r.right < viewW) {
            deltaX = viewW - r.right;
        }
        // The shift still passes through translateClamped, which can limit it further.
        translateClamped(deltaX, deltaY);
        notifyMatrixChanged(getCombinedMatrix());
    }

    private boolean fitsHorizontally = true;
    private boolean fitsVertically = true;

    public final boolean isHorizontallyFit() {
        return this.fitsHorizontally;
    }

    public final boolean isVerticallyFit() {
        return this.fitsVertically;
    }

    /**
     * Fills loc with the mapped content bounds, which the touch code later reads. A flag is true
     * when the content fits on that axis, or when it overflows but one edge is at or inside the
     * view. For example, with a view 1000 wide, content 1500 wide with left at -200 gives false,
     * and with left at 0 gives true.
     */
    public final void computeFitFlags(RectF loc) {
        if (this.contentRect.width() == 0) {
            this.fitsHorizontally = true;
            this.fitsVertically = true;
            return;
        }
        Matrix m = getCombinedMatrix();
        loc.set(0.0f, 0.0f, this.contentRect.width(), this.contentRect.height());
        m.mapRect(loc);
        // The sizes are truncated to whole pixels before they are compared.
        int w = (int) (loc.right - loc.left);
        int h = (int) (loc.bottom - loc.top);
        int viewW = this.viewRect.width();
        int viewH = this.viewRect.height();
        this.fitsHorizontally = w <= viewW || (w > viewW && (loc.left >= 0.0f || loc.right <= viewW));
        this.fitsVertically = h <= viewH || (h > viewH && (loc.top >= 0.0f || loc.bottom <= viewH));
    }

    private float getMatrixValue(Matrix mat, int ix) {
        mat.getValues(this.matrixValues);
        return this.matrixValues[ix];
    }

    public final float getScale() {
        // Reads only the user matrix, so 1 means the base fitted size whatever the base scale is.
        return getMatrixValue(this.userMatrix, Matrix.MSCALE_X);
    }

    /**
     * Both translation getters read combinedMatrix as last built by getCombinedMatrix, not a fresh
     * combination.
     */
    final float getTranslateX() {
        return getMatrixValue(this.combinedMatrix, Matrix.MTRANS_X);
    }

    final float getTranslateY() {
        return getMatrixValue(this.combinedMatrix, Matrix.MTRANS_Y);
    }

    private Matrix getCombinedMatrix() {
        // postConcat applies the base first and then the user zoom and pan.
        this.combinedMatrix.set(this.baseMatrix);
        this.combinedMatrix.postConcat(this.userMatrix);
        return this.combinedMatrix;
    }

    /**
     * The scale is an absolute user scale, not a factor. Example: at current scale 2, asking for 3
     * posts 3 / 2 = 1.5. The value is raised to minZoom (1 unless set) while fitToBounds holds and
     * capped at maxScale and at maxZoom when that is set.
     */
    public final void scaleAt(float scale, float pivotX, float pivotY) {
        if (!this.zoomEnabled) {
            return;
        }
        float s = scale;
        if (this.fitToBounds && scale < this.minZoom) {
            s = this.minZoom;
        }
        if (s > this.maxScale) {
            s = this.maxScale;
        }
        if (this.maxZoom > 0.0f && s > this.maxZoom) {
            s = this.maxZoom;
        }
        // Dividing by the current scale turns the absolute target into a factor around the pivot.
        this.userMatrix.postScale(s / getScale(), s / getScale(), pivotX, pivotY);
        notifyMatrixChanged(getCombinedMatrix());
        // Re-clamping after each scale keeps the content centered or edge-aligned at the new size.
        clampTranslation();
    }

    /**
     * Scales around the horizontal center of the view's top edge.
     */
    public final void setScaleCentered(float scale) {
        float s = scale;
        if (this.fitToBounds && scale < this.minZoom) {
            s = this.minZoom;
        }
        if (this.viewRect == null || this.viewRect.width() <= 0) {
            return;
        }
        scaleAt(s, this.viewRect.width() / 2.0f, 0.0f);
    }

    /**
     * Animates in two linear phases: 60% of the change over firstTime ms, then the remaining 40%
     * over 150 ms. For example, from 1 to 3 with firstTime 200, the scale reaches 2.2 at 200 ms
     * and 3 at 350 ms.
     */
    public final void animateZoom(float endScale, float anchorX, float anchorY, float firstTime) {
        final float targetScale = endScale;
        final float duration = firstTime;
        final float totalDuration = firstTime + 150.0f;
        // Both rates come from the scale at the time of the call, before any step has run.
        final float incPerMs1 = ((endScale - getScale()) * 0.6f) / firstTime;
        final float incPerMs2 = ((endScale - getScale()) * 0.4f) / 150.0f;
        final float startScale = getScale();
        final float pivotX = anchorX;
        final float pivotY = anchorY;
        // Uses wall-clock time, so a late step jumps ahead instead of slowing the animation down.
        final long startTime = System.currentTimeMillis();
        final boolean increase = startScale < endScale;
        this.animating = true;
        this.handler.post(new Runnable() {
            @Override // java.lang.Runnable
            public final void run() {
                float elapsed = (float) (System.currentTimeMillis() - startTime);
                float elapsed2 = Math.min(totalDuration, elapsed);
                float nextScale = 0.0f;
                ViewportController.this.setAnimating(true);
                if (elapsed2 <= duration) {
                    nextScale = startScale + (incPerMs1 * elapsed2);
                } else if (elapsed2 <= totalDuration) {
                    nextScale = startScale + (incPerMs1 * duration) + ((elapsed2 - duration) * incPerMs2);
                }
                // Stops at the target if rounding or a late step overshoots it.
                if ((increase && nextScale > targetScale) || (!increase && nextScale < targetScale)) {
                    nextScale = targetScale;
                }
                // Each step passes an absolute scale to scaleAt, so that step also applies
                // scaleAt's limits and clamping.
                ViewportController.this.scaleAt(nextScale, pivotX, pivotY);
                // Reposts itself until the whole duration has passed. Only the final step clears
                // the animation and touch-block flags.
                if (elapsed2 < totalDuration) {
                    ViewportController.this.handler.post(this);
                    return;
                }
                ViewportController.this.setAnimating(false);
                ViewportController.this.touchBlocked = false;
            }
        });
    }

    public final void animateZoomAt(float scale, float x, float y) {
        float s = scale;
        if (this.fitToBounds && scale < this.minZoom) {
            s = this.minZoom;
        }
        // The pivot is pushed away from the view center by the tap's own offset from the center.
        // For example, a tap at x=800 in a 1000-wide view pivots at 800 + 300 = 1100.
        animateZoom(s, x + (x - (this.viewRect.width() / 2.0f)), y + (y - (this.viewRect.height() / 2.0f)), 200.0f);
    }

    public final void resetZoom() {
        // Animates back to user scale 1 around the center of the view's top edge, over 150 + 150
        // ms.
        animateZoom(1.0f, this.viewRect.width() / 2.0f, 0.0f, 150.0f);
    }

    /**
     * Limits a pan so the translation never goes above 0, and so the content's right or bottom
     * edge, scaled by the user scale, never passes the view's edge. For example, with translateX
     * at -100 an offset of +150 becomes +100.
     */
    private void translateClamped(float offsetX, float offsetY) {
        float tx = offsetX;
        float ty = offsetY;
        if (this.fitToBounds) {
            if (getTranslateX() + tx > 0.0f) {
                tx = 0.0f - getTranslateX();
            } else if (offsetX < (-getTranslateX()) - ((this.contentRect.right * getScale()) - this.viewRect.right)) {
                tx = (this.viewRect.right - getTranslateX()) - (this.contentRect.right * getScale());
            }
            if (getTranslateY() + ty > 0.0f) {
                ty = 0.0f - getTranslateY();
            } else if (offsetY < (-getTranslateY()) - (((this.contentRect.bottom - this.contentRect.top) * getScale()) - this.viewRect.bottom)) {
                ty = (this.viewRect.bottom - getTranslateY()) - ((this.contentRect.bottom - this.contentRect.top) * getScale());
            }
        }
        // Only the user matrix changes here; callers send the notification themselves.
        this.userMatrix.postTranslate(tx, ty);
    }

    public final void translate(float offsetX, float offsetY) {
        if (!this.panEnabled) {
            return;
        }
        // When pan is disabled the method returns early and nothing is notified.
        translateClamped(offsetX, offsetY);
        notifyMatrixChanged(getCombinedMatrix());
    }

    /**
     * Pans so that the translation read by getTranslateX/Y becomes (x, y), within the same bounds
     * as translate.
     */
    public final void panTo(float x, float y) {
        translate(x - getTranslateX(), y - getTranslateY());
    }

    /**
     * The lowest user scale; 1 is the base fitted size.
     */
    public final void setMinZoom(float value) {
        this.minZoom = value;
    }

    /**
     * Caps the user scale below the limit computed from the sizes; 0 leaves only that limit.
     */
    public final void setMaxZoom(float value) {
        this.maxZoom = value;
    }

    /**
     * While zoom is off the user scale stays as it is; while pan is off the translation does.
     */
    public final void setZoomEnabled(boolean enabled) {
        this.zoomEnabled = enabled;
    }

    public final void setPanEnabled(boolean enabled) {
        this.panEnabled = enabled;
    }

    /**
     * Replaces the content bounds and, once the view has a size, rebuilds the base matrix.
     */
    public final void setCanvasRect(Rect rect) {
        this.contentRect = rect;
        if (this.viewWidth > 0) {
            // Reruns the sizing with the stored view size, which rebuilds the base matrix and
            // maxScale for the new content.
            onSizeChanged(0, 0, this.viewWidth, this.viewHeight);
        }
    }

    public final void setListener(MatrixListener listener) {
        this.listener = listener;
    }

    private void notifyMatrixChanged(Matrix m) {
        if (this.listener != null) {
            this.listener.onMatrixChanged(m);
        }
    }

    /**
     * Hands every touch event to the ViewportTouchListener.
     */
    public final boolean dispatchTouch(View v, MotionEvent ev) {
        return this.touchListener.onTouch(v, ev);
    }
}
