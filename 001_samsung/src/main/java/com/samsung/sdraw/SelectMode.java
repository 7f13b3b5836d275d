/*
 * Handles image selection as a mode on layer 1. On touch down it first checks the handles of the
 * image already selected; if none is hit it selects whatever image lies under the finger, telling
 * the listener about each change of selection. Each move applies only the change since the last
 * event (a move, a turn or a resize from the starting rectangle) and redraws layer 1. On touch up
 * one undoable command is recorded if anything actually changed, and the drag state resets.
 * handle, start, last, startRect, startAngle and turned carry a drag from down to up.
 */
package com.samsung.sdraw;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.RectF;
import android.view.MotionEvent;

/**
 * Selecting images and moving, resizing and turning the selected one. A touch picks the top image
 * under the finger (or none); dragging the image moves it, a corner handle resizes it and the
 * handle above it turns it. The selected image lives on layer 1; each finished drag is recorded as
 * a command.
 */
class SelectMode extends AbstractModeState {

	/**
	 * Called for each image selected or deselected, with the image's info and the new state.
	 */
	interface OnImageSelectedListener {
		void onImageSelected(ObjectInfo info, boolean isSelect);
	}

	AbstractSprite selectedSprite;
	private OnImageSelectedListener imageSelectedListener;
	/** What the drag holds: -1 nothing, 0 the image, 1 to 4 a corner, 5 the rotate handle. */
	private int handle = -1;
	/**
	 * Scene points: start is where the drag began and last is the previous move; the move command
	 * is recorded from start to last.
	 */
	private PointF start, last;
	private RectF startRect;
	/**
	 * startAngle is the image angle at touch down; turned is the total rounded degrees already
	 * applied during the current rotate drag.
	 */
	private int startAngle, turned;
	private float startDegrees;

	void setImageSelectedListener(OnImageSelectedListener listener) {
		imageSelectedListener = listener;
	}

	/** Takes the stage's selection as it is now and draws it again. */
	void updateSelection(AbstractModeContext context) {
		// The stage owns the selection, so the cached sprite is read again from it instead of
		// being kept in step by hand.
		selectedSprite = context.stage.selectedImageSprite();
		context.stage.rebuild();
		context.invalidate();
	}

	/** After an image was changed from outside. */
	void onSpriteChanged(ModeContext context, ImageSprite2 sprite) {
		updateSelection(context);
	}

	@Override
	public int getLayerID(AbstractModeContext context) {
		return 1;
	}

	@Override
	public void onActivate(AbstractModeContext context, boolean activated) {
		// When the mode is left, every selected image is deselected through setSelected so that
		// the listener hears of it, and any drag in progress is dropped.
		if (!activated) {
			for (AbstractSprite s : context.stage.getSelectedSprites())
				if (s instanceof ImageSprite2)
					setSelected(s, false);
			handle = -1;
		}
		updateSelection(context);
	}

	@Override
	public void onFinishJob(AbstractModeContext context) {
	}

