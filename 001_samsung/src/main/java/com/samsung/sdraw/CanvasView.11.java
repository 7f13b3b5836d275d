package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {
    private ModeContext modeContext;
    private TextSettingInfo textSettingInfo;
    PenSettingInfo penSettingInfo;
    PenSettingInfo defaultPenSetting;
    private FillingSettingInfo fillingSettingInfo;
    private ExEditText textEditor;
    /**
     * Stays -1 until setObjectID is called.
     */
    private int lastTextId = -1;
    private TextSettingInfo textSettingInfo2;
    private SettingView settingView;
    private boolean flagY = false;
    private boolean flagS = false;
    private float lastScale;
    private Rect canvasBounds2;
    private int defaultMode = 1;
    private boolean isScrollable = true;
    SharedPreferencesManager preferences;
    private ViewportController canvasMatrix;
    private OnSelectChangeListener selectChangeListener = null;
    private OnCanvasMatrixChangeListener matrixChangeListener = null;
    private boolean zoomEnabled = true;
    private boolean pendingCanvasSize = false;
    private int pendingWidth = 0;
    private int pendingHeight = 0;
    private InitializeFinishListener initializeFinishListener;
    private OnInitializeFinishListener onInitializeFinishListener;
    private boolean isLocked = false;
    private ArrayList<StrokeSprite> committedStrokes;
    private ArrayList<StrokeSprite> pendingStrokes;
    private ArrayList<AbstractSprite> spriteBuffer;
    private ArrayList<ArrayList<Integer>> intListBuffer;
    private boolean isVisible = true;
    private int spriteCount = 0;
    private boolean dirty = false;
    public interface OnSelectChangeListener {
        void onSelectChanged();
    }
    public interface OnCanvasMatrixChangeListener {
        void onMatrixChanged(Matrix matrix);
        void onMatrixChangeEnd();
    }
    public interface InitializeFinishListener {
        void onFinish();
    }
    public interface OnSettingViewShowListener {
        void onTextSettingViewShow(boolean isShow);
        void onPenSettingViewShow(boolean isShow);
        void onEraserSettingViewShow(boolean isShow);
        void onFillingSettingViewShow(boolean isShow);
    }
    public interface OnInitializeFinishListener {
        void onFinish();
    }
    public interface OnObjectListener {
        void onObjectSelected(ObjectInfo objectInfo, boolean bIsSelected);
        void onObjectInserted(ObjectInfo objectInfo, boolean bCanBeUndo, boolean bIsSuccessful);
        void onObjectChanged(ObjectInfo objectInfo, boolean bCanBeUndo, boolean bIsSuccessful);
        void onObjectDeleted(ObjectInfo objectInfo, boolean bCanBeUndo, boolean bIsSuccessful, boolean bIsUpdateRequired);
        void onObjectClearAll(boolean bCanBeUndo);
        boolean onStrokeInserting(StrokeInfo StrokeInfo);
    }
    public interface OnDropperColorChangeListener {
        void onDropperColorChanged(int color);
    }
    public enum ObjectType{None, Stroke, Image, Text};
    private enum ResizeHandle {
        NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    };
    static class HoverDelegate {
        public View.OnHoverListener hoverListener;
        public View.OnHoverListener hoverDispatcher = new View.OnHoverListener() {
            @Override public boolean onHover(View view, MotionEvent motionEvent) {
                // Returns false when no listener is set, so the hover event is not consumed.
                // hoverListener can be swapped without registering the dispatcher again.
                return null != hoverListener ? hoverListener.onHover(view, motionEvent) : false;
            }
        };
        public void setHoverListener(View.OnHoverListener listener) {
            hoverListener = listener;
        }
    }
    /**
     * Creates preferences if missing. loadTextSettings and loadFillingSettings read preferences
     * without creating it, so this must run before them.
     */
    private void loadPenSettings() {
        if (preferences == null) {
            preferences = new SharedPreferencesManager(getContext());
        }
        PenData[] pens = preferences.getPenDatas();
        if (penSettingInfo == null) {
            // Without a context, no PenSettingInfo is made and the stored pens are not applied.
            if (getContext() != null) {
                penSettingInfo = new PenSettingInfo(getContext());
            }
        }
        if (penSettingInfo != null) {
            // Index 4 holds the eraser, and only its size is used. Every other index selects that
            // pen type before writing its colour, alpha and width. Null entries leave the current
            // values.
            for (int i = 0; i < pens.length; i++) {
                if (pens[i] != null) {
                    if (i == 4) {
                        penSettingInfo.setEraserWidth(pens[i].getPenSize());
                    }
                    else {
                        penSettingInfo.setPenType(i);
                        penSettingInfo.setPenColor(pens[i].getColor());
                        penSettingInfo.setPenAlpha(pens[i].getAlpha());
                        penSettingInfo.setPenWidth(pens[i].getPenSize());
                    }
                }
            }
            // The saved current pen type is applied after the loop. It replaces whichever type the
            // loop selected last.
            int penType = preferences.getPenType();
            penSettingInfo.setPenType(penType);
            setPenSettingInfo(penSettingInfo);
        }
    }
    private void loadTextSettings() {
        TextData txtData = preferences.getTextData();
        // Without a setting view, nothing is loaded. The view is refreshed even when no text data
        // is stored.
        if (settingView == null) {
            return;
        }
        String key = "";
        settingView.refresh();
        if (txtData == null) {
            return;
        }
        if (textSettingInfo == null) {
            if (getContext() != null) {
                textSettingInfo = new TextSettingInfo(getContext());
            }
        }
        if (textSettingInfo != null) {
            textSettingInfo.setTextFont(txtData.getFont());

            // The alignment is stored as the text of the enum constant. Any value other than
            // center or opposite falls back to ALIGN_NORMAL.
            key = txtData.getAlignment();
            if (key.equals(Layout.Alignment.ALIGN_CENTER.toString())) {
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
            }
            else if (key.equals(Layout.Alignment.ALIGN_OPPOSITE.toString())) {
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            }
            else {
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            }

            textSettingInfo.setTextColor(txtData.getColor());
            textSettingInfo.setTextType(txtData.getType());
            textSettingInfo.setTextSize(txtData.getSize());
            setTextSettingInfo(textSettingInfo);
        }
    }
    private void loadFillingSettings() {
        // When no filling data is stored, the current filling settings stay as they are.
        FillingData filData = preferences.getFillingData();
        if (filData == null) {
            return;
        }
        if (fillingSettingInfo == null) {
            if (getContext() != null) {
                fillingSettingInfo = new FillingSettingInfo(getContext());
            }
        }
        if (fillingSettingInfo != null) {
            fillingSettingInfo.setFillingColor(filData.getFillingColor());
            setFillingSettingInfo(fillingSettingInfo);
        }
    }
    public void NewClearView() {
        setReObjectInfos(objectInfos);
        if (modeContext != null) {
            modeContext.clear();
        }
    }
    LinkedList<ObjectInfo> objectInfos;
    public void setReObjectInfos(LinkedList<ObjectInfo> ObjectInfos) {
        objectInfos = this.getObjectInfos();
    }
    public LinkedList<ObjectInfo> getReObjectInfos() {
        return objectInfos;
    }
    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectChangeListener = listener;
    }
    public void setOnCanvasMatrixChangeListener(OnCanvasMatrixChangeListener listener) {
        matrixChangeListener = listener;
    }
    public void setMinZoom(float value) {
        // Zero and negative values are ignored. If needed, the controller is created here from the
        // current canvasBounds2.
        if(value <= 0) {
            return;
        }
        if (canvasMatrix == null) {
            canvasMatrix = new ViewportController(getContext(), canvasBounds2, new Rect());
        }
        canvasMatrix.setMinZoom(value);
    }
    /**
     * canvasMatrix must already exist, because unlike setMinZoom this does not create it.
     */
    public void setMaxZoom(float value) {
        canvasMatrix.setMaxZoom(value);
    }
    void saveContext() {
        modeContext.serializeContext(false);
    }
    boolean restoreContext() {
        return modeContext.deserializeContext(false);
    }
    public void setEnableZoom(boolean set) {
        zoomEnabled = set;
        if (canvasMatrix != null) {
            canvasMatrix.setZoomEnabled(set);
        }
    }
    public void setMatrix(Matrix matrix) {
        // Clears zoomEnabled, so zoomTo ignores calls until setEnableZoom(true). The listener is
        // notified even when no mode context exists yet.
        zoomEnabled = false;
        if (modeContext != null) {
            modeContext.setMatrix(matrix);
            invalidate();
        }
        if (matrixChangeListener != null) {
            matrixChangeListener.onMatrixChanged(matrix);
        }
    }
    public void panTo(float x, float y) {
        if (canvasMatrix != null) {
            canvasMatrix.panTo(x, y);
        }
    }
    public void setCanvasSize(int w, int h) {
        // The keyboard is hidden first. In text mode, this also finishes the open text edit before
        // the resize.
        if (isShowTextBox() == true) {
            hideImm();
        }
        // canvasBounds2 is replaced before resizing, so it holds the new size even if resizing
        // fails.
        canvasBounds2 = new Rect(0, 0, w, h);
        if (modeContext != null) {
            try {
                modeContext.changeCanvasSize(canvasBounds2);
                modeContext.changeScreenSize(canvasBounds2);
            }
            catch(OutOfMemoryError tr) {
                if (outOfMemoryListener != null) {
                    outOfMemoryListener.onOutOfMemory();
                }
                return;
            }
            // A new size resets zoom to 1 and panning to the origin.
            modeContext.setZoom(1.0f);
            modeContext.setPanning(0, 0);

            if (canvasMatrix != null) {
                canvasMatrix.setCanvasRect(canvasBounds2);
            }
            else {
                pendingCanvasSize = true;
                pendingWidth = w;
                pendingHeight = h;
            }
        }
    }
    public void setInitializeFinishListener(InitializeFinishListener listener) {
        initializeFinishListener = listener;
    }

    public void setScrollDrawing(boolean bDraw) {
        isVisible = bDraw;
    }
    public void zoomTo(float toValue, float centerX, float centerY) {
        if (!zoomEnabled) {
            return;
        }
        if (canvasMatrix != null) {
            canvasMatrix.zoomTo(toValue, centerX, centerY);
        }
    }

    /**
     * Requires canvasMatrix. The base matrix gets a uniform scale, and zoom is reset to 1 around
     * the origin. Scroll drawing is then turned off through the same flag that setScrollDrawing
     * sets.
     */
    public void setBaseScale(float scale) {
        canvasMatrix.baseMatrix.setScale(scale, scale);
        canvasMatrix.zoomTo(1.0f, 0.0f, 0.0f);
        this.isVisible = false;
    }
    /**
     * Existing lists are cleared rather than replaced, so other references to them see the empty
     * lists. spriteCount returns to 0.
     */
    private void clearSpriteBuffers() {
        if (committedStrokes == null) {
            committedStrokes = new ArrayList<StrokeSprite>();
        }
        else {
            committedStrokes.clear();
        }
        if (pendingStrokes == null) {
            pendingStrokes = new ArrayList<StrokeSprite>();
        }
        else {
            pendingStrokes.clear();
        }
        if (spriteBuffer == null) {
            spriteBuffer = new ArrayList<AbstractSprite>();
        }
        else {
            spriteBuffer.clear();
        }
        if (intListBuffer == null) {
            intListBuffer = new ArrayList<ArrayList<Integer>>();
        }
        else {
            intListBuffer.clear();
        }
        spriteCount = 0;
    }
    private long delayMillis = 1000l;
    /**
     * Posts message 1 on uiHandler after delayMillis, which is 1000 ms. cancelDelayedTask removes
     * every pending message 1.
     */
    private void startDelayedTask() {
        uiHandler.sendEmptyMessageDelayed(1, delayMillis);
    }
    private void cancelDelayedTask() {
        uiHandler.removeMessages(1);
    }
    @Override
    public void setObjectID(int ObjectID) {
        lastTextId = ObjectID;
    }
    @Override
    public int getObjectID() {
        return lastTextId;
    }
    public RectF getSelectedObjectBounds()
    {
        RectF bounds = new RectF();

        // Only the first selected sprite counts. With no selection, an open text box gives its
        // size offset to its position. Otherwise an empty RectF is returned.
        ArrayList<AbstractSprite> sprites = modeContext.stage.getSelectedSprites();
        if (sprites.size() != 0)
            bounds = sprites.get(0).getBounds();
        else if (isShowTextBox())
        {
            Point pos = getTextBoxPosition();
            bounds.set(0f, 0f, (float)getTextBoxWidth(), (float)getTextBoxHeight());
            bounds.offset(pos.x, pos.y);
        }
        return bounds;
    }
    /**
     * Looks only at the first selected sprite. An open text box with no selected sprite counts as
     * Text.
     */
    public ObjectType getSelectedObjectType()
    {
        ArrayList<AbstractSprite> sprites = modeContext.stage.getSelectedSprites();
        if (sprites.size() != 0)
        {
            AbstractSprite sprite = sprites.get(0);
            if (sprite instanceof StrokeSprite)
                return ObjectType.Stroke;
            else if (sprite instanceof ImageSprite2)
                return ObjectType.Image;
            else if (sprite instanceof TextSprite)
                return ObjectType.Text;
            else
                return ObjectType.None;
        }
        else if (isShowTextBox())
            return ObjectType.Text;
        else
            return ObjectType.None;
    }
    /**
     * check portrait mode
     */
    private boolean isPortraitOrientation() {
        WindowManager mgr = (WindowManager)getContext().getSystemService(Context.WINDOW_SERVICE);
        int rot = mgr.getDefaultDisplay().getRotation();
        // Rotations 0 and 2 are the display's natural orientation and that orientation turned 180
        // degrees. On a device whose natural orientation is landscape, this returns true in
        // landscape.
        return rot == 0 || rot == 2 ? true : false;
    }
    public void setOnInitializeFinishListener(OnInitializeFinishListener listener)
    {
        onInitializeFinishListener = listener;
    }
    public void setOnObjectListener(OnObjectListener objectListener)
    {
        this.objectListener = objectListener;
    }
    private OnObjectListener objectListener;
    public boolean deleteObject(int nObjectID, boolean bCanBeUndo)
    {
        // Each branch returns right after deleteSprite, so iteration never continues past a
        // removal. A matching sprite that is hidden, and is not a selected text sprite, falls
        // through to the text box check below.
        for (AbstractSprite sprite : modeContext.stage.getSprites())
        {
            if (sprite.objectID == nObjectID)
            {
                // The deselection is reported to the listener before the deletion.
                if (sprite instanceof ImageSprite2 && sprite.isVisible())
                {
                    if (objectListener != null && sprite.isSelected())
                    {
                        sprite.deselect();
                        objectListener.onObjectSelected(((ImageSprite2)sprite).getImageObjectInfo(), false);
                    }
                    modeContext.stage.deleteSprite(sprite, bCanBeUndo);
                    // After an image is removed, the view goes back to defaultMode.
                    changeModeTo(defaultMode);
                    modeContext.onActivate(true);
                    // After every successful deletion, the history listener receives the new undo
                    // and redo state.
                    if (modeContext.historyChangeListener != null)  {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                                modeContext.stage.isRedoable());
                    }
                    return true;
                }
                else if (sprite instanceof TextSprite && sprite.isVisible())
                {
                    // Pending text editing is finished before the sprite is removed.
                    modeContext.getTextMode().onFinishJob(modeContext);
                    modeContext.stage.deleteSprite(sprite, bCanBeUndo);
                    sprite.deselect();
                    showTextBox(false);
                    restoreTextSettingInfo();
                    if (textEditor != null) {
                        textEditor.setText("");
                    }
                    modeContext.onActivate(true);
                    if (modeContext.historyChangeListener != null)  {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                                modeContext.stage.isRedoable());
                    }
                    return true;
                }
                else if (sprite instanceof StrokeSprite && sprite.isVisible())
                {
                    modeContext.stage.deleteSprite(sprite, bCanBeUndo);
                    // Stroke deletion always switches to mode 1 and tells modeChangedListener. The
                    // image branch uses changeModeTo(defaultMode) instead.
                    modeContext.changeModeTo(1);
                    if (modeChangedListener != null) {
                        modeChangedListener.onModeChanged(1);
                    }
                    modeContext.onActivate(true);
                    if (modeContext.historyChangeListener != null)  {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                                modeContext.stage.isRedoable());
                    }
                    return true;
                }
                else if (sprite instanceof TextSprite && sprite.isSelected())
                {
                    if (objectListener != null)
                    {
                        objectListener.onObjectSelected(((TextSprite)sprite).getTextObjectInfo(), false);
                    }
                    modeContext.stage.deleteSprite(sprite, bCanBeUndo);
                    sprite.deselect();
                    showTextBox(false);
                    restoreTextSettingInfo();
                    if (textEditor != null) {
                        textEditor.setText("");
                    }
                    modeContext.onActivate(true);
                    if (modeContext.historyChangeListener != null)  {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                                modeContext.stage.isRedoable());
                    }
                    return true;
                }
            }
        }
        // No sprite with this ID was deleted, but an open text box holds text not yet on the
        // stage. Closing and clearing the box counts as a deletion.
        if (isShowTextBox())
        {
            showTextBox(false);
            restoreTextSettingInfo();
            if (textEditor != null)
                textEditor.setText("");
            return true;
        }
        return false;
    }
    public boolean deleteObject(ObjectInfo objectInfo, boolean bCanBeUndo)
    {
        // Deletes by the info's ID.
        return deleteObject(objectInfo.getID(), bCanBeUndo);
    }
    public boolean selectObject(int nObjectID)
    {
        for (AbstractSprite sprite : modeContext.stage.getSprites())
        {
            if (sprite.objectID == nObjectID)
            {
                TextSprite textSprite2 = null;
                // Only visible image and text sprites can be selected by ID. A stroke, or a match
                // that fails these checks, leaves the loop scanning and can end in false.
                if (sprite instanceof ImageSprite2 && sprite.isVisible())
                {
                    sprite.select();
                    modeContext.changeModeTo(3);
                    modeContext.invalidate();
                    if (modeChangedListener != null) {
                        modeChangedListener.onModeChanged(3);
                    }
                    return true;
                }
                else if (sprite instanceof TextSprite && sprite.isVisible())
                {
                    textSprite2 = (TextSprite) sprite;
                    if (getMode() != 4) {
                        modeContext.changeModeTo(4);
                    }
                    modeContext.getTextMode().selectedSprite = textSprite2;
                    sprite.select();

                    // With scrolling off, zoom is reset to 1 before editing and then turned off.
                    // isLocked records that this code turned zoom off.
                    if (isScrollable == false) {
                        setMinZoom(1.0f);
                        zoomTo(1.0f);
                        if (zoomEnabled == true) {
                            isLocked = true;
                            setZoomEnable(false);
                        }
                    }

                    // The sprite is hidden while the text box shows its content. deleteObject
                    // relies on the selected state to find it while it is hidden.
                    sprite.setVisible(false);
                    TextInfo info = new TextInfo(textSprite2.getTextColor(), textSprite2.getTextSize(),
                            textSprite2.getEditable().toString(), textSprite2.getTextAlignment(), textSprite2.getTextFont(),
                            textSprite2.getTextType(), textSprite2.getTextStyle());

                    // The box is placed at the sprite's bounds, mapped from scene to view
                    // coordinates.
                    createTextBox(modeContext.stage.mapFromScene(textSprite2.getBounds()), textSprite2.getEditable(), info);
                    modeContext.getTextMode().startEditing(modeContext);
                    if (isScrollable == false) {
                        setZoomEnable(false);
                    }

                    if (modeChangedListener != null) {
                        modeChangedListener.onModeChanged(4);
                    }
                    if (objectListener != null)
                    {
                        objectListener.onObjectSelected(textSprite2.getTextObjectInfo(), true);
                    }
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Returns the selected object's info. It returns null when nothing is hit or the hit is a
     * stroke. Unlike selection by ID, a text sprite is taken here even when hidden.
     */
    public ObjectInfo selectObject(int nXPos, int nYPos)
    {
        AbstractSprite sprite = modeContext.stage.selectHittedSprite(new PointF(nXPos, nYPos));
        ObjectInfo object = null;
        if (sprite != null)
        {
            TextSprite textSprite2 = null;
            if (sprite instanceof ImageSprite2 && sprite.isVisible())
            {
                sprite.select();
                modeContext.changeModeTo(3);
                if (modeChangedListener != null) {
                    modeChangedListener.onModeChanged(3);
                }
                modeContext.invalidate();
                object = ((ImageSprite2)sprite).getImageObjectInfo();
            }
            else if (sprite instanceof TextSprite)
            {
                textSprite2 = (TextSprite) sprite;
                if (getMode() != 4) {
                    modeContext.changeModeTo(4);
                }
                modeContext.getTextMode().selectedSprite = textSprite2;
                sprite.select();

                if (isScrollable == false) {
                    setMinZoom(1.0f);
                    zoomTo(1.0f);
                    if (zoomEnabled == true) {
                        isLocked = true;
                        setZoomEnable(false);
                    }
                }

                sprite.setVisible(false);
                TextInfo info = new TextInfo(textSprite2.getTextColor(), textSprite2.getTextSize(),
                        textSprite2.getEditable().toString(), textSprite2.getTextAlignment(), textSprite2.getTextFont(),
                        textSprite2.getTextType(), textSprite2.getTextStyle());

                createTextBox(modeContext.stage.mapFromScene(textSprite2.getBounds()), textSprite2.getEditable(), info);
                modeContext.getTextMode().startEditing(modeContext);
                if (isScrollable == false) {
                    setZoomEnable(false);
                }

                if (modeChangedListener != null) {
                    modeChangedListener.onModeChanged(4);
                }
                if (objectListener != null)
                {
                    objectListener.onObjectSelected(textSprite2.getTextObjectInfo(), true);
                }
                object = ((TextSprite)sprite).getTextObjectInfo();
            }
        }
        return object;
    }
    private OnSettingViewShowListener settingViewShowListener;
    public void setOnSettingViewShowListener(OnSettingViewShowListener listener) {
        settingViewShowListener = listener;
    }
    /**
     * Has no effect before modeContext exists.
     */
    public void setUsingHistoricalEventForStroke(boolean bEnable) {
        if (modeContext != null) {
            modeContext.setting.setUseHistoricalEvents(bEnable);
        }
    }
    public void hideImm() {
        InputMethodManager mgrInputMethod = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // HIDE_NOT_ALWAYS leaves a keyboard shown with SHOW_FORCED on screen. Text editing is
        // finished only when the text box is shown and the mode is 4.
        mgrInputMethod.hideSoftInputFromWindow(getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        if (isShowTextBox() && modeContext != null && modeContext.getMode() == 4) {
            modeContext.getTextMode().onFinishJob(modeContext);
        }
    }
    /**
     * Unlike getDropperColor, the coordinates are used as given, without mapping to the scene.
     * Only two sources are blended, and getSelectLayer() chooses which.
     */
    private int sampleColorAt(float xx, float yy) {
        int pixel2 = 0;
        int pixel4 = 0;
        int pixel5 = 0;
        if (modeContext != null && modeContext.stage != null) {
            PointF point = new PointF(xx, yy);
            Bitmap pixelBmp2 = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
            Canvas pixelCanvas2 = new Canvas(pixelBmp2);
            // Rows at or below the height of fixedSprites2 return 0, a fully transparent colour.
            if (point.y >= modeContext.stage.fixedSprites2.getHeight()) {
                return 0;
            }
            if (getSelectLayer() == 0) {
                pixel5 = modeContext.stage.backgroundBitmap.getPixel((int) point.x, (int) point.y);
                Paint pixelPaint3 = new Paint();
                pixelPaint3.setColor(pixel5);
                pixelCanvas2.drawPoint(0, 0, pixelPaint3);

                pixel4 = modeContext.stage.getLayerBitmap(0).getPixel((int) point.x, (int) point.y);
                Paint pixelPaint5 = new Paint();
                pixelPaint5.setColor(pixel4);
                pixelCanvas2.drawPoint(0, 0, pixelPaint5);
            }
            else {
                pixel5 = modeContext.stage.fixedSprites2.getPixel((int) point.x, (int) point.y);
                Paint pixelPaint3 = new Paint();
                pixelPaint3.setColor(pixel5);
                pixelCanvas2.drawPoint(0, 0, pixelPaint3);

                pixel2 = modeContext.stage.getLayerBitmap(3).getPixel((int) point.x, (int) point.y);
                Paint pixelPaint7 = new Paint();
                pixelPaint7.setColor(pixel2);
                pixelCanvas2.drawPoint(0, 0, pixelPaint7);
            }
            pixel5 = pixelBmp2.getPixel(0, 0);
            pixelBmp2.recycle();
            return pixel5;
        }
        else {
            return 0;
        }
    }
    /**
     * @category spoid function
     */
    public int getDropperColor(float xx, float yy) {
        if (modeContext.stage == null) {
            return 0;
        }
        // The incoming point is mapped to scene coordinates before any bitmap lookup.
        PointF point = modeContext.stage.mapToScene(new PointF(xx, yy));
        int pixel2 = 0;
        int pixel = 0;
        int pixel4 = 0;
        int pixel5 = 0;
        int pixel3 = 0;
        // Each sampled layer pixel is drawn as a point onto this 1x1 ARGB bitmap, back layer
        // first, so the default source-over paint blends them. A fully transparent upper pixel
        // leaves the colour below unchanged, and the pixel read back at the end is the blended
        // colour.
        Bitmap pixelBmp = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas pixelCanvas = new Canvas(pixelBmp);
        // Only the upper edges are clamped, which keeps getPixel inside the bitmap for points past
        // the right or bottom edge. With an 800x600 canvas, a scene point of (812.5, 640) becomes
        // (799, 599).
        if (point.x > canvasBounds2.right - 1)
            point.x = canvasBounds2.right - 1;
        if (point.y > canvasBounds2.bottom - 1)
            point.y = canvasBounds2.bottom - 1;
        // The order of the drawPoint calls is the stacking order. Single-layer mode blends
        // background and layer 0, then fixedSprites2 and layer 3. The other mode also adds layers
        // 2 and 4. Reordering these blocks changes the result wherever pixels are translucent.
        if (modeContext.setting != null && modeContext.setting.isSingleLayerMode()) {
            // Background and layer 0 are included only when a background bitmap exists and is set
            // visible.
            if (modeContext.stage.backgroundBitmap != null
                    && modeContext.setting != null
                    && modeContext.setting.isBackgroundVisible() == true) {
                pixel4 = modeContext.stage.backgroundBitmap.getPixel((int) point.x, (int) point.y);
                Paint pixelPaint3 = new Paint();
                pixelPaint3.setColor(pixel4);
                pixelCanvas.drawPoint(0, 0, pixelPaint3);

                pixel3 = modeContext.stage.getLayerBitmap(0).getPixel((int) point.x, (int) point.y);
                Paint pixelPaint5 = new Paint();
                pixelPaint5.setColor(pixel3);
                pixelCanvas.drawPoint(0, 0, pixelPaint5);
            }
            pixel = modeContext.stage.fixedSprites2.getPixel((int) point.x, (int) point.y);
            Paint pixelPaint7 = new Paint();
            pixelPaint7.setColor(pixel);
            pixelCanvas.drawPoint(0, 0, pixelPaint7);

            pixel5 = modeContext.stage.getLayerBitmap(3).getPixel((int) point.x, (int) point.y);
            Paint pixelPaint9 = new Paint();
            pixelPaint9.setColor(pixel5);
            pixelCanvas.drawPoint(0, 0, pixelPaint9);
        } else {
            if (modeContext.stage.backgroundBitmap != null
                    && modeContext.setting != null
                    && modeContext.setting.isBackgroundVisible() == true) {
                pixel4 = modeContext.stage.backgroundBitmap.getPixel((int) point.x, (int) point.y);
                Paint pixelPaint3 = new Paint();
                pixelPaint3.setColor(pixel4);
                pixelCanvas.drawPoint(0, 0, pixelPaint3);

                pixel3 = modeContext.stage.getLayerBitmap(2).getPixel((int) point.x, (int) point.y);
                Paint pixelPaint5 = new Paint();
                pixelPaint5.setColor(pixel3);
                pixelCanvas.drawPoint(0, 0, pixelPaint5);

                pixel4 = modeContext.stage.getLayerBitmap(0).getPixel((int) point.x, (int) point.y);
                Paint pixelPaint11 = new Paint();
                pixelPaint11.setColor(pixel4);
                pixelCanvas.drawPoint(0, 0, pixelPaint11);
            }
            pixel = modeContext.stage.fixedSprites2.getPixel((int) point.x, (int) point.y);
            Paint pixelPaint7 = new Paint();
            pixelPaint7.setColor(pixel);
            pixelCanvas.drawPoint(0, 0, pixelPaint7);

            pixel2 = modeContext.stage.getLayerBitmap(4).getPixel((int) point.x, (int) point.y);
            Paint pixelPaint2 = new Paint();
            pixelPaint2.setColor(pixel2);
            pixelCanvas.drawPoint(0, 0, pixelPaint2);

            pixel5 = modeContext.stage.getLayerBitmap(3).getPixel((int) point.x, (int) point.y);
            Paint pixelPaint9 = new Paint();
            pixelPaint9.setColor(pixel5);
            pixelCanvas.drawPoint(0, 0, pixelPaint9);
        }
        // The bitmap is recycled after its one pixel is read. The listener gets the same value
        // that is returned.
        pixel5 = pixelBmp.getPixel(0, 0);
        pixelBmp.recycle();
        if (dropperColorChangeListener != null) {
            dropperColorChangeListener.onDropperColorChanged(pixel5);
        }
        return pixel5;
    }
    public void setDropperMode(boolean spoidMode) {
        this.dropperMode = spoidMode;
    }
    private boolean dropperMode = false;
    private OnDropperColorChangeListener dropperColorChangeListener = null;
    public void setOnDropperColorChangeListener(OnDropperColorChangeListener listener) {
        dropperColorChangeListener = listener;
    }
    boolean fillColorMode = false;
    protected void setFillColorMode(boolean mode) {
        fillColorMode = mode;
    }
    private OutOfMemoryListener outOfMemoryListener;
    private OnModeChangedListener modeChangedListener;
}
