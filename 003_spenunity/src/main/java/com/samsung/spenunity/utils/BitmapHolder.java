/*
 * Shares one Bitmap across the process through a lazily created single instance: set stores it,
 * get returns it (null until set or after forget), and forget drops the reference.
 */
package com.samsung.spenunity.utils;

import android.graphics.Bitmap;

import com.samsung.spensdk.SCanvasView;

public class BitmapHolder {
	private static final String TAG = "Unity";
	
	private Bitmap mDrawActivityBitmap;

	private SCanvasView mSCanvas;

	private static BitmapHolder mInstance = null;
	
	
	private BitmapHolder() {
		ZLog.d(TAG, "BitmapHolder constructor start");
	}
	
	
	public static BitmapHolder getInstance() {

		ZLog.d(TAG, "BitmapHolder getInstance start");
		// The instance is built on the first call and reused on every later call.
		if (mInstance == null) {
			mInstance = new BitmapHolder();
		}

		return mInstance;
	}
	
	public Bitmap getDrawActivityBitmap() {
		return mDrawActivityBitmap;
	}
	
	public void setDrawActivityBitmap(Bitmap bitmap) {
		ZLog.d(TAG, "BitmapHolder setDrawActivityBitmap start");
		mDrawActivityBitmap = bitmap;
	}
	
	public void forgetDrawActivityBitmap() {
		mDrawActivityBitmap = null;
	}
}
