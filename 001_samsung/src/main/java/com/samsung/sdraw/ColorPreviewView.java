/*
 * Shows a generated gradient with hue running across the width and white to hue to black running
 * down the height. A touch samples the pixel under the finger, centers a loupe drawable there and
 * reports the color with alpha byte 0xFE to an OnColorPickListener. setColor moves the loupe onto
 * a matching pixel only for colors that are neither palette entries nor pure blue. onSizeChanged
 * rebuilds the bitmap whenever the size changes and re-applies the stored color.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.ViewParent;
import android.widget.ImageView;

class ColorPreviewView extends ImageView {

	interface OnColorPickListener {

		void onColorPicked(int color, int x, int y);
	}

	/**
	 * Grey 2 px outline drawn around the whole view after the loupe.
	 */
	private Paint mPaint;

	/**
	 * Last color set, as 24-bit RGB, re-applied after each resize.
	 */
	private int mColor;

	private OnColorPickListener mListener;

	private Bitmap mBitmap;

	private Drawable mLoupe;

	private Rect mLoupeRect;

	/**
	 * Loupe size after density scaling in initView; the rectangle is centered on points using half
	 * of it.
	 */
	private int mLoupeWidth;

	private int mLoupeHeight;

	public ColorPreviewView(Context context) {
		super(context);
		initView();
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int eventaction = event.getAction();
		// Cancel is consumed without moving the loupe or notifying anyone.
		if (eventaction == MotionEvent.ACTION_CANCEL) {
			return true;
		}
		if (eventaction == MotionEvent.ACTION_MOVE && getParent() != null) {
			ViewParent viewparent = getParent();
			viewparent.requestDisallowInterceptTouchEvent(true);
		}
		// White is reported when there is no bitmap yet, as after a zero size.
		int color = Color.WHITE;

		int x = (int) event.getX();
		int y = (int) event.getY();

		if (x < 0) {
			x = 0;
		}

		if (y < 0) {
			y = 0;
		}

		if (mBitmap != null) {
			// Clamps into the bitmap so getPixel gets valid coordinates; in a 100 px wide bitmap,
			// x = 130 becomes 99.
			if (mBitmap.getWidth() <= x) {
				x = mBitmap.getWidth() - 1;
			}

			if (mBitmap.getHeight() <= y) {
				y = mBitmap.getHeight() - 1;
			}

			color = mBitmap.getPixel(x, y);
		}

		// Centers the loupe on the point, then shifts it, without resizing, back inside the view
		// on each side.
		mLoupeRect.set(x - mLoupeWidth / 2, y - mLoupeHeight / 2, x + mLoupeWidth / 2, y + mLoupeHeight / 2);

		if (mLoupeRect.left < 0) {
			mLoupeRect.offset(-mLoupeRect.left, 0);
		}

		if (mLoupeRect.right > getWidth()) {
			mLoupeRect.offset(getWidth() - mLoupeRect.right, 0);
		}

		if (mLoupeRect.top < 0) {
			mLoupeRect.offset(0, -mLoupeRect.top);
		}

		if (mLoupeRect.bottom > getHeight()) {
			mLoupeRect.offset(0, getHeight() - mLoupeRect.bottom);
		}

		mLoupe.setBounds(mLoupeRect);

		if (mListener != null) {
			// Pure white is changed to 0xFEFEFE, so the reported value 0xFEFEFEFE never equals the
			// palette's no-color marker 0xFEFFFFFF.
			if ((color & 0x00FFFFFF) == 0x00FFFFFF) {
				color = 0x00FEFEFE;
			}
			mListener.onColorPicked((color & 0x00FFFFFF) | 0xFE000000, x, y);
		}

		invalidate();

		return true;
	}

	public void setColor(ColorPaletteView colorPaletteView, int color) {
		boolean isPaletteColor = false;
		if (colorPaletteView != null) {
			int[] colors = colorPaletteView.getColors();
			// The bound colors.length - 1 leaves out the last, custom cell; entries are compared
			// as RGB without alpha.
			for (int index = 0; index < colors.length - 1; index++) {
				if (color == (colors[index] & 0x00FFFFFF)) {
					isPaletteColor = true;
					break;
				}
			}
		}

		if (isPaletteColor) {
			mColor = color;
			return;
		}

		// Pure blue is stored without moving the loupe, just like a palette match.
		if (color == (Color.rgb(0x00, 0x00, 0xFF) & 0x00FFFFFF)) {
			mColor = color;
			return;
		}

		// Scans column by column for a pixel with the same RGB and centers the loupe on it.
		if (mBitmap != null) {
			for (int x = 0; x < mBitmap.getWidth(); x++) {
				for (int y = 0; y < mBitmap.getHeight(); y++) {
					if (color == (mBitmap.getPixel(x, y) & 0x00FFFFFF)) {
						mLoupeRect.set(x - mLoupeWidth / 2, y - mLoupeHeight / 2, x + mLoupeWidth / 2, y + mLoupeHeight / 2);

						if (mLoupeRect.left < 0) {
							mLoupeRect.offset(-mLoupeRect.left, 0);
						}

						if (mLoupeRect.right > getWidth()) {
							mLoupeRect.offset(getWidth() - mLoupeRect.right, 0);
						}

						if (mLoupeRect.top < 0) {
							mLoupeRect.offset(0, -mLoupeRect.top);
						}

						if (mLoupeRect.bottom > getHeight()) {
							mLoupeRect.offset(0, getHeight() - mLoupeRect.bottom);
						}

						mLoupe.setBounds(mLoupeRect);

						// This break leaves only the inner y loop, so later columns keep scanning
						// and the loupe ends on the match in the rightmost matching column.
						break;
					}
				}
			}
		}

		// Stored even when no pixel matched; the loupe then stays where it was.
		this.mColor = color;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		mLoupe.draw(canvas);

		canvas.drawRect(0, 0, getWidth(), getHeight(), mPaint);
	}

	public void setOnColorPickListener(OnColorPickListener listener) {
		this.mListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);

		// Rebuilds only when the size really changed, recycling the old bitmap first.
		if (w != oldw || h != oldh) {
			if (mBitmap != null) {
				mBitmap.recycle();
				mBitmap = null;
			}

			mBitmap = createGradientBitmap(w, h);
			this.setImageBitmap(mBitmap);

			// A null palette skips the palette check, so the loupe is placed on the new bitmap by
			// the blue check and the pixel search.
			this.setColor(null, mColor);
		}
	}

	private Bitmap createGradientBitmap(int w, int h) {
		int[] colorArray = { 
			Color.RED, 
			Color.YELLOW, 
			Color.GREEN, 
			Color.CYAN, 
			Color.BLUE, 
			Color.MAGENTA 
		};

		float[] shaderPositionArray = new float[] { 
			0.0f, 
			0.2f, 
			0.4f, 
			0.6f, 
			0.8f,
			1.0f 
		};

		float[] shaderPositionArray2 = new float[] { 
			0.0f, 
			0.5f, 
			1.0f 
		};

		// For a zero size no bitmap is made; mBitmap stays null and touches report white.
		if (w <= 0 || h <= 0) {
			return null;
		}

		// Create Bitmap for colors only
		Bitmap bitmapColor = Bitmap.createBitmap(w, h, Bitmap.Config.RGB_565);
		Canvas canvas = new Canvas(bitmapColor);
		// A one-pixel-high hue strip with six colors at 0.2 steps; the samples come from an
		// RGB_565 bitmap, so they carry 16-bit precision.
		Shader shader = new LinearGradient(0, 0, w, 0, colorArray, shaderPositionArray, Shader.TileMode.CLAMP);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setShader(shader);
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);
		Rect rect = new Rect(0, 0, w, 1);
		canvas.drawRect(rect, paint);

		// Each column gets stops for white, its hue and black, placed at 0, 0.5 and 1 down the
		// height.
		int[][] shaderColors = new int[w][3];
		for (int x = 0; x < w; x++) {
			shaderColors[x][0] = Color.WHITE;
			shaderColors[x][1] = bitmapColor.getPixel(x, 0);
			shaderColors[x][2] = Color.BLACK;
		}
		bitmapColor.recycle();

		// Create Bitmap for real image
		Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		canvas = new Canvas(bitmap);
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setDither(true);

		for (int x = 0; x < w; x++) {
			// Each column is drawn as a vertical line with its own gradient: white at the top,
			// pure hue in the middle, black at the bottom.
			shader = new LinearGradient(0, 0, 0, h, shaderColors[x], shaderPositionArray2, Shader.TileMode.CLAMP);
			paint.setShader(shader);
			canvas.drawLine(x, 0, x, h, paint);
		}

		return bitmap;
	}

	private void initView() {
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();

		mLoupe = DisplayUtils.createDrawable(DrawableResources.colorCursor);

		// Scales the intrinsic size by half the density; at density 2.0 the loupe keeps its
		// intrinsic size.
		mLoupeWidth = (int) (mLoupe.getIntrinsicWidth() * (dm.density / 2));
		mLoupeHeight = (int) (mLoupe.getIntrinsicHeight() * (dm.density / 2));

		mLoupeRect = new Rect(0, 0, mLoupeWidth, mLoupeHeight);
		mLoupe.setBounds(mLoupeRect);

		mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint.setColor(0xFF8C8C8C);
		mPaint.setStrokeWidth(2.0f);
		mPaint.setStyle(Paint.Style.STROKE);
	}
}
