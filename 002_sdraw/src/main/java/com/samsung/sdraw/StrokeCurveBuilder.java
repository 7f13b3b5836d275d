package com.samsung.sdraw;

import java.util.Vector;

class StrokeCurveBuilder
{
	/** Linear interpolation between two values. */
	public static float lerp(float t, float begin, float end)
	{
		return begin * (1 - t) + end * t;
	}

	/** The cosine interpolation, between given line parts. */
	private static float cosineInterp(float t, float x, float y)
	{
		// t2 eases from 0 to 1 along a half cosine, so points cluster near both ends of the
		// segment.
		double t2 = (1.0 - Math.cos(t * Math.PI)) * 0.5;
		return (float) (x * (1.0 - t2) + y * t2);
	}

	/**
	 * Evaluates the uniform cubic B-spline of four control values.
	 * 
	 * @param t
	 *            Parameter in the range 0-1
	 * @param a
	 *            first control value
	 * @param b
	 *            second control value
	 * @param c
	 *            third control value
	 * @param d
	 *            fourth control value
	 * @return the interpolated value
	 */
	public static float cubicBezier(float t, float a, float b, float c, float d)
	{
		float t2 = t * t;
		float t3 = t2 * t;

		// The weights sum to 6. At t = 0 this gives (a + 4b + c) / 6 and at t = 1 it gives (b + 4c
		// + d) / 6, so the curve runs from near b to near c without passing through them.
		return ((-t3 + 3f * t2 - 3f * t + 1f) * a + (3f * t3 - 6f * t2 + 4f) * b
				+ (-3f * t3 + 3f * t2 + 3f * t + 1f) * c + t3 * d) / 6f;
	}

	/** Stroke reference, to which this brush is currently bound to. */
	protected Stroke stroke;

	/** Vector holding brush points generated from the sample points. */
	protected Vector<BrushPoint> brushPoints;

	/** Vector holding sampling points trough which the path was resampled. */
	private Vector<SamplePoint> samplePoints;

	/** Calculates the brush width. */
	private StrokeWidthCalculator widthCalculator;

	/** Binds the builder to a stroke. */
	public final void init(Stroke stroke, StrokeWidthCalculator widthCalculator)
	{
		this.stroke = stroke;
		this.widthCalculator = widthCalculator;
		this.brushPoints = stroke.getBrushPoints();
		this.samplePoints = stroke.getSamplePoints();
	}

	/** Adds cosine-interpolated brush points between two samples. */
	private void addCosineSegment(float x1, float y1, float s1, float a1, float x2, float y2, float s2, float a2)
	{
		// The loop starts at 1, so the start point itself is not added, and it ends at t = 1 on
		// the end point.
		int divisions = segmentCount(x1, y1, s1, x2, y2, s2);

		// For each division in given line part...
		for (int i = 1; i <= divisions; i++)
		{
			// Interpolate current pixel point.
			float t = (float) i / (float) divisions;

			float x = cosineInterp(t, x1, x2);
			float y = cosineInterp(t, y1, y2);
			float s = cosineInterp(t, s1, s2);
			float a = cosineInterp(t, a1, a2);

			BrushPoint brush = new BrushPoint(x, y, s);
			brush.alpha = a;
			// Offsets follow the chord of the whole segment; connectPrevious then re-aims the
			// previous point.
			brush.setOffsets(x2 - x1, y2 - y1, s);

			// Add brush point to vector.
			connectPrevious(brush);

			brushPoints.add(brush);
		}
	}

	/** Adds spline-interpolated brush points between the middle two of four samples. */
	protected void addBezierSegment(float x1, float y1, float s1, float a1, float x2, float y2, float s2, float a2, float x3,
			float y3, float s3, float a3, float x4, float y4, float s4, float a4)
	{
		int divisions = segmentCount(x2, y2, s2, x3, y3, s3);

		for (int i = 1; i <= divisions; i++)
		{
			// Interpolate current pixel point.
			float t = (float) i / (float) divisions;

			float x = cubicBezier(t, x1, x2, x3, x4);
			float y = cubicBezier(t, y1, y2, y3, y4);
			float s = cubicBezier(t, s1, s2, s3, s4);
			float a = cubicBezier(t, a1, a2, a3, a4);

			BrushPoint brush = new BrushPoint(x, y, s);
			brush.alpha = a;
			brush.setOffsets(x3 - x2, y3 - y2, s);

			// Connect to the previous point.
			connectPrevious(brush);
			brushPoints.add(brush);
		}
	}

	/** Points the previous brush point towards the given one. */
	private void connectPrevious(BrushPoint brush)
	{
		// This must run before the add, or lastElement would be the new point itself. The previous
		// point keeps its own width.
		if (!brushPoints.isEmpty())
		{
			BrushPoint prev = brushPoints.lastElement();
			prev.lineTo(brush.x, brush.y, prev.width);
		}
	}

	/** Returns the count of segments for given mapping. */
	protected int segmentCount(float x1, float y1, float s1, float x2, float y2, float s2)
	{
		if (stroke.getLineStyle() == Stroke.LineStyle.Hightlighter)
			return stroke.getInputType() == Stroke.InputType.Hand ? 32 : 16;

		// For hand input the count is 10 times the natural log of the Manhattan distance, at least
		// 4: a distance of 100 gives 46. A zero distance yields negative infinity and falls back
		// to 4.
		return (stroke.getInputType() == Stroke.InputType.Hand) ? (int) Math.max(4, ((float) Math.log(Math.abs(x2 - x1)
				+ Math.abs(y2 - y1)) * 10.0f)) : 4;
	}

