/*
 * Records a sprite's point set before and after a resize and switches between them as an undoable
 * step. Redo applies the new points and undo the old ones; both then clear the stage, rebuild its
 * layers in one fixed order and return the sprite's bounds after the change.
 */
package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.LinkedList;

class ResizeCommand implements SpriteCommand {

	protected AbstractSprite sprite;
	protected AbstractStage stage;
	
	/**
	 * Set together by setPoints, which takes the new points first; both arrays must be set before
	 * redo or undo, as resizeTo receives them as stored.
	 */
	private PointF[] newPoints;
	private PointF[] oldPoints;

	public ResizeCommand(AbstractSprite sprite, AbstractStage stage) {
		this.sprite = sprite;
		this.stage = stage;
	}

	public void setPoints(PointF[] newPoints, PointF[] oldPoints) {
		this.newPoints = newPoints;
		this.oldPoints = oldPoints;
	}

	@Override
	public RectF redo() {
		((ModeContext)stage.context).changeModeTo(3);
		// Unlike the move and rotate commands, this passes the full stored point set rather than a
		// difference between old and new.
		sprite.resizeTo(newPoints);

		// Strokes with complexes, ImageSprite2 objects and text are fetched per side because each
		// goes to its own layer; a null list skips its render step.
		LinkedList<AbstractSprite> changedSpritesCMP = stage.getBackgroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedSpritesIMP = stage.getForegroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedObjectSpritesCMP = stage.getBackgroundSprites(ImageSprite2.class);
		LinkedList<AbstractSprite> changedObjectSpritesIMP = stage.getForegroundSprites(ImageSprite2.class);
		LinkedList<AbstractSprite> changedTextSpritesCMP = stage.getBackgroundSprites(TextSprite.class);
		LinkedList<AbstractSprite> changedTextSpritesIMP = stage.getForegroundSprites(TextSprite.class);

		stage.clearLayers();
        // Fixed sprites are drawn on layers 0 and 3 before the strokes that follow on those same
        // layers.
        stage.renderFixedSprites(0);

        // Objects and text in the background use layer 2 and those in the foreground layer 4, each
        // skipping the resized sprite, which is drawn by itself on layer 1 last.
        if (changedObjectSpritesCMP != null)
        	stage.renderSpritesExcept(2, changedObjectSpritesCMP, sprite);
        if (changedTextSpritesCMP != null)
        	stage.renderSpritesExcept(2, changedTextSpritesCMP, sprite);
        
        if (changedSpritesCMP != null)
        	stage.renderSprites(0, changedSpritesCMP);

        stage.renderFixedSprites(3);

        if (changedObjectSpritesIMP != null)
        	stage.renderSpritesExcept(4, changedObjectSpritesIMP, sprite);
        if (changedTextSpritesIMP != null)
        	stage.renderSpritesExcept(4, changedTextSpritesIMP, sprite);
        
        if (changedSpritesIMP != null)
        	stage.renderSprites(3, changedSpritesIMP);

		stage.renderSprite(1, sprite);
		
		return sprite.getBounds();
	}

	@Override
	public RectF undo() {
		((ModeContext)stage.context).changeModeTo(3);
		// Undo restores the old point set and then repeats the same redraw sequence as redo.
		sprite.resizeTo(oldPoints);

		LinkedList<AbstractSprite> changedSpritesCMP = stage.getBackgroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedSpritesIMP = stage.getForegroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedObjectSpritesCMP = stage.getBackgroundSprites(ImageSprite2.class);
		LinkedList<AbstractSprite> changedObjectSpritesIMP = stage.getForegroundSprites(ImageSprite2.class);
		LinkedList<AbstractSprite> changedTextSpritesCMP = stage.getBackgroundSprites(TextSprite.class);
		LinkedList<AbstractSprite> changedTextSpritesIMP = stage.getForegroundSprites(TextSprite.class);
		
        stage.clearLayers();
        stage.renderFixedSprites(0);

        if (changedObjectSpritesCMP != null)
        	stage.renderSpritesExcept(2, changedObjectSpritesCMP, sprite);
        if (changedTextSpritesCMP != null)
        	stage.renderSpritesExcept(2, changedTextSpritesCMP, sprite);
        
        if (changedSpritesCMP != null)
        	stage.renderSprites(0, changedSpritesCMP);

        stage.renderFixedSprites(3);

        if (changedObjectSpritesIMP != null)
        	stage.renderSpritesExcept(4, changedObjectSpritesIMP, sprite);
        if (changedTextSpritesIMP != null)
        	stage.renderSpritesExcept(4, changedTextSpritesIMP, sprite);
        
        if (changedSpritesIMP != null)
        	stage.renderSprites(3, changedSpritesIMP);
        
		stage.renderSprite(1, sprite);
		
		return sprite.getBounds();
	}

	@Override
	public StringBuilder describe() {
		return new StringBuilder();
	}
}
