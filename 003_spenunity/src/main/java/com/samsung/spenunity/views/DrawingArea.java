/*
 * Embeds a drawing canvas with a tool bar into the Unity player's window and exposes it to Unity
 * through one shared instance. getInstance builds the views on the UI thread: it inflates the
 * drawing_area layout, wires the buttons and canvas listeners in bindViews, sizes and places the
 * panel and the Unity player by gravity in updateLayout, and adds the panel, hidden, next to the
 * player. Tool buttons either switch the canvas mode or toggle its setting panel, and the mode,
 * history and color picker callbacks keep the buttons' selected and enabled states in step with
 * the canvas. Most public methods forward to the SCanvasView, several of them posting to the UI
 * thread, and the init and save events reach Unity as messages to the _SPenManager object.
 */
package com.samsung.spenunity.views;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.SCanvasConstants;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spensdk.applistener.ColorPickerColorChangeListener;
import com.samsung.spensdk.applistener.HistoryUpdateListener;
import com.samsung.spensdk.applistener.SCanvasInitializeListener;
import com.samsung.spensdk.applistener.SCanvasModeChangedListener;
import com.samsung.spenunity.R;
import com.samsung.spenunity.utils.SCanvasUtils;
import com.samsung.spenunity.utils.SPenSDKUtils;
import com.samsung.spenunity.utils.ZLog;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.util.HashMap;

public class DrawingArea {
    private static final String TAG = "Unity";

    /**
     * Set by the first getInstance call and never cleared in this class, so every later
     * getInstance call reuses these views and only re-applies layout.
     */
    private static DrawingArea mInstance;

    private SCanvasView mSCanvasView;
    /**
     * Set only by mCanvasInitializeListener, which only the private constructor registers, so it
     * stays false for an instance built with the public constructor.
     */
    private boolean mIsCanvasInitialized = false;
    private Activity mCallingActivity;

    /**
     * The params object mMainView holds; setSize edits this same object and getWidth/getHeight
     * read it, so it is null until updateLayout has run.
     */
    private FrameLayout.LayoutParams mMainViewParams;
    /**
     * Always MATCH_PARENT in both directions; only its gravity changes with the panel's gravity.
     */
    private FrameLayout.LayoutParams mUnityPlayerParams;

    private LinearLayout mMainView;
    private RelativeLayout mCanvasContainer;
    private FrameLayout mLayoutContainer;
    /**
     * Child 0 of the decor view's root, taken to be a LinearLayout whose child 1 is the
     * FrameLayout holding the Unity player.
     */
    private LinearLayout parentView;
    private FrameLayout mRendererContainer;
    private UnityPlayer mUnityPlayerView;

    // Buttons
    private ImageView mPenBtn;
    private ImageView mEraserBtn;
    private ImageView mTextBtn;
    private ImageView mFillingBtn;
    private ImageView mInsertBtn;
    private ImageView mColorPickerBtn;
    private ImageView mUndoBtn;
    private ImageView mRedoBtn;
    private ImageView mSaveBtn;

    // Hashmap for button visibility
    private HashMap<String, Boolean> mBtnSettings = new HashMap<>();

