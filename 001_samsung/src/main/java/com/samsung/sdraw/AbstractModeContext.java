/*
 * Gathers the shared state that the modes, the stage and the commands all reach through one
 * object. Redraw requests go to the view and are skipped while it is null.
 */
package com.samsung.sdraw;

import android.graphics.Rect;
import android.graphics.RectF;
import android.view.View;

/**
 * What the modes and commands share: the setting, the stage, the sprite factory, the current
 * mode, the view and its history listener.
 */
abstract class AbstractModeContext {
	Setting setting;
	AbstractStage stage;
	SpriteFactory factory;
	ModeState mode;
	View view;
	CanvasView.OnHistoryChangeListener historyChangeListener;
	int currentHandle;

	void invalidate() {
		if (view != null)
			view.invalidate();
	}

	/** Redraws a view area. */
	void invalidate(RectF rect) {
		if (view != null) {
			Rect r = new Rect();
			// roundOut widens the rectangle to whole pixels, so partly covered pixels are redrawn
			// too; e.g. (10.5, 2, 20.2, 8) becomes (10, 2, 21, 8).
			rect.roundOut(r);
			view.invalidate(r);
		}
	}
}
