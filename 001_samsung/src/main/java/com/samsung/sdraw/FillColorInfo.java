/*
 * Carries one flood fill to callers. The constructor sets the seed point and colour, while
 * fillingBound and cachePath stay null until they are assigned after the fill.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

/**
 * A flood fill: the seed point in scene pixels, the colour, and, once filled, the bounds of the
 * region and the file its mask is cached in.
 */
public class FillColorInfo extends ObjectInfo {
	public int x;
	public int y;
	public int color;
	public RectF fillingBound;
	public String cachePath;

	public FillColorInfo(int x, int y, int color) {
		this.x = x;
		this.y = y;
		this.color = color;
	}
}
