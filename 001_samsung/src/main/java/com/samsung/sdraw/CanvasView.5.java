package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.os.StatFs;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.RelativeLayout;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {

    private ModeContext modeContext;

    private Rect canvasBounds2 ;

    PenSettingInfo penSettingInfo;

    private TextSettingInfo textSettingInfo;

    private FillingSettingInfo fillingSettingInfo;

    private TextSettingInfo textSettingInfo2;

    private float savedStrokeWidth;

    private boolean isPenDown;

    private boolean canvasReady;

    private int actionMode ;

    private SettingView settingView;

    private boolean pendingThemeRedraw = false;

    private int defaultMode = 1;

    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();

    private static final int TAP_TIMEOUT        = ViewConfiguration.getTapTimeout();

    private boolean hasMoved = false;

    private MessageHandler backgroundTask;

    private int downX, downY;

    private Rect fullCanvasRect      = new Rect() ;
    private Rect fitCanvasRect       = new Rect() ;
    private boolean fullSizeMode     = false ;
    private Context context  ;

    private boolean isScrollable = true;

    private RectF canvasBounds = new RectF(0, 0, 800, 480);

    private ResizeHandle resizeHandle;

    private boolean isResizing = false;

    private ExEditText textEditor;

    PenSettingInfo extraPenSettingInfo;

    private TextMode textMode;

    private SelectMode selectMode;

    String pendingText = "";

    boolean consumed = false;

    private int secondaryMetaState;

    private int selectionEnd2;

    private boolean textBoxInitialized;

    private boolean eraserActive = false;

    private boolean isPinching = false;

    private boolean isRotating = false;

    private boolean isSCUpdating = false;

    private ViewportController canvasMatrix;

    /**
     * Pushes each new viewport matrix into the mode context before telling the outside listener,
     * so both see the same matrix, and then redraws.
     */
    private ViewportController.MatrixListener matrixListener = new ViewportController.MatrixListener() {

        @Override
        public void onViewportChanged(Matrix matrix) {
            CanvasView.this.modeContext.setMatrix(matrix);
            if (CanvasView.this.matrixChangeListener != null) {
                CanvasView.this.matrixChangeListener.onMatrixChanged(matrix);
            }
            onViewportInvalidated();
        }

        @Override
        public void onViewportInvalidated() {
            CanvasView.this.invalidate();
        }
    };

    private boolean drawable  = true;

    private HoverDelegate hoverHolder;

    private TextMode.OnTextSelectedListener textSelectListener = new TextMode.OnTextSelectedListener() {

        @Override
        public void onTextSelected(ObjectInfo info, boolean selected) {
            if (CanvasView.this.objectListener != null) {
                CanvasView.this.objectListener.onObjectSelected(info, selected);
            }
        }
    };

    private SelectMode.OnImageSelectedListener imageSelectListener = new SelectMode.OnImageSelectedListener() {

        @Override
        public void onImageSelected(ObjectInfo info, boolean selected) {
            if (CanvasView.this.objectListener != null) {
                CanvasView.this.objectListener.onObjectSelected(info, selected);
            }
        }
    };

    private OnCanvasMatrixChangeListener matrixChangeListener = null;

    private boolean pendingCanvasSize = false;
    private int pendingWidth = 0;
    private int pendingHeight = 0;

    private InitializeFinishListener initializeFinishListener;

    private boolean dirty = false;

    private boolean isTouchBusy = false;

    private OnInitializeFinishListener onInitializeFinishListener;

    private OnSettingViewShowListener settingViewShowListener;

    private boolean penSettingApplied = false;
    private boolean textSettingApplied = false;
    private boolean fillingSettingApplied = false;

    // Edges of the text box that can be dragged to resize it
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

    /**
     * Holds one fixed dispatcher that forwards to a listener which can be swapped later. With no
     * listener set, the hover is reported as not handled.
     */
    static class HoverDelegate {
        public View.OnHoverListener hoverListener;
        public View.OnHoverListener hoverDispatcher = new View.OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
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

    public enum ObjectType {
        None,
        Stroke,
        Image,
        Text
    }

    public interface OnDropperColorChangeListener {

        void onDropperColorChanged(int color);
    }

    public interface OnLongPressListener {

        void onLongPress();

        void onLongPress(float x, float y);
    }

    public interface OnModeChangedListener {

        void onModeChanged(int mode);
    }

    private interface StrokeListListener {

        void onStrokesAdded(LinkedList<StrokeInfo> strokes);

        void onStrokesRemoved(LinkedList<StrokeInfo> strokes);

        void onStrokesChanged(LinkedList<StrokeInfo> strokes);
    }

    public interface OutOfMemoryListener {

        void onOutOfMemory();
    }

    /**
     * Each settings info is pushed into the setting view only the first time its panel is shown.
     * The applied flags stop later shows from applying it again.
     */
    AbstractSettingView.SettingShowCallback settingShowCallback = new AbstractSettingView.SettingShowCallback() {

        @Override
        public void onTextSettingShow(boolean shown) {
            if (CanvasView.this.settingViewShowListener != null) {
                CanvasView.this.settingViewShowListener.onTextSettingViewShow(shown);
                if (!CanvasView.this.textSettingApplied) {
                    CanvasView.this.settingView.applyTextSettingInfo(CanvasView.this.textSettingInfo);
                    CanvasView.this.textSettingApplied = true;
                }
            }
        }

        @Override
        public void onPenSettingShow(boolean shown) {
            if (CanvasView.this.settingViewShowListener != null) {
                CanvasView.this.settingViewShowListener.onPenSettingViewShow(shown);
            }
            if (!CanvasView.this.penSettingApplied) {
                CanvasView.this.settingView.applyPenSettingInfo(CanvasView.this.penSettingInfo);
                CanvasView.this.penSettingApplied = true;
            }
        }

        @Override
        public void onEraserSettingShow(boolean shown) {
            if (CanvasView.this.settingViewShowListener != null) {
                CanvasView.this.settingViewShowListener.onEraserSettingViewShow(shown);
            }
            if (!CanvasView.this.penSettingApplied) {
                CanvasView.this.settingView.applyPenSettingInfo(CanvasView.this.penSettingInfo);
                // The eraser is toggled after the pen info is applied, so in mode 2 it is the last
                // change made on that first show.
                if (CanvasView.this.getMode() == 2) {
                    CanvasView.this.toggleEraser(true);
                }
                CanvasView.this.penSettingApplied = true;
            }
        }

        @Override
        public void onFillingSettingShow(boolean shown) {
            if (CanvasView.this.settingViewShowListener != null) {
                CanvasView.this.settingViewShowListener.onFillingSettingViewShow(shown);
            }
            if (!CanvasView.this.fillingSettingApplied) {
                CanvasView.this.settingView.applyFillingSettingInfo(CanvasView.this.fillingSettingInfo);
                CanvasView.this.fillingSettingApplied = true;
            }
        }
    };

    private boolean dropperMode = false;

    private OnDropperColorChangeListener dropperColorChangeListener = null;

    boolean fillColorMode = false;

    private boolean customTouchMode = false;

    private boolean removeLongPressStroke = true;

    private boolean autoScroll = true;

    private View.OnTouchListener touchListener;

    private View.OnHoverListener hoverListener = null;

    protected static final int LAYER1 = 0;

    protected static final int LAYER2 = 1;

    private OutOfMemoryListener outOfMemoryListener;

    private OnLongPressListener longPressListener;

    private boolean consumeEvent = false ;

    private boolean closeButtonVisibility = true;

    private float savedZoom = 1.0f;
    private boolean restoreZoom = false;

    private int pendingMode = 0;

    private PenData penData = null;

    private OnModeChangedListener modeChangedListener;

    private boolean settingPopupEnabled = true;
    private int settingPopupWidth = 200;
    private int settingPopupHeight = 200;
    private boolean zoomEnabled = true;
    private boolean panEnabled = true;
    private int selectedIndex = 0;

    public CanvasView(Context context) {
        super(context);
        this.context = context;
        this.init();
    }

    public CanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.init();
    }

    /**
     * Only this constructor also runs initializeCanvas while constructing; the others reach it
     * from onLayout.
     */
    public CanvasView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.init();

        initializeCanvas();
    }

    @Override
    protected void onDetachedFromWindow() {
        modeContext.setting.removeCacheFiles();
        // Free space in MB, multiplied as long so large volumes do not overflow int. For example,
        // 10000 blocks of 4096 bytes give 40960000 / 1048576 = 39 by integer division.
        StatFs fs = new StatFs("/mnt/sdcard");
        // free space in MB
        long avail = (long) fs.getAvailableBlocks()
                * (long) fs.getBlockSize() / (1024 * 1024);
        // State is saved only with more than 30 MB free.
        if ( avail > 30 )
            saveContext();
        dispose();
        textEditor = null;

        // consumed is set only after a save, so onAttachedToWindow rebuilds and restores only a
        // view whose context was saved.
        if ( avail > 30 )
            consumed = true;
        super.onDetachedFromWindow();
    }

    @Override
    protected void onAttachedToWindow() {
        // Order matters here. init makes a new mode context, setupCanvas sizes it, and only then
        // can restoreContext load the saved state into it. The history listener is told the
        // restored undo/redo state afterwards.
        if ( consumed ) {
            init() ;
            setupCanvas();
            restoreContext();
            if (modeContext.historyChangeListener != null)
                modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                    modeContext.stage.isRedoable());
            consumed = false;
            isSCUpdating = false;
        }
        super.onAttachedToWindow() ;
    }

    /**
     * Picks the masks tested in onTouchEvent by release prefix: meta state bits on 2.3 and 3.x,
     * tool types on 4.x. Any other release leaves both at 0, so the eraser switch never fires and
     * the input method is always set to Tablet.
     */
    private void configureForAndroid() {
        final String androidVersion = Build.VERSION.RELEASE;
        if (androidVersion.startsWith("2.3")) {
            secondaryMetaState = 1024;
            selectionEnd2 = 512;
            isScrollable = false;
            modeContext.setting.setTextZoomMode(false);
        }
        else if (androidVersion.startsWith("3")) {
            secondaryMetaState = 67108864;
            selectionEnd2 = 33554432;
            isScrollable = true;
            modeContext.setting.setTextZoomMode(true);
        }
        else if (androidVersion.startsWith("4")) {
            secondaryMetaState = MotionEvent.TOOL_TYPE_ERASER;
            selectionEnd2 = MotionEvent.TOOL_TYPE_STYLUS;
            isScrollable = true;
            modeContext.setting.setTextZoomMode(true);
        }
    }

    private void init() {

        canvasReady = false;

        // The view's hash code serves as both owner id and current handle, tying the settings and
        // mode context to this instance.
        actionMode = this.hashCode();
        modeContext = new ModeContext(this);
        modeContext.setting.setOwnerId(actionMode);
        modeContext.currentHandle = actionMode;

        penSettingInfo = new PenSettingInfo(getContext());
        if (penSettingInfo != null)
            penSettingInfo.setListener(this.penSettingListener);
        textSettingInfo = new TextSettingInfo(getContext());
        textSettingInfo2 = new TextSettingInfo(getContext());
        if (textSettingInfo != null) {
            textSettingInfo.setListener(this.textSettingListener);
        }
        fillingSettingInfo  = new FillingSettingInfo(getContext());
        if (fillingSettingInfo != null)
            fillingSettingInfo.setColorListener(fillingSettingListener);

        backgroundTask = new MessageHandler();

        // Setting a long-click listener makes the view long-clickable. Returning false leaves the
        // long click unconsumed.
        this.setOnLongClickListener(new OnLongClickListener() {

            public boolean onLongClick(View v) {
                return false;
            }
        });

        configureForAndroid();

        ((Stage)modeContext.stage).setSpriteChangeListener(spriteChangeListener);

        // The hover delegate exists only on 4.x releases and is created once, so it survives later
        // init calls.
        String androidVersion = Build.VERSION.RELEASE;
        if (hoverHolder == null && androidVersion.startsWith("4")) {
            hoverHolder = new HoverDelegate();
        }
    }

    /**
     * If sizing runs out of memory, the listener is told and setup stops before the viewport
     * controller and mode listeners are installed. This is why touch handling checks canvasMatrix
     * for null.
     */
    private void setupCanvas() {
        try {
            modeContext.changeCanvasSize(canvasBounds2);
            modeContext.changeScreenSize(canvasBounds2);
        } catch (OutOfMemoryError e) {
            if (outOfMemoryListener != null) {
                outOfMemoryListener.onOutOfMemory();
            }
            return;
        }
        canvasBounds = new RectF(modeContext.setting.getCanvasRect());

        // Every setup starts at zoom 1 with no pan.
        modeContext.setZoom(1);
        modeContext.setPanning(0, 0);

        modeContext.onActivate(true);
        canvasMatrix = new ViewportController(getContext(), canvasBounds2, new Rect());
        if (canvasMatrix != null)
            canvasMatrix.setMatrixListener(matrixListener);
        modeContext.drawBackgroundTheme();
        textMode = modeContext.getTextMode();
        selectMode = modeContext.getSelectMode();
        textMode.setTextSelectedListener(textSelectListener);
        selectMode.setImageSelectedListener(imageSelectListener);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);

        if (changed) {
            // Hides the input method when, in mode 4, the orientation differs from the one
            // recorded at the last full layout.
            if ( isResizing ) {
                if ( textBoxInitialized != isPortraitOrientation()
                    && modeContext != null
                    && modeContext.getMode() == 4 ) {
                    hideImm();
                }
            }

            // The viewport controller gets the bounds reduced by the padding on each edge.
            if ( canvasMatrix != null ) {
                canvasMatrix.layout(changed,
                                    left - this.getPaddingLeft(),
                                    top - this.getPaddingTop(),
                                    right - this.getPaddingRight(),
                                    bottom - this.getPaddingBottom());
            }

            if ( this.modeContext != null ) {
              Rect r = new Rect(canvasBounds2);
              this.modeContext.onLayout(r);

            }

            if ( isResizing == false ) {
                // A canvas size requested before layout is applied once here; otherwise the canvas
                // takes the view's size.
                if ( pendingCanvasSize == true) {
                    pendingCanvasSize = false;
                    this.setCanvasSize(pendingWidth, pendingHeight);
                }
                else {
                    this.setCanvasSize(right - left, bottom - top);
                }

                // Stores the size for the current orientation; updateFitZoom later compares the
                // new size against it.
                fullSizeMode = isPortraitOrientation();
                if ( fullSizeMode ) {
                    fullCanvasRect = new Rect(0, 0, right-left, bottom-top) ;
                } else {
                    fitCanvasRect = new Rect(0, 0, right-left, bottom-top) ;
                }

                if ( restoreZoom ) {
                  setMinZoom(savedZoom);
                    zoomTo(savedZoom);
                }
                else {
                        setMinZoom(1.0f);
                    zoomTo(1.0f);
                }
                // Records the orientation this layout was done in, for the resize branch and
                // updateFitZoom to compare against. Both finish listeners fire only after
                // initializeCanvas.
                textBoxInitialized = isPortraitOrientation();
                initializeCanvas();

                if (initializeFinishListener != null) {
                    initializeFinishListener.onFinish();
                }

                if (hoverHolder != null && hoverListener != null) {
                    hoverHolder.setHoverListener(hoverListener);
                }

                if (onInitializeFinishListener != null) {
                    onInitializeFinishListener.onFinish();
                }
            }
            else {

                if ( this.modeContext != null ) {
                    // When the orientation has flipped since the recorded layout, mode 4 without
                    // scroll support only records the new orientation and leaves the zoom alone.
                    // Every other case refits the zoom.
                    if ( textBoxInitialized != isPortraitOrientation()) {
                        if ( modeContext.getMode() == 4 ) {
                            if ( isScrollable ) {
                                updateFitZoom(right - left, bottom - top);
                            }
                            else {
                                textBoxInitialized = isPortraitOrientation();
                            }
                        }
                        else {
                            updateFitZoom(right - left, bottom - top);
                        }
                    }
                    modeContext.invalidate();
                }
            }


            if ( settingView != null ) {
                settingView.requestAreaRelayout();
            }

            Logger.log("CanvasView Size : " + (right - left) + ", h " + (bottom - top));
        }
    }

    /**
     * The same orientation as the full layout gets the base zoom back. The other orientation zooms
     * by the larger of the width and height ratios. For example, stored 800x480 and now 480x800
     * give 0.6 and 1.667, so the zoom is 1.667. A saved zoom overrides both.
     */
    private void updateFitZoom(int w, int h) {

        if ( fullSizeMode == isPortraitOrientation() ) {
            if ( restoreZoom ) {
              setMinZoom(savedZoom);
                zoomTo(savedZoom);
            }
            else {
                    setMinZoom(1.0f);
                zoomTo(1.0f);
            }
        }
        else {
            float zoomW = (float)w / (float)(fullSizeMode ? fullCanvasRect.width():fitCanvasRect.width());
            float zoomH = (float)h / (float)(fullSizeMode ? fullCanvasRect.height():fitCanvasRect.height());
            float ratio = zoomW > zoomH ? zoomW : zoomH;
            if ( restoreZoom ) {
              setMinZoom(savedZoom);
                zoomTo(savedZoom);
            }
            else {
                    setMinZoom(ratio);
                zoomTo(ratio);
            }
        }
        textBoxInitialized = isPortraitOrientation();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {

        // Setup runs once, on the first real size change; later size changes go through onLayout.
        // The canvas rectangle is derived from the padding only if none was set.
        if ( canvasReady == false && (w != oldw || h != oldh) ) {

            if ( canvasBounds2 == null )
                canvasBounds2 = new Rect(getPaddingLeft(), getPaddingTop(), getLeft() + w - this.getPaddingRight(), getTop() + h - this.getPaddingBottom() );

            canvasReady = true;
            setupCanvas();


            // A theme redraw asked for before the canvas existed is done now.
            if (pendingThemeRedraw) {
                pendingThemeRedraw = false;
                if (modeContext != null)
                    modeContext.drawBackgroundTheme();
            }
        }

        super.onSizeChanged(w, h, oldw, oldh);
    }

    /**
     * Consumes the event in nearly every path; only consumeEvent makes it return false at the end.
     */
    public boolean onTouchEvent(MotionEvent e) {
        int pId = -1;

        // check valid mode context
        if ( modeContext == null )
            return true;
        // check valid setting
        if ( modeContext.setting == null )
            return true;

        // ignore touches that start outside the canvas
        if ( e.getAction() == MotionEvent.ACTION_DOWN ) {
            // Only the DOWN is filtered here. Returning true keeps this view as the gesture's
            // target, so the later events of that gesture still arrive.
            PointF pf = new PointF(e.getX(), e.getY());
            PointF rf= modeContext.stage.mapToScene(pf);
            if ( canvasBounds2.contains((int) rf.x, (int) rf.y) == false )
                return true;
        }


        if ( this.dropperMode && this.drawable ) {

            // In dropper mode, multi-touch and UP go to handleTouchEvent. Other events sample the
            // color only inside the view's bounds.
            if ((e.getPointerCount() > 1) || (e.getAction() == MotionEvent.ACTION_UP)) {
                return handleTouchEvent(e);
            }

            RectF boundRect = new RectF(0.0f,0.0f,this.getWidth(),this.getHeight());
            if ( boundRect.contains(e.getX(), e.getY()) ) {
                this.getDropperColor(e.getX() , e.getY()) ;
            }
            return true;
        }

        else
        if ( this.fillColorMode && this.drawable
                && this.getSelectedObjectType() != ObjectType.Image
                && this.getSelectedObjectType() != ObjectType.Text ) {

            // The fill happens once, on UP. A point that already has the fill color is skipped, so
            // no sprite is added.
            if ( e.getAction() == MotionEvent.ACTION_UP ) {

                // color check
                PointF pf= modeContext.stage.mapToScene(new PointF(e.getX(), e.getY()) ) ;
                int pixels[] = new int[getWidth() * getHeight()];
                if ( getSelectLayer() == CanvasView.LAYER1 )
                    modeContext.stage.getLayerBitmap(0).getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
                else
                    modeContext.stage.getLayerBitmap(3).getPixels(pixels, 0, getWidth(), 0, 0, getWidth(), getHeight());
                if ( sampleColorAt((float) (int) pf.x, (float) (int) pf.y) == fillingSettingInfo.getFillingColor() )
                    return true;

                ComplexSprite sprite;
                // LAYER1 fills layer 0; any other selection fills layer 3.
                if ( getSelectLayer() == CanvasView.LAYER1 ) {
                    sprite = modeContext.factory.createFillSprite(modeContext, (int) e.getX(), (int) e.getY(),
                            fillingSettingInfo.getFillingColor(), null, null, 0);
                }
                else {
                  sprite = modeContext.factory.createFillSprite(modeContext, (int) e.getX(), (int) e.getY(),
                          fillingSettingInfo.getFillingColor(), null, null, 3);
                }

                // The target layer is cleared and redrawn from fixed sprites and then sprites, so
                // the new fill shows in the rebuilt layer.
                modeContext.stage.addSprite(sprite, true);
                modeContext.stage.clearLayer(sprite.getLayerID());
                if ( sprite.getLayerID() == 0 ) {
                    modeContext.stage.renderFixedSprites(0);
                }
                else {
                    modeContext.stage.clearLayer(3);
                    modeContext.stage.renderFixedSprites(3);
                }

                modeContext.stage.renderSprites(sprite.getLayerID());
                modeContext.invalidate();
            }
            return true;
        }

        // getAction() keeps the pointer index bits. Only the POINTER_DOWN test masks them; the
        // other tests match exact values.
        int maskedAction = e.getAction();

        if ( customTouchMode  ) {
            // While the pen is down, every event goes to the viewport controller.
            if ( isPenDown == true ) {
                if ( this.canvasMatrix != null )
                    return this.canvasMatrix.onTouch(this, e);
                else
                    return true;
            }
            else {

                // more than one pointer pans and zooms the canvas, except in image select mode
                if ( this.canvasMatrix != null && e.getPointerCount() > 1 &&
                         modeContext.getMode() != 3 ) {
                    this.hasMoved = true;
                    this.isPinching = true;

                    // cancel the stroke started by the first pointer
                    if((maskedAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                        // The cancel is a copy of this event and is recycled after use, so the
                        // original still reaches the viewport controller.
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        modeContext.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return canvasMatrix.onTouch(this, e);
                }
                else if ( this.canvasMatrix != null && maskedAction == MotionEvent.ACTION_UP) {
                    // On UP the controller also gets the event, and a pinch in progress reports
                    // its end to the matrix listener once.
                    isRotating = true;
                    if (this.canvasMatrix != null) {
                        this.canvasMatrix.onTouch(this, e);
                    }
                    if (isPinching && this.matrixChangeListener != null) {
                        this.matrixChangeListener.onMatrixChangeEnd();
                    }
                    isPinching = false;
                }
                return true;
            }
        }
        else {
            if ( maskedAction == MotionEvent.ACTION_DOWN) {

                // keep the touch stream here and cancel the parent's own handling
                ViewParent parent = this.getParent();
                if ( parent != null && parent instanceof ViewGroup) {
                    parent.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancel = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0, 0, 0);
                    ((ViewGroup)parent).onTouchEvent(cancel);
                    cancel.recycle();
                }

                // Replaces the pending message 2 on uiHandler, timed from the down time plus the
                // tap timeout plus 300 ms.
                uiHandler.removeMessages(2);
                uiHandler.sendEmptyMessageAtTime(2, e.getDownTime() + TAP_TIMEOUT + 300);
            }
            else if ( maskedAction == MotionEvent.ACTION_UP ) {
                isTouchBusy = false;

                ViewParent parent = this.getParent();
                if ( parent != null && parent instanceof ViewGroup) {
                    // Interception is handed back to the parent on UP.
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
            else if ( maskedAction == MotionEvent.ACTION_CANCEL) {
                isTouchBusy = false;
            }

            Logger.log("onTouch : " + maskedAction) ;
            if ( isPenDown == true ) {
                if ( this.canvasMatrix != null )
                    return this.canvasMatrix.onTouch(this, e);
                else
                    return true;
            }
            else {
                // more than one pointer pans and zooms the canvas, except in image select mode
                if ( this.canvasMatrix != null && e.getPointerCount() > 1 &&
                         modeContext.getMode() != 3 &&
                         isTouchBusy == false ) {
                    // Starting a pinch drops the pending uiHandler message 2. The stroke is
                    // cancelled only while drawing is enabled.
                    this.uiHandler.removeMessages(2);
                    this.hasMoved = true;
                    this.isPinching = true;

                    if((maskedAction & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
                        MotionEvent cancel = MotionEvent.obtain(e);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                          if ( this.getDrawable() == true )
                              modeContext.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return canvasMatrix.onTouch(this, e);
                }
                else if ( this.canvasMatrix != null && maskedAction == MotionEvent.ACTION_UP) {
                    isRotating = true;
                    if (this.canvasMatrix != null) {
                        this.canvasMatrix.onTouch(this, e);
                    }
                    if (isPinching && this.matrixChangeListener != null) {
                        this.matrixChangeListener.onMatrixChangeEnd();
                    }
                    isPinching = false;

                    invalidate();
                }
            }
        }
        // With drawing disabled, only the viewport handling above runs.
        if ( this.drawable == false )
            return true;



        final int action = maskedAction ;

        float x = -1.0f;
        float y = -1.0f;
        if (pId != -1) {
            x = e.getX(pId);
            y = e.getY(pId);
        }

        if (e.getAction() == MotionEvent.ACTION_DOWN) {
            // hasMoved is reset for each gesture. It is set again by a pinch or by a move past 15
            // px.
            hasMoved = false;
        }

        // resize the text box by dragging its right or bottom edge
        if (modeContext.getMode() == 4 && isShowTextBox()) {
            // The edges are the editor's last pixel. A press within 30 px on either side of the
            // right edge, the bottom edge or both picks a handle. The editor's long press is then
            // cancelled and the event consumed.
            int right = textEditor.getRight() - 1;
            int bottom = textEditor.getBottom() - 1;
            switch (action) {
            case MotionEvent.ACTION_DOWN:
                boolean hOk = false;
                boolean vOk = false;
                hOk = x > right - 30 && x < right + 30;
                vOk = y > bottom - 30 && y < bottom + 30;
                if (hOk && vOk) {
                    resizeHandle = ResizeHandle.BOTTOM_RIGHT;
                }
                else if (hOk) {
                    resizeHandle = ResizeHandle.RIGHT;
                }
                else if (vOk) {
                    resizeHandle = ResizeHandle.BOTTOM;
                }
                else {
                    resizeHandle = ResizeHandle.NONE;
                }

                if ( resizeHandle != ResizeHandle.NONE ) {
                    textEditor.cancelLongPress();
                    return true;
                }

                break;

            case MotionEvent.ACTION_UP:
                resizeHandle = ResizeHandle.NONE;
                textEditor.setLongClickable(true);
                break;

            case MotionEvent.ACTION_MOVE:
                if (resizeHandle != ResizeHandle.NONE) {
                    // This Rect holds the margins in left/top and the width/height in
                    // right/bottom. The new width is the pointer x minus the editor's left, e.g.
                    // 350 - 100 = 250. The size is taken only if fitTextBoxToBounds returns true,
                    // but the params are set either way.
                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
                    Rect bounds = new Rect(params.leftMargin, params.topMargin, params.width, params.height);
                    if ( resizeHandle == ResizeHandle.RIGHT ||
                            resizeHandle == ResizeHandle.BOTTOM_RIGHT )
                        bounds.right = (int)x - textEditor.getLeft();
                    if ( resizeHandle == ResizeHandle.BOTTOM ||
                            resizeHandle == ResizeHandle.BOTTOM_RIGHT )
                        bounds.bottom = (int)y - textEditor.getTop();
                    if ( fitTextBoxToBounds(bounds, false) ) {
                        params.width = bounds.right;
                        params.height = bounds.bottom;
                    }

                    textEditor.setLayoutParams(params);
                    return true;
                }

                break;
            }

        }
        // In mode 3 with no selected image, the view returns to the default mode, drops the
        // pending long press and consumes the event.
        if (modeContext.getMode() == 3) {
            Stage stage = (Stage) modeContext.stage;
            if (stage.selectedImageSprite() == null) {
                changeModeTo(defaultMode);
                backgroundTask.removeMessages(2);
                return true;
            }
        }

        if ((e.getAction() == MotionEvent.ACTION_MOVE )&&  modeContext.getMode() != 3) {
            // A move counts only past 15 px on either axis from the down point.
            if (Math.abs((int) e.getX() - downX) > 15 || Math.abs((int) e.getY() - downY) > 15) {
                hasMoved = true;
            }
        }

        if ( Build.VERSION.RELEASE.startsWith("4") ) {

            // the eraser end of the pen switches to erase mode while touching
            if (modeContext.getMode() == 1
                    && ((e.getToolType(0) & secondaryMetaState) != 0) && eraserActive == false ) {
            	// The pen width is saved and replaced by 40 while erasing. eraserActive makes this
            	// happen once per gesture, so 40 is never saved as the pen width.
            	changeModeTo(2);
                savedStrokeWidth = modeContext.setting.getStrokeWidth();
                modeContext.setting.setStrokeWidth(40);
                eraserActive = true;
            }

            // Tool types are compared as bit masks; a tool type containing the selectionEnd2 bits
            // counts as Tablet input.
            if ( (e.getToolType(0) & selectionEnd2) == selectionEnd2 ) {
                modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
            }
            else {
                modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
            }
        }
        else {

            // Same switch, driven by meta state bits on releases other than 4.x.
            if (modeContext.getMode() == 1
                    && ((e.getMetaState() & secondaryMetaState) != 0) && eraserActive == false ) {
            	changeModeTo(2);
                savedStrokeWidth = modeContext.setting.getStrokeWidth();
                modeContext.setting.setStrokeWidth(40);
                eraserActive = true;
            }

            if ( (e.getMetaState() & selectionEnd2 ) == selectionEnd2 ) {
                modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
            }
            else {
            	modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
            }
        }

        // Mode handling runs after the eraser switch and input method are set, so this event
        // already uses them.
        modeContext.onTouchEvent(e);

        // An UP that leaves no image selected in mode 3 returns to the default mode.
        if (getMode() == 3 && e.getAction() == MotionEvent.ACTION_UP) {
            Stage stage = (Stage) modeContext.stage;
            if (stage.selectedImageSprite() == null) {
                changeModeTo(defaultMode);
            }
        }

        // split an overlong stroke by ending it and starting a new one at the same point
        if (modeContext.getMode() == 1
                && getPenSettingInfo().getPenType() == 3) {
            // A synthetic UP and then DOWN at the same point and down time end the long stroke and
            // start a new one. Each is recycled after use.
            if(action == MotionEvent.ACTION_MOVE) {
                if (((PenMode) modeContext.mode).getStrokeVertorSize() > modeContext.setting.getMaxStrokeVectorSize()) {
                    MotionEvent event = MotionEvent.obtain(e.getDownTime(), e.getEventTime(),
                            MotionEvent.ACTION_UP, e.getX(), e.getY(), 0);
                    modeContext.onTouchEvent(event);
                    event.recycle();

                    event = MotionEvent.obtain(e.getDownTime(), e.getEventTime(), MotionEvent.ACTION_DOWN, e.getX(),
                            e.getY(), 0);
                    modeContext.onTouchEvent(event);
                    event.recycle();
                }
            }
        }

        // schedule the long press message
        backgroundTask.removeMessages(2);
        // The long press message is re-posted on every event but timed from the down time, so
        // moves do not push it back. Removing it first keeps only one pending. It carries the
        // latest event's position.
        Message msg = Message.obtain(backgroundTask, 2);
        Bundle bund = new Bundle();
        bund.putFloat("pos_x", e.getX());
        bund.putFloat("pos_y", e.getY());
        msg.setData(bund);
        if(action == MotionEvent.ACTION_DOWN) {
            downX = (int)e.getX();
            downY = (int)e.getY();
        }
        backgroundTask.sendMessageAtTime(msg, e.getDownTime() + TAP_TIMEOUT + LONG_PRESS_TIMEOUT);

        // UP removes the message, so no long press follows a release.
        if (e.getAction() == MotionEvent.ACTION_UP) {
            backgroundTask.removeMessages(2);
        }

        // On UP the pen eraser ends: the saved width is restored and mode 1 is set.
        if (action == MotionEvent.ACTION_UP && eraserActive == true) {
            eraserActive = false;
            modeContext.setting.setStrokeWidth(savedStrokeWidth);
            changeModeTo(1);
        }

        // consumeEvent makes the view report the event as not handled.
        if (consumeEvent) {
            return false;
        }
        else {
            return true;
        }
    }
}
