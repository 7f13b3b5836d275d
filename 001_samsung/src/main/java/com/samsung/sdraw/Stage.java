/*
 * A concrete stage on a mode context that adds the listener interface for undo/redo availability
 * and for object inserts, deletes, changes and clear-all. setSpriteChangeListener stores the
 * listener in the inherited field.
 */
package com.samsung.sdraw;

/**
 * The stage of a mode context, with the listener that hears about history and object changes.
 */
class Stage extends AbstractStage {

	interface OnSpriteChangeListener {
		/**
		 * Reports whether undo and redo are currently possible.
		 */
		void onSpriteChanged(boolean canUndo, boolean canRedo);

		void onObjectInserted(ObjectInfo info, boolean bUndoing, boolean bRedoing);

		/** Returns true to keep the stroke off the stage. */
		boolean onStrokeInserting(StrokeInfo info);

		void onObjectDeleted(ObjectInfo info, boolean bUndoing, boolean bRedoing, boolean bFreeMemory);

		void onObjectChanged(ObjectInfo info, boolean bUndoing, boolean bRedoing);

		void onObjectClearAll(boolean recyclable);
	}

	Stage(AbstractModeContext context) {
		super(context);
	}

	void setSpriteChangeListener(OnSpriteChangeListener listener) {
		this.listener = listener;
	}
}
