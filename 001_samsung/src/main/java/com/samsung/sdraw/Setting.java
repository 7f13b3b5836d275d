/*
 * Holds the engine's shared drawing state: canvas and screen size, the current stroke, text and
 * filling values, and the canvas options that the modes and the stage read. Most values are plain
 * fields with setters; several options are fixed answers returned by their methods. The pen-only
 * flag drives three queries at once: text input blocked, drawing only, and object support. The
 * cache folder is made per owner id inside the app's cache directory, so setOwnerId must be called
 * before masks are stored there.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.text.Layout;
import android.view.View;

import java.io.File;

/**
 * What the engine draws with: canvas and screen size, the current stroke, text and filling
 * settings, and the canvas options. "Pen only" limits the objects to strokes: no text, images or
 * background theme.
 */
class Setting {
	/**
	 * A public field, read and written directly instead of through methods.
	 */
	public boolean bHistoricalOperationSupport = true;

	private final Context context;
	View view;
	private Rect canvasRect = new Rect();
	private int screenWidth, screenHeight;
	private int ownerId;

	private StrokeSprite.Type strokeType = StrokeSprite.Type.Solid;
	private StrokeSprite.ThicknessParameter strokeParameter = StrokeSprite.ThicknessParameter.Constant;
	private float strokeWidth = 10f;
	private int strokeColor = Color.BLACK;
	private boolean useHistoricalEvents = true;

	private int textColor = Color.BLACK;
	private int textSize = 10;
	private int maxTextSize = 20;
	private int textType = 0;
	private String textFont;
	private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
	private boolean textZoomMode = true;
	private boolean textLongClickSelectOption = true;

	private int fillingColor = Color.BLACK;
	private boolean objectSupportPenOnly = false;
	private boolean dualLayerMode = false;
	/**
	 * The smallest side, in scene units, that a resize drag on an image may leave.
	 */
	private int imageObjectMinimumEditableSize = 20;

	public Setting(Context context) {
		this.context = context;
	}

	// canvas and screen
	Rect getCanvasRect() {
		// Copies are made both ways, so callers can neither change the stored rectangle nor have
		// it change under them.
		return new Rect(canvasRect);
	}

	void setCanvasRect(Rect rect) {
		canvasRect = new Rect(rect);
	}

	int getCanvasWidth() {
		return canvasRect.width();
	}

	int getCanvasHeight() {
		return canvasRect.height();
	}

	void setScreenSize(int width, int height) {
		screenWidth = width;
		screenHeight = height;
	}

	int getScreenWidth() {
		return screenWidth;
	}

	int getScreenHeight() {
		return screenHeight;
	}

	View getView() {
		return view;
	}

	void setOwnerId(int ownerId) {
		this.ownerId = ownerId;
	}

	/** Where the fills of this canvas keep their masks. */
	File getCacheDir() {
		// For example owner id 3 gives a folder "sdraw3"; null is returned if the folder is
		// missing and cannot be created.
		File dir = new File(context.getCacheDir(), "sdraw" + ownerId);
		return dir.isDirectory() || dir.mkdirs() ? dir : null;
	}

	void removeCacheFiles() {
		// Deletes only the files directly inside the folder; when there is no folder or it cannot
		// be listed, nothing happens.
		File[] files = getCacheDir() == null ? null : getCacheDir().listFiles();
		if (files != null)
			for (File f : files)
				f.delete();
	}

	// stroke
	StrokeSprite.Type getStrokeType() {
		return strokeType;
	}

	void setStrokeType(StrokeSprite.Type type) {
		strokeType = type;
	}

	StrokeSprite.ThicknessParameter getStrokeParameter() {
		return strokeParameter;
	}

	void setStrokeParameter(StrokeSprite.ThicknessParameter parameter) {
		strokeParameter = parameter;
	}

	float getStrokeWidth() {
		return strokeWidth;
	}

	void setStrokeWidth(float width) {
		strokeWidth = width;
	}

	int getStrokeColor() {
		return strokeColor;
	}

	void setStrokeColor(int argb) {
		strokeColor = argb;
	}

	/** The most points a highlighter stroke takes before it is split. */
	int getMaxStrokeVectorSize() {
		// The limit is fixed at 1000 points.
		return 1000;
	}

	/** A PorterDuff.Mode ordinal: strokes are drawn over what lies beneath. */
	int getCompositeMode() {
		// The result is an enum ordinal, so it is only valid against the same PorterDuff.Mode
		// order it was read from.
		return PorterDuff.Mode.SRC_OVER.ordinal();
	}

	Paint.Cap getStrokeCap() {
		return Paint.Cap.ROUND;
	}

	boolean isUseHistoricalEvents() {
		return useHistoricalEvents;
	}

	void setUseHistoricalEvents(boolean use) {
		useHistoricalEvents = use;
	}

	// text
	int getTextColor() {
		return textColor;
	}

	void setTextColor(int color) {
		textColor = color;
	}

	int getTextSize() {
		return textSize;
	}

	void setTextSize(int size) {
		textSize = size;
	}

	void setMaxTextSize(int size) {
		maxTextSize = size;
	}

	int getTextType() {
		return textType;
	}

	void setTextType(int type) {
		textType = type;
	}

	String getTextFont() {
		return textFont;
	}

	void setTextFont(String font) {
		textFont = font;
	}

	Layout.Alignment getTextAlignment() {
		return textAlignment;
	}

	void setTextAlignment(Layout.Alignment alignment) {
		textAlignment = alignment;
	}

	void setTextZoomMode(boolean zoom) {
		textZoomMode = zoom;
	}

	/**
	 * Uses the same flag as pen-only mode: when objects are limited to strokes, text cannot be
	 * entered.
	 */
	boolean isTextInputBlocked() {
		return objectSupportPenOnly;
	}

	boolean getTextLongClickSelectOption() {
		return textLongClickSelectOption;
	}

	void setTextLongClickSelectOption(boolean select) {
		textLongClickSelectOption = select;
	}

	// filling
	int getFillingColor() {
		return fillingColor;
	}

	void setFillingColor(int color) {
		fillingColor = color;
	}

	// options
	boolean isObjectSupportPenOnly() {
		return objectSupportPenOnly;
	}

	void setObjectSupportPenOnly(boolean penOnly) {
		objectSupportPenOnly = penOnly;
	}

	/** Pen only: pictures hold the stroke layers alone. */
	boolean isDrawingOnly() {
		// Uses the pen-only flag as well, so the three queries always agree.
		return objectSupportPenOnly;
	}

	/** The background theme has its own layer (2) under the back stroke layer. */
	boolean hasBackgroundLayer() {
		return true;
	}

	boolean isBackgroundLocked() {
		return false;
	}

	boolean isBackgroundVisible() {
		return true;
	}

	/** The flattened bitmaps, not a template, give the size of the background picture. */
	boolean isTemplateBackground() {
		return false;
	}

	/** Both stroke layers and both object layers make the picture. */
	boolean isSingleLayerMode() {
		return false;
	}

	boolean isDualLayerMode() {
		return dualLayerMode;
	}

	void setDualLayerMode(boolean dual) {
		dualLayerMode = dual;
	}

	int getImageObjectMinimumEditableSize() {
		return imageObjectMinimumEditableSize;
	}

	void setImageObjectMinimumEditableSize(int size) {
		imageObjectMinimumEditableSize = size;
	}
}
