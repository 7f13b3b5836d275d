/*
 * Gives every stage object a common form. Drawing and hit tests go to a draw behavior, or fall
 * back to the subclass's render when there is none. Moves go to a transform behavior. Selection
 * sets a local flag and then informs a selection behavior. The stage reads layerID to pick the
 * bitmap a sprite lands on, and describe fills listener info from the id and layer.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.PointF;
import android.graphics.RectF;

/**
 * An object of the stage. It draws through its draw behavior, moves through its transform
 * behavior and keeps its own selected flag (the selection behavior is only told). Layer ids: 0 and
 * 3 stroke layers, 2 and 4 object layers (see AbstractStage).
 */
abstract class AbstractSprite implements Transformable, Selectable {
	/**
	 * Stays -1 until something assigns an id.
	 */
	public int objectID = -1;
	protected int layerID = 0;
	protected boolean visible = true;
	protected boolean selected = false;
	protected SpriteDrawBehavior drawBehavior;
	protected Transformable transform = new NoOpTransform();
	protected Selectable selection = new NoOpSelectable();

	/**
	 * Replaces all three behaviors at once; a null draw behavior makes draw use render and makes
	 * isHitted answer true for any rectangle.
	 */
	void setBehavior(SpriteDrawBehavior draw, Transformable transform, Selectable selection) {
		this.drawBehavior = draw;
		this.transform = transform;
		this.selection = selection;
	}

	/** Paints the sprite itself, without selection marks. */
	abstract void render(Canvas canvas, RectF rect);

	abstract RectF getBounds();

	void draw(Canvas canvas, RectF rect) {
		if (drawBehavior != null)
			drawBehavior.draw(canvas, rect);
		else
			render(canvas, rect);
	}

	boolean isHitted(RectF rect) {
		return drawBehavior == null || drawBehavior.isHitted(rect);
	}

	boolean isVisible() {
		return visible;
	}

	void setVisible(boolean visible) {
		this.visible = visible;
	}

	/** Gives an info this sprite's id and public layer (0 for layers 0 and 2, 1 for 3 and 4). */
	<T extends ObjectInfo> T describe(T info) {
		info.id = objectID;
		// Maps internal layer ids to the public side, e.g. back object layer 2 gives 0 and front
		// object layer 4 gives 1; every id but 0 and 2, layer 1 included, counts as 1.
		info.layerID = (layerID == 0 || layerID == 2) ? 0 : 1;
		return info;
	}

	int getLayerID() {
		return layerID;
	}

	void setLayerID(int layerID) {
		this.layerID = layerID;
	}

	@Override
	public void select() {
		selected = true;
		selection.select();
	}

	@Override
	public void deselect() {
		selected = false;
		selection.deselect();
	}

	@Override
	public boolean isSelected() {
		return selected;
	}

	@Override
	public void moveBy(PointF targetplace) {
		transform.moveBy(targetplace);
	}

	@Override
	public void resizeTo(RectF result) {
		transform.resizeTo(result);
	}

	@Override
	public void moveTo(float x, float y) {
		transform.moveTo(x, y);
	}

	@Override
	public void rotateTo(float angle) {
		transform.rotateTo(angle);
	}

	@Override
	public void resizeTo(PointF[] xy) {
		transform.resizeTo(xy);
	}
}