	/** Adds a curve segment over the last four sample points. */
	public final boolean appendLastCurve()
	{
		// This needs four samples and adds nothing with three or fewer.
		int size = samplePoints.size();
		if (size > 3)
		{
			SamplePoint s1 = samplePoints.get(size - 4);
			SamplePoint s2 = samplePoints.get(size - 3);
			SamplePoint s3 = samplePoints.get(size - 2);
			SamplePoint s4 = samplePoints.get(size - 1);

			// Adds single curve segment to the paths.
			addBezierSegment(s1.x, s1.y, s1.pressure, s1.size, s2.x, s2.y, s2.pressure, s2.size, s3.x, s3.y, s3.pressure, s3.size, s4.x,
					s4.y, s4.pressure, s4.size);

			return true;
		}

		return false;
	}

	/** Creates the smooth path over entire original points. */
	public final void closePath()
	{
		int size = samplePoints.size();
		if (size > 1)
		{
			// Connect consecutive sample points, then repeat the last one.
			SamplePoint start = samplePoints.firstElement();
			SamplePoint prev = start;
			for (int i = 1; i < size; i++)
			{
				SamplePoint end = samplePoints.get(i);
				addCosineSegment(prev.x, prev.y, prev.pressure, prev.size, end.x, end.y, end.pressure, end.size);
				prev = end;
			}
			samplePoints.add(prev);
		}
	}

	/** Extends the end of the stroke, for highlighter and brush styles only. */
	public final void extendTail()
	{
		if (stroke.getLineStyle() == Stroke.LineStyle.Hightlighter || stroke.getLineStyle() == Stroke.LineStyle.Brush)
		{
			if (stroke.getLineStyle() == Stroke.LineStyle.Hightlighter)
			{
				int size = samplePoints.size();
				if (size >= 2)
				{
					SamplePoint first = samplePoints.get(size - 2);
					SamplePoint last = samplePoints.get(size - 1);

					float dx = Math.abs(last.x - first.x);
					float dy = Math.abs(last.y - first.y);
					float offx = last.x - first.x;
					float offy = last.y - first.y;
					// Each extension step is the last pressure, at least 1: a pressure of 3
					// extends by 3 and then 6 units along the axis with the larger change.
					float invd = Math.max(1f, last.pressure);

					// The line through the last two samples is y = (div * x + add) / nom.
					float div = last.y - first.y;
					float nom = last.x - first.x;
					float add = last.x * first.y - first.x * last.y;

					float x1, y1, x2, y2;
					// Solving for the coordinate on the axis with the larger change divides by
					// that larger difference.
					if (dx > dy)
					{
						x1 = last.x + (offx < 0 ? -invd : invd);
						y1 = (div * x1 + add) / nom;
					}
					else
					{
						y1 = last.y + (offy < 0 ? -invd : invd);
						x1 = (nom * y1 - add) / div;
					}

					stroke.addPoint(x1, y1, last.size, last.timestamp + 1);

					if (dx > dy)
					{
						x2 = x1 + (offx < 0 ? -invd : invd);
						y2 = (div * x2 + add) / nom;
					}
					else
					{
						y2 = y1 + (offy < 0 ? -invd : invd);
						x2 = (nom * y2 - add) / div;
					}

					stroke.addPoint(x2, y2, last.size, last.timestamp + 1);
				}
			}
			else
			{
				int size = brushPoints.size();
				if (size > 1)
				{
					BrushPoint previous = null;
					BrushPoint current = null;

					previous = brushPoints.get(size - 2);
					current = brushPoints.get(size - 1);

					// Generate three virtual points...
					for (int i = 1; i <= 3; i++)
					{
						// Initial values.
						BrushPoint brush = null;
						float x = 0, y = 0;

						// The delta between current and previous points.
						float dx = Math.abs(previous.x - current.x);
						float dy = Math.abs(previous.y - current.y);
						// The step is half of min(pressure, delta) clamped to at least 2, so it is
						// always at least 1: a pressure of 10 with a delta of 6 gives 3. It points
						// the way the last movement went, so the tail extends past the end.
						float invt = (dx > dy) ? Math.copySign(Math.max(2f, Math.min(current.pressure, dx)) * 0.5f, current.x - previous.x) : Math.copySign(Math.max(2f, Math
								.min(current.pressure, dy)) * 0.5f, current.y - previous.y);

						float div = current.y - previous.y;
						float nom = current.x - previous.x;
						float add = current.x * previous.y - previous.x * current.y;

						if (dx > dy)
						{
							x = current.x + invt;
							y = (div * x + add) / nom;
						}
						else
						{
							y = current.y + invt;
							x = (nom * y - add) / div;
						}
						brush = new BrushPoint(new GeomPoint(x, y), widthCalculator.computeWidth(0, 0, 0));

						final float opacityDropFactor = 1f / ((float) i + 1f);
						// Alpha scales from the previous virtual point, so the three points get
						// 1/2, 1/6 and 1/24 of the original alpha.
						brush.alpha = current.alpha * opacityDropFactor;

						// Adds new, single brush point to the stroke.
						addCosineSegment(current.x, current.y, current.pressure, current.alpha, brush.x, brush.y, brush.pressure, brush.alpha);

						// Continue with other parts.
						previous = current;
						// Each new point becomes the base, so the next one continues along the
						// line of the last two.
						current = brush;
					}
				}
			}
		}
	}
}
