package com.samsung.sdraw;

import android.graphics.RectF;

/** Base for drawers that track a dirty rectangle. */
abstract class DirtyTracker implements Callback, RectChecker, CanvasDrawer, Marker
{
	/** Dirty flag. */
	protected boolean dirty;

	/** Dirty rectangle for this drawer context. */
	private RectF dirtyRect;

	/** Rect checker. */
	private RectChecker rectChecker;

	/** Marker. */
	private Marker listener;

	/** Callback. */
	private Callback callback;

	/** Constructor. */
	public DirtyTracker()
	{
		dirtyRect = new RectF();

		dirty = false;
	}

	/** Prepares this drawer. */
	public abstract void prepare();

	/** Delegates the check to the rect checker. */
	@Override
	public final boolean intersects(RectF in)
	{
		// init must be called first; until then rectChecker is null and this throws
		// NullPointerException.
		return rectChecker.intersects(in);
	}

	/** Sets the dirty flag to true or false. */
	public final void setDirty(boolean b)
	{
		this.dirty = b;
	}

	/** Returns the dirty flag. */
	public final boolean isDirty()
	{
		return dirty;
	}

	/** Returns the current dirty rectangle. */
	public final RectF getDirtyRect()
	{
		// This is the live rect, so callers that union into it grow this drawer's dirty area.
		return dirtyRect;
	}

	/** Sets the rect checker, marker and callback. */
	public final void init(RectChecker checker, Marker marker, Callback callback)
	{
		this.rectChecker = checker;
		this.listener = marker;
		this.callback = callback;
	}

	/** Builds a description of this drawer. */
	abstract public StringBuilder buildDescription();
}
