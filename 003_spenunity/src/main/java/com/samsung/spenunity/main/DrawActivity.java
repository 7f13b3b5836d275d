/*
 * Runs one drawing session on the full screen. onCreate reads the button flags and the
 * foreground-only flag from the intent, inflates the drawing layout and builds a DrawingArea
 * around a new SCanvasView. It then takes over the insert and save buttons. Insert opens the
 * gallery, and the pick comes back through onActivityResult to DrawingArea.handleImageInsert; save
 * renders the canvas and ends the activity.
 */
package com.samsung.spenunity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.samsung.spensdk.SCanvasView;
import com.samsung.spenunity.R;
import com.samsung.spenunity.utils.BitmapHolder;
import com.samsung.spenunity.utils.SCanvasUtils;
import com.samsung.spenunity.utils.ZLog;
import com.samsung.spenunity.views.DrawingArea;

import java.util.HashMap;

/**
 * Full-screen drawing screen started by MainActivity.startDrawActivity. It shows the canvas with
 * the tool bar of the drawing area and the buttons named in "button_settings_map". Save hands the
 * drawing to MainActivity through BitmapHolder with RESULT_OK; back returns RESULT_CANCELED.
 */
public class DrawActivity extends Activity {
    private static final String TAG = "Unity";

    private SCanvasView mSCanvasView;
    private DrawingArea mDrawingArea;
    /**
     * From the intent extra onlyIncludeForeground, false when absent; it decides what getBitmap
     * renders on save.
     */
    private boolean mOnlyIncludeForeground;

    // The drawing area's tool bar serves here; only insert and save act for this screen.
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Only insertBtn and saveBtn get this listener, so any id other than save means
            // insert.
            if (v.getId() == R.id.saveBtn) {
                saveAndFinish();
            } else {
                // This request code lets onActivityResult pick out this gallery result;
                // DrawActivityTest expects it to be 102.
                SCanvasUtils.callGalleryForInputImage(DrawActivity.this, SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY);
            }
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZLog.d(TAG, "DrawActivity onCreate");

        // The intent must carry this map; if it is missing the map is null and the first get below
        // throws.
        HashMap<String, Boolean> btnSettings = (HashMap<String, Boolean>) getIntent().getSerializableExtra("button_settings_map");
        mOnlyIncludeForeground = getIntent().getBooleanExtra("onlyIncludeForeground", false);

        // The layout is the content view before DrawingArea is built on it with the new canvas.
        LinearLayout mainView = (LinearLayout) View.inflate(this, R.layout.drawing_area, null);
        setContentView(mainView);
        mSCanvasView = new SCanvasView(this);
        mDrawingArea = new DrawingArea(this, mainView, mSCanvasView);
        // The nine flags go in the order pen, eraser, text, filling, colour picker, insert, undo,
        // redo, save.
        mDrawingArea.setButtonVisibility(btnSettings.get(SCanvasUtils.PEN_BUTTON), btnSettings.get(SCanvasUtils.ERASER_BUTTON),
                btnSettings.get(SCanvasUtils.TEXT_BUTTON), btnSettings.get(SCanvasUtils.FILLING_BUTTON),
                btnSettings.get(SCanvasUtils.COLORPICKER_BUTTON), btnSettings.get(SCanvasUtils.INSERT_BUTTON),
                btnSettings.get(SCanvasUtils.UNDO_BUTTON), btnSettings.get(SCanvasUtils.REDO_BUTTON), btnSettings.get(SCanvasUtils.SAVE_BUTTON));
        // These are set after DrawingArea is built, so they replace any listener it put on the
        // same two buttons.
        mainView.findViewById(R.id.insertBtn).setOnClickListener(mBtnListener);
        mainView.findViewById(R.id.saveBtn).setOnClickListener(mBtnListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick, or a result for another request code, is ignored.
        if (requestCode == SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY && resultCode == RESULT_OK) {
            mDrawingArea.handleImageInsert(data);
        }
    }

    /**
     * Stores the drawing in BitmapHolder, where MainActivity.getLastImage reads it, and returns its
     * size with RESULT_OK.
     */
    private void saveAndFinish() {
        Bitmap bitmap = mSCanvasView.getBitmap(mOnlyIncludeForeground);
        BitmapHolder.getInstance().setDrawActivityBitmap(bitmap);

        Intent result = new Intent();
        // With a null bitmap the result still reports RESULT_OK but carries no size extras.
        if (bitmap != null) {
            result.putExtra("returned_image_width_key", bitmap.getWidth());
            result.putExtra("returned_image_height_key", bitmap.getHeight());
        }
        setResult(RESULT_OK, result);
        finish();
    }
}
