/*
 * Owns one canvas's setting, stage and mode objects, and forwards the view's layout, touch and
 * draw calls to the current mode. The stage holds the layers and the history. Its view matrix is
 * concatenated before each draw, so the modes work in scene coordinates. Undo, redo and clearing
 * go through the stage and then request a redraw. On detach the whole context is parked in a
 * static map keyed by currentHandle, and the next context for that handle takes over its setting
 * and stage.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.view.MotionEvent;

import java.util.HashMap;

/**
 * Runs the canvas of one CanvasView: the modes 1 pen, 2 eraser (both a pen mode), 3 select, 4 text
 * and 5 filling, touch and drawing handed to the current one, the view matrix applied when
 * drawing, undo and redo, and the context kept aside while the view is detached.
 */
class ModeContext extends AbstractModeContext {
	/**
	 * Shared by all instances, so a parked context stays reachable until deserializeContext
	 * removes it.
	 */
	private static final HashMap<Integer, ModeContext> savedContexts = new HashMap<Integer, ModeContext>();
	private final ModeState[] modes;
	private int modeID = CanvasView.PEN_MODE;
	private boolean updateScreen = true;
	private boolean cursorVisible = false;
	private StrokeSprite.InputMethod inputMethod = StrokeSprite.InputMethod.Hand;
	private float zoom = 1f;
	private int panX, panY;

	public ModeContext(CanvasView view) {
		this.view = view;
		setting = new Setting(view.getContext());
		setting.view = view;
		stage = new Stage(this);
		// The stage starts at 1 by 1 and gets its real size from changeCanvasSize.
		stage.resize(1, 1);
		factory = new SpriteFactoryImpl(view.getContext());
		PenMode pen = new DefaultPenMode();
		// Index 0 is empty so mode numbers index the array directly. Pen and eraser share one
		// PenMode object, so both work on the same stroke state.
		modes = new ModeState[] {null, pen, pen, new SelectMode(), new TextMode(), new FloodFillModeState()};
		mode = pen;
	}

	void changeCanvasSize(Rect rect) {
		setting.setCanvasRect(rect);
		stage.resize(rect.width(), rect.height());
	}

	void changeScreenSize(Rect rect) {
		setting.setScreenSize(rect.width(), rect.height());
	}

	void onLayout(Rect rect) {
		mode.onLayout(this, rect);
	}

	/** Ends the current mode and starts the given one; the same mode or a number outside 1 to 5 changes nothing. */
	void changeModeTo(int newMode) {
		// modes.length is 6 with index 0 empty, which is what bounds the accepted range. The early
		// return also means asking for the current mode never reactivates it.
		if (newMode < 1 || newMode >= modes.length || newMode == modeID)
			return;
		// The old mode is deactivated before the id and mode change, so it finishes its job while
		// still current.
		mode.onActivate(this, false);
		modeID = newMode;
		mode = modes[newMode];
		mode.onActivate(this, true);
		invalidate();
	}

	int getMode() {
		return modeID;
	}

	SelectMode getSelectMode() {
		return (SelectMode) modes[CanvasView.SELECT_MODE];
	}

	TextMode getTextMode() {
		return (TextMode) modes[CanvasView.TEXT_MODE];
	}

	CanvasHost getEdit() {
		// The view must implement CanvasHost, or the cast throws ClassCastException.
		return (CanvasHost) view;
	}

	void onActivate(boolean activated) {
		mode.onActivate(this, activated);
	}

	boolean onTouchEvent(MotionEvent e) {
		return mode.onTouchEvent(this, e);
	}

	void onDraw(Canvas canvas) {
		canvas.save();
		// With the stage matrix concatenated, the mode draws layer bitmaps and cursors in scene
		// coordinates.
		canvas.concat(stage.matrix);
		mode.onDraw(this, canvas);
		canvas.restore();
	}

	boolean isBUpdateScreen() {
		return updateScreen;
	}

	void setBUpdateScreen(boolean update) {
		updateScreen = update;
	}

	void setInputMethod(StrokeSprite.InputMethod inputMethod) {
		this.inputMethod = inputMethod;
	}

	StrokeSprite.InputMethod getInputMethod() {
		return inputMethod;
	}

