package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.BlurMaskFilter;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.LinkedHashMap;
import java.util.Vector;

/**
 * Renders strokes as a series of blurred dots.
 */
final class StrokeRenderer implements com.samsung.sdraw.Renderer
{
	/** The current stroke, upon which this renderer was setup. */
	private Stroke context;

	/** Range of brush points to be rendered. */
	private int startIndex, endIndex;

	/** Paint options of the stroke. */
	private BaseOptions paint;

	/** Vector holding sampling points trough which the path was resampled. */
	private Vector<SamplePoint> samplePoints;

	/** Vector holding brush points generated from the sample points. */
	private Vector<BrushPoint> brushPoints;

	/** Pre-created dot-bitmap reference, from internal cache. */
	private Bitmap dotBitmap;

	/** Cached bitmaps, keyed by dot size. */
	private static LinkedHashMap<Integer, Bitmap> dotCache;

	/** Current rotation of drawing. */
	private float rotation;

	/** Paint used for subsequent drawing of dots. */
	private Paint dotPaint;

	/** The current dirty rectangle, built within update callback. */
	private RectF dirtyRect;

	/**
	 * Binds this renderer to the given stroke.
	 */
	@Override
	public final void setup(Stroke ctx)
	{
		this.context = ctx;
		this.paint = context.getPaintOptions();
		this.samplePoints = context.getSamplePoints();
		this.brushPoints = context.getBrushPoints();

		// The cache is static, so every renderer reuses the same bitmap for a given dot size.
		if (dotCache == null)
			dotCache = new LinkedHashMap<Integer, Bitmap>();

		// Prepare the dirty rectangle.
		this.dirtyRect = new RectF();

		// Prepare the dot alphamask.
		this.dotPaint = new Paint();
		// A cached dot keeps this paint's look from when its size was first drawn, so changing the
		// paint later affects only sizes not yet cached.
		dotPaint.setAntiAlias(true);
		dotPaint.setDither(true);
		dotPaint.setColor(Color.WHITE);
		dotPaint.setStyle(Paint.Style.FILL);
		dotPaint.setStrokeWidth(1f);
		dotPaint.setAlpha(160);
		dotPaint.setMaskFilter(new BlurMaskFilter(1f, BlurMaskFilter.Blur.NORMAL));
	}

	/** Updates the dirty rectangle for subsequent rendering. */
	@Override
	public final RectF updateDirtyRect(int renderFilter, boolean fullRedraw)
	{
		// Set the index at which the rendering (update) should be applied.
		if (renderFilter != -1)
			startIndex = (renderFilter == 0) ? 0 : renderFilter + 1;

		// Modify range of brush-points to be rendered (update) dirty
		// rectangle.
		endIndex = brushPoints.size();

		// A renderFilter of -1 keeps the previous start, 0 starts at the first point, and any
		// other n starts after point n. RectF.union adopts the first bounds when this rect is
		// empty, so with no points it stays empty.
		dirtyRect.set(0, 0, 0, 0);

		RectF rect = new RectF();
		for (int i = startIndex; i < endIndex; i++)
		{
			BrushPoint point = brushPoints.get(i);
			float delta = point.width * 0.5f;
			float dia = delta * 2f;

			Path circle = new Path();
			// The radius is dia, which equals the full width, so a width of 4 gives an 8 by 8 box.
			circle.addCircle(point.x, point.y, dia, Path.Direction.CW);
			circle.computeBounds(rect, false);

			dirtyRect.union(rect);
		}

		// The stroke's own dirty rect keeps growing across updates.
		context.getDirtyRect().union(dirtyRect);
		return dirtyRect;
	}

	/** Responsible for drawing the stroke on given canvas. */
	@Override
	public final void onDraw(Canvas canvas, RectF area)
	{
		// On full redraw, render all brush points.
		if (context.isFullRedraw())
		{
			startIndex = 0;
			endIndex = brushPoints.size();
		}

		for (int i = startIndex; i < endIndex; i++)
		{
			BrushPoint point = brushPoints.get(i);

			// Calculate rotation of dot matrix.
			BrushPoint prev = brushPoints.get(Math.max(0, i - 1));
			rotation = GeomPoint.angleBetween(prev.x, prev.y, point.x, point.y);

			// Mapping parameters.
			final float x = point.x;
			final float y = point.y;
			final float width = point.width;

			// Alignment.
			final float dx = -(int) (width * 2f) * 0.5f;
			// Shifting by half the bitmap size centres the dot on the point: a width of 3.4 gives
			// a 6 pixel bitmap and an offset of -3.
			final float dy = -(int) (width * 2f) * 0.5f;

			// Get the cached dot bitmap.
			int dotSize = (int) (width * 2f);
			if (dotCache.containsKey(dotSize))
			{
				dotBitmap = dotCache.get(dotSize);
			}
			else
			{
				// width must be at least 0.5, or dotSize is 0 and createBitmap rejects it.
				dotBitmap = Bitmap.createBitmap(dotSize, dotSize, Bitmap.Config.ARGB_8888);
				Canvas dotCanvas = new Canvas(dotBitmap);
				dotCanvas.drawCircle(-dx, -dy, -dx, dotPaint);

				dotCache.put(dotSize, dotBitmap);
			}

			// Build the mapping matrix.
			final Matrix mapper = new Matrix();
			// Order matters: centre the dot on the origin, rotate it about its centre, then move
			// it onto the point.
			mapper.setTranslate(dx, dy);
			mapper.postRotate(rotation);
			mapper.postTranslate(x, y);

			// Drawing the dots with current paint alpha.
			paint.setAlpha((int) Math.max(50, point.alpha * 255f));
			// Alpha never drops below 50 of 255: a point alpha of 0.1 would give 25 and is raised
			// to 50.
			canvas.drawBitmap(dotBitmap, mapper, paint);
		}

		// Draw also underlying point cloud.
		if (context.isFullRedraw() && context.isDebugEnabled())
		{
			Paint debugRedPaint = new Paint();
			debugRedPaint.setAntiAlias(true);
			debugRedPaint.setStyle(Paint.Style.FILL);
			debugRedPaint.setStrokeWidth(4f);
			debugRedPaint.setColor(0xFF00FF00);

			for (BrushPoint brush : brushPoints)
			{
				canvas.drawPoint(brush.x, brush.y, debugRedPaint);
			}

			debugRedPaint.setColor(0xFFFF00FF);
			debugRedPaint.setStrokeWidth(4f);

			for (int i = 0; i < samplePoints.size(); i++)
			{
				SamplePoint point = samplePoints.get(i);
				canvas.drawPoint(point.x, point.y, debugRedPaint);
			}
		}
	}

	/** Nothing to do here. */
	@Override
	public final void onEnd()
	{
	}
}
