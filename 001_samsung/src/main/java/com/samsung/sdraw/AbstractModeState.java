/*
 * Keeps the animating flag that the modes toggle. Drawing hands the canvas and that flag to the
 * stage, which then leaves out the working layer 1.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;

/**
 * What the pen, select and text modes share: the layers stacked by the stage, leaving out layer 1
 * while the view matrix animates.
 */
abstract class AbstractModeState implements ModeState {
	private boolean animating = false;

	@Override
	public boolean isAnimating() {
		return animating;
	}

	@Override
	public void setAnimating(boolean flag) {
		animating = flag;
	}

	@Override
	public void onDraw(AbstractModeContext context, Canvas canvas) {
		context.stage.drawLayers(canvas, animating);
	}
}
