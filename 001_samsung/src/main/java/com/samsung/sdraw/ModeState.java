/*
 * Contract between ModeContext and each canvas mode: the context forwards touch, layout, drawing
 * and activation to the current mode. The default methods supply the shared behaviour: finishing a
 * job on deactivation, clearing the working layer and drawing one stage layer's bitmap.
 */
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

	/** By default leaving a mode finishes its job; either way the view is redrawn. */
	default void onActivate(AbstractModeContext context, boolean activated) {
		if (!activated)
			onFinishJob(context);
		context.invalidate();
	}

	default boolean isFixedBuffer(AbstractModeContext context) {
		return false;
	}

	default void clearOffscreenBuffer(AbstractModeContext context) {
		// Layer 1 is the working layer, where PenMode shows a pen stroke in progress.
		context.stage.clearLayer(1);
	}

	void onFinishJob(AbstractModeContext context);

	default void onLayout(AbstractModeContext context, Rect changedFrame) {
		context.invalidate();
	}

	default void onDraw(AbstractModeContext context, Canvas canvas, int layerID) {
		// The bitmap is drawn at the origin in the canvas's current transform, so under
		// ModeContext.onDraw it follows the stage matrix. Hidden layers are skipped.
		if (context.stage.layerIsVisible(layerID))
			canvas.drawBitmap(context.stage.getLayerBitmap(layerID), 0, 0, null);
	}

	void onDraw(AbstractModeContext context, Canvas canvas);

	boolean onTouchEvent(AbstractModeContext context, MotionEvent e);
}
