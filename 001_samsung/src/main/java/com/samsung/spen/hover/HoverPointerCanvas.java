/*
 * Renders stylus hover-pointer images as 100x100 drawables, with one factory method per tool kind.
 * A stroke pointer is either an outlined ring or a pen dot drawn on this canvas from a short
 * synthetic stroke. Text, filling and picker pointers are decoded from bundled PNG assets and
 * copied into mutable ARGB_8888 bitmaps, and some of them are recoloured by replacing their white
 * pixels. The static resource path is shared by every instance and is tried before the
 * class-loader lookup. toPenSettingInfo turns setting values into the pen settings that the canvas
 * draws with.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.PenSettingInfo;
import com.samsung.spen.internal.view.StrokeStyleMapper;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;

import java.io.IOException;
import java.io.InputStream;

public class HoverPointerCanvas extends CanvasView {
	/**
	 * Prefix for the asset lookup in applyMode; while it is null only the class-loader lookup
	 * runs. It is static, so setting it affects every instance.
	 */
	private static String resourcePath = null;
	public static void setResourcePath(String path) {
		resourcePath = path;
	}

	/**
	 * Becomes true only after the dot-drawing path of createStrokeDrawable has used the canvas, so
	 * disposeIfDrawn calls dispose only on a canvas that has drawn.
	 */
	private boolean hasDrawn = false;
	/**
	 * Kept for the AssetManager lookup in applyMode.
	 */
	private Context context2 = null;

	public HoverPointerCanvas(Context c) {
		super(c);
		context2 = c;
	}

	public void disposeIfDrawn() {
		if (hasDrawn) {
			super.dispose();
		}
	}

	/**
	 * Returns null for null info. With hasButton true the image comes from
	 * createCanvasHoverPointerForStroke. Otherwise stroke style 4 gets a ring and every other
	 * style gets a dot drawn with the converted pen settings.
	 */
	public Drawable createStrokeDrawable(SettingStrokeInfo info,
			boolean hasButton) {
		if (info == null) {
			return null;
		}

		if (hasButton) {
			PenSettingInfo penInfo = toPenSettingInfo(info);
			return new BitmapDrawable(getResources(),
					createCanvasHoverPointerForStroke(penInfo, 100, 100));
		} else {
			// Ring path: a 1px black circle centred in the 100x100 bitmap with a radius of half
			// the stroke width, so width 40 gives radius 20. Widths above 100 are clipped at the
			// bitmap edge.
			if (info.getStrokeStyle() == 4) {
				Bitmap bitmap = Bitmap.createBitmap(100, 100,
						Bitmap.Config.ARGB_8888);
				Canvas canvas = new Canvas();
				canvas.setBitmap(bitmap);

				int eraserSize = 0;
				eraserSize = (int) info.getStrokeWidth();

				Paint strokePainter = new Paint();
				strokePainter.setColor(Color.BLACK);
				strokePainter.setAntiAlias(true);
				strokePainter.setStrokeWidth(1);
				strokePainter.setStyle(Paint.Style.STROKE);
				canvas.drawCircle(50, 50, eraserSize / 2f, strokePainter);

				return new BitmapDrawable(getResources(), bitmap);
			} else {
				int width = 100;
				int height = 100;

				// Earlier strokes are cleared before the new pen settings are loaded, so each call
				// starts from an empty canvas.
				clearAll(false);
				setPenSettingInfo(toPenSettingInfo(info));

				// one down, five moves and one up on the same spot draw a single dot
				drawStrokePoint(0, width / 2f,
						height / 2f, 1.0f, 1, System.currentTimeMillis(),
						System.currentTimeMillis());
				for (int i = 0; i < 5; i++) {
					drawStrokePoint(2, width / 2f,
							height / 2f, 1.0f, 1, System.currentTimeMillis(),
							System.currentTimeMillis());
				}
				drawStrokePoint(1, width / 2f,
						height / 2f, 1.0f, 1, System.currentTimeMillis(),
						System.currentTimeMillis());

				Bitmap bitmap = Bitmap.createBitmap(width, height,
						Bitmap.Config.ARGB_8888);
				onDraw(bitmap);

				hasDrawn = true;

				return new BitmapDrawable(getResources(), bitmap);
			}
		}
	}

	/**
	 * Returns null when info is null, when hasButton is true, or when the asset cannot be opened
	 * or decoded; info is not read otherwise.
	 */
	public Drawable createTextDrawable(SettingTextInfo info, boolean hasButton) {
		if (info == null) {
			return null;
		}

		if (hasButton) {
			return null;
		} else {
			Bitmap bitmap = applyMode(0);

			if (bitmap == null) {
				return null;
			}

			// The decoded image is copied into an ARGB_8888 bitmap before it is wrapped.
			Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			return new BitmapDrawable(getResources(), newBitmap);
		}
	}

	public Drawable createFillingDrawable(SettingFillingInfo info,
			boolean hasButton) {
		if (info == null) {
			return null;
		}

		if (hasButton) {
			return null;
		} else {
			Bitmap bitmap = applyMode(1);

			if (bitmap == null) {
				return null;
			}

			// A mutable copy is needed because setPixels in replaceColor fails on an immutable
			// decoded bitmap.
			Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);
			if (newBitmap == null) {
				return null;
			}

			// Every pixel whose RGB is pure white takes the RGB of the filling colour and keeps
			// its own alpha.
			replaceColor(newBitmap, Color.WHITE, info.getFillingColor());
			return new BitmapDrawable(getResources(), newBitmap);
		}
	}

	public Drawable createPickerDrawable(boolean hasButton) {
		if (hasButton) {
			return null;
		} else {
			Bitmap bitmap = applyMode(2);

			if (bitmap == null) {
				return null;
			}

			Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			return new BitmapDrawable(getResources(), newBitmap);
		}
	}

	/**
	 * Uses the same picker image as createPickerDrawable, but turns its white pixels into the
	 * given colour.
	 */
	public Drawable createColorDrawable(int color, boolean hasButton) {
		if (hasButton) {
			return null;
		} else {
			Bitmap bitmap = applyMode(2);

			if (bitmap == null) {
				return null;
			}

			Bitmap newBitmap = bitmap.copy(Bitmap.Config.ARGB_8888, true);

			if (newBitmap == null) {
				return null;
			}

			replaceColor(newBitmap, Color.WHITE, color);
			return new BitmapDrawable(getResources(), newBitmap);
		}
	}

	/**
	 * Null with hasButton true; otherwise an outlined black circle of radius 25 centred in a
	 * 100x100 bitmap.
	 */
	public Drawable createDefaultDrawable(boolean hasButton) {
		if (hasButton) {
			return null;
		} else {
			Bitmap bitmap = Bitmap.createBitmap(100, 100,
					Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas();
			canvas.setBitmap(bitmap);

			int pointSize = 25;

			Paint pointPainter = new Paint();
			pointPainter.setColor(Color.BLACK);
			pointPainter.setAntiAlias(true);
			pointPainter.setStyle(Paint.Style.STROKE);
			canvas.drawCircle(50, 50, pointSize, pointPainter);

			return new BitmapDrawable(getResources(), bitmap);
		}
	}

	public static PenSettingInfo toPenSettingInfo(SettingStrokeInfo info) {
		if (info == null) {
			return null;
		}

		int settingStrokeStyle = info.getStrokeStyle();
		float settingStrokeWidth = info.getStrokeWidth();
		int settingStrokeColor = info.getStrokeColor();

		PenSettingInfo penInfo = new PenSettingInfo();
		int penType = StrokeStyleMapper.toPenType(settingStrokeStyle);
		penInfo.setPenType(penType);

		// The width is truncated to int and raised to at least 1, so 0.5 becomes 1. It is then
		// capped at 69 for pen type 4, which also gets an eraser width, and at 72 for other types,
		// so 100.7 becomes 72.
		int penWidth = (int) settingStrokeWidth;
		if (penWidth <= 0) {
			penWidth = 1;
		}

		if (penType == 4) {
			if (penWidth > 69) {
				penWidth = 69;
			}
			penInfo.setPenWidth(penWidth);
			penInfo.setEraserWidth(penWidth);
		} else {
			if (penWidth > 72) {
				penWidth = 72;
			}
			penInfo.setPenWidth(penType, penWidth);
		}

		// Alpha is the top byte of the ARGB colour, so 0x80FF0000 gives 128. Both the general
		// setters and the per-type setters receive the alpha and the colour.
		int alpha = (settingStrokeColor >> 24) & 0xFF;
		penInfo.setPenAlpha(alpha);
		penInfo.setPenAlpha(penType, alpha);
		penInfo.setPenColor(settingStrokeColor);
		penInfo.setPenColor(penType, settingStrokeColor);

		return penInfo;
	}

	/**
	 * Modes 0, 1 and 2 select the text, filling and picker images, and any other mode returns
	 * null. The path under resourcePath is tried first through the AssetManager, then the bare
	 * name through the class loader under "assets/". Returns null when no stream opens or decoding
	 * fails.
	 */
	private Bitmap applyMode(int mode) {
		String resName = null;
		boolean isPathEx = true;
		boolean isEx = false;
		InputStream is = null;

		if (resourcePath != null) {
			if (mode == 0) {
				resName = resourcePath + "/" + "sdk_embeded_icon/hover_pointer_text.png";
			} else if (mode == 1) {
				resName = resourcePath + "/" + "sdk_embeded_icon/hover_pointer_filling.png";
			} else if (mode == 2) {
				resName = resourcePath + "/" + "sdk_embeded_icon/hover_pointer_picker.png";
			}

			if (resName != null) {
				if (isPathEx) {
					try {
						is = context2.getAssets().open(resName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					is = this.getClass().getClassLoader()
							.getResourceAsStream("assets/" + resName);
				}
			}
		}

		if (is == null) {
			if (mode == 0) {
				resName = "sdk_embeded_icon/hover_pointer_text.png";
			} else if (mode == 1) {
				resName = "sdk_embeded_icon/hover_pointer_filling.png";
			} else if (mode == 2) {
				resName = "sdk_embeded_icon/hover_pointer_picker.png";
			}

			if (resName != null) {
				if (isEx) {
					try {
						is = context2.getAssets().open(resName);
					} catch (IOException e) {
						e.printStackTrace();
					}
				} else {
					is = this.getClass().getClassLoader()
							.getResourceAsStream("assets/" + resName);
				}
			}
		}

		if (is == null) {
			return null;
		}

		// decodeStream returns null for data it cannot decode; the stream is closed in either
		// case.
		Bitmap decodedBitmap = BitmapFactory.decodeStream(is);

		try {
			is.close();
		} catch (IOException e) {
			e.printStackTrace();
		}

		return decodedBitmap;
	}

	/**
	 * Rewrites the matching pixels in place and always returns true. src must be mutable because
	 * setPixels is called on it.
	 */
	boolean replaceColor(Bitmap src, int srcColor, int dstColor) {
		srcColor = srcColor & 0x00FFFFFF; // we should not compare 8bit alpha values
		dstColor = dstColor & 0x00FFFFFF;
		int width = src.getWidth();
		int height = src.getHeight();
		int[] targetPixels = new int[width * height];

		src.getPixels(targetPixels, 0, width, 0, 0, width, height);

		for (int i = 0; i < targetPixels.length; i++) {
			// The arithmetic shift sign-extends, so alpha 0xFF yields -1, but the later shift by
			// 24 drops those high bits and restores the original alpha byte. Example: pixel
			// 0x80FFFFFF, with white replaced by 0xFF00FF00, becomes 0x8000FF00.
			int alpha = (targetPixels[i] & 0xFF000000) >> 24;
			if ((targetPixels[i] & 0x00FFFFFF) == srcColor) {
				targetPixels[i] = (alpha << 24) | dstColor;
			}
		}

		src.setPixels(targetPixels, 0, width, 0, 0, width, height);

		return true;
	}

}
