/*
 * An undoable stage change whose redo and undo report the changed scene area; describe defaults to
 * an empty builder.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

/**
 * One undoable change of the stage. redo and undo return the scene area they changed.
 */
interface SpriteCommand {
	RectF redo();

	RectF undo();

	default StringBuilder describe() {
		return new StringBuilder();
	}
}
