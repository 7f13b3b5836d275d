package com.samsung.spenunity.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.widget.Toast;

import com.samsung.samm.common.SObjectImage;
import com.samsung.samm.common.SOptionSCanvas;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spenunity.R;
import com.samsung.spenunity.preferences.PreferencesOfSAMMOption;

public class SCanvasUtils {
	private static final String TAG = "Unity";
	
	/* Button ID strings */
    public static final String PEN_BUTTON = "pen_button";
    public static final String ERASER_BUTTON = "eraser_button";
    public static final String TEXT_BUTTON = "text_button";
    public static final String FILLING_BUTTON = "filling_button";
    public static final String INSERT_BUTTON = "insert_button";
    public static final String COLORPICKER_BUTTON = "color_picker_button";
    public static final String UNDO_BUTTON = "undo_button";
    public static final String REDO_BUTTON = "redo_button";
    public static final String SAVE_BUTTON = "save_button";
	
    /* Request Code */
    public static final int REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAWING_AREA = 101;
	public static final int REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY = 102;
    
	
	/**
	 * Call gallery app to select image for inserting SImage object.
	 * @param startActivity      (in) Current Activity
	 * @param nRequestCode       (in) Request code for invoking gallery activity for result
	 */
	public static void callGalleryForInputImage(Activity startActivity, int nRequestCode) {
		
		try {
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");

			// Targets one specific gallery component first; if it is not installed, the catch
			// falls back to any picker.
			intent.setClassName("com.cooliris.media",
					"com.cooliris.media.Gallery");
			startActivity.startActivityForResult(intent, nRequestCode);
		} catch (ActivityNotFoundException e) {
			ZLog.w(TAG, "SCanvasUtils callGalleryForInputImage - ActivityNotFoundException.");
			e.printStackTrace();
			/*
			 * Invoke the default gallery when the cooliris is not
			 * available.
			 */
			Intent intent = new Intent();
			// Fallback lets the system choose any activity handling ACTION_GET_CONTENT for image
			// types, using the same request code.
			intent.setAction(Intent.ACTION_GET_CONTENT);
			intent.setType("image/*");
			startActivity.startActivityForResult(intent, nRequestCode);
		}
	}

	/**
	 * Insert image object to canvas view
	 * @param    startActivity
	 * @param    pSCanvasView    View for drawing canvas
	 * @param    strImagePath    Full path of an image.
	 * @return
	 */
	public static boolean insertImageObject(Activity startActivity, SCanvasView pSCanvasView, String strImagePath) {
		
		// An invalid path shows a toast and inserts nothing.
		if (SPenSDKUtils.isValidImagePath(strImagePath) == false) {
			Toast.makeText(startActivity, startActivity.getResources().getString(R.string.image_error), Toast.LENGTH_LONG).show();
			return false;
		}
		
		/*
		 * Compute an image rect to draw on canvas.
		 */
		RectF rect = getDefaultImageRect(pSCanvasView, strImagePath);
		
		/*
		 * Insert image object with generated rect
		 */
		SObjectImage sImageObject = new SObjectImage();
		sImageObject.setRect(rect);
		sImageObject.setImagePath(strImagePath);

		/*
		 * Set options of SAMM to save out inserted image 
		 */
		SOptionSCanvas canvasOption = pSCanvasView.getOption();
		// No toast on this path, unlike the other failures; returns false before touching the
		// canvas.
		if (canvasOption == null) {
			return false;
		}
		// Save quality comes from preferences and is written back to the canvas before the image
		// is inserted.
		canvasOption.mSAMMOption.setContentsQuality(PreferencesOfSAMMOption.getPreferenceSaveImageQuality(startActivity));
		pSCanvasView.setOption(canvasOption);
		
		// Here is insertImage
		boolean bCheckInsert = pSCanvasView.insertSAMMImage(sImageObject, true);
		
		if (bCheckInsert) {	// You are completing insert image. Finish your action.
	
        }
		else {
        	// Insert failure shows the path in the toast and returns false; true is returned only
        	// after a successful insert.
        	Toast.makeText(startActivity, startActivity.getResources().getString(R.string.insert_image_error, strImagePath), Toast.LENGTH_LONG).show();
			return false;
        }

		return true;
	}
	

	/**
	 * Get a default rect for inserting image on canvas.
	 * @param    pSCanvasView
	 * @param    strImagePath    Full path of an image to insert.
	 * @return
	 */
	private static RectF getDefaultImageRect (SCanvasView pSCanvasView, String strImagePath)
	{		
		// Only the image's dimensions are used here; they set the aspect ratio of the placed rect.
		BitmapFactory.Options opts = SPenSDKUtils.getBitmapSize(strImagePath);
		int nImageWidth = opts.outWidth;
		int nImageHeight = opts.outHeight;
		
		/*
		 * Compute the width and height of drawing canvas view.
		 */
		int nScreenWidth = pSCanvasView.getWidth();
		int nScreenHeight = pSCanvasView.getHeight();

		/*
		 * Compute a half-size of a box to draw image on canvas.
		 */
		int nBoxRadius;
		// Half-size is a quarter of the shorter canvas side, so the image's longer side spans half
		// of it.
		if (nScreenWidth > nScreenHeight) {
			nBoxRadius = nScreenHeight / 4;
		} else {
			nBoxRadius = nScreenWidth / 4;
		}

		/*
		 * Center position of screen
		 */
		int nCenterX = nScreenWidth / 2;
		int nCenterY = nScreenHeight / 2;

		
		/*
		 * Compute the rect to draw an image.
		 */
		if (nImageWidth > nImageHeight) {
			// Multiplying before dividing keeps integer precision. Example: 800x600 canvas,
			// 400x200 image gives radius 150, centre (400,300), rect (250,225,550,375).
			return new RectF(nCenterX - nBoxRadius,
			                 nCenterY - nBoxRadius * nImageHeight / nImageWidth,
			                 nCenterX + nBoxRadius,
			                 nCenterY + nBoxRadius * nImageHeight / nImageWidth);
		} else {
			return new RectF(nCenterX - nBoxRadius * nImageWidth / nImageHeight,
			                 nCenterY - nBoxRadius,
			                 nCenterX + nBoxRadius * nImageWidth / nImageHeight,
			                 nCenterY + nBoxRadius);
		}
	}
}
