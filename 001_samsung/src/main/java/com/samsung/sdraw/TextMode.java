/*
 * A touch mode that drives the host's text box on up events. A tap either commits an open box
 * through onFinishJob, or opens a box over a hit TextSprite with its bounds and info, or opens an
 * empty one at the tap. onFinishJob reads the box text, position and size, clears both sprite
 * fields and hides the box. It then deletes, modifies or adds a sprite on the stage and rebuilds.
 * editingSprite and selectedSprite carry the target between the touch path, startEditing and
 * onFinishJob.
 */
package com.samsung.sdraw;

import android.graphics.Point;
import android.graphics.PointF;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.view.MotionEvent;

/**
 * Text objects. A tap opens a text box there, or reopens the text object under it, hidden while
 * the box edits it; a tap outside an open box, or leaving the mode, turns the box into a text
 * object (or changes the one edited, or deletes it when emptied).
 */
class TextMode extends AbstractModeState {

	interface OnTextSelectedListener {
		void onTextSelected(ObjectInfo info, boolean isSelect);
	}

	/**
	 * Set by startEditing; in onFinishJob it wins over selectedSprite.
	 */
	TextSprite editingSprite;
	TextSprite selectedSprite;
	private OnTextSelectedListener textSelectedListener;
	private boolean forceSelect = false;

	void setTextSelectedListener(OnTextSelectedListener listener) {
		textSelectedListener = listener;
	}

	/** While set, a down event only takes the selected text object as the one to edit. */
	void setForceSelect(boolean forceSelect) {
		this.forceSelect = forceSelect;
	}

	/** The box now shows the selected text object, which is hidden meanwhile. */
	void startEditing(ModeContext context) {
		// A sprite already being edited is kept rather than replaced.
		if (editingSprite == null)
			editingSprite = selectedSprite;
		refresh(context);
	}

	void refresh(AbstractModeContext context) {
		context.stage.rebuild();
		context.invalidate();
	}

	@Override
	public int getLayerID(AbstractModeContext context) {
		// Selected layer 0 puts new text on layer 2; any other selection puts it on layer 4.
		return context.stage.getSelectedLayerID() == 0 ? 2 : 4;
	}

	/** Turns an open text box into its text object. */
	@Override
	public void onFinishJob(AbstractModeContext context) {
		CanvasHost edit = ((ModeContext) context).getEdit();
		if (!edit.isShowTextBox())
			return;
		AbstractStage stage = context.stage;
		// A copy of the box text, so hiding or clearing the box later leaves it intact.
		Editable text = new SpannableStringBuilder(edit.getTextBoxText());
		Point pos = edit.getTextBoxPosition();
		// The box is scaled with the zoom, so its own size is already in scene units.
		PointF scenePos = stage.mapToScene(new PointF(pos.x, pos.y));
		int width = edit.getTextBoxWidth(), height = edit.getTextBoxHeight();
		TextSprite target = editingSprite != null ? editingSprite : selectedSprite;
		// Cleared before the stage changes, so the next tap starts with no target.
		editingSprite = selectedSprite = null;
		edit.showTextBox(false);
		if (target != null) {
			target.deselect();
			target.setVisible(true);
			// Emptied text deletes the object instead of keeping an empty one.
			if (text.length() == 0)
				stage.deleteSprite(target, true);
			else
				stage.modifyTextSprite(target, scenePos, width, height, edit.getTextBoxAlignment(), text, true);
			if (textSelectedListener != null)
				textSelectedListener.onTextSelected(target.getTextInfo(), false);
		} else if (text.length() > 0) {
			TextSprite sprite = context.factory.createTextSprite(width, height, edit.getTextBoxAlignment(), text,
					context.setting.getTextFont(), getLayerID(context));
			sprite.moveTo(scenePos.x, scenePos.y);
			stage.addSprite(sprite, true);
		}
		refresh(context);
		edit.restoreTextSettingInfo();
	}

	@Override
	public boolean onTouchEvent(AbstractModeContext context, MotionEvent e) {
		if (forceSelect) {
			// Only ACTION_DOWN picks the selection, taking the last TextSprite among the stage's
			// selected sprites; every event is consumed either way.
			if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
				for (AbstractSprite s : context.stage.getSelectedSprites())
					if (s instanceof TextSprite)
						selectedSprite = (TextSprite) s;
			return true;
		}
		// Down and move events are consumed with no effect.
		if (e.getActionMasked() != MotionEvent.ACTION_UP)
			return true;
		ModeContext modeContext = (ModeContext) context;
		CanvasHost edit = modeContext.getEdit();
		if (edit.isShowTextBox()) {
			// A tap while a box is open only commits; it does not open a new box there.
			onFinishJob(context);
			return true;
		}
		AbstractSprite hit = context.stage.selectHittedSprite(new PointF(e.getX(), e.getY()));
		if (hit instanceof TextSprite) {
			TextSprite ts = (TextSprite) hit;
			selectedSprite = ts;
			ts.select();
			// Hidden while the box stands in for it on screen; onFinishJob makes it visible again.
			ts.setVisible(false);
			// Scene bounds are mapped to view coordinates so the box lies over the object.
			edit.createTextBox(context.stage.mapFromScene(ts.getBounds()), ts.getText(), ts.getTextInfo());
			startEditing(modeContext);
			if (textSelectedListener != null)
				textSelectedListener.onTextSelected(ts.getTextInfo(), true);
		} else {
			// The box opens at the tap's view coordinates; onFinishJob maps its position back to
			// the scene.
			edit.createTextBox(new Point((int) e.getX(), (int) e.getY()));
		}
		return true;
	}
}
