/*
 * Wraps a MotionEvent in a new SPenEvent, one per call.
 */
package com.samsung.spen.lib.input;

import android.view.MotionEvent;

public class SPenLibrary {
	/**
	 * Reads the tool and the side button of a touch event.
	 */
	public static SPenEvent getEvent(MotionEvent event) {
		return new SPenEvent(event);
	}
}
