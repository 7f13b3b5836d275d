/*
 * Moves one sprite by a stored offset as an undoable step and then redraws the stage's layers from
 * scratch. A caller builds it with the sprite and stage and sets the drag's start and end points;
 * redo and undo then apply opposite offsets, rebuild the layers in one pattern and return the
 * sprite's bounds.
 */
package com.samsung.sdraw;

import android.graphics.PointF;
import android.graphics.RectF;

import java.util.LinkedList;

class MoveCommand implements SpriteCommand {

	protected AbstractSprite sprite;
	protected AbstractStage stage;
	
	/**
	 * Both points must be set before redo or undo runs, since each method reads their x and y and
	 * a null point would throw.
	 */
	protected PointF startPoint;
	protected PointF endPoint;
	
	public MoveCommand(AbstractSprite sprite, AbstractStage stage) {
		this.sprite = sprite;
		this.stage = stage;
	}
	
	public void setStartPoint(PointF point) {
		startPoint = point;
	}
	
	public void setEndPoint(PointF point) {
		endPoint = point;
	}

	@Override
	public RectF redo() {
		((ModeContext)stage.context).changeModeTo(3);
		// Passes the offset, not a target: start (10,20) and end (40,25) give moveTo(30,5), and
		// undo then gives moveTo(-30,-5).
		sprite.moveTo(endPoint.x - startPoint.x, endPoint.y - startPoint.y);

		// Strokes with complexes, ImageSprite2 objects and text are fetched separately per side
		// because they go to different layers; any list may be null, and a null list skips its
		// render step.
		LinkedList<AbstractSprite> changedSpritesCMP = stage.getBackgroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedSpritesIMP = stage.getForegroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedObjectSpritesCMP = stage.getBackgroundSprites(ImageSprite2.class);
		LinkedList<AbstractSprite> changedObjectSpritesIMP = stage.getForegroundSprites(ImageSprite2.class);
		LinkedList<AbstractSprite> changedTextSpritesCMP = stage.getBackgroundSprites(TextSprite.class);
		LinkedList<AbstractSprite> changedTextSpritesIMP = stage.getForegroundSprites(TextSprite.class);
		
        // After clearing, the fixed sprites are drawn on layer 0 before the background strokes
        // that follow on that layer.
        stage.clearLayers();
        stage.renderFixedSprites(0);
        
        // Background objects and text go to layer 2, skipping the moved sprite, which is drawn by
        // itself on layer 1 at the end.
        if (changedObjectSpritesCMP != null)
        	stage.renderSpritesExcept(2, changedObjectSpritesCMP, sprite);
        if (changedTextSpritesCMP != null)
        	stage.renderSpritesExcept(2, changedTextSpritesCMP, sprite);
        
        if (changedSpritesCMP != null)
        	stage.renderSprites(0, changedSpritesCMP);
        
        stage.renderFixedSprites(3);
        
        // Redo draws foreground strokes on layer 3 before foreground objects and text on layer 4;
        // undo uses the reverse order for these two steps.
        if (changedSpritesIMP != null)
        	stage.renderSprites(3, changedSpritesIMP);
        
        if (changedObjectSpritesIMP != null)
        	stage.renderSpritesExcept(4, changedObjectSpritesIMP, sprite);
        if (changedTextSpritesIMP != null)
        	stage.renderSpritesExcept(4, changedTextSpritesIMP, sprite);
        
		stage.renderSprite(1, sprite);
		
		// The bounds are read after the move, so the caller gets the sprite's new area.
		return sprite.getBounds();
	}

	@Override
	public RectF undo() {
		((ModeContext)stage.context).changeModeTo(3);
		sprite.moveTo(startPoint.x - endPoint.x, startPoint.y - endPoint.y);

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
