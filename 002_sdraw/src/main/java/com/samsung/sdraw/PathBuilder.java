package com.samsung.sdraw;

import android.graphics.Path;

/**
 * Path builder interface, providing ways to construct the brush path.
 */
interface PathBuilder
{
	/** Adds the path segment for the given brush point. */
	public void addSegment(Stroke stroke, int index, Path path, BrushPoint current);
}
