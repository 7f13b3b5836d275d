/*
 * Rotates a sprite between two stored angles as an undoable step and redraws the stage afterwards.
 * The caller sets both angles, then redo turns the sprite by their difference and undo by its
 * negation; each clears the layers, rebuilds them in the same order and returns the sprite's
 * bounds.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.LinkedList;

class RotateCommand implements SpriteCommand {
	
	protected AbstractSprite sprite;
	protected AbstractStage stage;
	
	private float startAngle;
	private float endAngle;
	
	public RotateCommand(AbstractSprite sprite, AbstractStage stage) {
		this.sprite = sprite;
		this.stage = stage;
	}

	/**
	 * The new angle comes first in the arguments but is stored as endAngle; swapping the arguments
	 * would reverse the direction of the turn.
	 */
	public void setAngles(float newAngle, float oldAngle) {
		startAngle = oldAngle;
		endAngle = newAngle;
	}
		
	@Override
	public RectF redo() {
		((ModeContext)stage.context).changeModeTo(3);
		// Old angle 30 and new angle 75 give rotateTo(45) here and rotateTo(-45) in undo, so
		// rotateTo receives a difference, not an absolute angle.
		sprite.rotateTo(endAngle - startAngle);

		// Sprites are fetched by type for each side; a null list means that render step is
		// skipped.
		LinkedList<AbstractSprite> changedSpritesCMP = stage.getBackgroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedSpritesIMP = stage.getForegroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedObjectSpritesCMP = stage.getBackgroundSprites(ImageSprite2.class);
		LinkedList<AbstractSprite> changedObjectSpritesIMP = stage.getForegroundSprites(ImageSprite2.class);
		LinkedList<AbstractSprite> changedTextSpritesCMP = stage.getBackgroundSprites(TextSprite.class);
		LinkedList<AbstractSprite> changedTextSpritesIMP = stage.getForegroundSprites(TextSprite.class);
		
        stage.clearLayers();
        // Layer 0 receives the fixed sprites and then the background strokes; layer 3 does the
        // same for the foreground.
        stage.renderFixedSprites(0);
        
        // Background objects and text go on layer 2 and foreground ones on layer 4, each excluding
        // the rotated sprite, which is drawn separately on layer 1.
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
		
		// Bounds are taken after the rotation, so they cover the turned sprite.
		return sprite.getBounds();
	}

	@Override
	public RectF undo() {
		((ModeContext)stage.context).changeModeTo(3);
		sprite.rotateTo(startAngle - endAngle);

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
