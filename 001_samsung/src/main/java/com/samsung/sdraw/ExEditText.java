/*
 * An EditText for text-box editing whose cursor can be recoloured by swapping in a generated
 * drawable.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.widget.EditText;

/**
 * The text box editor, an EditText whose cursor colour can be set.
 */
class ExEditText extends EditText {

	public ExEditText(Context context) {
		super(context);
	}

	/**
	 * Needs API 29 (setTextCursorDrawable); on older systems callers catch the NoSuchMethodError.
	 */
	public void setCursorColor(int color) {
		// A bar 2 pixels wide and as tall as the current text size; at 32-pixel text the cursor is
		// 2 by 32.
		GradientDrawable cursor = new GradientDrawable();
		cursor.setColor(color);
		cursor.setSize(2, (int) getTextSize());
		setTextCursorDrawable(cursor);
	}
}