    /**
     * Shared by the tool, insert, color picker and save buttons. A tool button pressed while its
     * mode is already active toggles that mode's setting panel; otherwise it switches the canvas
     * to that mode, opens nothing, and refreshes the button states.
     */
    private View.OnClickListener mBtnListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            int nBtnID = v.getId();
            if (nBtnID == mPenBtn.getId()) {
                if (mSCanvasView.getCanvasMode() == SCanvasConstants.SCANVAS_MODE_INPUT_PEN) {
                    // Each branch uses one index for setSettingViewSizeOption,
                    // toggleShowSettingView and showSettingView: pen 1, eraser 2, text 3, filling
                    // 4; a new branch must keep its index consistent across all three calls.
                    mSCanvasView.setSettingViewSizeOption(1, 2);
                    mSCanvasView.toggleShowSettingView(1);

                } else {
                    mSCanvasView.setCanvasMode(SCanvasConstants.SCANVAS_MODE_INPUT_PEN);
                    mSCanvasView.showSettingView(1, false);
                    // updateModeState also runs from mModeListener when the canvas reports a mode
                    // change, so the selected button follows the canvas either way.
                    updateModeState();
                }
            } else if (nBtnID == mEraserBtn.getId()) {
                if (mSCanvasView.getCanvasMode() == SCanvasConstants.SCANVAS_MODE_INPUT_ERASER) {
                    mSCanvasView.setSettingViewSizeOption(2, 0);
                    mSCanvasView.toggleShowSettingView(2);

                } else {
                    mSCanvasView.setCanvasMode(SCanvasConstants.SCANVAS_MODE_INPUT_ERASER);
                    mSCanvasView.showSettingView(2, false);
                    updateModeState();
                }
            } else if (nBtnID == mTextBtn.getId()) {
                if (mSCanvasView.getCanvasMode() == SCanvasConstants.SCANVAS_MODE_INPUT_TEXT) {
                    mSCanvasView.setSettingViewSizeOption(3, 0);
                    mSCanvasView.toggleShowSettingView(3);

                } else {
                    mSCanvasView.setCanvasMode(SCanvasConstants.SCANVAS_MODE_INPUT_TEXT);
                    mSCanvasView.showSettingView(3, false);
                    updateModeState();
                }
            } else if (nBtnID == mFillingBtn.getId()) {
                if (mSCanvasView.getCanvasMode() == SCanvasConstants.SCANVAS_MODE_INPUT_FILLING) {
                    mSCanvasView.setSettingViewSizeOption(4, 0);
                    mSCanvasView.toggleShowSettingView(4);

                } else {
                    mSCanvasView.setCanvasMode(SCanvasConstants.SCANVAS_MODE_INPUT_FILLING);
                    mSCanvasView.showSettingView(4, false);
                    updateModeState();
                }
            } else if (nBtnID == mInsertBtn.getId()) {
                // Only starts the gallery pick; the image is inserted only once the result Intent
                // is passed to handleImageInsert.
                SCanvasUtils.callGalleryForInputImage(mCallingActivity, SCanvasUtils.REQUEST_CODE_INSERT_IMAGE_OBJECT_DRAWING_AREA);
            } else if (nBtnID == mColorPickerBtn.getId()) {
                // The button's selected state mirrors the new picker mode; updateModeState later
                // forces the picker off when the eraser is active.
                boolean bIsColorPickerMode = !mSCanvasView.isColorPickerMode();
                mSCanvasView.setColorPickerMode(bIsColorPickerMode);
                mColorPickerBtn.setSelected(bIsColorPickerMode);
            } else if (nBtnID == mSaveBtn.getId()) {
                // Hide the DrawingArea
                mMainView.setVisibility(View.GONE);

                // Call onDrawingAreaResultListener in Unity
                UnityPlayer.UnitySendMessage("_SPenManager", "onDrawingAreaResultListener", "");
            }
        }
    };

    /**
     * Applies a picked color to the current mode's settings by reading the setting info, setting
     * its color, tinting the picker button's background with DARKEN and writing the info back.
     * Eraser mode, any other mode, or a null setting info leaves both the canvas and the button
     * unchanged.
     */
    private ColorPickerColorChangeListener mPickerListener = new ColorPickerColorChangeListener() {
        @Override
        public void onColorPickerColorChanged(int nColor) {
            int nCurMode = mSCanvasView.getCanvasMode();
            if (nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_PEN) {
                SettingStrokeInfo strokeInfo = mSCanvasView.getSettingViewStrokeInfo();

                if (strokeInfo != null) {
                    strokeInfo.setStrokeColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    mSCanvasView.setSettingViewStrokeInfo(strokeInfo);
                }
            } else if (nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_ERASER) {
                // Do nothing
            } else if (nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_TEXT) {
                SettingTextInfo textInfo = mSCanvasView.getSettingViewTextInfo();
                if (textInfo != null) {
                    textInfo.setTextColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    mSCanvasView.setSettingViewTextInfo(textInfo);
                }
            } else if (nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_FILLING) {
                SettingFillingInfo fillingInfo = mSCanvasView.getSettingViewFillingInfo();
                if (fillingInfo != null) {
                    fillingInfo.setFillingColor(nColor);
                    mColorPickerBtn.getBackground().setColorFilter(nColor, PorterDuff.Mode.DARKEN);
                    mSCanvasView.setSettingViewFillingInfo(fillingInfo);
                }
            }
        }
    };

    /**
     * Keeps undo and redo enabled in step with the canvas history; bindViews disables both first,
     * so they stay off until this fires.
     */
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

    /**
     * The empty string is the whole message; Unity gets only the event, and isCanvasInitialized
     * reports the same state for polling.
     */
    private SCanvasInitializeListener mCanvasInitializeListener = new SCanvasInitializeListener() {
        @Override
        public void onInitialized() {
            ZLog.d(TAG, "DrawingArea SCanvasInitializeListener onInitialized start");
            mIsCanvasInitialized = true;

            // Call onDrawingAreaCanvasInitialized in Unity
            UnityPlayer.UnitySendMessage("_SPenManager", "onDrawingAreaCanvasInitialized", "");
        }
    };

    /**
     * After undo or redo, both buttons are set straight from the canvas, the same states
     * mHistoryListener sets on a history change.
     */
    private View.OnClickListener undoNredoBtnClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            if (v.equals(mUndoBtn)) {
                mSCanvasView.undo();
            } else if (v.equals(mRedoBtn)) {
                mSCanvasView.redo();
            }
            mUndoBtn.setEnabled(mSCanvasView.isUndoable());
            mRedoBtn.setEnabled(mSCanvasView.isRedoable());
        }
    };

    /**
     * All view work runs in the posted Runnable; runOnUiThread runs it at once when called on the
     * UI thread but only queues it from any other thread, so getInstance can return before the
     * views exist. The init message and isCanvasInitialized mark when the canvas is ready.
     */
    private DrawingArea(final int gravity, final int width, final int height, final byte[] backgroundSource) {
        // This ensures the layout will be done on the UI thread
        ZLog.d(TAG, "DrawingArea constructor start, width: " + width + "  height: " + height + "  gravity: " + gravity);
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
            mCallingActivity = UnityPlayer.currentActivity;

            // Inflate the main DrawingArea
            mMainView = new LinearLayout(mCallingActivity.getApplicationContext());

            // Created before inflating because bindViews adds it to the canvas container and
            // updateLayout may set its background.
            mSCanvasView = new SCanvasView(mCallingActivity.getApplicationContext());
            View.inflate(mCallingActivity.getApplicationContext(),  R.layout.drawing_area, mMainView);

            ZLog.d(TAG, "DrawingArea constructor after inflate");

            // Get the window used to get some views
            Window thisWindow = UnityPlayer.currentActivity.getWindow();

            // With no window nothing is bound, laid out or added, and the view fields stay null.
            if (thisWindow != null) {
                ViewGroup rootView = (ViewGroup)thisWindow.getDecorView().getRootView();
                // These casts require that exact hierarchy: a root LinearLayout whose child 1 is a
                // FrameLayout; any other layout throws here inside the Runnable.
                parentView = (LinearLayout)rootView.getChildAt(0);
                mRendererContainer = (FrameLayout)parentView.getChildAt(1);

                bindViews();

                // Update the layout to the appropriate size and gravity
                updateLayout(gravity, width, height, backgroundSource);

                parentView.setOrientation(LinearLayout.VERTICAL);

                // Hide it for now
                mMainView.setVisibility(View.GONE);

                // Added after the Unity player, so the player stays child 0 of this container,
                // which updateLayout relies on when a later getInstance call re-lays it out; as
                // the last FrameLayout child, the panel draws above the player.
                mRendererContainer.addView(mMainView);
                // The setButtonVisibility call below stores all nine keys in mBtnSettings, which
                // getButtonVisibility and setupActionBar read, and shows every button.
                ZLog.d(TAG, "DrawingArea constructor views added");

                // Listeners
                mSCanvasView.setSCanvasInitializeListener(mCanvasInitializeListener);

                // Enable all buttons now that we have inflated the views
                setButtonVisibility(true, true, true, true, true, true, true, true, true);

                ZLog.d(TAG, "DrawingArea constructor end");
            } else {
                ZLog.e(TAG, "DrawingArea constructor - window is NULL!");
            }
        }});
    }

    /**
     * The tool bar and canvas of a drawing_area layout that an activity shows itself, as DrawActivity
     * does: the same buttons and listeners, without Unity's window or the single instance.
     */
    public DrawingArea(Activity activity, LinearLayout mainView, SCanvasView canvasView) {
        mCallingActivity = activity;
        mMainView = mainView;
        mSCanvasView = canvasView;
        // Only binding happens on this path: no layout params, init listener or button map entries
        // are set here.
        bindViews();
    }

    /**
     * Finds the buttons and containers in mMainView, sets the listeners and puts the setting view
     * and the canvas in; a gallery pick goes to mCallingActivity.
     */
    private void bindViews() {
        mLayoutContainer = (FrameLayout)mMainView.findViewById(R.id.layout_container);
        mCanvasContainer = (RelativeLayout) mMainView.findViewById(R.id.canvas_container);

        // Grab all the buttons and set the listeners
        mPenBtn = (ImageView)mMainView.findViewById(R.id.penBtn);
        mEraserBtn = (ImageView)mMainView.findViewById(R.id.eraseBtn);
        mTextBtn = (ImageView)mMainView.findViewById(R.id.textBtn);
        mFillingBtn = (ImageView)mMainView.findViewById(R.id.fillingBtn);
        mInsertBtn = (ImageView)mMainView.findViewById(R.id.insertBtn);
        mColorPickerBtn = (ImageView)mMainView.findViewById(R.id.colorPickerBtn);
        mRedoBtn = (ImageView)mMainView.findViewById(R.id.redoBtn);
        mUndoBtn = (ImageView)mMainView.findViewById(R.id.undoBtn);
        mSaveBtn = (ImageView)mMainView.findViewById(R.id.saveBtn);

        // Both start disabled; mHistoryListener and undoNredoBtnClickListener enable them from the
        // canvas history.
        mUndoBtn.setEnabled(false);
        mRedoBtn.setEnabled(false);

        // Marked before any mode callback; updateModeState later sets all four tool buttons from
        // the canvas mode.
        mPenBtn.setSelected(true);

        mPenBtn.setOnClickListener(mBtnListener);
        mEraserBtn.setOnClickListener(mBtnListener);
        mTextBtn.setOnClickListener(mBtnListener);
        mFillingBtn.setOnClickListener(mBtnListener);
        mInsertBtn.setOnClickListener(mBtnListener);
        mColorPickerBtn.setOnClickListener(mBtnListener);
        mUndoBtn.setOnClickListener(undoNredoBtnClickListener);
        mRedoBtn.setOnClickListener(undoNredoBtnClickListener);
        mSaveBtn.setOnClickListener(mBtnListener);

        // Resource maps used by the SettingView
        HashMap<String, Integer> settingResourceMapInt = SPenSDKUtils.getSettingLayoutLocaleResourceMap(false, false, false, false);
        HashMap<String, String> settingResourceMapString = SPenSDKUtils.getSettingLayoutStringResourceMap(false, false, false, false);
        settingResourceMapString.put(SCanvasConstants.CUSTOM_RESOURCE_ASSETS_PATH, "spen_sdk_resource_default");

        // Instantiate the SettingView
        mSCanvasView.createSettingView(mLayoutContainer, settingResourceMapInt, settingResourceMapString);
        mCanvasContainer.addView(mSCanvasView);

        // Both constructors reach these three listeners through bindViews; the init listener is
        // registered only by the private constructor.
        mSCanvasView.setColorPickerColorChangeListener(mPickerListener);
        mSCanvasView.setHistoryUpdateListener(mHistoryListener);
        mSCanvasView.setSCanvasModeChangedListener(mModeListener);
    }

    /**
     * Builds new layout params for the panel and the Unity player, optionally sets a canvas
     * background, then applies both, so any earlier setSize edit is replaced. The player fills its
     * container with gravity opposite the panel for the four sides and none for CENTER. For
     * example, gravity TOP with 800 by 400 gives the panel 800x400 at the top and the player
     * MATCH_PARENT with BOTTOM gravity.
     */
    private void updateLayout(int gravity, int width, int height, byte[] backgroundSource) {
        ZLog.d(TAG, "DrawingArea updateLayout start, width: " + width + "  height: " + height + "  gravity: " + gravity);

        // Set the size and location based on the gravity
        switch (gravity) {
            case Gravity.BOTTOM:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
                break;
            case Gravity.TOP:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.TOP);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.BOTTOM);
                break;
            case Gravity.LEFT:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.LEFT);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.RIGHT);
                break;
            case Gravity.RIGHT:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.RIGHT);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.LEFT);
                break;
            case Gravity.CENTER:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.CENTER);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
                break;
            // Combined flags such as TOP|LEFT match no case and land here, giving the same result
            // as BOTTOM.
            default:
                mMainViewParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
                mUnityPlayerParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT, Gravity.TOP);
                break;
        }

        // If the user set a background image then load the image into the canvas view
        if (backgroundSource != null) {
            ByteArrayInputStream bin = new ByteArrayInputStream(backgroundSource);
            mSCanvasView.setBackgroundDrawable(Drawable.createFromStream(bin, "backgroundDrawable"));
        }

        // Update the layout with the desired size and gravity
        mMainView.setLayoutParams(mMainViewParams);

        // Get the window used to get some views
        Window thisWindow = UnityPlayer.currentActivity.getWindow();

        // With no window, the panel's new params are applied but the player keeps its old ones.
        if (thisWindow != null) {
            ViewGroup rootView = (ViewGroup) thisWindow.getDecorView().getRootView();
            // A local that shadows the parentView field; the same child indexes as the constructor
            // are assumed, and child 0 of the render container must be the UnityPlayer or the cast
            // throws.
            LinearLayout parentView = (LinearLayout) rootView.getChildAt(0);
            FrameLayout renderContainer = (FrameLayout) parentView.getChildAt(1);
            mUnityPlayerView = (UnityPlayer) renderContainer.getChildAt(0);
            mUnityPlayerView.setLayoutParams(mUnityPlayerParams);
            ZLog.d(TAG, "DrawingArea updateLayout end");
        } else {
            ZLog.e(TAG, "DrawingArea updateLayout - window is NULL!");
            ZLog.e(TAG, "DrawingArea updateLayout end - something was null!");
        }
    }

    // Method used to get the DrawingArea from Unity
    public static DrawingArea getInstance(int gravity, int width, int height, byte[] backgroundImage) {
        ZLog.d(TAG, "DrawingArea getInstance start, gravity: " + gravity + "  width: " + width + "  height: " + height);
        // The first call builds the instance from these arguments; every later call returns that
        // same object and only re-applies layout and background through modifyParams.
        if(mInstance == null) {
            // Instantiate the DrawingArea
            mInstance = new DrawingArea(gravity, width, height, backgroundImage);
        } else {
            mInstance.modifyParams(gravity, width, height, backgroundImage);
        }

        return mInstance;
    }

    // Updates the layout of the existing instance on the UI thread
    private void modifyParams(final int gravity, final int width, final int height, final byte[] backgroundSource) {
        ZLog.d(TAG, "DrawingArea modifyInstance start, mInstance: " + mInstance);
        // Only getInstance calls this, and only on an existing instance, so the check always
        // passes; the layout change is queued for the UI thread like the constructor's work.
        if (mInstance != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    updateLayout(gravity, width, height, backgroundSource);
                }
            });
        }
    }

    // Method used to set the background color
    public void setBGColor(int nBGColor) {
        // Runs on the caller's thread, unlike the background setters, which post to the UI thread.
        mSCanvasView.setBackgroundColor(nBGColor);
    }

    /**
     * This throws NullPointerException on null data and returns false when the bytes do not decode
     * into a bitmap. The decoded bitmap is set on the UI thread.
     */
    public boolean setBackgroundImage(byte[] bmpData) {
        boolean ret = false;
        ZLog.d(TAG, "DrawingArea setBackgroundImage start");
        // A null array throws here on bmpData.length; true is returned before the posted Runnable
        // has set the image.
        final Bitmap bitmap = BitmapFactory.decodeByteArray(bmpData, 0, bmpData.length);
        if (bitmap != null) {
            UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    mSCanvasView.setBackgroundImage(bitmap);
                }
            });
            ret = true;
        }

        ZLog.d(TAG, "DrawingArea setBackgroundImage end, returning: " + ret);
        return ret;
    }

    /**
     * Decodes on the caller's thread and posts only the assignment; a null array throws from
     * ByteArrayInputStream before anything is posted.
     */
    public void setBackgroundDrawable(byte[] source) {
        ZLog.d(TAG, "DrawingArea setBackgroundDrawable start");
        ByteArrayInputStream bin = new ByteArrayInputStream(source);
        final Drawable drawable = Drawable.createFromStream(bin, "backgroundDrawable");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSCanvasView.setBackgroundDrawable(drawable);
            }
        });
    }

    public void cancelDrawing() {
        ZLog.d(TAG, "DrawingArea cancelDrawing start");
        // Called on the caller's thread with no UI-thread post, like the plain forwarders below.
        mSCanvasView.cancelDrawing();
    }

    public void clearSCanvasView() {
        ZLog.d(TAG, "DrawingArea clearSCanvasView start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                mSCanvasView.clearSCanvasView();
            }
        });
    }

    public boolean drawSAMMStrokePoint(int action, float x, float y, float pressure, int sammMetaState, long downTime, long eventTime) {
        // Passes the point through unchanged and returns the canvas's result; action and meta
        // state use the canvas's own encoding.
        return mSCanvasView.drawSAMMStrokePoint(action, x, y, pressure, sammMetaState, downTime, eventTime);
    }

    public int getBGColor() {
        return mSCanvasView.getBGColor();
    }

    public boolean isRedoable() {
        return mSCanvasView.isRedoable();
    }

    public boolean isUndoable() {
        return mSCanvasView.isUndoable();
    }

    /**
     * False until the canvas init callback has run, and always false for an instance from the
     * public constructor.
     */
    public boolean isCanvasInitialized() {
        ZLog.d(TAG, "isCanvasInitialized start");
        return mIsCanvasInitialized;
    }

    public void setEraserCursorVisible(boolean eraserVisible) {
        mSCanvasView.setEraserCursorVisible(eraserVisible);
    }

    public boolean setSCanvasBitmapData(byte[] drawingData) {
        // Returns the canvas's own result for the given bytes, without posting to the UI thread.
        return mSCanvasView.setSCanvasBitmapData(drawingData);
    }

    public void setTextBoxDefaultSize(int width, int height) {
        mSCanvasView.setTextBoxDefaultSize(width, height);
    }

    /**
     * Returns the width last stored in mMainViewParams, not a measured size, so a MATCH_PARENT or
     * WRAP_CONTENT value passed in comes back as that constant; a setSize still queued on the UI
     * thread is not seen yet.
     */
    public int getWidth() {
        ZLog.d(TAG, "DrawingArea getWidth start");

        // Get the main view size
        return mMainViewParams.width;
    }

    /**
     * Same rule as getWidth: the stored height, not the laid-out one.
     */
    public int getHeight() {
        ZLog.d(TAG, "DrawingArea getHeight start");

        // Get the main view size
        return mMainViewParams.height;
    }

    /**
     * Edits the params object mMainView already holds, so requestLayout alone applies it; a later
     * getInstance call replaces that object with fresh params from updateLayout.
     */
    public void setSize(final int width, final int height) {
        ZLog.d(TAG, "DrawingArea setSize start, width: " + width + " height: " + height);

        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Set the main view size
                mMainViewParams.width = width;
                mMainViewParams.height = height;
                mMainView.requestLayout();
            }
        });
    }

    /**
     * Any state but VISIBLE, including INVISIBLE, becomes VISIBLE.
     */
    public void toggleDrawingAreaVisibility() {
        ZLog.d(TAG, "DrawingArea toggleDrawingAreaVisibility start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Toggle the visibility of the main view
                if (mMainView.getVisibility() == View.VISIBLE) {
                    mMainView.setVisibility(View.GONE);
                } else {
                    mMainView.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    public void showDrawingArea() {
        ZLog.d(TAG, "DrawingArea showDrawingArea start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Show the main view
                mMainView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void hideDrawingArea() {
        ZLog.d(TAG, "DrawingArea hideDrawingArea start");
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hide the main view
                mMainView.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Reads all nine keys on the UI thread, and a missing key unboxes null and throws. The map
     * passed is mBtnSettings itself, so the values read are those present when the Runnable runs.
     */
    private void setupActionBar(final HashMap<String, Boolean> btnSettings) {
        ZLog.d(TAG, "DrawingArea setupActionBar start");

        // This ensures that the visibility is changed on the UI thread
        UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Get all the values from the HashMap
                mPenBtn.setVisibility(btnSettings.get("pen_button") ? View.VISIBLE : View.GONE);
                mEraserBtn.setVisibility(btnSettings.get("eraser_button") ? View.VISIBLE : View.GONE);
                mTextBtn.setVisibility(btnSettings.get("text_button") ? View.VISIBLE : View.GONE);
                mFillingBtn.setVisibility(btnSettings.get("filling_button") ? View.VISIBLE : View.GONE);
                mInsertBtn.setVisibility(btnSettings.get("insert_button") ? View.VISIBLE : View.GONE);
                mColorPickerBtn.setVisibility(btnSettings.get("color_picker_button") ? View.VISIBLE : View.GONE);
                mUndoBtn.setVisibility(btnSettings.get("undo_button") ? View.VISIBLE : View.GONE);
                mRedoBtn.setVisibility(btnSettings.get("redo_button") ? View.VISIBLE : View.GONE);
                mSaveBtn.setVisibility(btnSettings.get("save_button") ? View.VISIBLE : View.GONE);

                ZLog.d(TAG, "DrawingArea setupActionBar end");
            }
        });
    }

    /**
     * Returns null when the canvas gives no bitmap, otherwise PNG bytes; the quality 100 has no
     * effect since PNG is lossless. bOnlyIncludeForeground goes straight to getBitmap, and all of
     * this runs on the caller's thread.
     */
    public byte[] getImage(boolean bOnlyIncludeForeground) {
        ZLog.d(TAG, "DrawingArea getImage start, pOnlyIncludeForeground: " + bOnlyIncludeForeground);

        byte[] byteImage = null;

        Bitmap bitmap = mSCanvasView.getBitmap(bOnlyIncludeForeground);

        if (bitmap != null) {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
            byteImage = stream.toByteArray();
        }

        return byteImage;
    }

    /**
     * Derives the tool buttons from the canvas mode: the matching button is selected and the other
     * three cleared. In eraser mode it also turns the picker off and disables its button; the
     * picker's selected state is then read back from the canvas, so it shows false there.
     */
    private void updateModeState() {
        int nCurMode = mSCanvasView.getCanvasMode();
        mPenBtn.setSelected(nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_PEN);
        mEraserBtn.setSelected(nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_ERASER);
        mTextBtn.setSelected(nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_TEXT);
        mFillingBtn.setSelected(nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_FILLING);

        // Color picker will be deselect and disabled in eraser mode
        if (nCurMode == SCanvasConstants.SCANVAS_MODE_INPUT_ERASER) {
            mSCanvasView.setColorPickerMode(false);
        }

        mColorPickerBtn.setEnabled(nCurMode != SCanvasConstants.SCANVAS_MODE_INPUT_ERASER);
        mColorPickerBtn.setSelected(mSCanvasView.isColorPickerMode());
    }

    /**
     * Resolves the picked content Uri to a file path and inserts that image into the canvas; null
     * data, such as from a pick that returns nothing, only logs a warning.
     */
    public void handleImageInsert(Intent data) {
        ZLog.d(TAG, "DrawingArea handleImageInsert start.");

        if (data != null) {
            Uri imageFileUri = data.getData();
            String imagePath = SPenSDKUtils.getRealPathFromURI(mCallingActivity, imageFileUri);
            SCanvasUtils.insertImageObject(mCallingActivity, mSCanvasView, imagePath);
        } else {
            ZLog.w(TAG, "DrawingArea handleImageInsert - null data returned!");
        }
    }

    /**
     * Mind the parameter order: colorPickerBtnVisible comes before insertBtnVisible here, while
     * getButtonVisibility returns insert at index 4 and color picker at 5. Each flag is stored in
     * mBtnSettings first, then all nine are applied on the UI thread.
     */
    public void setButtonVisibility(boolean penBtnVisible, boolean eraserBtnVisible, boolean textBtnVisible, boolean fillingBtnVisible,
                                    boolean colorPickerBtnVisible, boolean insertBtnVisible, boolean undoBtnVisible, boolean redoBtnVisible,
                                    boolean saveBtnVisible) {
        ZLog.d(TAG, "MainActivity setButtonVisibility start, undoBtn: " + undoBtnVisible);

        mBtnSettings.put("pen_button", penBtnVisible);
        mBtnSettings.put("eraser_button", eraserBtnVisible);
        mBtnSettings.put("text_button", textBtnVisible);
        mBtnSettings.put("filling_button", fillingBtnVisible);
        mBtnSettings.put("insert_button", insertBtnVisible);
        mBtnSettings.put("color_picker_button", colorPickerBtnVisible);
        mBtnSettings.put("undo_button", undoBtnVisible);
        mBtnSettings.put("redo_button", redoBtnVisible);
        mBtnSettings.put("save_button", saveBtnVisible);

        setupActionBar(mBtnSettings);
    }

    /**
     * Returns the flags last stored by setButtonVisibility in fixed order: pen, eraser, text,
     * filling, insert, color picker, undo, redo, save. Each key must already be stored, since
     * unboxing a missing value throws.
     */
    public boolean[] getButtonVisibility() {
        ZLog.d(TAG, "MainActivity getButtonVisibility start");

        boolean[] areButtonsVisibile = new boolean[9];

        areButtonsVisibile[0] = mBtnSettings.get("pen_button");
        areButtonsVisibile[1] = mBtnSettings.get("eraser_button");
        areButtonsVisibile[2] = mBtnSettings.get("text_button");
        areButtonsVisibile[3] = mBtnSettings.get("filling_button");
        areButtonsVisibile[4] = mBtnSettings.get("insert_button");
        areButtonsVisibile[5] = mBtnSettings.get("color_picker_button");
        areButtonsVisibile[6] = mBtnSettings.get("undo_button");
        areButtonsVisibile[7] = mBtnSettings.get("redo_button");
        areButtonsVisibile[8] = mBtnSettings.get("save_button");

        return areButtonsVisibile;
    }
}
