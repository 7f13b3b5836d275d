/*
 * Stand-in for the Unity engine's activity: a plain Activity in a window without title bar whose
 * content view is a UnityPlayer, so that decor child 0 is a LinearLayout whose child 1 is the content
 * FrameLayout holding the player. Not the engine.
 */
package com.unity3d.player;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;

public class UnityPlayerActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		UnityPlayer.currentActivity = this;
		setContentView(new UnityPlayer(this));
	}
}
