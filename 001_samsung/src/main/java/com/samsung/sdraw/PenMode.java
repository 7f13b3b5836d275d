/*
 * Turns one touch gesture into a stroke sprite. A down event creates the stroke from the current
 * setting, each move adds scene points, and the up event finishes the stroke and hands it to the
 * stage. Pen strokes are previewed on working layer 1 and redrawn there whole on each point, while
 * eraser strokes render straight onto their target layer. cancel is the common exit for any stroke
 * that does not finish, and it restores erased pixels when needed.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;

/**
 * Pen and eraser strokes. A pen stroke is drawn on layer 1 while the finger moves and goes to the
 * selected stroke layer when it is lifted; the eraser clears that layer directly. The finished
 * stroke is added to the stage, undoably.
 */
class PenMode extends AbstractModeState {
	/**
	 * Null when no gesture is in progress; every path that ends a stroke sets it to null before
	 * finishing or disposing it.
	 */
	StrokeSprite stroke;
	/**
	 * Last point in scene coordinates. It is updated even when the stroke rejects the point, so
	 * the eraser circle keeps following the finger.
	 */
	private final PointF cursor = new PointF();
	private final Paint cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	PenMode() {
		cursorPaint.setStyle(Paint.Style.STROKE);
		cursorPaint.setColor(Color.GRAY);
	}

	/** The stroke the last down event started, or null when idle. */
	StrokeSprite getSprite() {
		return stroke;
	}

	int getStrokeVectorSize() {
		return stroke == null ? 0 : stroke.getPoints().size();
	}

	@Override
	public int getLayerID(AbstractModeContext context) {
		return context.stage.getSelectedLayerID();
	}

	@Override
	public void onFinishJob(AbstractModeContext context) {
		cancel(context);
	}

	@Override
	public void onDraw(AbstractModeContext context, Canvas canvas) {
		super.onDraw(context, canvas);
		// Drawn in scene coordinates because ModeContext concatenated the stage matrix. The
		// circle's diameter is the stroke width, so width 20 gives radius 10.
		if (stroke != null && stroke.getType() == StrokeSprite.Type.Eraser && ((ModeContext) context).isCursorVisible())
			canvas.drawCircle(cursor.x, cursor.y, context.setting.getStrokeWidth() / 2, cursorPaint);
	}

	@Override
	public boolean onTouchEvent(AbstractModeContext context, MotionEvent e) {
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// A new down event drops any stroke still open, such as one left by a missed up event.
			cancel(context);
			Setting s = context.setting;
			stroke = context.factory.createStrokeSprite(s.getStrokeType(), s.getStrokeParameter(),
					((ModeContext) context).getInputMethod(), s.getStrokeWidth(), s.getStrokeColor());
			// The stroke is bound to the layer selected at touch down; a later change of selection
			// does not move it.
			stroke.setLayerID(context.stage.getSelectedLayerID());
			stroke.setStrokeCap(s.getStrokeCap());
			addPoint(context, e.getX(), e.getY(), e.getPressure(), e.getEventTime());
			break;
		case MotionEvent.ACTION_MOVE:
			// Moves without a stroke, such as those after a cancel, are ignored but still
			// consumed.
			if (stroke == null)
				return true;
			// Historical samples are the moves batched since the last event. They are added oldest
			// first, before the current point, so the stroke keeps every sample in order.
			if (context.setting.isUseHistoricalEvents())
				for (int i = 0; i < e.getHistorySize(); i++)
					addPoint(context, e.getHistoricalX(i), e.getHistoricalY(i), e.getHistoricalPressure(i), e.getHistoricalEventTime(i));
			addPoint(context, e.getX(), e.getY(), e.getPressure(), e.getEventTime());
			break;
		case MotionEvent.ACTION_UP:
			if (stroke == null)
				return true;
			addPoint(context, e.getX(), e.getY(), e.getPressure(), e.getEventTime());
			StrokeSprite done = stroke;
			// stroke is cleared first, so getSprite reports idle and a later cancel leaves the
			// finished stroke alone.
			stroke = null;
			done.finish();
			done.setFinished(true);
			AbstractStage stage = context.stage;
			// The preview is removed from layer 1 whether or not the stage accepts the stroke.
			stage.clearLayer(1);
			// An accepted pen stroke is painted once onto its own layer, while an accepted eraser
			// has already changed its layer. A rejected pen stroke vanishes with the cleared
			// preview. A rejected eraser has its layer rebuilt, which undoes the erasing.
			boolean added = stage.addSprite(done, true);
			if (added && done.getType() != StrokeSprite.Type.Eraser)
				stage.renderSprite(done.getLayerID(), done);
			else if (!added && done.getType() == StrokeSprite.Type.Eraser)
				redrawLayer(stage, done.getLayerID());
			break;
		case MotionEvent.ACTION_CANCEL:
			cancel(context);
			break;
		}
		// Every event is consumed, so the view keeps receiving the rest of the gesture.
		context.invalidate();
		return true;
	}

	/** Adds a view point to the stroke and shows it: on layer 1, or for the eraser on its own layer. */
	private void addPoint(AbstractModeContext context, float x, float y, float pressure, long time) {
		// Touch coordinates are view pixels; mapToScene converts them through the stage, so points
		// are stored in scene units whatever the zoom.
		PointF p = context.stage.mapToScene(new PointF(x, y));
		cursor.set(p.x, p.y);
		// A point the stroke declines adds nothing and draws nothing.
		if (!stroke.addPoint(p.x, p.y, pressure, time))
			return;
		stroke.commitPoint(true);
		if (stroke.getType() == StrokeSprite.Type.Eraser) {
			context.stage.renderSprite(stroke.getLayerID(), stroke);
		} else {
			// Layer 1 holds only the stroke in progress, so it is cleared and the whole stroke
			// drawn again on each point.
			context.stage.clearLayer(1);
			context.stage.renderSprite(1, stroke);
		}
	}

	/** Drops the stroke being drawn; what the eraser already cleared is drawn again. */
	void cancel(AbstractModeContext context) {
		if (stroke == null)
			return;
		StrokeSprite dropped = stroke;
		stroke = null;
		context.stage.clearLayer(1);
		// The layer is rebuilt from the sprites the stage holds, which never include the dropped
		// stroke because it was not added.
		if (dropped.getType() == StrokeSprite.Type.Eraser)
			redrawLayer(context.stage, dropped.getLayerID());
		dropped.dispose();
		context.invalidate();
	}

	private static void redrawLayer(AbstractStage stage, int layerID) {
		// Fixed sprites are drawn before the others, so the others lie over them.
		stage.clearLayer(layerID);
		stage.renderFixedSprites(layerID);
		stage.renderSprites(layerID);
	}
}
