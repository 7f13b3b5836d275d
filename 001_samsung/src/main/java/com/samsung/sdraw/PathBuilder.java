package com.samsung.sdraw;

import android.graphics.Path;

/** 
 * Populates a Path object sequentially with stroke points
 */
interface PathBuilder {

	/**
	 * Implementations may read the sprite's whole point list, not only the given point.
	 */
	public abstract void buildPath(StrokeSprite sprite, Path path, StrokePoint point);

}
