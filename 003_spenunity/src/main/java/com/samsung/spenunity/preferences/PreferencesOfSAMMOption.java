/*
 * Reads the save quality for images from the app's default shared preferences, falling back to 100
 * when the key has never been written.
 */
package com.samsung.spenunity.preferences;

import android.content.Context;
import android.preference.PreferenceManager;

public class PreferencesOfSAMMOption {
	/**
	 * Key in the default shared preferences; whatever writes this setting must use the same
	 * string.
	 */
	private static final String PREF_KEY_SAVE_IMAGE_QUALITY = "save_image_quality";

	/** Compression quality, 0 to 100, of images saved with the drawing. */
	private static final int DEFAULT_SAVE_IMAGE_QUALITY = 100;

	public static int getPreferenceSaveImageQuality(Context context) {
		return PreferenceManager.getDefaultSharedPreferences(context).getInt(PREF_KEY_SAVE_IMAGE_QUALITY, DEFAULT_SAVE_IMAGE_QUALITY);
	}
}
