package com.samsung.spenunity.main;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spensdk.applistener.ColorPickerColorChangeListener;
import com.samsung.spensdk.applistener.HistoryUpdateListener;
import com.samsung.spensdk.applistener.SCanvasModeChangedListener;
import com.samsung.spenunity.R;
import com.samsung.spenunity.utils.BitmapHolder;
import com.samsung.spenunity.utils.SCanvasUtils;
import com.samsung.spenunity.utils.SPenSDKUtils;
import com.samsung.spenunity.utils.ZLog;

import java.util.HashMap;

/**
 * Full-screen drawing screen started by MainActivity.startDrawActivity. It shows the canvas with
 * the tool bar of the drawing area and the buttons named in "button_settings_map". Save hands the
 * drawing to MainActivity through BitmapHolder with RESULT_OK; back returns RESULT_CANCELED.
 */
public class DrawActivity extends Activity {
    private static final String TAG = "Unity";

    // Tool buttons, their canvas modes and their setting view numbers (1 pen ... 4 filling)
    private static final int[] TOOL_MODES = {10, 11, 12, 14};

    private SCanvasView mSCanvasView;
    private boolean mOnlyIncludeForeground;

    private ImageView[] mToolBtns;
    private ImageView mInsertBtn;
    private ImageView mColorPickerBtn;
    private ImageView mUndoBtn;
    private ImageView mRedoBtn;
    private ImageView mSaveBtn;

    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // As in DrawingArea: the first click on a tool switches to its mode, a second click
            // toggles its settings panel, the pen's in its extended size.
            for (int i = 0; i < mToolBtns.length; i++) {
                if (v == mToolBtns[i]) {
                    if (mSCanvasView.getCanvasMode() == TOOL_MODES[i]) {
                        mSCanvasView.setSettingViewSizeOption(i + 1, i == 0 ? 2 : 0);
                        mSCanvasView.toggleShowSettingView(i + 1);
                    } else {
                        mSCanvasView.setCanvasMode(TOOL_MODES[i]);
                        mSCanvasView.showSettingView(i + 1, false);
                        updateModeState();
                    }
                    return;
                }
            }
            if (v == mInsertBtn) {
                SCanvasUtils.callGalleryForInputImage(DrawActivity.this, SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY);
            } else if (v == mColorPickerBtn) {
                boolean bIsColorPickerMode = !mSCanvasView.isColorPickerMode();
                mSCanvasView.setColorPickerMode(bIsColorPickerMode);
                mColorPickerBtn.setSelected(bIsColorPickerMode);
            } else if (v == mUndoBtn || v == mRedoBtn) {
                if (v == mUndoBtn) {
                    mSCanvasView.undo();
                } else {
                    mSCanvasView.redo();
                }
                mUndoBtn.setEnabled(mSCanvasView.isUndoable());
                mRedoBtn.setEnabled(mSCanvasView.isRedoable());
            } else if (v == mSaveBtn) {
                saveAndFinish();
            }
        }
    };

    private ColorPickerColorChangeListener mPickerListener = new ColorPickerColorChangeListener() {
        @Override
        public void onColorPickerColorChanged(int nColor) {
            // The picked color goes to the settings of the current mode; eraser mode ignores it.
            int nCurMode = mSCanvasView.getCanvasMode();
            if (nCurMode == 10) {
                SettingStrokeInfo strokeInfo = mSCanvasView.getSettingViewStrokeInfo();
                if (strokeInfo != null) {
                    strokeInfo.setStrokeColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    mSCanvasView.setSettingViewStrokeInfo(strokeInfo);
                }
            } else if (nCurMode == 12) {
                SettingTextInfo textInfo = mSCanvasView.getSettingViewTextInfo();
                if (textInfo != null) {
                    textInfo.setTextColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    mSCanvasView.setSettingViewTextInfo(textInfo);
                }
            } else if (nCurMode == 14) {
                SettingFillingInfo fillingInfo = mSCanvasView.getSettingViewFillingInfo();
                if (fillingInfo != null) {
                    fillingInfo.setFillingColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    mSCanvasView.setSettingViewFillingInfo(fillingInfo);
                }
            }
        }
    };

    private HistoryUpdateListener mHistoryListener = new HistoryUpdateListener() {
        @Override
        public void onHistoryChanged(boolean undoable, boolean redoable) {
            mUndoBtn.setEnabled(undoable);
            mRedoBtn.setEnabled(redoable);
        }
    };

    private SCanvasModeChangedListener mModeListener = new SCanvasModeChangedListener() {
        @Override
        public void onModeChanged(int mode) {
            updateModeState();
        }
    };

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZLog.d(TAG, "DrawActivity onCreate");

        HashMap<String, Boolean> btnSettings = (HashMap<String, Boolean>) getIntent().getSerializableExtra("button_settings_map");
        mOnlyIncludeForeground = getIntent().getBooleanExtra("onlyIncludeForeground", false);

        setContentView(R.layout.drawing_area);
        FrameLayout layoutContainer = (FrameLayout) findViewById(R.id.layout_container);
        RelativeLayout canvasContainer = (RelativeLayout) findViewById(R.id.canvas_container);

        mToolBtns = new ImageView[] {(ImageView) findViewById(R.id.penBtn), (ImageView) findViewById(R.id.eraseBtn),
                (ImageView) findViewById(R.id.textBtn), (ImageView) findViewById(R.id.fillingBtn)};
        mInsertBtn = (ImageView) findViewById(R.id.insertBtn);
        mColorPickerBtn = (ImageView) findViewById(R.id.colorPickerBtn);
        mUndoBtn = (ImageView) findViewById(R.id.undoBtn);
        mRedoBtn = (ImageView) findViewById(R.id.redoBtn);
        mSaveBtn = (ImageView) findViewById(R.id.saveBtn);

        String[] keys = {SCanvasUtils.PEN_BUTTON, SCanvasUtils.ERASER_BUTTON, SCanvasUtils.TEXT_BUTTON, SCanvasUtils.FILLING_BUTTON,
                SCanvasUtils.INSERT_BUTTON, SCanvasUtils.COLORPICKER_BUTTON, SCanvasUtils.UNDO_BUTTON, SCanvasUtils.REDO_BUTTON,
                SCanvasUtils.SAVE_BUTTON};
        ImageView[] btns = {mToolBtns[0], mToolBtns[1], mToolBtns[2], mToolBtns[3], mInsertBtn, mColorPickerBtn, mUndoBtn, mRedoBtn,
                mSaveBtn};
        for (int i = 0; i < btns.length; i++) {
            btns[i].setOnClickListener(mBtnListener);
            btns[i].setVisibility(btnSettings.get(keys[i]) ? View.VISIBLE : View.GONE);
        }
        mUndoBtn.setEnabled(false);
        mRedoBtn.setEnabled(false);
        mToolBtns[0].setSelected(true);

        mSCanvasView = new SCanvasView(this);
        mSCanvasView.createSettingView(layoutContainer, SPenSDKUtils.getSettingLayoutLocaleResourceMap(false, false, false, false),
                SPenSDKUtils.getSettingLayoutStringResourceMap(false, false, false, false));
        canvasContainer.addView(mSCanvasView);

        mSCanvasView.setColorPickerColorChangeListener(mPickerListener);
        mSCanvasView.setHistoryUpdateListener(mHistoryListener);
        mSCanvasView.setSCanvasModeChangedListener(mModeListener);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAW_ACTIVITY && resultCode == RESULT_OK && data != null) {
            String imagePath = SPenSDKUtils.getRealPathFromURI(this, data.getData());
            SCanvasUtils.insertImageObject(this, mSCanvasView, imagePath);
        }
    }

    @Override
    public void onBackPressed() {
        ZLog.d(TAG, "DrawActivity onBackPressed");
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * Stores the drawing in BitmapHolder, where MainActivity.getLastImage reads it, and returns its
     * size with RESULT_OK.
     */
    private void saveAndFinish() {
        Bitmap bitmap = mSCanvasView.getBitmap(mOnlyIncludeForeground);
        BitmapHolder.getInstance().setDrawActivityBitmap(bitmap);

        Intent result = new Intent();
        if (bitmap != null) {
            result.putExtra("returned_image_width_key", bitmap.getWidth());
            result.putExtra("returned_image_height_key", bitmap.getHeight());
        }
        setResult(RESULT_OK, result);
        finish();
    }

    /**
     * Only the button of the current mode is selected; the color picker is off and disabled in
     * eraser mode.
     */
    private void updateModeState() {
        int nCurMode = mSCanvasView.getCanvasMode();
        for (int i = 0; i < mToolBtns.length; i++) {
            mToolBtns[i].setSelected(nCurMode == TOOL_MODES[i]);
        }
        if (nCurMode == 11) {
            mSCanvasView.setColorPickerMode(false);
        }
        mColorPickerBtn.setEnabled(nCurMode != 11);
        mColorPickerBtn.setSelected(mSCanvasView.isColorPickerMode());
    }
}
