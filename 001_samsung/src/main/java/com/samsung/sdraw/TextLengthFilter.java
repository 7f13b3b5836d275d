/*
 * Passes max to InputFilter.LengthFilter, which does all the cutting.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.text.InputFilter;

/**
 * Keeps the text box to a number of characters; input past it is cut off.
 */
class TextLengthFilter extends InputFilter.LengthFilter {

	public TextLengthFilter(Context context, int max) {
		super(max);
	}
}
