/*
 * A public record of one stroke's samples, every field copied from the constructor argument of the
 * same name. The arrays are stored as passed, so both caller and record see the same arrays.
 */
package com.samsung.sdraw;

import android.graphics.PointF;

/**
 * A stroke as its samples: pen type (0 to 5), colour, alpha, width, the scene points with their
 * pressures, the input meta state (1 pen) and the time of the last sample.
 */
public class StrokeInfo extends ObjectInfo {
	public int type;
	public int color;
	public int alpha;
	public int width;
	/**
	 * Parallel to points: pressure[i] belongs to points[i], as StrokeSprite.getStrokeInfo fills
	 * them.
	 */
	public float[] pressure;
	public PointF[] points;
	public int meta_state;
	public long event_time;

	public StrokeInfo(int type, int color, int alpha, int width, float[] pressure, PointF[] points, int meta_state, long event_time) {
		this.type = type;
		this.color = color;
		this.alpha = alpha;
		this.width = width;
		this.pressure = pressure;
		this.points = points;
		this.meta_state = meta_state;
		this.event_time = event_time;
	}
}
