/*
 * Copies the tool type of pointer 0 and the button state when it is built, so later queries answer
 * for that moment even after the MotionEvent is reused; each predicate only compares these two
 * ints.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;

/**
 * The tool of the first pointer of a MotionEvent (finger, pen or the pen's eraser end) and whether
 * the pen's side button is pressed.
 */
public class SPenEvent {
	private int toolType;
	private int buttonState;

	public SPenEvent(MotionEvent event) {
		// Only pointer 0 is read; in a multi-touch event, a second finger or pen is ignored.
		toolType = event.getToolType(0);
		buttonState = event.getButtonState();
	}

	public boolean isFinger() {
		return toolType == MotionEvent.TOOL_TYPE_FINGER;
	}

	public boolean isPen() {
		return toolType == MotionEvent.TOOL_TYPE_STYLUS;
	}

	public boolean isEraserPen() {
		return toolType == MotionEvent.TOOL_TYPE_ERASER;
	}

	/**
	 * The side button is reported as BUTTON_STYLUS_PRIMARY, or on older devices as
	 * BUTTON_SECONDARY.
	 */
	public boolean isSideButtonPressed() {
		// Either bit is enough, e.g. a state of BUTTON_SECONDARY (2) alone returns true.
		return (buttonState & (MotionEvent.BUTTON_STYLUS_PRIMARY | MotionEvent.BUTTON_SECONDARY)) != 0;
	}
}
