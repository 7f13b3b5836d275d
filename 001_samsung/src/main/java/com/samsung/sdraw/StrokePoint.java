/*
 * A mutable stroke sample held by StrokeSprite: scene position, half width h, pressure and event
 * time, all public and set by the constructor.
 */
package com.samsung.sdraw;

/**
 * One point of a stroke in scene coordinates, with h, half the stroke width there, and the sample's
 * pressure and time.
 */
class StrokePoint {
	public float x;
	public float y;
	public float h;
	public float pressure;
	public long time;

	public StrokePoint(float x, float y, float h, float pressure, long time) {
		this.x = x;
		this.y = y;
		this.h = h;
		this.pressure = pressure;
		this.time = time;
	}
}
