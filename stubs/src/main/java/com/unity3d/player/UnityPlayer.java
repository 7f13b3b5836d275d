/*
 * Stand-in for the Unity engine's player view: not the engine, only what the plug-in uses of it.
 * UnitySendMessage logs each call and keeps it in SENT_MESSAGES for a test or the example to read.
 */
package com.unity3d.player;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class UnityPlayer extends FrameLayout {
	public static Activity currentActivity;

	/** Each call as { gameObject, method, message }. */
	public static final List<String[]> SENT_MESSAGES = new ArrayList<String[]>();

	public UnityPlayer(Context context) {
		super(context);
	}

	public static void UnitySendMessage(String gameObject, String method, String message) {
		Log.i("UnityPlayer", gameObject + "." + method + "(\"" + message + "\")");
		SENT_MESSAGES.add(new String[] { gameObject, method, message });
	}
}
