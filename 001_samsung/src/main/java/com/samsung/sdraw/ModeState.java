package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;

/**
 * What the canvas does in one mode: touch handling, drawing of the layers, and its start and end.
 */
interface ModeState {
	int getLayerID(AbstractModeContext context);

	boolean isAnimating();

	void setAnimating(boolean flag);

	void onActivate(AbstractModeContext context, boolean activated);

	boolean isFixedBuffer(AbstractModeContext context);

	void clearOffscreenBuffer(AbstractModeContext context);

	void onFinishJob(AbstractModeContext context);

	void onLayout(AbstractModeContext context, Rect changedFrame);

	void onDraw(AbstractModeContext context, Canvas canvas, int layerID);

	void onDraw(AbstractModeContext context, Canvas canvas);

	boolean onTouchEvent(AbstractModeContext context, MotionEvent e);
}
