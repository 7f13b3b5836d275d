/*
 * Builds each sprite kind by constructing it, calling its setup with the given arguments and
 * attaching draw, transform and selection behaviors through setBehavior. Stroke sprites also call
 * initialize before setup. Image objects get ShapeDrawBehavior and ShapeMoveBehavior, and text
 * gets TextMoveBehavior. Every other kind is drawn by SpriteDrawBehavior and held in place with
 * NoOpTransform. The Context stored by the constructor is passed only to TextSprite.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

class SpriteFactoryImpl implements SpriteFactory {

	private Context context;
	public SpriteFactoryImpl(Context context) {
		this.context = context;
	}
	
	/**
	 * Same construction as the overload below, but without the pixel-format argument.
	 */
	public StrokeSprite createStrokeSprite(
			StrokeSprite.Type type,
			StrokeSprite.ThicknessParameter parameter,
			StrokeSprite.InputMethod inputMethod,
			float spacing,
			int argb) {
		
		StrokeSprite sprite = new StrokeSprite();
		// Stroke sprites are the only kind here that call initialize, and they call it before
		// setup.
		sprite.initialize();
		sprite.setup(type, parameter, inputMethod, spacing, argb);
		// Strokes can be drawn but neither moved nor selected.
		sprite.setBehavior(
				new SpriteDrawBehavior(sprite),
				new NoOpTransform(),
				new NoOpSelectable());
		return sprite;
	}	

	/**
	 * Passes format32bppArgb on to setup as a sixth argument.
	 */
	@Override
	public StrokeSprite createStrokeSprite(
			StrokeSprite.Type type,
			StrokeSprite.ThicknessParameter parameter,
			StrokeSprite.InputMethod inputMethod,
			float spacing,
			int argb,
			int format32bppArgb) {
		
		StrokeSprite sprite = new StrokeSprite();
		sprite.initialize();
		sprite.setup(type, parameter, inputMethod, spacing, argb, format32bppArgb);
		sprite.setBehavior(
				new SpriteDrawBehavior(sprite),
				new NoOpTransform(),
				new NoOpSelectable());
		return sprite;
	}

	/**
	 * The only kind drawn by ShapeDrawBehavior and moved by ShapeMoveBehavior; its third behavior
	 * is NoOpBehavior.
	 */
	@Override
	public ImageSprite2 createObjectSprite(
			float x, 
			float y,
			int width,
			int height,
			int layerID
			) {
		
		ImageSprite2 sprite = new ImageSprite2();
		sprite.setup(x, y, width, height, layerID);
		sprite.setBehavior(
				new ShapeDrawBehavior(sprite),
				new ShapeMoveBehavior(sprite),
				new NoOpBehavior());
		return sprite;		
	}

	@Override
	public TextSprite createTextSprite(
			int cursor, 
			int width, 
			Layout.Alignment alignment, 
			Editable editable, 
			String flatString) {
		
		// Text sprites need the Context given to the factory constructor.
		TextSprite sprite = new TextSprite(context);
		sprite.setup(editable, cursor, width, alignment);
		// Text can be moved through TextMoveBehavior, unlike strokes and groups.
		sprite.setBehavior(
				new SpriteDrawBehavior(sprite),
				new TextMoveBehavior(sprite),
				new NoOpBehavior());		
		return sprite;
	}

	/**
	 * Same as the overload above, but on the given object layer (2 back, 4 front).
	 */
	@Override
	public TextSprite createTextSprite(int cursor, int width,
			Layout.Alignment alignment, Editable editable, String flatString, int layerID) {
		
		TextSprite sprite = new TextSprite(context);
		// layerID goes to setup as a fifth argument; otherwise this matches the overload above.
		sprite.setup(editable, cursor, width, alignment, layerID);
		sprite.setBehavior(
				new SpriteDrawBehavior(sprite),
				new TextMoveBehavior(sprite),
				new NoOpBehavior());		
		return sprite;
	}

	@Override
	public ImageSprite createImageSprite(Rect flashbitmap, float x, float y, int width, int height, String s) {
		ImageSprite sprite = new ImageSprite();
		sprite.setup(x, y, width, height, s);
		// Image sprites are drawn but held in place by NoOpTransform.
		sprite.setBehavior(new SpriteDrawBehavior(sprite), new NoOpTransform(), new NoOpBehavior());
		return sprite;
	}

	@Override
	public GroupSprite createGroupSprite(
			AbstractModeContext selectedBitmap,
			RectF[] regions, 
			StrokeSprite[] strokes, 
			boolean showHandle) {
		// Groups built from regions and strokes are drawn by SpriteDrawBehavior and cannot be
		// transformed.
		GroupSprite sprite = new GroupSprite();
		sprite.setup(selectedBitmap, regions, strokes, showHandle);
		sprite.setBehavior(new SpriteDrawBehavior(sprite), new NoOpTransform(), new NoOpBehavior());
		return sprite;
	}

	@Override
	public GroupSprite createGroupSpriteCopy(
			AbstractModeContext selectedBitmap,
			RectF[] regions, 
			StrokeSprite[] strokes, 
			boolean showHandle) {
		// Differs from the matching createGroupSprite only in calling setupCopy instead of setup.
		GroupSprite sprite = new GroupSprite();
		sprite.setupCopy(selectedBitmap, regions, strokes, showHandle);
		sprite.setBehavior(new SpriteDrawBehavior(sprite), new NoOpTransform(), new NoOpBehavior());
		return sprite;
	}

	@Override
	public GroupSprite createGroupSprite(
			AbstractModeContext selectedBitmap,
			StrokeSprite[] strokes, 
			boolean isSelection) {
		// Here the boolean is passed as isSelection rather than showHandle.
		GroupSprite sprite = new GroupSprite();
		sprite.setup(selectedBitmap, strokes, isSelection);
		sprite.setBehavior(new SpriteDrawBehavior(sprite), new NoOpTransform(), new NoOpBehavior());
		return sprite;
	}

	@Override
	public GroupSprite createGroupSprite(
			AbstractModeContext selectedBitmap,
			RectF region, 
			float worldWidth,
			float worldHeight, 
			float boxDif,
			StrokeSprite[] strokes, 
			boolean showHandle ) {
		
		GroupSprite sprite = new GroupSprite();
		// Passes one region with the world size and boxDif to setup instead of a region array.
		sprite.setup(selectedBitmap, region, worldWidth, worldHeight, boxDif, strokes, showHandle);
		sprite.setBehavior(new SpriteDrawBehavior(sprite), new NoOpTransform(), new NoOpBehavior());
		return sprite;
	}

	@Override
	public CaptionedGroupSprite createShapeSprite(Rect flashbitmap, String s,
			StrokeSprite[] strokes, boolean visibleStroke) {
		CaptionedGroupSprite sprite = new CaptionedGroupSprite();
		// The rectangle, string, strokes and visibility flag all go straight to setup.
		sprite.setup(flashbitmap, s, strokes, visibleStroke);
		sprite.setBehavior(new SpriteDrawBehavior(sprite), new NoOpTransform(), new NoOpBehavior());
		return sprite;
	}

	@Override
	public ComplexSprite createRegionSprite(
			AbstractModeContext selectedBitmap,
			int x, 
			int y, 
			int color,
			RectF flashbitmap, 
			String argb,
			int type) {
		ComplexSprite sprite = new ComplexSprite();
		// All seven arguments go unchanged to ComplexSprite.setup.
		sprite.setup(selectedBitmap, x, y, color, flashbitmap, argb, type);
		sprite.setBehavior(new SpriteDrawBehavior(sprite), new NoOpTransform(), new NoOpBehavior());
		return sprite;
	}
}
