/*
 * Hides a sprite on redo and shows it again on undo, switching the mode context by sprite type and
 * then rebuilding the stage's layers. When the setting reports object support for pen only, just
 * fixed sprites and stroke or complex sprites are redrawn; otherwise image objects, text, images,
 * groups and captioned groups are redrawn too. Both methods return the sprite's bounds, and
 * describe returns null rather than a builder.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

import java.util.LinkedList;

class VisibilityCommand implements SpriteCommand {

	protected AbstractSprite sprite;
	protected AbstractStage stage;
	
	public VisibilityCommand(AbstractSprite sprite, AbstractStage stage) {
		this.sprite = sprite;
		this.stage = stage;
	}
	
	@Override
	public RectF redo() {
		// ImageSprite2 switches to mode 1 and TextSprite to mode 4; any other sprite leaves the
		// mode unchanged.
		if (sprite instanceof ImageSprite2)
			((ModeContext)stage.context).changeModeTo(1);
		if (sprite instanceof TextSprite)
			((ModeContext)stage.context).changeModeTo(4);
		sprite.setVisible(false);
		LinkedList<AbstractSprite> changedSpritesCMP = stage.getBackgroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedSpritesIMP = stage.getForegroundSprites(StrokeSprite.class, ComplexSprite.class);
		// A null setting takes the full redraw branch; only a non-null setting that reports
		// pen-only object support takes the short one.
		if (stage.context.setting != null && stage.context.setting.isObjectSupportPenOnly())
		{
			// The short branch draws fixed sprites and strokes on layers 0 and 3 only; nothing is
			// drawn on layers 1, 2 or 4 in this branch.
			stage.clearLayers();
			stage.renderFixedSprites(0);
			if (changedSpritesCMP != null)
				stage.renderSprites(0, changedSpritesCMP);
			stage.renderFixedSprites(3);
			if (changedSpritesIMP != null)
				stage.renderSprites(3, changedSpritesIMP);
		}
		else
		{
			// Image, group and captioned group sprites are fetched here as well, beyond the types
			// the move, resize and rotate commands redraw.
			LinkedList<AbstractSprite> changedObjectSpritesCMP = stage.getBackgroundSprites(ImageSprite2.class);
			LinkedList<AbstractSprite> changedObjectSpritesIMP = stage.getForegroundSprites(ImageSprite2.class);
			LinkedList<AbstractSprite> changedTextSpritesCMP = stage.getBackgroundSprites(TextSprite.class);
			LinkedList<AbstractSprite> changedTextSpritesIMP = stage.getForegroundSprites(TextSprite.class);
			LinkedList<AbstractSprite> changedImageSpritesCMP = stage.getBackgroundSprites(ImageSprite.class);
			LinkedList<AbstractSprite> changedImageSpritesIMP = stage.getForegroundSprites(ImageSprite.class);
			LinkedList<AbstractSprite> changedGroupSpritesCMP = stage.getBackgroundSprites(GroupSprite.class);
			LinkedList<AbstractSprite> changedGroupSpritesIMP = stage.getForegroundSprites(GroupSprite.class);
			LinkedList<AbstractSprite> changedCaptionedGroupSpritesCMP = stage.getBackgroundSprites(CaptionedGroupSprite.class);
			LinkedList<AbstractSprite> changedCaptionedGroupSpritesIMP = stage.getForegroundSprites(CaptionedGroupSprite.class);

			stage.clearLayers();

			stage.renderFixedSprites(0);
			// On redo both the object and the text lists skip the hidden sprite on layers 2 and 4.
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
			// Redo draws images, groups and captioned groups after everything else, alternating
			// layer 0 and 3 for background and foreground.
			if (changedImageSpritesCMP != null)
				stage.renderSprites(0, changedImageSpritesCMP);
			if (changedImageSpritesIMP != null)
				stage.renderSprites(3, changedImageSpritesIMP);
			if (changedGroupSpritesCMP != null)
				stage.renderSprites(0, changedGroupSpritesCMP);
			if (changedGroupSpritesIMP != null)
				stage.renderSprites(3, changedGroupSpritesIMP);
			if (changedCaptionedGroupSpritesCMP != null)
				stage.renderSprites(0, changedCaptionedGroupSpritesCMP);
			if (changedCaptionedGroupSpritesIMP != null)
				stage.renderSprites(3, changedCaptionedGroupSpritesIMP);
			// Only an ImageSprite2 is then drawn on its own on layer 1.
			if (sprite instanceof ImageSprite2)
				stage.renderSprite(1, sprite);
		}
		return sprite.getBounds();
	}

	@Override
	public RectF undo() {
		// Undo selects a restored ImageSprite2 and switches to mode 3, while a TextSprite switches
		// to mode 4 as in redo.
		if (sprite instanceof ImageSprite2)
		{
			sprite.select();
			((ModeContext)stage.context).changeModeTo(3);
		}
		if (sprite instanceof TextSprite)
			((ModeContext)stage.context).changeModeTo(4);
		sprite.setVisible(true);
		LinkedList<AbstractSprite> changedSpritesCMP = stage.getBackgroundSprites(StrokeSprite.class, ComplexSprite.class);
		LinkedList<AbstractSprite> changedSpritesIMP = stage.getForegroundSprites(StrokeSprite.class, ComplexSprite.class);
		if (stage.context.setting != null && stage.context.setting.isObjectSupportPenOnly())
		{
			stage.clearLayers();
			stage.renderFixedSprites(0);
			if (changedSpritesCMP != null)
				stage.renderSprites(0, changedSpritesCMP);
			stage.renderFixedSprites(3);
			if (changedSpritesIMP != null)
				stage.renderSprites(3, changedSpritesIMP);
		}
		else
		{
			LinkedList<AbstractSprite> changedObjectSpritesCMP = stage.getBackgroundSprites(ImageSprite2.class);
			LinkedList<AbstractSprite> changedObjectSpritesIMP = stage.getForegroundSprites(ImageSprite2.class);
			LinkedList<AbstractSprite> changedTextSpritesCMP = stage.getBackgroundSprites(TextSprite.class);
			LinkedList<AbstractSprite> changedTextSpritesIMP = stage.getForegroundSprites(TextSprite.class);
			LinkedList<AbstractSprite> changedImageSpritesCMP = stage.getBackgroundSprites(ImageSprite.class);
			LinkedList<AbstractSprite> changedImageSpritesIMP = stage.getForegroundSprites(ImageSprite.class);
			LinkedList<AbstractSprite> changedGroupSpritesCMP = stage.getBackgroundSprites(GroupSprite.class);
			LinkedList<AbstractSprite> changedGroupSpritesIMP = stage.getForegroundSprites(GroupSprite.class);
			LinkedList<AbstractSprite> changedCaptionedGroupSpritesCMP = stage.getBackgroundSprites(CaptionedGroupSprite.class);
			LinkedList<AbstractSprite> changedCaptionedGroupSpritesIMP = stage.getForegroundSprites(CaptionedGroupSprite.class);

			stage.clearLayers();

			stage.renderFixedSprites(0);
			if (changedObjectSpritesCMP != null)
				stage.renderSpritesExcept(2, changedObjectSpritesCMP, sprite);
			// Text is drawn here without excluding the sprite, so a restored TextSprite goes onto
			// layer 2 or 4 with the others, while an ImageSprite2 is still excluded there and
			// drawn on layer 1.
			if (changedTextSpritesCMP != null)
				stage.renderSprites(2, changedTextSpritesCMP);
			if (changedSpritesCMP != null)
				stage.renderSprites(0, changedSpritesCMP);
			// Unlike redo, undo draws every background type before the fixed sprites of layer 3
			// and every foreground type after them.
			if (changedImageSpritesCMP != null)
				stage.renderSprites(0, changedImageSpritesCMP);
			if (changedGroupSpritesCMP != null)
				stage.renderSprites(0, changedGroupSpritesCMP);
			if (changedCaptionedGroupSpritesCMP != null)
				stage.renderSprites(0, changedCaptionedGroupSpritesCMP);

			stage.renderFixedSprites(3);

			if (changedObjectSpritesIMP != null)
				stage.renderSpritesExcept(4, changedObjectSpritesIMP, sprite);
			if (changedTextSpritesIMP != null)
				stage.renderSprites(4, changedTextSpritesIMP);
			if (changedSpritesIMP != null)
				stage.renderSprites(3, changedSpritesIMP);
			if (changedImageSpritesIMP != null)
				stage.renderSprites(3, changedImageSpritesIMP);
			if (changedGroupSpritesIMP != null)
				stage.renderSprites(3, changedGroupSpritesIMP);
			if (changedCaptionedGroupSpritesIMP != null)
				stage.renderSprites(3, changedCaptionedGroupSpritesIMP);
			if (sprite instanceof ImageSprite2)
				stage.renderSprite(1, sprite);
		}
		return sprite.getBounds();
	}

	@Override
	public StringBuilder describe() {
		// Callers receive null here, not the empty builder that the move, resize and rotate
		// commands return.
		return null;
	}
}
