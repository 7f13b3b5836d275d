package com.samsung.sdraw;

/** Simple point (sample), holding size and current timestamp for given stroke. */
final class SamplePoint
{
	/** Point coordinates. */
	public float x, y;

	/** Pen pressure when the sample was taken. */
	public float pressure;

	/** The pen size when the sample was taken. */
	public float size;

	/** Indicates current time of this point. */
	public long timestamp;

	/** Instances this sample point. */
	public SamplePoint(GeomPoint point, float size, float pressure, long timestamp)
	{
		// The coordinates are copied, so later changes to the given point do not move this sample.
		this.x = point.x;
		this.y = point.y;
		this.pressure = pressure;
		this.size = size;
		this.timestamp = timestamp;
	}
}
