/*
 * Answers two platform checks from Build.VERSION.SDK_INT; nothing is cached, so each call reads
 * the running API level.
 */
package com.samsung.spen.lib.input;

import android.content.Context;
import android.os.Build;

/**
 * Tells which pen hover features the platform offers.
 */
public class SPenEventLibrary {
	/**
	 * Hover events (View.OnHoverListener) exist from Android 4.0 (ICS).
	 */
	public static boolean isHoverListenerSupport() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH;
	}

	/**
	 * Custom pointer icons exist from Android 7.0 (PointerIcon); see core.PointerIconManager.
	 */
	public static boolean isHoverIconSupport(Context context) {
		// A null context answers false even on a new enough platform.
		return context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.N;
	}
}
