/*
 * Collects samples through addPoint and draws them as a single path with a paint configured by
 * initialize and setup. The path is built by its StrokePathRenderer only when the point count
 * differs from builtPoints. render and getBounds both rebuild first when points were added, so
 * drawing and bounds always cover every current point. getStrokeInfo exports the samples as a
 * StrokeInfo, with the type ordinal as pen type.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.RectF;

import java.util.ArrayList;

/**
 * A pen or eraser stroke: its points in scene coordinates, drawn as one path of the pen width and
 * colour; the eraser clears what lies under it on its layer. Type ordinals are the pen types
 * (0 Solid ... 5 Zenbrush).
 */
class StrokeSprite extends AbstractSprite {
	/**
	 * Ordinals are exported as StrokeInfo.type, so reordering constants changes the numbers stored
	 * for strokes.
	 */
	enum Type { Solid, Brush, Pencil, Hightlighter, Eraser, Zenbrush }

	enum ThicknessParameter {
		Constant, Pressure, SpeedAndPressure;

		/**
		 * valueOf throws IllegalArgumentException for a name that matches no constant.
		 */
		static ThicknessParameter lookup(String name) {
			return valueOf(name);
		}
	}

	enum InputMethod {
		Hand, Tablet;

		static InputMethod lookup(String name) {
			return valueOf(name);
		}
	}

	private Type type = Type.Solid;
	private InputMethod inputMethod = InputMethod.Hand;
	private float thickness = 1f;
	private int color = Color.BLACK;
	private ArrayList<StrokePoint> points = new ArrayList<StrokePoint>();
	private StrokeRenderer renderer = new StrokePathRenderer();
	/**
	 * -1 matches no point count, so the first render or getBounds always builds the path.
	 */
	private int builtPoints = -1;
	private boolean finished = false;
	/**
	 * Shared with StrokePathRenderer, which draws with it and takes its stroke width for the dirty
	 * margin.
	 */
	final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

	void initialize() {
		// A fresh list drops earlier samples, and -1 forces the next build.
		points = new ArrayList<StrokePoint>();
		builtPoints = -1;
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeJoin(Paint.Join.ROUND);
		paint.setStrokeCap(Paint.Cap.ROUND);
	}

	void setup(StrokeSprite.Type type, StrokeSprite.ThicknessParameter parameter, StrokeSprite.InputMethod inputMethod, float thickness, int argb) {
		this.type = type;
		this.inputMethod = inputMethod;
		this.thickness = thickness;
		this.color = argb;
		paint.setColor(argb);
		paint.setStrokeWidth(thickness);
		// CLEAR makes the eraser write transparent pixels wherever the path passes, on whatever
		// layer it is drawn into.
		if (type == Type.Eraser)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
	}

	/** The layers are ARGB_8888 bitmaps, so the format argument changes nothing. */
	void setup(StrokeSprite.Type type, StrokeSprite.ThicknessParameter parameter, StrokeSprite.InputMethod inputMethod, float thickness, int argb, int format) {
		setup(type, parameter, inputMethod, thickness, argb);
	}

	/** Adds a sample; returns false, adding nothing, once finished or when it repeats the last point. */
	boolean addPoint(float x, float y, float pressure, long time) {
		if (finished)
			return false;
		if (!points.isEmpty()) {
			StrokePoint last = points.get(points.size() - 1);
			// Only an exact repeat is skipped; a point differing by a fraction is still added.
			if (last.x == x && last.y == y)
				return false;
		}
		// h is half the thickness from setup, the same for every sample of the stroke.
		points.add(new StrokePoint(x, y, thickness / 2, pressure, time));
		return true;
	}

	/** Builds the path up to the last added point. */
	void commitPoint(boolean update) {
		// The renderer rebuilds the whole path from all points, not only the new ones.
		renderer.drawStroke(this);
		builtPoints = points.size();
	}

	void finish() {
		commitPoint(true);
	}

	void setFinished(boolean finished) {
		this.finished = finished;
	}

	void setCompositeMode(int mode) {
		// Eraser keeps CLEAR; mode indexes PorterDuff.Mode.values(), so a value out of range
		// throws ArrayIndexOutOfBoundsException.
		if (type != Type.Eraser)
			paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.values()[mode]));
	}

	void setStrokeCap(Paint.Cap cap) {
		paint.setStrokeCap(cap);
	}

	ArrayList<StrokePoint> getPoints() {
		return points;
	}

	Type getType() {
		return type;
	}

	/** No stroke is listed while hidden. */
	boolean isForceVisible() {
		return false;
	}

	@Override
	void render(Canvas canvas, RectF rect) {
		// An empty stroke draws nothing and builds nothing.
		if (points.isEmpty())
			return;
		if (builtPoints != points.size())
			commitPoint(true);
		renderer.draw(canvas);
	}

	@Override
	RectF getBounds() {
		if (builtPoints != points.size())
			commitPoint(true);
		return renderer.getDirtyRect(false);
	}

	void dispose() {
		points.clear();
		// Asking with clear swaps the renderer's path for a new empty one, dropping the built
		// outline.
		renderer.getStrokePath(true);
		// Reset so a later render or getBounds builds again.
		builtPoints = -1;
	}

	StrokeInfo getStrokeInfo() {
		int n = points.size();
		float[] pressure = new float[n];
		PointF[] pts = new PointF[n];
		for (int i = 0; i < n; i++) {
			pts[i] = new PointF(points.get(i).x, points.get(i).y);
			pressure[i] = points.get(i).pressure;
		}
		// Alpha is the colour's top byte, width is truncated to int, meta state is pen for Tablet
		// input and hand otherwise, and time is the last sample's or 0 when there are none.
		return describe(new StrokeInfo(type.ordinal(), color, Color.alpha(color), (int) thickness, pressure, pts,
				inputMethod == InputMethod.Tablet ? CanvasView.METASTATE_PEN : CanvasView.METASTATE_HAND, n > 0 ? points.get(n - 1).time : 0));
	}
}
