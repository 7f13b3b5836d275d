/*
 * Declares the creation methods the drawing code calls for each kind of sprite: strokes, image
 * objects, text, images, groups, captioned groups and regions.
 */
package com.samsung.sdraw;

import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

interface SpriteFactory {

	public abstract StrokeSprite createStrokeSprite(StrokeSprite.Type type,
			StrokeSprite.ThicknessParameter thicknessParameter,
			StrokeSprite.InputMethod inputMethod, float thickness, int color);

	/**
	 * Same as the overload above with an extra int flag.
	 */
	public abstract StrokeSprite createStrokeSprite(StrokeSprite.Type type,
			StrokeSprite.ThicknessParameter thicknessParameter,
			StrokeSprite.InputMethod inputMethod, float thickness,
			int color, int flag);
	
	public abstract ImageSprite2 createObjectSprite(float x, float y,
			int oldx, int oldy, int flag);

	public abstract TextSprite createTextSprite(int width,
			int height, Layout.Alignment layoutAlign, Editable editable,
			String fontName);
	
	/**
	 * Same as the overload above, but on the given object layer (2 back, 4 front).
	 */
	public abstract TextSprite createTextSprite(int width,
			int height, Layout.Alignment layoutAlign, Editable editable,
			String fontName, int layerID);
	
	public abstract ImageSprite createImageSprite(Rect img,
			float x, float y, int width, int height, String imageFile);
	
	/**
	 * Takes the same arguments as createGroupSpriteCopy below; the two differ only in name here,
	 * and what each builds depends on the implementation.
	 */
	public abstract GroupSprite createGroupSprite(AbstractModeContext context,
			RectF[] groupBounds, StrokeSprite[] children, boolean isLassoList);
	
	public abstract GroupSprite createGroupSpriteCopy(AbstractModeContext context,
			RectF[] groupBounds, StrokeSprite[] children, boolean isLassoList);
	
	public abstract GroupSprite createGroupSprite(AbstractModeContext context,
			StrokeSprite[] stroke, boolean isLassoList);
	
	/**
	 * This group overload takes a frame with x and y ratios and an angle difference instead of
	 * per-child bounds.
	 */
	public abstract GroupSprite createGroupSprite(AbstractModeContext context,
			RectF frame, float ratioXMoved, float ratioYMoved,
			float angleDiffed, StrokeSprite[] children, boolean isLast);
	
	public abstract CaptionedGroupSprite createShapeSprite(Rect stroke,
			String description, StrokeSprite[] tags, boolean useBackgroundColor);
	
	/**
	 * Both shape dimensions come before the drawing surface width, and the area is given as a
	 * RectF with a string id.
	 */
	public abstract ComplexSprite createRegionSprite(AbstractModeContext context,
			int shapeOringinalHeight, int shapeOriginalWidth,
			int drawingSurfaceWidth, RectF newArea, String id,
			int regionThickness);
}
