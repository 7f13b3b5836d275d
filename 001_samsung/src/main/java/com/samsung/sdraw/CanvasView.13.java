package com.samsung.sdraw;

import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {
    private ModeContext modeContext;
    /**
     * Set on the first createCanvasView call and never recomputed there. setObjectSupportPenOnly
     * reuses it to rebuild the canvas, and skips the rebuild while it is null.
     */
    private Rect canvasBounds2;
    PenSettingInfo penSettingInfo;
    private TextSettingInfo textSettingInfo;
    private TextSettingInfo textSettingInfo2;
    private boolean textSettingChanged = false;
    private float savedStrokeWidth;
    private boolean canvasCreated;
    private SettingView settingView;
    private boolean pendingBackgroundTheme = false;
    private int defaultMode = 1;
    private boolean hasMoved = false;
    private Rect fullCanvasRect = new Rect();
    private Rect fitCanvasRect = new Rect();
    private boolean fullSizeMode = false;
    private boolean isScrollable = true;
    private boolean isResizing = false;
    private ExEditText textViewTemp;
    PenSettingInfo lastPenSettingInfo;
    private SelectMode selectMode;
    String pendingText = "";
    boolean consumed = false;
    private boolean isScrolling;
    private boolean isPinching = false;
    private boolean isRotating = false;
    private int hScrollAlpha = 0;
    private int touchMode = 0;
    private int horizontalAlpha = 0;
    private boolean isAttached = false;
    private boolean textBoxInitialized = false;
    private ViewportController canvasMatrix;
    private HoverDelegate hoverHolder;
    boolean fillColorMode = false;
    boolean stateChanged = false;
    private boolean zoomEnabled = true;
    /**
     * When set, the next full layout in createCanvasView uses pendingWidth and pendingHeight
     * instead of the view size, then clears the flag.
     */
    private boolean pendingCanvasSize = false;
    private int pendingWidth = 0;
    private int pendingHeight = 0;
    private InitializeFinishListener initializeFinishListener;
    private boolean initialized = false;
    private OnInitializeFinishListener onInitializeFinishListener;
    boolean locked = false;
    private View.OnHoverListener hoverListener = null;
    private OutOfMemoryListener outOfMemoryListener;
    private OnLongPressListener longPressListener;
    /**
     * Applied as both minimum and current zoom on a full layout, but only when restoreZoom is set.
     */
    private float savedZoom = 1.0F;
    private boolean restoreZoom = false;
    /**
     * Created lazily by updatePenData. getNextPenSetting does not refresh it while the current pen
     * type is 4.
     */
    private PenData penData = null;
    private OnModeChangedListener modeChangedListener;
    private boolean fitOnLayout = true;
    private int defaultTextBoxWidth = 200;
    private int defaultTextBoxHeight = 200;
    private boolean removeLongPressStroke = true;
    private boolean autoScroll = true;
    private int layerIndex = 0;

    /**
     * Returns null when all three flags are false, when no branch below matches, or when the
     * preset manager has no current preset. For example, a non-eraser pen with only
     * isDefinedPenSetting matches no branch.
     */
    protected PenSettingInfo getNextPenSetting(boolean isDefinedPenSetting, boolean isCustomPenSetting, boolean eraserSetting) {
        if (penSettingInfo.getPenType() != 4 && penData == null) {
            updatePenData(penSettingInfo);
        }

        if (!isDefinedPenSetting && !isCustomPenSetting && !eraserSetting) {
            return null;
        }

        PresetDataManager presetDataManager = null;
        PenSettingInfo newPenSettingInfo = null;

        // 4 is the eraser pen type
        int penType = 0;
        // Any pen type other than 4 collapses to 0, so only eraser versus non-eraser matters
        // below.
        if (penSettingInfo.getPenType() == 4) {
            penType = 4;
        }

        presetDataManager = settingView.getPresetDataManager();

        if (isCustomPenSetting) {
            // Advancing the preset comes first, and the fallbacks below run only once it cannot
            // advance. The defined-pen and last branches reset the preset index.
            if (presetDataManager.moveToNextPreset()) {
                newPenSettingInfo = createPenSettingFromPreset(presetDataManager);
            } else if (eraserSetting && penType == 0) {
                newPenSettingInfo = createEraserSetting(penSettingInfo.getEraserWidth());
            } else if (isDefinedPenSetting) {
                // With no pen recorded yet, the current setting is switched to type 0 and
                // recorded, so penData is filled before it is read. This changes penSettingInfo
                // itself.
                if (penType != 0 && penData == null) {
                    penSettingInfo.setPenType(0);
                    updatePenData(penSettingInfo);
                }

                newPenSettingInfo = createPenSettingFromData(penData);
                presetDataManager.resetPresetIndex();
            } else {
                presetDataManager.resetPresetIndex();
                newPenSettingInfo = createPenSettingFromPreset(presetDataManager);
            }
        } else if (penType != 0 && isDefinedPenSetting) {
            newPenSettingInfo = createPenSettingFromData(penData);
        } else if (penType == 0 && eraserSetting) {
            newPenSettingInfo = createEraserSetting(penSettingInfo.getEraserWidth());
        }

        return newPenSettingInfo;
    }

    /**
     * Copies width, color and alpha for the setting's own pen type only.
     */
    void updatePenData(PenSettingInfo penSettingInfo) {
        if (penData == null) {
            penData = new PenData();
        }

        int penType = penSettingInfo.getPenType();
        penData.setPenType(penType);
        penData.setPenSize(penSettingInfo.getPenWidth(penType));
        penData.setColor(penSettingInfo.getPenColor(penType));
        penData.setAlpha(penSettingInfo.getPenAlpha(penType));
    }

    /**
     * Only type, color, alpha and width come from the preset. The eraser width stays at the
     * PenSettingInfo default.
     */
    private PenSettingInfo createPenSettingFromPreset(PresetDataManager presetDataManager) {
        if (presetDataManager == null) {
            return null;
        }

        PresetItem presetItem = presetDataManager.getCurrentPreset();
        if (presetItem == null) {
            return null;
        }

        PenSettingInfo penSettingInfo = new PenSettingInfo();

        penSettingInfo.setPenType(presetItem.getPenType());
        penSettingInfo.setPenColor(presetItem.getPenColor());
        penSettingInfo.setPenAlpha(presetItem.getPenAlpha());
        penSettingInfo.setPenWidth(presetItem.getPenWidth());

        return penSettingInfo;

    }

    private PenSettingInfo createPenSettingFromData(PenData penData) {
        PenSettingInfo penSettingInfo = new PenSettingInfo();

        penSettingInfo.setPenType(penData.getPenType());
        penSettingInfo.setPenColor(penData.getColor());
        penSettingInfo.setPenAlpha(penData.getAlpha());
        penSettingInfo.setPenWidth(penData.getPenSize());

        return penSettingInfo;
    }

    private PenSettingInfo createEraserSetting(int eraserSize) {
        PenSettingInfo penSettingInfo = new PenSettingInfo();
        penSettingInfo.setPenType(4);
        penSettingInfo.setEraserWidth(eraserSize);
        return penSettingInfo;
    }

    protected boolean getObjectSupportPenOnly() {
        if (modeContext != null && modeContext.setting != null) {

            return modeContext.setting.isObjectSupportPenOnly();
        }
        return false;
    }

    /**
     * Does nothing unless the flag actually changes, so repeated calls with the same value don't
     * rebuild the canvas.
     */
    protected void setObjectSupportPenOnly(boolean bObjectSupportPenOnly) {
        if (modeContext != null && modeContext.setting.isObjectSupportPenOnly() != bObjectSupportPenOnly) {
            modeContext.setting.setObjectSupportPenOnly(bObjectSupportPenOnly);

            if (canvasBounds2 != null) {
                try {
                    // On OutOfMemoryError the listener is told and the method returns with the
                    // flag already changed. The cleanup, the invalidate and setSuppressTextSave
                    // are then skipped.
                    modeContext.changeCanvasSize(canvasBounds2);
                } catch (OutOfMemoryError e) {
                    if (outOfMemoryListener != null) {
                        outOfMemoryListener.onOutOfMemory();
                    }
                    return;
                }

                // Turning pen-only on clears the object layer. The history listener then gets the
                // current undo and redo state.
                if (bObjectSupportPenOnly && modeContext.stage != null) {
                    modeContext.stage.cleanUpObjectLayer();
                    if (modeContext.historyChangeListener != null) {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.isUndoable(), modeContext.isRedoable());
                    }
                }
                modeContext.invalidate();
            }
            AbstractSettingView.setSuppressTextSave(bObjectSupportPenOnly);
        }
    }

    public void setOnModeChangedListener(OnModeChangedListener listener) {
        modeChangedListener = listener;
    }

    /**
     * Returns null without a mode context or stage; otherwise it returns a list that may be empty.
     * Text entries come first, then visible selected ImageSprite2 objects.
     */
    protected LinkedList<ObjectInfo> getSelectedObjectInfos() {
        LinkedList<ObjectInfo> objectInfos = null;

        if (modeContext == null || modeContext.stage == null) {
            return null;
        }

        objectInfos = new LinkedList<ObjectInfo>();

        ArrayList<AbstractSprite> sprites = modeContext.stage.getSelectedSprites();
        CanvasHost edit = modeContext.getEdit();

        if ((edit.isShowTextBox())) {
            if (sprites.size() != 0) {
                for (int i = 0; i < sprites.size(); i++) {
                    if (sprites.get(i) instanceof TextSprite) {
                        // Every selected TextSprite gets the same rectangle, text and current text
                        // settings from the open box; only the ID differs. A box at (10, 20) sized
                        // 200 by 100 gives the rect (10, 20, 210, 120).
                        RectF rf = new RectF(edit.getTextBoxPosition().x, edit.getTextBoxPosition().y,
                                edit.getTextBoxPosition().x + edit.getTextBoxWidth(),
                                edit.getTextBoxPosition().y + edit.getTextBoxHeight());
                        TextInfo textInfo = new TextInfo(textSettingInfo.getTextColor(),
                                textSettingInfo.getTextSize(), edit.getTextBoxText()
                                .toString(), rf, textSettingInfo.getTextType(), textSettingInfo.getTextAlignment(),
                                textSettingInfo.getTextFont(), getSelectLayer());
                        textInfo.setID(((TextSprite) sprites.get(i)).getObjectInfo().getID());
                        objectInfos.add(textInfo);
                    }
                }
            } else if ((edit.getTextBoxText().length()) != 0) {

                // A box with no selected sprite counts only when it holds text. It gets a fresh ID
                // from getObjectID.
                RectF rf = new RectF(edit.getTextBoxPosition().x, edit.getTextBoxPosition().y, edit.getTextBoxPosition().x
                        + edit.getTextBoxWidth(), edit.getTextBoxPosition().y + edit.getTextBoxHeight());
                TextInfo textInfo = new TextInfo(textSettingInfo.getTextColor(),
                        textSettingInfo.getTextSize(), edit.getTextBoxText().toString(), rf,
                        textSettingInfo.getTextType(), textSettingInfo.getTextAlignment(), textSettingInfo.getTextFont(),
                        getSelectLayer()
                );
                textInfo.setID(getObjectID());
                objectInfos.add(textInfo);
            }
        }
        for (int i = 0; i < sprites.size(); i++) {
            if (sprites.get(i).isVisible() && (sprites.get(i) instanceof ImageSprite2)) {
                objectInfos.add((((ImageSprite2) sprites.get(i)).getObjectInfo()));
            }
        }

        return objectInfos;
    }

    @Override
    public void restoreTextSettingInfo() {
        // While the text box is showing, nothing is restored and textSettingChanged stays set, so
        // a later call still applies textSettingInfo2.
        if (isShowTextBox()) {
            return;
        }
        if (textSettingChanged && textSettingInfo2 != null) {
            setTextSettingViewInfo(textSettingInfo2);
            textSettingChanged = false;
        }
    }

    /**
     * The value is kept in fitOnLayout, which MessageHandler checks before calling the long-press
     * listener.
     */
    protected void setUseLongPressListener(boolean bUseLongPressListener) {
        fitOnLayout = bUseLongPressListener;
    }

    protected int[] getSettingColorValues() {
        ColorPalette cp = new ColorPalette(getContext());

        int[] colors = cp.getColors();

        int colorCount = cp.getColorCount();
        int colorLength = colorCount;
        // cut the palette at the last empty slot, index 0 excluded
        for (int i = colorCount - 1; i > 0; i--) {
            if (colors[i] == cp.getEmptyColor()) {
                colorLength = i;
                break;
            }
        }

        // Ten colors with the empty color at index 7 return indexes 0 to 6. With no empty slot
        // above index 0, all ten are returned.
        return Arrays.copyOfRange(colors, 0, colorLength);
    }

    protected void setTextBoxDefaultSize(int nTextBoxDefaultWidth, int nTextBoxDefaultHeight) {
        defaultTextBoxWidth = nTextBoxDefaultWidth;
        defaultTextBoxHeight = nTextBoxDefaultHeight;

        // The first call builds the edit views. Later calls only resize textViewTemp, whose layout
        // params must be RelativeLayout params.
        if (!textBoxInitialized) {
            initEditViews();
            textBoxInitialized = true;
        } else {
            RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) textViewTemp.getLayoutParams();
            tempParams.width = defaultTextBoxWidth;
            tempParams.height = defaultTextBoxHeight;
            textViewTemp.setLayoutParams(tempParams);
        }
    }

    protected void setRemoveLongPressStroke(boolean isRemove) {
        removeLongPressStroke = isRemove;
    }

    protected boolean getRemoveLongPressStroke() {
        return removeLongPressStroke;
    }

    protected void setRestoreEnable(boolean isRestoreEnable) {
        autoScroll = isRestoreEnable;
    }

    protected boolean getRestoreEnable() {
        return autoScroll;
    }

    /**
     * l and t are fixed at 0, so r - l and b - t are simply width and height.
     */
    protected void createCanvasView(int width, int height) {

        int l = 0;
        int t = 0;
        int r = width;
        int b = height;
        if (!canvasCreated) {
            if (canvasBounds2 == null) {
                // Kept if already set. Padding 10 on every side, left 0 and width 800 give left 10
                // and right 790.
                canvasBounds2 = new Rect(getPaddingLeft(), getPaddingTop(), getLeft() + width - getPaddingRight(),
                        getTop() + height - getPaddingBottom());
            }
            canvasCreated = true;
            setupCanvas();

            // The deferred background theme is drawn once, after setupCanvas. The flag is cleared
            // even when no mode context exists.
            if (pendingBackgroundTheme) {
                pendingBackgroundTheme = false;
                if (modeContext != null) {
                    modeContext.drawBackgroundTheme();
                }
            }
        }

        // Mode 4 is the mode MessageHandler enters for text sprites. In that mode, hideImm is
        // called when a resize flips orientation relative to isScrolling.
        if (isResizing && isScrolling != isPortraitOrientation()) {
            if (modeContext != null && modeContext.getMode() == 4) {
                hideImm();
            }
        }

        if (canvasMatrix != null) {
            canvasMatrix.onLayout(true, l - getPaddingLeft(), t - getPaddingTop(),
                    r - getPaddingRight(), b - getPaddingBottom());
        }

        if (modeContext != null) {
            // A copy is passed, so changes made inside onLayout don't reach canvasBounds2.
            Rect dst = new Rect(canvasBounds2);
            modeContext.onLayout(dst);
        }

        // The full setup runs only when not resizing. A resize only refits zoom on an orientation
        // flip and redraws.
        if (!isResizing) {
            if (pendingCanvasSize) {
                pendingCanvasSize = false;
                setCanvasSize(pendingWidth, pendingHeight);
            } else {
                setCanvasSize(r - l, b - t);
            }

            // Only the rectangle for the current orientation is replaced; the other keeps its
            // earlier value.
            fullSizeMode = isPortraitOrientation();
            if (fullSizeMode) {
                fullCanvasRect = new Rect(0, 0, r - l, b - t);
            } else {
                fitCanvasRect = new Rect(0, 0, r - l, b - t);
            }

            if (restoreZoom) {
                setMinZoom(savedZoom);
                zoomTo(savedZoom);
            } else {
                setMinZoom(1.0f);
                zoomTo(1.0f);
            }

            // Later resizes compare against this value to detect an orientation flip. In the
            // resize branch, only the non-scrollable text-mode case updates it.
            isScrolling = isPortraitOrientation();

            initializeCanvas();

            // InitializeFinishListener fires before the hover listener is attached, and
            // OnInitializeFinishListener fires after.
            if (initializeFinishListener != null) {
                initializeFinishListener.onFinish();
            }

            if (hoverHolder != null && hoverListener != null) {
                hoverHolder.setHoverListener(hoverListener);
            }

            if (onInitializeFinishListener != null) {
                onInitializeFinishListener.onFinish();
            }

        } else if (modeContext != null) {
            if (isScrolling != isPortraitOrientation()) {
                if (modeContext.getMode() == 4) {
                    // In text mode with scrolling disabled, the new orientation is only recorded
                    // and zoom is not refitted.
                    if (isScrollable) {
                        updateFitZoom(r - l, b - t);
                    } else {
                        isScrolling = isPortraitOrientation();
                    }
                } else {
                    updateFitZoom(r - l, b - t);
                }
            }
            modeContext.invalidate();
        }

        if (settingView != null) {
            settingView.updateLayout(isPortraitOrientation(), true);
        }

        Logger.log("CanvasView Size : " + (r - l) + ", h " + (b - t));

    }

    /**
     * Without animation the state fields are set to 255 and isPinching to true. With animation,
     * layerIndex and isPinching are reset and isRotating is set, while the 255 values stay. The
     * same block repeats in zoomTo and panTo.
     */
    protected void panBy(float x, float y, boolean animation) {
        if (canvasMatrix != null) {
            if (!animation) {
                // show the scroll indicators at full opacity
                layerIndex = 1;
                hScrollAlpha = 255;
                touchMode = 255;
                horizontalAlpha = 255;
                isPinching = true;
            } else {
                layerIndex = 0;
                isRotating = true;
                isPinching = false;
            }
            canvasMatrix.panBy(x, y);
        }
    }

    /**
     * Does nothing, state fields included, while zoom is disabled or there is no viewport. panBy
     * and panTo ignore zoomEnabled.
     */
    protected void zoomTo(float zoom, boolean animation) {
        if (zoomEnabled && canvasMatrix != null) {
            if (!animation) {
                layerIndex = 1;
                hScrollAlpha = 255;
                touchMode = 255;
                horizontalAlpha = 255;
                isPinching = true;
            } else {
                layerIndex = 0;
                isRotating = true;
                isPinching = false;
            }
            canvasMatrix.zoomTo(zoom);
        }
    }

    protected void panTo(float x, float y, boolean animation) {
        if (canvasMatrix != null) {
            if (!animation) {
                layerIndex = 1;
                hScrollAlpha = 255;
                touchMode = 255;
                horizontalAlpha = 255;
                isPinching = true;
            } else {
                layerIndex = 0;
                isRotating = true;
                isPinching = false;
            }
            canvasMatrix.panTo(x, y);
        }
    }

    protected void zoomTo(float zoom, float cx, float cy, boolean animation) {
        if (zoomEnabled && canvasMatrix != null) {
            if (!animation) {
                layerIndex = 1;
                hScrollAlpha = 255;
                touchMode = 255;
                horizontalAlpha = 255;
                isPinching = true;
            } else {
                layerIndex = 0;
                isRotating = true;
                isPinching = false;
            }
            canvasMatrix.zoomTo(zoom, cx, cy);
        }
    }

    /**
     * Only message 2 is handled; any other what throws.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            final int MSG_LONG_PRESSED = 2;
            switch (msg.what) {
                case MSG_LONG_PRESSED:
                    // Ignored once hasMoved is set. Several branches below set it, so a repeated
                    // message after them has no effect.
                    if (hasMoved) {
                        return;
                    }
                    Bundle b = msg.getData();
                    // A synthetic ACTION_DOWN at the stored position with zero times, recycled at
                    // the end of every path past this point. A missing pos_x or pos_y reads as 0.
                    MotionEvent event = MotionEvent.obtain(0L, 0L,
                            MotionEvent.ACTION_DOWN, b.getFloat("pos_x"), b.getFloat("pos_y"), 0);
                    if (modeContext.getMode() == 1 || modeContext.getMode() == 2) {

                        // The mode in force before the switch is saved in defaultMode.
                        defaultMode = getMode();
                        AbstractSprite sprite = modeContext.stage.selectHittedSprite(new PointF(event.getX(), event.getY()));
                        if (sprite != null) {
                            modeContext.removeCurrentStrokeSpriteForce();

                            if (sprite instanceof TextSprite) {
                                TextSprite ts = (TextSprite) sprite;
                                ts.select();

                                modeContext.changeModeTo(4);

                                // Force-select is on only for this one forwarded event.
                                modeContext.getTextMode().setForceSelect(true);
                                modeContext.onTouchEvent(event);
                                modeContext.getTextMode().setForceSelect(false);

                                // Without scrolling, zoom is reset to 1.0 before the box is
                                // placed, and zoom is disabled once the box is open.
                                if (!isScrollable) {
                                    setMinZoom(1.0f);
                                    zoomTo(1.0f);
                                }

                                // The sprite stays hidden while the editable box shows its text.
                                // The box is placed at the sprite bounds mapped out of scene
                                // coordinates.
                                sprite.setVisible(false);

                                TextInfo textInfo =
                                        new TextInfo(ts.getTextColor(), ts.getTextSize(),
                                                ts.getText().toString(),
                                                ts.getTextRect(), ts.getTextType(), ts.getTextAlignment(), ts.getTextFont());
                                createTextBox(modeContext.stage.mapFromScene(ts.getBounds()),
                                        ts.getText(),
                                        textInfo);
                                modeContext.getTextMode().bindModeContext(modeContext);

                                if (zoomEnabled) {
                                    isAttached = true;
                                }
                                if (!isScrollable) {
                                    setZoomEnable(false);
                                }

                                hasMoved = true;
                                if (modeChangedListener != null) {
                                    modeChangedListener.onModeChanged(4);
                                }
                            } else if (sprite instanceof ImageSprite2) {
                                toggleEraser(false);
                                modeContext.changeModeTo(3);
                                modeContext.onTouchEvent(event);

                                if (modeChangedListener != null) {
                                    modeChangedListener.onModeChanged(3);
                                }
                            }
                        } else {
                            // The listener gets both overloads, the no-argument one first, and
                            // only while fitOnLayout is set. hasMoved is set only when it fires.
                            if (longPressListener != null && fitOnLayout) {
                                longPressListener.onLongPress();
                                longPressListener.onLongPress(event.getX(), event.getY());
                                hasMoved = true;
                            }
                            // Stroke removal depends on removeLongPressStroke alone, not on
                            // whether a listener ran.
                            if (removeLongPressStroke) {
                                modeContext.removeCurrentStrokeSpriteForce();
                            }
                            modeContext.invalidate();
                        }
                    } else {
                        // In other modes there is no hit test and no stroke removal. An open text
                        // box gets hideImm before the listener runs.
                        if (longPressListener != null && fitOnLayout) {

                            if (isShowTextBox()) {
                                hideImm();
                            }
                            longPressListener.onLongPress();
                            longPressListener.onLongPress(event.getX(), event.getY());

                            hasMoved = true;
                        }
                    }
                    event.recycle();
                    super.handleMessage(msg);
                    return;

                default:
                    throw new RuntimeException("Unknown message " + msg);
            }
        }
    }

    private enum ResizeHandle {
        NONE,
        LEFT,
        TOP,
        RIGHT,
        BOTTOM,
        TOP_LEFT,
        TOP_RIGHT,
        BOTTOM_LEFT,
        BOTTOM_RIGHT,
        CENTER
    }

    static class HoverDelegate {
        public View.OnHoverListener hoverListener;

        public View.OnHoverListener hoverDispatcher = new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                // With no listener the hover is reported as not consumed. The listener can be
                // swapped without re-registering hoverDispatcher.
                if (hoverListener != null) {
                    return hoverListener.onHover(v, event);
                }

                return false;
            }
        };

        public void setHoverListener(View.OnHoverListener listener) {
            hoverListener = listener;
        }
    }

    public interface InitializeFinishListener {
        public void onFinish();
    }

    public enum ObjectType {
        None,
        Stroke,
        Image,
        Text
    }

    public interface OnCanvasMatrixChangeListener {
        public void onMatrixChanged(Matrix matrix);

        public void onMatrixChangeEnd();
    }

    public interface OnDropperColorChangeListener {
        public void onDropperColorChanged(int color);
    }

    public interface OnHistoryChangeListener {
        public void onHistoryChanged(boolean canUndo, boolean canRedo);
    }

    public interface OnInitializeFinishListener {
        public void onFinish();
    }

    public interface OnLongPressListener {
        public void onLongPress();

        public void onLongPress(float x, float y);
    }

    public interface OnModeChangedListener {
        /**
         * This method is invoked after mode is changed.
         *
         * @param mode the new mode
         */
        public void onModeChanged(int mode);
    }

    public interface OnObjectListener {
        public void onObjectInserted(ObjectInfo objectInfo, boolean isAddHistory, boolean isUserAction);

        public void onObjectSelected(ObjectInfo objectInfo, boolean isUserAction);

        public void onObjectChanged(ObjectInfo objectInfo, boolean isAddHistory, boolean isUserAction);

        public void onObjectDeleted(ObjectInfo objectInfo, boolean isAddHistory, boolean isUserAction, boolean isSceneChange);

        public void onObjectClearAll(boolean isUserAction);

        public boolean onStrokeInserting(StrokeInfo strokeInfo);
    }

    /**
     * This is a callback for StrokeInfo
     */
    private interface StrokeListener {
        public void onStrokesAdded(LinkedList<StrokeInfo> strokeInfo);

        public void onStrokesRemoved(LinkedList<StrokeInfo> strokeInfo);

        public void onStrokesChanged(LinkedList<StrokeInfo> strokeInfo);
    }

    public interface OnSelectChangeListener {
        public void onSelectChanged();
    }

    public interface OnSettingViewShowListener {
        public void onTextSettingViewShow(boolean isShow);

        public void onPenSettingViewShow(boolean isShow);

        public void onEraserSettingViewShow(boolean isShow);

        public void onFillingSettingViewShow(boolean isShow);
    }

    public interface OutOfMemoryListener {
        public void onOutOfMemory();
    }

}
