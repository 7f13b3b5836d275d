package com.samsung.sdraw;

import android.graphics.PointF;

/** Brush point used within history layer. */
final class BrushPoint extends GeomPoint
{
	/** Tangent X, Y to both left x,y and right x,y side. */
	private float tangentX = 0, tangentY = 0;

	/** Left X. */
	public float leftX;

	/** Left Y. */
	public float leftY;

	/** Right X. */
	public float rightX;

	/** Right Y. */
	public float rightY;

	/** Current width of brush point. */
	public float width = 1;

	/** Current alpha of brush point. */
	public float alpha = 1;

	/** Current pressure at given point. */
	public float pressure;

	/** Creates a point at the given location with the given pressure. */
	public BrushPoint(PointF point, float pressure)
	{
		this.set(point);
		this.pressure = pressure;
	}

	/** Creates a point at x, y with the given pressure. */
	public BrushPoint(float x, float y, float pressure)
	{
		super.set(x, y);
		this.pressure = pressure;
	}

	/** Copy constructor. */
	public BrushPoint(BrushPoint brush)
	{
		// Chaining sets x, y and pressure; the remaining fields are copied one by one.
		this(brush.x, brush.y, brush.pressure);

		this.tangentX = brush.tangentX;
		this.tangentY = brush.tangentY;
		this.leftX = brush.leftX;
		this.leftY = brush.leftY;
		this.rightX = brush.rightX;
		this.rightY = brush.rightY;
		this.width = brush.width;
		this.alpha = brush.alpha;
	}

	/** Computes the offsets for this point in direction of the given point. */
	public final void lineTo(float x, float y, float width)
	{
		setOffsets(x - this.x, y - this.y, width);
	}

	/** Sets the left and right tangent coeffs, for given brush point. */
	public final void setOffsets(float dx, float dy, float width)
	{
		// Gets the tangent length.
		float len = (float) Math.sqrt((-dx * -dx) + (dy * dy));

		// Skips near-zero directions.
		if (Math.abs(len) < 0.00012357884f)
			return;

		// Computes scale coeff.
		float scale = width / (len);

		// (dy, -dx) is perpendicular to the direction and scaled to length width. With dx 3, dy 4
		// and width 2, len is 5 and the tangent is (1.6, -1.2), so each edge lies width away from
		// the point. A near-zero direction returns early and keeps the old offsets and width.
		this.tangentX = dy * scale;
		this.tangentY = -dx * scale;
		this.width = width;

		// Computes the left and right edges.
		this.leftX = x + tangentX;
		this.leftY = y + tangentY;
		this.rightX = x - tangentX;
		this.rightY = y - tangentY;
	}
}
