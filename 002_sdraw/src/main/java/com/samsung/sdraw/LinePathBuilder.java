package com.samsung.sdraw;

import android.graphics.Path;

/**
 * Default path builder, which handles creation of the default, line-like strokes.
 */
final class LinePathBuilder implements PathBuilder
{
	/** Adds a segment across the brush point, from its right to its left edge. */
	@Override
	public final void addSegment(Stroke stroke, int index, Path path, BrushPoint current)
	{
		// Each point adds a separate crossbar from its right edge to its left edge, not a
		// continuous outline.
		path.moveTo(current.rightX, current.rightY);
		path.lineTo(current.leftX, current.leftY);
	}
}
