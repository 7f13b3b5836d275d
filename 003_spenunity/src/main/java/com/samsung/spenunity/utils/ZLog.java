/*
 * Wraps android.util.Log so one static level switches all output: each two-argument method
 * forwards only while debugLevel is above zero, and each one-argument overload passes the fixed
 * tag Unity.
 */
package com.samsung.spenunity.utils;

import android.util.Log;

public class ZLog {
	private static final String TAG = "Unity";
	/**
	 * Starts at 1, so logging is on; setting zero or any negative value mutes every logging
	 * method.
	 */
	private static int debugLevel = 1;

	public static int getDebugLevel() {
		return debugLevel;
	}

	public static void setDebugLevel(int pDebugLevel) {
		debugLevel = pDebugLevel;
	}

	public static void v(String tag, String msg) {
		if (debugLevel > 0)
			Log.v(tag, msg);
	}

	public static void v(String msg) {
		v(TAG, msg);
	}

	public static void d(String tag, String msg) {
		if (debugLevel > 0)
			Log.d(tag, msg);
	}

	public static void d(String msg) {
		d(TAG, msg);
	}

	public static void i(String tag, String msg) {
		if (debugLevel > 0)
			Log.i(tag, msg);
	}

	public static void i(String msg) {
		i(TAG, msg);
	}

	public static void w(String tag, String msg) {
		if (debugLevel > 0)
			Log.w(tag, msg);
	}

	public static void w(String msg) {
		w(TAG, msg);
	}

	public static void e(String tag, String msg) {
		if (debugLevel > 0)
			Log.e(tag, msg);
	}

	public static void e(String msg) {
		e(TAG, msg);
	}
}
