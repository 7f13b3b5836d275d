/*
 * Builds a fill sprite either from a cached mask file or by running a scan-line flood fill over
 * what the layer shows, then draws that mask at its bounds. setup must run before render, and a
 * fresh fill reads the stage's layer bitmaps, so the layers must exist. getFillColorInfo hands out
 * the seed, colour, bounds and cache path, from which setup can later restore the fill without the
 * layers.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Arrays;

/**
 * A flood fill on stroke layer 0 or 3: the region around a scene seed point whose pixels, seen as
 * that side's flattened bitmap under its layer, have the seed's colour, painted in the fill colour.
 * The region is kept as a mask bitmap over its bounds and cached in a file; given both a bound and
 * that file, the fill is read back instead of computed.
 */
class ComplexSprite extends AbstractSprite {
	private int x, y, color;
	private final RectF bounds = new RectF();
	private Bitmap mask;
	private String cachePath;
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	void setup(AbstractModeContext context, int x, int y, int color, RectF bound, String cachePath, int layerID) {
		this.x = x;
		this.y = y;
		this.color = color;
		this.layerID = layerID;
		this.cachePath = cachePath;
		// The cache is used only when both a bound and a decodable file are given; an unreadable
		// file falls through to a fresh fill.
		if (bound != null && cachePath != null && (mask = BitmapFactory.decodeFile(cachePath)) != null) {
			bounds.set(bound);
			return;
		}
		fill(context.stage);
		File dir = context.setting.getCacheDir();
		// A fresh mask is saved as a lossless PNG temp file in the cache dir, and its path
		// replaces the one passed in. A write failure leaves no path, so a later setup from this
		// info computes the fill again.
		if (mask != null && dir != null) {
			try {
				File file = File.createTempFile("fill", ".png", dir);
				FileOutputStream out = new FileOutputStream(file);
				mask.compress(Bitmap.CompressFormat.PNG, 100, out);
				out.close();
				this.cachePath = file.getPath();
			} catch (IOException e) {
				this.cachePath = null;
			}
		}
	}

	private void fill(AbstractStage stage) {
		Bitmap layer = stage.getLayerBitmap(layerID);
		int w = layer.getWidth(), h = layer.getHeight();
		// A seed off the layer leaves the mask and bounds unset, so the sprite draws nothing.
		if (x < 0 || y < 0 || x >= w || y >= h)
			return;
		// The flattened bitmap goes under the live layer so the fill sees both as they look on
		// screen.
		Bitmap seen = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(seen);
		Bitmap fixed = layerID == 0 ? stage.backgroundBitmap : stage.fixedSprites2;
		if (fixed != null)
			canvas.drawBitmap(fixed, 0, 0, null);
		canvas.drawBitmap(layer, 0, 0, null);
		int[] px = new int[w * h];
		seen.getPixels(px, 0, w, 0, 0, w, h);
		seen.recycle();

		// Scan-line fill: each popped seed grows to its whole run on the row, and the runs above and
		// below are pushed once each, at their first pixel.
		int target = px[y * w + x];
		// Marks filled pixels; no pixel is filled twice.
		boolean[] done = new boolean[w * h];
		int[] stack = new int[256];
		int sp = 0;
		stack[sp++] = y * w + x;
		int left = w, top = h, right = -1, bottom = -1;
		while (sp > 0) {
			int seed = stack[--sp], row = seed / w, lx = seed % w, rx = lx;
			if (done[seed])
				continue;
			// Grows left and right while neighbours have the seed colour and are not yet filled.
			while (lx > 0 && !done[row * w + lx - 1] && px[row * w + lx - 1] == target)
				lx--;
			while (rx < w - 1 && !done[row * w + rx + 1] && px[row * w + rx + 1] == target)
				rx++;
			for (int i = lx; i <= rx; i++) {
				done[row * w + i] = true;
				for (int r = row - 1; r <= row + 1; r += 2) {
					int k = r * w + i;
					if (r < 0 || r >= h || done[k] || px[k] != target)
						continue;
					// Pushes only the first pixel of each matching run; e.g. a matching stretch at
					// columns 2 to 5 in the row above a run spanning 0 to 7 gets a single push, at
					// column 2.
					if (i == lx || done[k - 1] || px[k - 1] != target) {
						if (sp == stack.length)
							stack = Arrays.copyOf(stack, sp * 2);
						stack[sp++] = k;
					}
				}
			}
			left = Math.min(left, lx);
			right = Math.max(right, rx);
			top = Math.min(top, row);
			bottom = Math.max(bottom, row);
		}
		// The mask covers only the filled box; e.g. runs over columns 3 to 7 and rows 10 to 12
		// give a 5x3 mask placed at (3, 10), with bounds right and bottom one past the last pixel.
		int mw = right - left + 1, mh = bottom - top + 1;
		int[] out = new int[mw * mh];
		for (int r = 0; r < mh; r++)
			for (int c = 0; c < mw; c++)
				if (done[(top + r) * w + left + c])
					out[r * mw + c] = color;
		mask = Bitmap.createBitmap(out, mw, mh, Bitmap.Config.ARGB_8888);
		bounds.set(left, top, right + 1, bottom + 1);
	}

	@Override
	void render(Canvas canvas, RectF rect) {
		// Nothing is drawn before a mask exists or after it has been recycled.
		if (mask != null && !mask.isRecycled())
			canvas.drawBitmap(mask, bounds.left, bounds.top, paint);
	}

	@Override
	RectF getBounds() {
		return new RectF(bounds);
	}

	FillColorInfo getFillColorInfo() {
		// The returned info carries a copy of the bounds, so changing it leaves the sprite
		// untouched.
		FillColorInfo info = describe(new FillColorInfo(x, y, color));
		info.fillingBound = new RectF(bounds);
		info.cachePath = cachePath;
		return info;
	}
}