	@Override
	public boolean onTouchEvent(AbstractModeContext context, MotionEvent e) {
		AbstractStage stage = context.stage;
		// Touches arrive in view coordinates; handles and bounds are tested in scene coordinates.
		PointF p = stage.mapToScene(new PointF(e.getX(), e.getY()));
		ImageSprite2 s = selectedSprite instanceof ImageSprite2 ? (ImageSprite2) selectedSprite : null;
		switch (e.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			selectedSprite = s = stage.selectedImageSprite();
			// The selected image's handles are tested first, so a corner or the rotate handle
			// lying outside the image body can still be grabbed.
			handle = s == null ? -1 : ShapeDrawBehavior.hitTest(s, p);
			if (handle < 0) {
				// Nothing of the current image was hit, so the touch selects again; a miss leaves
				// s null and deselects the old image.
				AbstractSprite hit = stage.selectHittedSprite(new PointF(e.getX(), e.getY()));
				s = hit instanceof ImageSprite2 ? (ImageSprite2) hit : null;
				// The listener is told and the stage is rebuilt only when the selected image
				// actually changes.
				if (s != selectedSprite) {
					if (selectedSprite != null)
						setSelected(selectedSprite, false);
					selectedSprite = s;
					if (s != null)
						setSelected(s, true);
					stage.rebuild();
				}
				handle = s == null ? -1 : 0;
			}
			if (s != null) {
				start = last = p;
				startRect = s.getBounds();
				startAngle = s.angle;
				turned = 0;
				// The finger's starting angle about the centre; later moves turn the image by how
				// far that angle has changed.
				startDegrees = degrees(s, p);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			if (s == null || handle < 0)
				return true;
			if (handle == 0) {
				// moveTo takes a difference, so only the step since the last event is applied.
				s.moveTo(p.x - last.x, p.y - last.y);
			} else if (handle == 5) {
				// Rounding the total, not each step, keeps fractions from being lost; for example
				// a start of 10 degrees, a finger now at 55.4 and 30 already turned give d = 45 -
				// 30 = 15, so turned becomes 45.
				int d = Math.round(degrees(s, p) - startDegrees) - turned;
				s.rotateTo(d);
				turned += d;
			} else {
				// Each resize is worked out from startRect and the current finger, not added up
				// step by step.
				s.resizeTo(resized(s, p, context.setting.getImageObjectMinimumEditableSize()));
			}
			last = p;
			// Only layer 1, which holds the selected image, is cleared and drawn again during the
			// drag.
			stage.clearLayer(1);
			stage.renderSprite(1, s);
			break;
		case MotionEvent.ACTION_UP:
			if (s == null || handle < 0)
				return true;
			// A tap without movement records nothing.
			if (handle == 0 && (last.x != start.x || last.y != start.y)) {
				MoveCommand c = new MoveCommand(s, stage);
				c.setStartPoint(start);
				c.setEndPoint(last);
				stage.recordChange(c, s);
			} else if (handle == 5 && turned != 0) {
				RotateCommand c = new RotateCommand(s, stage);
				// The angles are passed as new first, then old.
				c.setAngles(startAngle + turned, startAngle);
				stage.recordChange(c, s);
			} else if (handle >= 1 && handle <= 4 && !s.getBounds().equals(startRect)) {
				ResizeCommand c = new ResizeCommand(s, stage);
				// New corners first, then the corners at touch down, the same order as the rotate
				// command.
				c.setPoints(AbstractStage.corners(s.getBounds()), AbstractStage.corners(startRect));
				stage.recordChange(c, s);
			}
			handle = -1;
			break;
		}
		context.invalidate();
		return true;
	}

	private void setSelected(AbstractSprite sprite, boolean selected) {
		if (selected)
			sprite.select();
		else
			sprite.deselect();
		if (imageSelectedListener != null && sprite instanceof ImageSprite2)
			imageSelectedListener.onImageSelected(((ImageSprite2) sprite).getImageInfo(), selected);
	}

	/** The angle of a point about the image centre, 0 straight above it. */
	private static float degrees(ImageSprite2 s, PointF p) {
		RectF b = s.getBounds();
		// atan2 gives 0 to the right of the centre; adding 90 moves 0 straight above it, so a
		// point directly right of the centre gives 90 and a point straight above gives 0.
		return (float) Math.toDegrees(Math.atan2(p.y - b.centerY(), p.x - b.centerX())) + 90f;
	}

	/** The rectangle the dragged corner gives, in the image's unturned frame, no smaller than min. */
	private PointF[] resized(ImageSprite2 s, PointF p, int min) {
		float[] pt = {p.x, p.y};
		Matrix m = new Matrix();
		// Turning the finger back by the image angle puts it in the unturned frame of startRect,
		// where its edges are level.
		m.setRotate(-s.angle, startRect.centerX(), startRect.centerY());
		m.mapPoints(pt);
		RectF r = new RectF(startRect);
		// Handles 1 and 4 are on the left edge; for example with min 20, right 100 and the finger
		// at 90, left becomes min(90, 80) = 80, so the width never falls below min and the edges
		// never cross.
		if (handle == 1 || handle == 4)
			r.left = Math.min(pt[0], r.right - min);
		else
			r.right = Math.max(pt[0], r.left + min);
		// Handles 1 and 2 are on the top edge; the same limit keeps the height at least min.
		if (handle == 1 || handle == 2)
			r.top = Math.min(pt[1], r.bottom - min);
		else
			r.bottom = Math.max(pt[1], r.top + min);
		return AbstractStage.corners(r);
	}
}
