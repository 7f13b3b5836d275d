/*
 * Helpers for the canvas's setting view and for picked images. Two maps feed the setting view, one
 * of resource ids and one of asset paths, and each group goes in only when its default flag is
 * false. The path helpers turn a picked URI into a file path and accept the file only if it is an
 * image with a size above zero.
 */
package com.samsung.spenunity.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;

import com.samsung.spen.media.MediaFileUtils;
import com.samsung.spensdk.SCanvasConstants;
import com.samsung.spenunity.R;

import java.util.HashMap;

public class SPenSDKUtils {

	/**
	 * Resource ids the setting views use in place of their built-in English texts and spinner
	 * layouts. A true flag leaves that group out, so the SDK keeps its own default.
	 * @param bDefaultLayout          (in) leave out the pen and text spinner layouts
	 * @param bDefaultTabletLayout    (in) leave out the tablet text spinner layout
	 * @param bDefaultLocale          (in) leave out the panel texts and font names
	 * @param bDefaultResourcePath    (in) not used by this map
	 */
	public static HashMap<String, Integer> getSettingLayoutLocaleResourceMap(boolean bDefaultLayout, boolean bDefaultTabletLayout,
			boolean bDefaultLocale, boolean bDefaultResourcePath) {
		// A new map on each call; with all three relevant flags true it comes back empty.
		HashMap<String, Integer> map = new HashMap<String, Integer>();
		if (!bDefaultLayout) {
			// The pen and text spinner layouts go in or stay out together.
			map.put(SCanvasConstants.LAYOUT_PEN_SPINNER, R.layout.mspinner);
			map.put(SCanvasConstants.LAYOUT_TEXT_SPINNER, R.layout.mspinnertext);
		}
		if (!bDefaultTabletLayout) {
			map.put(SCanvasConstants.LAYOUT_TEXT_SPINNER_TABLET, R.layout.mspinnertext_tablet);
		}
		// The panel titles, messages and the three user font names go in as one group.
		if (!bDefaultLocale) {
			map.put(SCanvasConstants.LOCALE_PEN_SETTING_TITLE, R.string.pen_settings);
			map.put(SCanvasConstants.LOCALE_PEN_SETTING_PRESET_EMPTY_MESSAGE, R.string.pen_settings_preset_empty);
			map.put(SCanvasConstants.LOCALE_PEN_SETTING_PRESET_DELETE_TITLE, R.string.pen_settings_preset_delete_title);
			map.put(SCanvasConstants.LOCALE_PEN_SETTING_PRESET_DELETE_MESSAGE, R.string.pen_settings_preset_delete_msg);
			map.put(SCanvasConstants.LOCALE_PEN_SETTING_PRESET_EXIST_MESSAGE, R.string.preset_exists);
			map.put(SCanvasConstants.LOCALE_PEN_SETTING_PRESET_MAXIMUM_MESSAGE, R.string.preset_maximum_msg);
			map.put(SCanvasConstants.LOCALE_ERASER_SETTING_TITLE, R.string.eraser_settings);
			map.put(SCanvasConstants.LOCALE_ERASER_SETTING_CLEARALL, R.string.clear_all);
			map.put(SCanvasConstants.LOCALE_TEXT_SETTING_TITLE, R.string.text_settings);
			map.put(SCanvasConstants.LOCALE_TEXT_SETTING_TAB_FONT, R.string.tab_font);
			map.put(SCanvasConstants.LOCALE_TEXT_SETTING_TAB_PARAGRAPH, R.string.tab_paragraph);
			map.put(SCanvasConstants.LOCALE_TEXT_SETTING_TAB_PARAGRAPH_ALIGN, R.string.tab_paragraph_align);
			map.put(SCanvasConstants.LOCALE_TEXTBOX_HINT, R.string.textbox_hint);
			map.put(SCanvasConstants.LOCALE_FILLING_SETTING_TITLE, R.string.filling_settings);
			map.put(SCanvasConstants.LOCALE_SETTINGVIEW_CLOSE_DESCRIPTION, R.string.settingview_close_btn_desc);
			map.put(SCanvasConstants.LOCALE_USER_FONT_NAME1, R.string.font_sans_serif);
			map.put(SCanvasConstants.LOCALE_USER_FONT_NAME2, R.string.font_serif);
			map.put(SCanvasConstants.LOCALE_USER_FONT_NAME3, R.string.font_monospace);
		}
		return map;
	}

	/**
	 * Asset paths for the setting views, with the same flags as the resource map: unless
	 * bDefaultResourcePath is set, the SDK loads its images from the assets folder
	 * spen_sdk_resource_default and the text panel offers the fonts in the assets folder fonts.
	 */
	public static HashMap<String, String> getSettingLayoutStringResourceMap(boolean bDefaultLayout, boolean bDefaultTabletLayout,
			boolean bDefaultLocale, boolean bDefaultResourcePath) {
		HashMap<String, String> map = new HashMap<String, String>();
		// Only bDefaultResourcePath matters here; the other three flags have no effect on this
		// map.
		if (!bDefaultResourcePath) {
			map.put(SCanvasConstants.CUSTOM_RESOURCE_ASSETS_PATH, "spen_sdk_resource_default");
			// The font paths, like the resource folder name, are relative to the assets root.
			map.put(SCanvasConstants.USER_FONT_PATH1, "fonts/DroidSans.ttf");
			map.put(SCanvasConstants.USER_FONT_PATH2, "fonts/DroidSerif-Regular.ttf");
			map.put(SCanvasConstants.USER_FONT_PATH3, "fonts/DroidSansMono.ttf");
		}
		return map;
	}

	/**
	 * File path of a picked image: the path of a file URI, or the data column of a content URI;
	 * null when the content provider has no such row.
	 */
	public static String getRealPathFromURI(Activity activity, Uri uri) {
		// A file URI needs no lookup, since its path is already the file path.
		if ("file".equals(uri.getScheme())) {
			return uri.getPath();
		}

		String strPath = null;
		// Only the DATA column is asked for; query can return null, and then the method returns
		// null.
		Cursor cursor = activity.getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
		if (cursor != null) {
			// Only the first row is read; an empty cursor leaves strPath null.
			if (cursor.moveToFirst()) {
				strPath = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
			// The cursor is closed whether or not a row was found.
			cursor.close();
		}
		return strPath;
	}

	/**
	 * True for a file that decodes as an image with a width and height above zero.
	 */
	public static boolean isValidImagePath(String strImagePath) {
		// Files that isImageFile rejects are never decoded for their bounds.
		if (!MediaFileUtils.isImageFile(strImagePath)) {
			return false;
		}
		BitmapFactory.Options opts = getBitmapSize(strImagePath);
		// Both bounds must be above zero, so a file that yields no size fails.
		return opts.outWidth > 0 && opts.outHeight > 0;
	}

	/**
	 * Bounds of an image file, without its pixels.
	 */
	public static BitmapFactory.Options getBitmapSize(String strImagePath) {
		return MediaFileUtils.readBitmapOptions(strImagePath);
	}
}