	/** Shows the eraser's circle while erasing. */
	void setCursorVisible(boolean visible) {
		cursorVisible = visible;
		invalidate();
	}

	boolean isCursorVisible() {
		return cursorVisible;
	}

	/** Drops the stroke being drawn. */
	void removeCurrentStrokeSpriteForce() {
		// Other modes hold no stroke, so the call does nothing there.
		if (mode instanceof PenMode)
			((PenMode) mode).cancel(this);
	}

	// ---------- view matrix ----------

	void setMatrix(Matrix matrix) {
		// Replaces the whole view matrix; a later setZoom or setPanning rebuilds the matrix from
		// zoom and pan and discards this one.
		stage.setMatrix(matrix);
	}

	void setZoom(float zoom) {
		this.zoom = zoom;
		applyZoomAndPanning();
	}

	void setPanning(int x, int y) {
		panX = x;
		panY = y;
		applyZoomAndPanning();
	}

	/**
	 * Scales first, then shifts. With zoom 2 and pan 100,50, the scene point 30,40 lands at
	 * 60-100, 80-50, that is -40,30 on the view.
	 */
	private void applyZoomAndPanning() {
		Matrix m = new Matrix();
		m.setScale(zoom, zoom);
		m.postTranslate(-panX, -panY);
		stage.setMatrix(m);
	}

	// ---------- history and clearing ----------

	boolean isUndoable() {
		return stage.isUndoable();
	}

	boolean isRedoable() {
		return stage.isRedoable();
	}

	void undo() {
		stage.undo();
		invalidate();
	}

	void redo() {
		stage.redo();
		invalidate();
	}

	/** Empties the canvas and its history for good. */
	void clear() {
		// The stage is emptied before the mode restarts and before notifyHistory, so both see the
		// cleared stage.
		stage.clearStage();
		mode.onActivate(this, true);
		stage.notifyHistory();
		invalidate();
	}

	/** Follows the stage's undoable clear. */
	void clearAll() {
		// Unlike clear, the stage and its history are not touched here.
		mode.onActivate(this, true);
		invalidate();
	}

	/** Paints the background theme again, with the objects over it. */
	void drawBackgroundTheme() {
		stage.rebuild();
		invalidate();
	}

	// ---------- detach and attach ----------

	/** Keeps this context (setting, stage with its sprites and history, mode) for the next context of the same view. */
	void serializeContext(boolean toFile) {
		// Keeps this object itself in the shared map under currentHandle, replacing any context
		// parked there before.
		savedContexts.put(currentHandle, this);
	}

	/** Takes over what serializeContext kept, at this context's canvas size; false when nothing was kept. */
	boolean deserializeContext(boolean fromFile) {
		ModeContext saved = savedContexts.remove(currentHandle);
		if (saved == null)
			return false;
		// The canvas rectangle and screen size are read before the setting is swapped, so the
		// restored context takes this view's sizes rather than the saved ones.
		Rect canvasRect = setting.getCanvasRect();
		saved.setting.setScreenSize(setting.getScreenWidth(), setting.getScreenHeight());
		setting = saved.setting;
		// The saved stage is pointed at this context and keeps this context's listener and matrix.
		// It then replaces the fresh stage, which is recycled first.
		saved.stage.context = this;
		saved.stage.listener = stage.listener;
		saved.stage.setMatrix(stage.matrix);
		stage.recycle();
		stage = saved.stage;
		// Runs after the stage swap, so it resizes the adopted stage, not the recycled one.
		changeCanvasSize(canvasRect);
		// A listener already set on this context wins; the saved one is used only when none is
		// set.
		if (historyChangeListener == null)
			historyChangeListener = saved.historyChangeListener;
		inputMethod = saved.inputMethod;
		// changeModeTo uses this context's mode objects; if the saved mode equals the current one,
		// nothing happens.
		changeModeTo(saved.modeID);
		// rebuild repaints the background theme and objects at the new size, as in
		// drawBackgroundTheme.
		stage.rebuild();
		invalidate();
		return true;
	}

	/** Ends the work in progress (a stroke, an open text box); the layers go with the context. */
	void dispose() {
		mode.onFinishJob(this);
	}
}
