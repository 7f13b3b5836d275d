/*
 * Clamps a stroke style to a pen type: 0 to 4 pass through unchanged, so 4 stays the eraser, while
 * -1 or 7 become 0.
 */
package com.samsung.spen.internal.view;

/**
 * Maps SettingStrokeInfo stroke styles to the canvas pen types. Styles 0 to 3 are the
 * pen types solid, brush, pencil and highlighter, and style 4 is the eraser (pen type 4). Any
 * other value maps to 0.
 */
public class StrokeStyleMapper {
	public static int toPenType(int strokeStyle) {
		return (strokeStyle >= 0 && strokeStyle <= 4) ? strokeStyle : 0;
	}
}
