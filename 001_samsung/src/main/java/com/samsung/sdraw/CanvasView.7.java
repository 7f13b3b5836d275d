package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {
    private ModeContext modeContext;
    private Rect canvasRect;
    PenSettingInfo penSettingInfo;
    private TextSettingInfo textSettingInfo;
    private FillingSettingInfo fillingSettingInfo;
    private int savedIndex = -1;
    private TextSettingInfo backupTextSettingInfo;
    private boolean textChanged = false;
    private SettingView settingView;
    private int inputMode = 1;
    private ExEditText textEditor;
    PenSettingInfo defaultPenSetting;
    String pendingText = "";
    boolean flipLeft = false;
    private ViewportController canvasMatrix;
    int currentLayer = 0;
    boolean touchConsumed = false;
    private boolean zoomEnabled = true;
    private int currentMode = 0;
    private boolean flagTouchDragEnabled = false;
    private OnObjectListener objectListener;
    private boolean penSyncPending = false;
    private boolean textSyncPending = false;
    private boolean fillSyncPending = false;
    private OnModeChangedListener modeChangedListener;
    private boolean autoScroll = true;

    private static enum ResizeHandle {
        NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
    }

    static class HoverDelegate {

        public View.OnHoverListener hoverListener;

        // Forwards hover events to the currently set listener, if any.
        public View.OnHoverListener hoverDispatcher = new View.OnHoverListener() {

            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (HoverDelegate.this.hoverListener != null) {
                    return HoverDelegate.this.hoverListener.onHover(v, event);
                }
                return false;
            }
        };

        public void setHoverListener(View.OnHoverListener listener) {
            hoverListener = listener;
        }
    }

    public boolean redo() {
        if (modeContext == null) {
            return false;
        }

        // Returns false without changing anything when history is turned off or there is nothing
        // to redo.
        if (modeContext.setting != null && modeContext.setting.bHistoricalOperationSupport == false) {
            return false;
        }

        if (modeContext.isRedoable() == false) {
            return false;
        }

        modeContext.redo();
        // In mode 2, with touch drag disabled, the delayed task is restarted after redo.
        if( !flagTouchDragEnabled ){
            if( currentMode == 2 ){
                cancelDelayedTask();
                startDelayedTask();
            }
        }

        // An open text box is closed after redo and the text settings are restored.
        if (isShowTextBox()) {
            showTextBox(false);
            restoreTextSettingInfo();
        }
        return true;
    }

    public void setSettingView(SettingView settingView) {
        // A null view is ignored, and the current one is kept.
        if (settingView == null) {
            return;
        }

        this.settingView = settingView;
        pendingText = this.settingView.resourcePath;
        this.settingView.setVisibilityListener(settingViewCallback);
        if(penSettingInfo == null){
            penSettingInfo = new PenSettingInfo(getContext());
            if(penSettingInfo != null){
                penSettingInfo.setListener(penSettingListener);
            }
        }
        else{
            penSettingInfo.setListener( penSettingListener );
        }
        if(textSettingInfo == null){
            textSettingInfo = new TextSettingInfo(getContext());
            if(textSettingInfo != null){
                textSettingInfo.setListener(textSettingListener);
            }
        }
        else{
            textSettingInfo.setListener( textSettingListener );
        }
        this.settingView.setCanvasView(this);
        // A new setting view starts with no pending pen, text or fill sync.
        penSyncPending = false;
        textSyncPending = false;
        fillSyncPending = false;

        if (textEditor != null) {
            textEditor.setHint(this.settingView.getSettingLabel());
        }

        // With autoScroll on, stored settings are loaded and the pen values are pushed to the
        // external listener. Otherwise the external listener becomes the settingChangedListener,
        // and nothing is loaded here.
        if (autoScroll) {
            loadPenSettings();
            loadFillingSettings();
            // Text settings are skipped when objects are limited to pen strokes.
            if( !getObjectSupportPenOnly() ) loadTextSettings();

            if (this.settingView.externalSettingListener != null) {
                this.settingView.externalSettingListener.onPenTypeChanged(penSettingInfo.getPenType());
                this.settingView.externalSettingListener.onPenColorChanged(penSettingInfo.getPenColor());
                this.settingView.externalSettingListener.onPenWidthChanged(penSettingInfo.getPenWidth());
                this.settingView.externalSettingListener.onPenAlphaChanged(penSettingInfo.getPenAlpha());
            }
        } else {
            this.settingView.settingChangedListener = this.settingView.externalSettingListener;
        }
    }

    public TextSettingInfo getTextSettingInfo() {
        if(textSettingInfo == null){
            textSettingInfo = new TextSettingInfo( getContext() );
            textSettingInfo.setListener(textSettingListener);
        }
        return textSettingInfo;
    }

    public void setTextSettingInfo( TextSettingInfo info ){
        if( info == null ) return;

        if( textSettingInfo != null ){
            textSettingInfo.setTextType( info.getTextType() );
            textSettingInfo.setTextColor( info.getTextColor() );
            textSettingInfo.setTextSize( info.getTextSize() );
            textSettingInfo.setTextFont( info.getTextFont() );
            textSettingInfo.setTextAlignment( info.getTextAlignment() );
            textSettingInfo.setListener( textSettingListener );
            textSettingListener.onTextTypeChanged(textSettingInfo.getTextType());
            textSettingListener.onTextColorChanged(textSettingInfo.getTextColor());
            textSettingListener.onTextSizeChanged(textSettingInfo.getTextSize());
            textSettingListener.onTextFontChanged(textSettingInfo.getTextFont());
            textSettingListener.onTextAlignmentChanged(textSettingInfo.getTextAlignment());
        }
    }

    protected TextSettingInfo getTextSettingViewInfo(){
        if(settingView == null) return null;

        // Returns null when there is no setting view. Otherwise the view's own copy is preferred,
        // and this canvas's copy is the fallback.
        if(settingView.textSettingInfo == null ){
            return textSettingInfo;
        }
        else{
            return settingView.textSettingInfo;
        }
    }

    protected void setTextSettingViewInfo( TextSettingInfo info ){
        // Nothing is applied until a mode context with settings exists, unlike setTextSettingInfo.
        if( info != null && modeContext != null && modeContext.setting != null){
            if( textSettingInfo != null ){
                textSettingInfo.setTextType( info.getTextType() );
                textSettingInfo.setTextColor( info.getTextColor() );
                textSettingInfo.setTextSize( info.getTextSize() );
                textSettingInfo.setTextFont( info.getTextFont() );
                textSettingInfo.setTextAlignment( info.getTextAlignment() );
                textSettingInfo.setListener( textSettingListener );
                textSettingListener.onTextTypeChanged(textSettingInfo.getTextType());
                textSettingListener.onTextColorChanged(textSettingInfo.getTextColor());
                textSettingListener.onTextSizeChanged(textSettingInfo.getTextSize());
                textSettingListener.onTextFontChanged(textSettingInfo.getTextFont());
                textSettingListener.onTextAlignmentChanged(textSettingInfo.getTextAlignment());
                if( settingView != null ) settingView.syncTextSettingInfo(textSettingInfo);
            }
        }
    }

    public PenSettingInfo getPenSettingInfo() {
        if(penSettingInfo == null){
            penSettingInfo = new PenSettingInfo(getContext());
            penSettingInfo.setListener(penSettingListener);
        }
        return penSettingInfo;
    }

    protected PenSettingInfo getPenSettingViewInfo(){
        if(settingView == null) return null;

        if(settingView.penSettingInfo == null ){
            return penSettingInfo;
        }
        else{
            return settingView.penSettingInfo;
        }
    }

    public void setPenSettingInfo( PenSettingInfo info ){
        if( info == null ) return;

        if( penSettingInfo != null ){
            penSettingInfo.setPenType(info.getPenType());
            penSettingInfo.setPenColor( info.getPenColor() );
            penSettingInfo.setPenWidth( info.getPenWidth() );
            penSettingInfo.setPenAlpha( info.getPenAlpha() );
            // The eraser width is copied only when the incoming type is the eraser. The listener
            // below is still told the current eraser width every time.
            if (info.getPenType() == 4) {
                penSettingInfo.setEraserWidth(info.getEraserWidth());
            }

            penSettingInfo.setListener(penSettingListener);
            int penType = penSettingInfo.getPenType();
            // Listeners get the type first, so the per-type alpha, color and width calls that
            // follow apply to the type just set.
            penSettingListener.onPenTypeChanged(penType);
            penSettingListener.onEraserWidthChanged(penSettingInfo.getEraserWidth());
            penSettingListener.onPenAlphaChanged(penType, penSettingInfo.getPenAlpha(penType));
            penSettingListener.onPenColorChanged(penType, penSettingInfo.getPenColor(penType));
            penSettingListener.onPenWidthChanged(penType, penSettingInfo.getPenWidth(penType));
        }
    }

    protected void setPenSettingViewInfo( PenSettingInfo info ){
        if( info == null ) return;
        if( penSettingInfo != null ){
            penSettingInfo.setPenType(info.getPenType());
            penSettingInfo.setPenColor( info.getPenColor() );
            penSettingInfo.setPenWidth( info.getPenWidth() );
            penSettingInfo.setPenAlpha( info.getPenAlpha() );
            if( info.getPenType() == 4 ){
                penSettingInfo.setEraserWidth( info.getEraserWidth() );
            }
            penSettingInfo.setListener( penSettingListener );
            int penType = penSettingInfo.getPenType();
            penSettingListener.onPenTypeChanged(penType);
            // Unlike setPenSettingInfo, the eraser width is announced here only for eraser input.
            if( info.getPenType() == 4 ) penSettingListener.onEraserWidthChanged(penSettingInfo.getEraserWidth());
            penSettingListener.onPenAlphaChanged(penType, penSettingInfo.getPenAlpha(penType));
            penSettingListener.onPenColorChanged(penType, penSettingInfo.getPenColor(penType));
            penSettingListener.onPenWidthChanged(penType, penSettingInfo.getPenWidth(penType));
        }
        if( settingView != null ){
            settingView.syncPenSettingInfo(info);
            // Only one of the two listeners is notified. The external listener is used only when
            // no settingChangedListener is set.
            if( settingView.settingChangedListener != null ){
                settingView.settingChangedListener.onPenTypeChanged(info.getPenType());
                settingView.settingChangedListener.onPenColorChanged(info.getPenColor());
                settingView.settingChangedListener.onPenAlphaChanged(info.getPenAlpha());
                settingView.settingChangedListener.onPenWidthChanged(info.getPenWidth());
            }
            else if( settingView.externalSettingListener != null ){
                settingView.externalSettingListener.onPenTypeChanged(info.getPenType());
                settingView.externalSettingListener.onPenColorChanged(info.getPenColor());
                settingView.externalSettingListener.onPenAlphaChanged(info.getPenAlpha());
                settingView.externalSettingListener.onPenWidthChanged(info.getPenWidth());
            }
        }
    }

    protected FillingSettingInfo getFillingSettingInfo() {
        if(fillingSettingInfo == null){
            fillingSettingInfo = new FillingSettingInfo();
            fillingSettingInfo.setColorListener(fillingSettingListener);
        }
        return fillingSettingInfo;
    }

    protected void setFillingSettingInfo( FillingSettingInfo info ){
        if( info == null ) return;
        if( fillingSettingInfo != null ){
            fillingSettingInfo.setFillingColor( info.getFillingColor() );
            fillingSettingInfo.setColorListener(fillingSettingListener);
            fillingSettingListener.onColorChanged(fillingSettingInfo.getFillingColor());
        }
    }

    protected FillingSettingInfo getFillingSettingViewInfo(){
        if(settingView == null) return null;

        if(settingView.fillingSettingInfo == null ){
            return fillingSettingInfo;
        }
        else{
            return settingView.fillingSettingInfo;
        }
    }

    protected void setFillingSettingViewInfo( FillingSettingInfo info ){
        if( info == null ) return;
        if( fillingSettingInfo != null ){
            fillingSettingInfo.setFillingColor( info.getFillingColor() );
            fillingSettingInfo.setColorListener(fillingSettingListener);
            fillingSettingListener.onColorChanged(fillingSettingInfo.getFillingColor());
        }
        if( settingView != null ){
            settingView.syncFillingSettingInfo(info);
        }
    }

    private void applyStrokeSettings(int layer) {
        // The layer is used as a pen type to choose both the stroke type and its thickness
        // parameters.
        StrokeSprite.Type strokeType = PenSettingInfo.getStrokeType(layer);
        StrokeSprite.ThicknessParameter parameter = AbstractSettingView.getThicknessParameter(layer);

        if (modeContext != null && modeContext.setting != null) {
            modeContext.setting.setStrokeType(strokeType);
            if( penSettingInfo != null ) modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            modeContext.setting.setStrokeParameter(parameter);
        }
    }

    void toggleEraser(boolean down) {
        ModeContext context = modeContext;
        if (context == null) {
            return;
        }

        if (modeContext.setting == null) {
            return;
        }

        // The setting view's pen values are copied in first, so the eraser decision below uses
        // what the panel shows.
        if( penSettingInfo != null && settingView!= null && settingView.penSettingInfo !=null ){
            penSettingInfo.setPenType(settingView.penSettingInfo.getPenType());
            penSettingInfo.setPenWidth(settingView.penSettingInfo.getPenWidth());
            penSettingInfo.setPenColor(settingView.penSettingInfo.getPenColor());
            penSettingInfo.setPenAlpha(settingView.penSettingInfo.getPenAlpha());
            if (penSettingInfo.getPenType() == 4) {
                penSettingInfo.setEraserWidth(settingView.penSettingInfo.getEraserWidth());
            }
        }

        if (down) {
            /*
             * Switch to the eraser, remembering the current pen type.
             */
            if (penSettingInfo != null) {
                // Pen type 4 is the eraser. Only a non-eraser type is remembered, so a second
                // press while already erasing keeps the earlier pen type for restoring.
                if (penSettingInfo.getPenType() != 4) {
                    currentLayer = penSettingInfo.getPenType();
                }
                if (penSettingInfo.getPenType() != 4) {
                    if (settingView != null && settingView.penSettingInfo != null) {
                        settingView.penSettingInfo.setPenType(4);
                    }
                    penSettingInfo.setPenType(4);
                    if (settingView != null && settingView.penSettingInfo != null) {
                        penSettingInfo.setEraserWidth(settingView.penSettingInfo.getEraserWidth());
                    }
                    modeContext.setting.setStrokeWidth(penSettingInfo.getEraserWidth());
                    modeContext.setting.setStrokeType(StrokeSprite.Type.Eraser);
                }
            }
        } else {
            /*
             * get previous setting (pen)
             */
            if (penSettingInfo != null && penSettingInfo.getPenType() == 4) {
                if (settingView != null && settingView.penSettingInfo != null) {
                    settingView.penSettingInfo.setPenType(currentLayer);
                }
                penSettingInfo.setPenType(currentLayer);
                penSettingInfo.setPenWidth(penSettingInfo.getPenWidth());
                modeContext.setting.setStrokeWidth(penSettingInfo.getPenWidth());
            }
        }
    }

    public void clearAll(boolean undoable) {
        if (modeContext == null) {
            return;
        }

        // Text editing is dropped first, so the sprite being edited is not kept by the clear
        // below.
        if (isShowTextBox()) {
            modeContext.getTextMode().editingSprite = null;
            textEditor.setText("");
            showTextBox(false);
            restoreTextSettingInfo();
        }

        if (this.objectListener != null) {
            // Each selected sprite is deselected, and the listener is told before the clear-all
            // notice. The listener therefore sees every deselection before the objects go away.
            for (AbstractSprite sprite : modeContext.stage.getSprites()) {
                if (sprite.isSelected()) {
                    sprite.deselect();
                    if (sprite instanceof TextSprite) {
                        this.objectListener.onObjectSelected(((TextSprite) sprite).getTextInfo(), false);
                    } else if (sprite instanceof ImageSprite2) {
                        this.objectListener.onObjectSelected(((ImageSprite2) sprite).getImageInfo(), false);
                    } else if (sprite instanceof StrokeSprite) {
                        this.objectListener.onObjectSelected(((StrokeSprite) sprite).getStrokeInfo(), false);
                    } else if (sprite instanceof ComplexSprite) {
                        this.objectListener.onObjectSelected(((ComplexSprite) sprite).getFillColorInfo(), false);
                    }
                }
            }
        }

        if (this.objectListener != null) {
            // The flag passed is the opposite of undoable, so true means the clear cannot be
            // undone.
            objectListener.onObjectClearAll(!undoable);
        }

        // A non-undoable clear resets the context. An undoable one empties the stage and records
        // the clear in the context.
        if (!undoable) {
            modeContext.clear();
        } else {
            modeContext.stage.clearSprites();
            modeContext.clearAll();
        }
        clearSpriteBuffers();
    }

    @Deprecated
    public void clearAll() {
        clearAll(true);
    }

    public void clear() {
        if (modeContext != null) {
            modeContext.clear();
        }
        // Sprite buffers are cleared even when there is no mode context.
        clearSpriteBuffers();
    }

    public void zoomTo(float scale) {
        // Zoom requests are dropped while zoom is disabled. Panning is not affected by that flag.
        if (!zoomEnabled || canvasMatrix == null) {
            return;
        }
        canvasMatrix.setScale(scale);
    }

    public void panBy(float dx, float dy) {
        if (canvasMatrix == null) {
            return;
        }
        canvasMatrix.scrollBy(dx, dy);
    }

    private boolean setBackgroundBitmaps(Bitmap topBG, Bitmap middleBG, Bitmap bottomBG) {
        Bitmap top = null;
        Bitmap middle = null;
        Bitmap bottom = null;

        int canvasWidth = modeContext.setting.getCanvasWidth();
        int canvasHeight = modeContext.setting.getCanvasHeight();

        if (topBG != null) {
            top = scaleBitmap(topBG, canvasWidth, canvasHeight);
        }
        if (middleBG != null) {
            middle = scaleBitmap(middleBG, canvasWidth, canvasHeight);
        }
        if (bottomBG != null) {
            bottom = scaleBitmap(bottomBG, canvasWidth, canvasHeight);
        }

        modeContext.stage.setBackgroundImages(top, middle, bottom);
        modeContext.drawBackgroundTheme();
        return true;
    }

    /**
     * Each axis is clamped to the canvas size, so a bitmap is never scaled up. A canvas dimension
     * of exactly 1 keeps the source size on that axis. For example, a canvas width of 800 turns a
     * 1200-wide source into 800 but leaves a 600-wide source at 600.
     */
    private Bitmap scaleBitmap(Bitmap src, int canvasWidth, int canvasHeight) {
        int targetWidth = src.getWidth();
        int targetHeight = src.getHeight();

        if (canvasWidth != 1) {
            targetWidth = Math.min(canvasWidth, src.getWidth());
        }
        if (canvasHeight != 1) {
            targetHeight = Math.min(canvasHeight, src.getHeight());
        }

        return Bitmap.createScaledBitmap(src, targetWidth, targetHeight, true);
    }

    public boolean setBackgroundTemplate(Bitmap topBG, Bitmap middleBG, Bitmap bottomBG) {
        return setBackgroundBitmaps(topBG, middleBG, bottomBG);
    }

    public boolean setBackgroundImage(Bitmap bitmap) {
        Bitmap middle = null;

        if (modeContext == null) {
            return false;
        }

        // A locked background refuses changes, and the method returns false.
        if (modeContext.setting.isBackgroundLocked()) {
            return false;
        }

        if (bitmap != null && !bitmap.isRecycled()) {
            int canvasWidth = modeContext.setting.getCanvasWidth();
            int canvasHeight = modeContext.setting.getCanvasHeight();
            int bitmapWidth = bitmap.getWidth();
            int bitmapHeight = bitmap.getHeight();

            // A same-size bitmap is copied, and any other size is stretched to the exact canvas
            // size. Unlike the template path, this can scale up. Top and bottom layers are
            // cleared.
            if (canvasWidth == bitmapWidth && canvasHeight == bitmapHeight) {
                middle = Bitmap.createBitmap(bitmap);
            } else {
                middle = Bitmap.createScaledBitmap(bitmap, canvasWidth, canvasHeight, true);
            }

            modeContext.stage.setBackgroundImages(null, middle, null);
            modeContext.drawBackgroundTheme();

            return true;
        }

        // A null or recycled bitmap leaves the background unchanged.
        return false;
    }

    public void setBackgroundColor(int bgColor) {
        if (modeContext == null) {
            return;
        }

        if (modeContext.setting.isBackgroundLocked()) {
            return;
        }

        int canvasWidth = modeContext.setting.getCanvasWidth();
        // The solid color is a strip as wide as the canvas and one pixel tall. scaleBitmap then
        // keeps it at most one row high, because min(canvasHeight, 1) is 1. The middle background
        // is tiled down the page.
        Bitmap solid = Bitmap.createBitmap(canvasWidth, 1, Bitmap.Config.ARGB_8888);
        solid.eraseColor(bgColor);
        setBackgroundBitmaps(null, solid, null);
        // The strip is only needed while setBackgroundBitmaps builds its scaled copy, so it is
        // recycled here.
        if (solid.isRecycled() == false) {
            solid.recycle();
        }
    }

    public Bitmap getBackgroundImage() {
        if (modeContext == null || modeContext.stage == null) {
            return null;
        }

        if (modeContext.stage.backgroundBitmap == null && modeContext.stage.fixedSprites2 == null) {
            return null;
        }

        // A locked background is never returned, even when bitmaps exist.
        if (modeContext.setting.isBackgroundLocked()) {
            return null;
        }

        // The output always has the full canvas size. The backgrounds are drawn only into the
        // region sized from the template bitmap or from fixedSprites2.
        Bitmap dest = Bitmap.createBitmap(modeContext.setting.getCanvasWidth(), modeContext.setting.getCanvasHeight(), Bitmap.Config.ARGB_8888);
        Canvas can = new Canvas(dest);
        if (can != null) {
            int thumbWidth = 0;
            int thumbHeight = 0;

            if (modeContext.stage.backgroundBitmap != null && modeContext.setting != null && modeContext.setting.isTemplateBackground()) {
                thumbWidth = modeContext.stage.backgroundBitmap.getWidth();
                thumbHeight = modeContext.stage.backgroundBitmap.getHeight();
            } else {
                thumbWidth = modeContext.stage.fixedSprites2.getWidth();
                thumbHeight = modeContext.stage.fixedSprites2.getHeight();
            }

            float ypos = 0;
            float dy = 0;
            if (modeContext.stage.topBackground != null) {
                int bgWidth = modeContext.stage.topBackground.getIntrinsicWidth();
                // Each layer keeps its aspect ratio and is stretched to the output width. For
                // example, an intrinsic 400x50 top image on an 800-wide output gets scaleW 2 and a
                // height of 100.
                float scaleW = thumbWidth / (float) bgWidth;
                float height = modeContext.stage.topBackground.getIntrinsicHeight() * scaleW;
                ypos += height;

                modeContext.stage.topBackground.setBounds(0, 0, thumbWidth, (int) (height));
                modeContext.stage.topBackground.draw(can);
            }

            if (modeContext.stage.middleBackground != null) {
                int bgWidth = modeContext.stage.middleBackground.getIntrinsicWidth();
                float scaleW = thumbWidth / (float) bgWidth;
                dy = modeContext.stage.middleBackground.getIntrinsicHeight() * scaleW;

                int y = (int) ypos;
                // Tiling starts under the top layer. A tile height that truncates to 0 would never
                // advance y, so the loop is skipped in that case. Because y is an int, each step
                // drops the fraction: with dy 2.5, y goes 0, 2, 4.
                while (y <= thumbHeight && (int) dy != 0) {
                    modeContext.stage.middleBackground.setBounds(0, y, thumbWidth, (int) (y + dy));
                    modeContext.stage.middleBackground.draw(can);
                    y += dy;
                }
            }

            if (modeContext.stage.bottomBackground != null) {
                int bgWidth = modeContext.stage.bottomBackground.getIntrinsicWidth();
                float scaleW = thumbWidth / (float) bgWidth;
                dy = modeContext.stage.bottomBackground.getIntrinsicHeight() * scaleW;

                // The bottom layer is anchored to the lower edge and drawn last, so it covers any
                // middle tiles beneath it.
                modeContext.stage.bottomBackground.setBounds(0, (int) (thumbHeight - dy), thumbWidth, thumbHeight);
                modeContext.stage.bottomBackground.draw(can);
            }
        }
        return dest;
    }

    public float getZoomLevel() {
        // Reports 0 when there is no viewport controller.
        float zoomLevel = 0f;
        if (canvasMatrix != null) {
            zoomLevel = canvasMatrix.getScale();
        }
        return zoomLevel;
    }

    public void setEraserMode() {
        if (modeContext == null) {
            return;
        }

        if (modeContext.setting == null) {
            return;
        }

        // The eraser width is applied only when pen settings exist. Otherwise the previous stroke
        // width stays.
        modeContext.setting.setStrokeType(StrokeSprite.Type.Eraser);

        if (penSettingInfo != null) {
            modeContext.setting.setStrokeWidth(penSettingInfo.getEraserWidth());
        }
        // Mode 2 is entered before listeners hear of it, so they can read the new mode.
        modeContext.changeModeTo(2);

        if (modeChangedListener != null) {
            modeChangedListener.onModeChanged(2);
        }
    }

    public void setPenMode() {
        if (modeContext == null) {
            return;
        }

        if (modeContext.setting == null) {
            return;
        }

        if (penSettingInfo != null) {
            // The stroke type follows the current pen type, and the pen width replaces any eraser
            // width.
            modeContext.setting.setStrokeType(PenSettingInfo.getStrokeType(penSettingInfo.getPenType()));
            modeContext.setting.setStrokeWidth(penSettingInfo.getPenWidth());
        }
        modeContext.changeModeTo(1);

        if (modeChangedListener != null) {
            modeChangedListener.onModeChanged(1);
        }
    }

    public int getMode() {
        // Only modes 1 to 5 are passed through. Any other mode, or no context, gives -1.
        if (modeContext != null) {
            if (modeContext.getMode() == 1) {
                return 1;
            } else if (modeContext.getMode() == 2) {
                return 2;
            } else if (modeContext.getMode() == 3) {
                return 3;
            } else if (modeContext.getMode() == 4) {
                return 4;
            } else if (modeContext.getMode() == 5) {
                return 5;
            } else {
                return -1;
            }
        } else {
            return -1;
        }
    }
    private void saveLatestPenInfo(){
            PenSettingInfo info = getPenSettingInfo();
        // A fresh snapshot is made each time, so later pen edits don't change it. The eraser width
        // is not part of it.
        defaultPenSetting = new PenSettingInfo();
            defaultPenSetting.setPenType(info.getPenType());
            defaultPenSetting.setPenWidth(info.getPenWidth());
            defaultPenSetting.setPenColor(info.getPenColor());
            defaultPenSetting.setPenAlpha(info.getPenAlpha());
    }

    protected void setLatestPenInfo(){
        // Has no effect until a snapshot exists, because setPenSettingInfo ignores null.
        setPenSettingInfo(defaultPenSetting);
    }

    public LinkedList<ObjectInfo> getObjectInfos() {
        // As a side effect, this records the current pen settings for setLatestPenInfo.
        saveLatestPenInfo();
        // Requires a mode context. Only stage sprites are listed, in stage order. Fixed sprites
        // are not included, unlike the typed getters below.
        LinkedList<AbstractSprite> temp = modeContext.stage.getSprites();
        LinkedList<ObjectInfo> infos = new LinkedList<ObjectInfo>();
        for (int i = 0; i < temp.size(); i++) {
            // A hidden stroke is still listed when it is forced visible. Other kinds are listed
            // only when visible.
            if (temp.get(i) instanceof StrokeSprite && (temp.get(i).isVisible() || ((StrokeSprite) temp.get(i)).isForceVisible())) {
                infos.add((ObjectInfo) ((StrokeSprite) temp.get(i)).getStrokeInfo());
            } else if (temp.get(i) instanceof ImageSprite2 && temp.get(i).isVisible()) {
                infos.add((ObjectInfo) ((ImageSprite2) temp.get(i)).getImageInfo());
            } else if (temp.get(i) instanceof TextSprite && temp.get(i).isVisible()) {
                infos.add((ObjectInfo) ((TextSprite) temp.get(i)).getTextInfo());
            } else if (temp.get(i) instanceof ComplexSprite && temp.get(i).isVisible()) {
                infos.add(((ComplexSprite) temp.get(i)).getFillColorInfo());
            }
        }
        return infos;
    }

    public LinkedList<StrokeInfo> getStrokeInfos() {
        LinkedList<AbstractSprite> temp = modeContext.stage.getSpritesOf(StrokeSprite.class);
        LinkedList<StrokeInfo> sinfos = new LinkedList<StrokeInfo>();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).isVisible() || ((StrokeSprite) temp.get(i)).isForceVisible()) {
                StrokeInfo s = ((StrokeSprite) temp.get(i)).getStrokeInfo();
                sinfos.add(s);
            }
        }

        // Fixed sprites are appended after the stage sprites, so the result lists stage strokes
        // first.
        LinkedList<AbstractSprite> temp2 = modeContext.stage.getFixedSpritesOf(StrokeSprite.class);
        for (int i = 0; i < temp2.size(); i++) {
            if (temp2.get(i).isVisible() || ((StrokeSprite) temp2.get(i)).isForceVisible()) {
                StrokeInfo s = ((StrokeSprite) temp2.get(i)).getStrokeInfo();
                sinfos.add(s);
            }
        }
        return sinfos;
    }

    public LinkedList<TextInfo> getTextInfos() {
        LinkedList<AbstractSprite> temp = modeContext.stage.getSpritesOf(TextSprite.class);
        LinkedList<TextInfo> infos = new LinkedList<TextInfo>();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).isVisible()) {
                TextInfo s = ((TextSprite) temp.get(i)).getTextInfo();
                infos.add(s);
            }
        }

        LinkedList<AbstractSprite> temp2 = modeContext.stage.getFixedSpritesOf(TextSprite.class);
        for (int i = 0; i < temp2.size(); i++) {
            if (temp2.get(i).isVisible()) {
                TextInfo s = ((TextSprite) temp2.get(i)).getTextInfo();
                infos.add(s);
            }
        }
        return infos;
    }

    public LinkedList<ImageInfo> getImageInfos() {
        LinkedList<AbstractSprite> temp = modeContext.stage.getSpritesOf(ImageSprite2.class);
        LinkedList<ImageInfo> infos = new LinkedList<ImageInfo>();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).isVisible()) {
                ImageInfo info = ((ImageSprite2) temp.get(i)).getImageInfo();
                infos.add(info);
            }
        }

        LinkedList<AbstractSprite> temp2 = modeContext.stage.getFixedSpritesOf(ImageSprite2.class);
        for (int i = 0; i < temp2.size(); i++) {
            if (temp2.get(i).isVisible()) {
                ImageInfo info = ((ImageSprite2) temp2.get(i)).getImageInfo();
                infos.add(info);
            }
        }
        return infos;
    }

    protected LinkedList<FillColorInfo> getFillColorInfos() {
        LinkedList<AbstractSprite> temp = modeContext.stage.getSpritesOf(ComplexSprite.class);
        LinkedList<FillColorInfo> infos = new LinkedList<FillColorInfo>();
        for (int i = 0; i < temp.size(); i++) {
            if (temp.get(i).isVisible()) {
                FillColorInfo info = ((ComplexSprite) temp.get(i)).getFillColorInfo();
                infos.add(info);
            }
        }

        LinkedList<AbstractSprite> temp2 = modeContext.stage.getFixedSpritesOf(ComplexSprite.class);
        for (int i = 0; i < temp2.size(); i++) {
            if (temp2.get(i).isVisible()) {
                FillColorInfo info = ((ComplexSprite) temp2.get(i)).getFillColorInfo();
                infos.add(info);
            }
        }
        return infos;
    }

}
