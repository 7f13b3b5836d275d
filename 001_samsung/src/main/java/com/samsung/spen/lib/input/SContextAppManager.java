package com.samsung.spen.lib.input;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

public class SContextAppManager {
	/**
	 * The integer that represents CONTEXT ID for the recent task.
	 */
	public static final int CONTEXT_ID_RECENT = 0;

	/**
	 * The integer that represents CONTEXT ID for the recent S-Pen task.
	 */
	public static final int CONTEXT_ID_RECENT_SPEN = 1;

	/**
	 * The integer that represents CONTEXT ID for the recent earphone task.
	 */
	public static final int CONTEXT_ID_RECENT_EARPHONE = 2;

	private static String contextAwarenessFeature = "com.sec.feature.context_awareness";

	/**
	 * Gets the field name of package in response Cursor.
	 * 
	 * @return The field name of package in response Cursor
	 * @see	com.samsung.spen.lib.input.SContextAppManager
	 */
	public static final String getFieldNameOfPackageName(){
		return "package_name";
	}

	/**
	 * Gets the field name of class path in response Cursor.
	 * 
	 * @return The field name of class path in response Cursor
	 * @see	com.samsung.spen.lib.input.SContextAppManager
	 */
	public static final String getFieldNameOfClassName(){
		return "class_name";
	}

	/**
	 * Gets the field name of system status in response Cursor.
	 * 
	 * @return The field name of system status in response Cursor
	 * @see	com.samsung.spen.lib.input.SContextAppManager
	 */
	public static final String getFieldNameOfSystemStatus(){
		return "system_status";
	}

	/**
	 * Checks whether {@link com.samsung.spen.lib.input.SContextAppManager} is supported in the device or not.
	 * 
	 * @param context	The application context
	 * @return {@code True} if it is supported, Otherwise {@code false}.
	 * @see	com.samsung.spen.lib.input.SContextAppManager
	 */
	public static boolean isSContextAppSupport(Context context) {
		PackageManager packageManager = context.getPackageManager();
		// A missing PackageManager counts as unsupported rather than an error.
		if (packageManager == null) {
			return false;
		}

		return packageManager.hasSystemFeature(contextAwarenessFeature);
	}

	/**
	 * Creates a SContextAppManager instance with the application context.
	 * 
	 * @param context	The application context
	 */
	public SContextAppManager(Context context) {
		// Only logs and returns; no exception is thrown, so an instance exists even on unsupported
		// devices.
		if (!isSContextAppSupport(context)) {
			Log.e("SPenContextManager", "Context Managing is not supported in this device.");
			return;
		}
	}

	/**
	 * Gets the recent history list of applications which were using the selected context with a responsible Cursor.
	 * 
	 * @param context	The application context
	 * @param category	The specific category number of target context
	 * @return The Cursor which the list of applications from the CONTEXT ID
	 */
	public static Cursor getContextAppList(Context context, int category) {

		// Checked before isSContextAppSupport, which dereferences context and would otherwise
		// throw.
		if (context == null) {
			return null;
		}

		// Checked on every call, since this static method doesn't depend on the constructor's
		// check.
		if (!isSContextAppSupport(context)) {
			Log.e("SPenContextManager", "Context Managing is not supported in this device.");
			return null;
		}

		String uriString = null;
		switch (category) {
		case CONTEXT_ID_RECENT: {
			uriString = "content://com.sec.android.providers.insight/app_usage/recent";
			break;
		}
		case CONTEXT_ID_RECENT_SPEN: {
			uriString = "content://com.sec.android.providers.insight/app_usage/recent/spen";
			break;
		}
		case CONTEXT_ID_RECENT_EARPHONE: {
			uriString = "content://com.sec.android.providers.insight/app_usage/recent/earphone";
			break;
		}
		}

		// A category outside the three CONTEXT_ID values leaves uriString null, so the method
		// returns null instead of querying.
		if (uriString == null)
			return null;
		Uri uri = Uri.parse(uriString);
		// All columns, all rows and the provider's default order are requested. The result may be
		// null, and the caller owns a non-null Cursor and must close it.
		Cursor cu = context.getContentResolver().query(uri, null, null, null, null);

		return cu;
	}
}
