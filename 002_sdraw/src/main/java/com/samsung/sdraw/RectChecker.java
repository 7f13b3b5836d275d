package com.samsung.sdraw;

import android.graphics.RectF;

/** Checks a rectangle. */
interface RectChecker
{
	/** Checks the given rectangle. */
	public boolean intersects(RectF in);
}
