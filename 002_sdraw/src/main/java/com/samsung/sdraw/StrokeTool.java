/*
 * Turns touch events into strokes on the controller's LayerStack. A down event creates a stroke
 * from the current settings. Each move maps the touch point into layer coordinates, adds it to the
 * stroke and draws only the dirty area. An up event finishes the stroke, may save a bitmap
 * snapshot for undo, then copies the in-progress layer into the ink layer and clears it. Only one
 * pointer is tracked at a time, through pointerId. Every changed area is mapped back to view
 * coordinates and invalidated.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.Vector;

class StrokeTool implements StrokeListener {

	/**
	 * -1 means no pointer is being tracked; onPointerDown ignores new fingers until onPointerUp or
	 * a cancel puts it back to -1.
	 */
	private int pointerId = -1;

	private boolean strokeActive = false;

	/**
	 * After an up event the stroke is reset but stays set; only a non-tablet cancel sets it to
	 * null.
	 */
	private Stroke strokeStart;

	private Paint strokePaint;
	/**
	 * Non-null only for eraser strokes when the config is enabled; it draws the outline circle and
	 * forces the area to be cleared before each redraw.
	 */
	private Paint eraserPaint;

	private long drawTime;
	private long elapsedTime;
	private long renderTime;
	/**
	 * Set to the configured maximum point count on each down event; highlighter strokes are split
	 * once they hold more points than this.
	 */
	private long strokeStartIndex;

	public StrokeTool() {
		super();

		strokePaint = new Paint();
		strokePaint.setAntiAlias(true);
		strokePaint.setDither(true);
		strokePaint.setFilterBitmap(true);
	}

	@Override
	public final void onChange(BaseCanvasController sender, boolean resize) {
		// A resize needs a full repaint; any other change finishes the pending stroke instead.
		if (resize) {
			sender.invalidateView();

		} else {
			onBegin(sender);
		}
	}

	@Override
	public final void onEnd(BaseCanvasController sender) {
		sender.invalidateView();
	}

	@Override
	public final void onDraw(BaseCanvasController sender, Canvas canvas) {
		// Layers are drawn in order 2, 0, 1, so layer 2 sits at the bottom and strokes in progress
		// on layer 1 sit on top.
		Bitmap eraseLayer = sender.layers.getBitmap(2);
		Bitmap inkLayer = sender.layers.getBitmap(0);
		Bitmap drawLayer = sender.layers.getBitmap(1);

		// When merged, layer 1 is not drawn.
		if (layersMerged) {
			if (eraseLayer != null) {
				canvas.drawBitmap(eraseLayer, 0, 0, strokePaint);
			}

			if (inkLayer != null) {
				canvas.drawBitmap(inkLayer, 0, 0, strokePaint);
			}
		} else {
			// draw the current layers to the canvas
			if (eraseLayer != null) {
				canvas.drawBitmap(eraseLayer, 0, 0, strokePaint);
			}

			if (inkLayer != null) {
				canvas.drawBitmap(inkLayer, 0, 0, strokePaint);
			}

			if (drawLayer != null) {
				canvas.drawBitmap(drawLayer, 0, 0, strokePaint);
			}
		}

		if (strokeStart != null) {
			Vector<BrushPoint> points = strokeStart.getPoints();
			// Outlines the eraser at the last point, using the point width as the radius, while
			// the stroke is unfinished.
			if (eraserPaint != null && !strokeStart.isFinished() && !points.isEmpty()) {
				BrushPoint lastPoint = points.lastElement();
				canvas.drawCircle(lastPoint.x, lastPoint.y, lastPoint.width, eraserPaint);
			}
		}
	}

	private boolean layersMerged = false;

	@Override
	public final boolean onTouch(BaseCanvasController sender, MotionEvent event) {
		MotionEvent e = event;

		RectF update = new RectF();
		int eventAction = event.getAction();
		// A secondary finger lifting is handled like ACTION_UP; onPointerUp then checks whether
		// the lifted pointer is the tracked one.
		if (event.getActionMasked() == MotionEvent.ACTION_POINTER_UP) {
			eventAction = MotionEvent.ACTION_UP;
		}

		// handle the event and save update rectangle
		switch (eventAction) {
			case MotionEvent.ACTION_DOWN:
				update = onPointerDown(sender, e);
	
				break;
			case MotionEvent.ACTION_UP:
				update = onPointerUp(sender, e);
	
				break;
			case MotionEvent.ACTION_MOVE:
				if (strokeStart == null) {
					update = new RectF();
				} else {
					update = onPointerMove(sender, e);
				}
	
				break;
			case MotionEvent.ACTION_CANCEL:
				if (strokeStart == null) {
					update = new RectF();
				} else {
					// A tablet cancel commits the stroke as if lifted. Any other cancel throws the
					// stroke away: it drops the last undo entry, clears layer 1, pops the top redo
					// entry if there is one, and resets tracking.
					if (strokeStart.getInputType() == Stroke.InputType.Tablet) {
						update = onPointerUp(sender, e);
					} else {
						strokeStart.finish();
						strokeStart.reset();
	
						sender.layers.getUndoList().removeLast();
	
						sender.layers.clearLayer(1);
	
						if (sender.canRedo()) {
							sender.layers.getRedoStack().pop();
						}
	
						strokeStart = null;
						pointerId = -1;
						strokeActive = false;
	
						update = new RectF();
					}
				}
	
				break;
			default:
				update = new RectF();
		}
	
		elapsedTime = 0;
		renderTime = 0;
	
		if (strokeStart != null && strokeStart.getLineStyle() == Stroke.LineStyle.Hightlighter) {
			// split the highlighter stroke once it holds more points than the limit
			if (event.getAction() == MotionEvent.ACTION_MOVE && 
					strokeStartIndex < strokeStart.getPoints().size()) {
				MotionEvent up = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
						MotionEvent.ACTION_UP, event.getX(), event.getY(), 0);
				update.union(onPointerUp(sender, up));
				up.recycle();
	
				MotionEvent down = MotionEvent.obtain(event.getDownTime(), event.getEventTime(),
						MotionEvent.ACTION_DOWN, event.getX(), event.getY(), 0);
				update.union(onPointerDown(sender, down));
				down.recycle();
			}
		}
	
		// The update is in layer coordinates; when the view has a parent, the parent invalidates
		// the rounded rect directly, and otherwise invalidateRect adds padding and the canvas
		// offset.
		if (!update.isEmpty()) {
			RectF for_update = sender.layers.mapToView(update);
			View view = sender.config.getView();
			if (view != null) {
				ViewParent parent = view.getParent();
				if (parent != null) {
					Rect invalRect = new Rect();
					for_update.roundOut(invalRect);
					parent.invalidateChild(view, invalRect);
				} else {
					sender.invalidateRect(for_update);
				}
			} else {
				sender.invalidateRect(for_update);
			}
		}
		return true;
	}

	private RectF onPointerDown(BaseCanvasController sender, MotionEvent e) {
		if (pointerId != -1) {
			// already tracking another pointer
			return new RectF();
		}

		drawTime = 0;
		strokeStartIndex = sender.config.getMaxPoints();

		// begin tracking a new stroke
		pointerId = e.getPointerId(0);

		Stroke.InputType toolType = sender.config.getToolType();

		long time = System.currentTimeMillis();
		strokeStart = sender.strokeFactory.createStroke(sender.config.getLineStyle(),
				sender.config.getPressureMode(), toolType, sender.config.getPenSize(),
				sender.config.getColor());

		// Finger input sets stroke width from speed; every other input type uses the pressure
		// curves.
		if (toolType == Stroke.InputType.Hand) {
			strokeStart.setThresholds(sender.config.getActiveSpeedThresholds());
			strokeStart.setWidthCurve(sender.config.getActiveSpeedWidths());
		} else {
			strokeStart.setThresholds(sender.config.getActivePressureThresholds());
			strokeStart.setWidthCurve(sender.config.getActivePressureCurve());			
		}

		if (strokeStart.getLineStyle() == Stroke.LineStyle.Eraser && sender.config.isEnabled()) {
			eraserPaint = new Paint();
			eraserPaint.setAntiAlias(true);
			eraserPaint.setColor(Color.BLACK);
			eraserPaint.setStyle(Paint.Style.STROKE);
			eraserPaint.setStrokeWidth(1f);
		} else {
			eraserPaint = null;
		}

		sender.layers.addStroke(strokeStart);
		
		strokeActive = true;
		elapsedTime += (System.currentTimeMillis() - time);
		
		if (sender.config.usesPressure()) {
			strokeStart.enablePressure();
		}
		
		// return the inital update rectangle
		return onPointerMove(sender, e);
	}

	private RectF onPointerUp(BaseCanvasController sender, MotionEvent e) {
		if (strokeStart == null) {
			// no active stroke
			return new RectF();
		}

		// Reads the pointer index bits from the action; plain ACTION_UP gives 0, and a pointer-up
		// for index 1 gives 1. The up is accepted only if this matches the tracked pointer's
		// index.
		int action = (e.getAction() & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;

		// determine if the lifted pointer index is one we are tracking
		int pointerIndex = -1;
		int pointerCount = e.getPointerCount();
		int i = 0;

		while (i < pointerCount) {
			int j = pointerId;
			int pointerIdSingle = e.getPointerId(i);

			if (j == pointerIdSingle) {
				pointerIndex = i;

				break;
			}
			i++;
		}

		if (pointerIndex == -1 || action != pointerIndex) {
			// pointer is not being tracked
			return new RectF();
		}

		// Clearing the id here lets the next down event start a new stroke.
		pointerId = -1;

		// get the update area from the last move event
		RectF update = new RectF(onPointerMove(sender, e));

		if (!strokeStart.isBuffered() || eraserPaint != null) {
			sender.layers.clearArea(update);
		}

		// Eraser strokes draw straight into layer 0; other strokes use layer 1 until they are
		// copied over below.
		int layer = strokeStart.getLineStyle() == Stroke.LineStyle.Eraser ? 0 : 1;

		// draw the stroke on the layers
		long time = System.currentTimeMillis();
		sender.layers.drawStroke(layer, strokeStart, update);
		drawTime += (System.currentTimeMillis() - time);

		// finish point tracking
		time = System.currentTimeMillis();
		// finish can extend the stroke, so its extra dirty area is added and that area is cleared
		// and drawn again.
		RectF addition = strokeStart.finish();
		update.union(addition);
		
		elapsedTime += (System.currentTimeMillis() - time);

		time = System.currentTimeMillis();
		if (!strokeStart.isBuffered() || eraserPaint != null) {
			sender.layers.clearArea(update);
		}

		long c = System.currentTimeMillis();
		sender.layers.drawStroke(layer, strokeStart, update);
		drawTime += System.currentTimeMillis() - c;

		// reset the stroke
		strokeStart.reset();

		long cacheCapacity = sender.config.getCacheCapacity();
		// A snapshot is kept only for buffered, non-eraser strokes whose total draw time exceeded
		// the cache capacity.
		if (strokeStart.getLineStyle() != Stroke.LineStyle.Eraser) {
			if (strokeStart.isBuffered() && drawTime > cacheCapacity) {
				Bitmap drawLayer = sender.layers.getBitmap(1);
				RectF bounds = strokeStart.getBounds();
				Rect updateRect = new Rect();
				bounds.roundOut(updateRect);
				// Bounds (-3.5,10.2,50.1,10.4) round out to (-4,10,51,11) and clamp to
				// (0,10,51,11). Bitmap.createBitmap rejects a width or height of zero or less, so
				// each side is kept at least one pixel.
				updateRect.left = Math.max(0, updateRect.left);
				updateRect.top = Math.max(0, updateRect.top);
				updateRect.right = Math.min(drawLayer.getWidth(), updateRect.right);
				updateRect.bottom = Math.min(drawLayer.getHeight(), updateRect.bottom);
				if (updateRect.width() <= 0) {
					updateRect.right = updateRect.left + 1; // at least 1px width
				}
				if (updateRect.height() <= 0) {
					updateRect.bottom = updateRect.top + 1; // at least 1px height
				}
	
				Bitmap undoBmp = Bitmap.createBitmap(drawLayer, updateRect.left, updateRect.top,
						updateRect.width(), updateRect.height());
	
				sender.layers.history.add(new BitmapUndoCommand(strokeStart, undoBmp));
			}
	
			// copy the finished stroke into layer 0 and clear layer 1
			{
				Bitmap drawLayer = sender.layers.getBitmap(1);
				RectF bounds = strokeStart.getBounds();
				Rect updateRect = new Rect();
				bounds.roundOut(updateRect);
				updateRect.left = Math.max(0, updateRect.left);
				updateRect.top = Math.max(0, updateRect.top);
				updateRect.right = Math.min(drawLayer.getWidth(), updateRect.right);
				updateRect.bottom = Math.min(drawLayer.getHeight(), updateRect.bottom);
				if (updateRect.width() <= 0) {
					updateRect.right = updateRect.left + 1; // at least 1px width
				}
				if (updateRect.height() <= 0) {
					updateRect.bottom = updateRect.top + 1; // at least 1px height
				}
	
				// Clipping to the stroke bounds copies only that area of layer 1 into layer 0, and
				// clearing layer 1 leaves it empty for the next stroke.
				Canvas c2 = sender.layers.getCanvas(0);
				c2.save();
				c2.clipRect(updateRect);
				c2.drawBitmap(drawLayer, 0, 0, null);
				c2.restore();
				sender.layers.clearLayer(1);
			}
		}
		c = System.currentTimeMillis();
		renderTime += (c - time);
		
		// strokeActive makes sure the listener hears once per stroke.
		if (strokeActive && sender.historyListener != null) {
			sender.historyListener.onHistoryChanged(sender.layers.canRedo(), sender.layers.canUndo());
		}
		strokeActive = false;
		// return the update rectangle
		return update;
	}

	@Override
	public final void onBegin(BaseCanvasController sender) {
		if (strokeStart != null && !strokeStart.isFinished()) {
			// finish the pending stroke
			RectF addition = strokeStart.finish();
			strokeStart.reset();
			addition = sender.layers.mapToView(addition);
			sender.invalidateRect(addition);
		}
	}

	/**
	 * Canvas origin (10,50), tablet origin zero and an identity matrix turn event (110,250) into
	 * layer point (100,200). Pressure 0.5 is sent to addPoint as 127.5.
	 */
	private RectF onPointerMove(BaseCanvasController sender, MotionEvent e) {
		GeomPoint pt = new GeomPoint();
		PointF origin = new GeomPoint();
		
		if (sender.config.getToolType() == Stroke.InputType.Tablet) {
			origin = sender.config.getOrigin();
		}

		// starts with an empty update rectangle
		RectF update = new RectF();

		// determine if the moved pointer index is one we are tracking
		int pointerIndex = -1;
		int pointerCount = e.getPointerCount();

		// run through every pointer found in the event
		for (int i = 0; i < pointerCount; i++) {
			// get the unique pointer id
			int pointerId = e.getPointerId(i);

			// check if it's the one that we are drawing on
			if (this.pointerId == pointerId) {
				// remember where it is
				pointerIndex = i;

				break;
			}
		}

		// get the index for the pointer we are tracking
		if (pointerIndex == -1) {
			// pointer is not being tracked
			return update;
		}

		// get the point and coordinates from the move event
		pt.set(e.getX(), e.getY());
		float pressure = e.getPressure();
		long dt = e.getEventTime();

		pt.offset(origin.x, origin.y);
		Rect r = sender.config.getCanvasRect();
		pt.offset(-r.left, -r.top);

		GeomPoint eventPointPos = pt;
		float[] p = { eventPointPos.x, eventPointPos.y };
		sender.layers.controller.inverseMatrix.mapPoints(p);
		eventPointPos = new GeomPoint(p[0], p[1]);
		
		long time = System.currentTimeMillis();
		boolean added = strokeStart.addPoint((int)eventPointPos.x, (int)eventPointPos.y, pressure * 255f, dt);
		elapsedTime += (System.currentTimeMillis() - time);

		// Draws only when addPoint reports a change, and redraws just the stroke's dirty rect.
		if (added) {
			// there were changes, update the stroke
			time = System.currentTimeMillis();
			RectF addition = strokeStart.getDirtyRect(true);
			update.union(addition);

			if (!strokeStart.isBuffered() || eraserPaint != null) {
				sender.layers.clearArea(addition);
			}

			int layer = strokeStart.getLineStyle() == Stroke.LineStyle.Eraser ? 0 : 1;

			long c = System.currentTimeMillis();
			// draw the update to the layers
			sender.layers.drawStroke(layer, strokeStart, addition);
			drawTime += (System.currentTimeMillis() - c);
			
			c = System.currentTimeMillis();
			renderTime += (c - time);
		}

		// return the update rectangle
		return update;
	}

	@Override
	public final void setEnabled(boolean isEnabled) {
		// Affects only onDraw, which skips layer 1 while merged.
		layersMerged = isEnabled;
	}
}
