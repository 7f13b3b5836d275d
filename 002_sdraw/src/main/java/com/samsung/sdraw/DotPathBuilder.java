package com.samsung.sdraw;

import android.graphics.Path;

/**
 * Path builder responsible for creation of the dots paths.
 */
final class DotPathBuilder implements PathConnector
{
	/** Moves to the brush point; a single point is drawn as a square. */
	@Override
	public final void applyPath(Stroke stroke, Path path, BrushPoint current)
	{
		// Each point starts its own contour. Only a one-point stroke gets a visible square, 2 ×
		// width on a side.
		path.moveTo(current.x, current.y);

		// In case of single dot...
		if (stroke.getBrushPoints().size() == 1)
		{
			path.addRect(current.x - current.width, current.y - current.width, current.x + current.width, current.y
					+ current.width, Path.Direction.CW);
		}
	}
}
