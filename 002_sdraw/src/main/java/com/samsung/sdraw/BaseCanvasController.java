/*
 * Keeps the drawing state that a canvas view and its active tool share, and sends view events to
 * that tool. Touch, draw, undo, redo and reset calls go to currentTool, which draws into the
 * LayerStack. drawMatrix maps layer coordinates to view coordinates. inverseMatrix is its inverse
 * and maps touch points back to layer coordinates. Zoom and fit run in a fixed order: the subclass
 * prepares its state, then getScale and getCenterPoint rebuild the matrix, then the tool redraws.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AndroidRuntimeException;
import android.view.MotionEvent;
import android.view.View;

abstract class BaseCanvasController {

	public SDrawSettings config;

	public LayerStack layers;

	public View view;

	public BrushFactory strokeFactory;

	public CanvasView.OnHistoryChangeListener historyListener = null;

	public Rect bounds;

	/**
	 * Receives every touch, draw and history call; when null, most public methods return without
	 * doing anything.
	 */
	public StrokeListener currentTool;

	protected StrokeListener defaultTool;

	private Rect tmpRect = new Rect();

	/**
	 * drawMatrix and inverseMatrix are kept as an exact pair; every path that changes drawMatrix
	 * also inverts it into inverseMatrix.
	 */
	Matrix drawMatrix = new Matrix();

	Matrix inverseMatrix = new Matrix();

	final void applyMatrix(Matrix matrix) {
		// Undo and redo pass in whatever the layer stack returns, so a null matrix leaves the
		// current transform unchanged.
		if (layers == null || matrix == null) {
			return;
		}

		float[] values = new float[10];
		matrix.getValues(values);
		new StringBuilder("Before Scale : ").append(values[Matrix.MSCALE_X]).toString();
		layers.setMatrix(matrix);
		drawMatrix.set(matrix);
		drawMatrix.invert(inverseMatrix);
		drawMatrix.getValues(values);
		new StringBuilder("After Scale : ").append(values[Matrix.MSCALE_X]).toString();
	}

	/**
	 * Scales first and then translates by the negative pivot: with scale 2 and pivot (100,50),
	 * layer point (10,10) becomes (20,20) and then (-80,-30). Unlike applyMatrix, it does not hand
	 * the matrix to the layers.
	 */
	private void updateMatrix() {
		float scale = getScale();
		GeomPoint pivot = getCenterPoint();

		drawMatrix = new Matrix();
		drawMatrix.setScale(scale, scale);
		drawMatrix.postTranslate(-pivot.x, -pivot.y);
		drawMatrix.invert(inverseMatrix);
	}

	public final void invalidateView() {
		if (view == null) {
			return;
		}

		try {
			view.invalidate();
		} catch (AndroidRuntimeException ex) {
			ex.printStackTrace();
		}
	}

	public final void invalidateRect(RectF invalidateRect) {
		if (view == null) {
			return;
		}

		// tmpRect is one shared instance, so the lock stops concurrent callers from overwriting
		// each other's rectangle.
		synchronized (tmpRect) {
			try {
				// For example, (10.2,5.7,20.1,8.0) rounds out to (10,5,21,8) and grows by one
				// pixel to (9,4,22,9); a canvas origin of (30,40) then moves it to (39,44,52,49).
				invalidateRect.roundOut(tmpRect);
				tmpRect.left--;
				tmpRect.right++;
				tmpRect.top--;
				tmpRect.bottom++;
				
				Rect r = config.getCanvasRect();
				tmpRect.offset(r.left, r.top);
				
				view.invalidate(tmpRect);
			} catch (AndroidRuntimeException ex) {
				ex.printStackTrace();
			}
		}
	}

	public final boolean canUndo() {
		if (layers == null) {
			return false;
		}
		return layers.canUndo();
	}

	public final boolean canRedo() {
		if (layers == null) {
			return false;
		}
		return layers.canRedo();
	}

	// notifies the current tool of a change
	public final void invalidateTool(boolean isSizeChanged) {
		if (currentTool == null) {
			return;
		}

		currentTool.onChange(this, isSizeChanged);
	}

	// applies a new canvas rectangle and lets the current tool redraw
	public final void invalidateRegion(Rect invalidateRect) {
		if (currentTool == null) {
			return;
		}

		Rect r = new Rect(invalidateRect);
		// The display rect has the same size as the canvas rect but sits at the origin:
		// (30,40,130,240) becomes (0,0,100,200).
		r.offset(-r.left, -r.top);
		config.setDisplayRect(r);
		config.setCanvasRect(invalidateRect);
		currentTool.onEnd(this);
	}

	// manages the canvas drawing operation
	public final void draw(Canvas c) {
		if (currentTool == null) {
			return;
		}

		// tmpMatrix stays the identity, so the save/concat/restore step runs only when a real
		// transform is set.
		if (!drawMatrix.equals(tmpMatrix)) {
			c.save();
			c.concat(drawMatrix);
			currentTool.onDraw(this, c);
			c.restore();
		} else {
			currentTool.onDraw(this, c);
		}
	}

	private static Matrix tmpMatrix = new Matrix();

	// forwards touch events to the current tool
	public final boolean onTouchEvent(MotionEvent event) {
		if (currentTool == null) {
			return true;
		}

		return currentTool.onTouch(this, event);
	}

	// undo the last history step
	public final void undo() {
		if (currentTool == null) {
			return;
		}

		// The tool first completes any stroke still in progress, so the history step never applies
		// halfway through a stroke.
		currentTool.onBegin(this);
		applyMatrix(layers.undo());
		
		if (historyListener != null) {
			// The listener takes redo availability first and undo availability second.
			historyListener.onHistoryChanged(canRedo(), canUndo());
		}
	}

	// redo the last undone history step
	public final void redo() {
		if (currentTool == null) {
			return;
		}

		currentTool.onBegin(this);
		applyMatrix(layers.redo());
		
		if (historyListener != null) {
			historyListener.onHistoryChanged(canRedo(), canUndo());
		}
	}

	// release layers and the undo history for GC
	public final void release() {
		if (layers != null) {
			layers.release();
		}
		layers = null;
		currentTool = null;
		strokeFactory = null;
	}

	// clear the undo history
	public final void clearHistory() {
		layers.clearHistory();
		invalidateView();
	}

	// clear the current drawing
	public final void resetCanvas() {
		if (currentTool == null) {
			return;
		}

		layers.clear();
		// Passing true asks the tool to treat this as a full redraw rather than to finish a
		// pending stroke.
		currentTool.onChange(layers.controller, true);
		invalidateView();
		
		if (historyListener != null) {
			// After the layers are cleared, nothing is left to undo or redo.
			historyListener.onHistoryChanged(false, false);
		}
	}

	public final void resetZoom() {
		if (currentTool == null) {
			return;
		}

		prepareZoom();
		updateMatrix();
		currentTool.onEnd(this);
	}

	public final void fitToView() {
		if (currentTool == null) {
			return;
		}

		prepareFit();
		updateMatrix();
		currentTool.onEnd(this);
	}

	public final void setToolType(Stroke.InputType toolType) {
		if (config == null) {
			return;
		}

		config.setToolType(toolType);
	}
	
	public abstract float getScale();
	
	public abstract GeomPoint getCenterPoint();
	
	protected abstract void prepareZoom();
	
	protected abstract void prepareFit();
}
