/*
 * Thin wrapper over android.util.Log that writes debug-level messages under the fixed tag or a
 * given one.
 */
package com.samsung.sdraw;

import android.util.Log;

/**
 * Debug log of the drawing code, under its own tag unless one is given.
 */
class Logger {
	static final String TAG = "SDraw";

	static void log(String msg) {
		Log.d(TAG, msg);
	}

	static void log(String tag, String msg) {
		Log.d(tag, msg);
	}
}
