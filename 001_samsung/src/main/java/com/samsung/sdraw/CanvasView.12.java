package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import java.util.Iterator;

public class CanvasView extends View implements CanvasHost {

    
    // Boundary size. Text box and image can be located in this area.
    private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    
    private boolean textOverPageEnabled = false;

    // Default mode is pen mode.
    private int defaultMode = 1;

    // Mode context. Run a specific mode.
    private ModeContext modeContext;
    private OutOfMemoryListener outOfMemoryListener;
    private OnLongPressListener longPressListener;
    private boolean consumeTouch = false;

    private TextSettingInfo textSettingInfo;
    private TextSettingInfo defaultTextSettingInfo;

    // Filling Info.
    private FillingSettingInfo fillingSettingInfo;
    
    private Context context;
    
    // Text sprite style info.
    private Object[] textSpans = new Object[7];
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;

    PenSettingInfo penSettingInfo;
    private TextMode textMode;
    private SelectMode selectMode;
    String resourcePath = "";
    boolean modified = false;
    private int secondaryMetaState;
    private int primaryMetaState;
    private CanvasMatrix canvasMatrix;
    boolean busy = false;
    private boolean pending = false;
    private boolean customTouchMode = false;

    private enum HandlePosition {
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

    // ---------- Changing object  ----------
    private boolean applyTextInfo(TextInfo textObjectInfo){
        if(textObjectInfo == null) 
            return false;
        
        // text size range
        if (textObjectInfo.size < 5)
            textObjectInfo.size = 5;
        else if (textObjectInfo.size > 20)
            textObjectInfo.size = 20;

        TextSprite ts = null;
        Iterator iterator = modeContext.stage.getSprites().iterator();
        while (iterator.hasNext()) {
            AbstractSprite as = (AbstractSprite) iterator.next();
            // Sprites are matched by objectID, and the first text sprite with that ID wins.
            if (as instanceof TextSprite && ((TextSprite) as).objectID == textObjectInfo.getID()) {
                ts = (TextSprite) as;
                break;
            }
        }
        
        if(ts == null) {
            return false;
        }

        int side = 40;

        // A null rect means the sprite keeps its current bounds. A given rect must lie inside
        // canvasBounds and have positive width and height, or the whole change is refused.
        if (textObjectInfo.rectf == null) {
            textObjectInfo.rectf = ts.getRectF();
        } else if (!canvasBounds.contains(textObjectInfo.rectf)
                || textObjectInfo.rectf.left >= textObjectInfo.rectf.right
                || textObjectInfo.rectf.top >= textObjectInfo.rectf.bottom) {
            // textbox should not change
            return false;
        }
        
        // Set Rect Bounds. The position keeps at least the side margin.
        float left = side;
        float top = side;
        // The top-left corner is pushed to at least 40 on each axis, so a rect starting at (10,
        // 100) is placed at (40, 100) before mapping.
        if (side < textObjectInfo.rectf.left) { left = textObjectInfo.rectf.left; }
        if (side < textObjectInfo.rectf.top) { top = textObjectInfo.rectf.top; }
        
        // coordinate's distance from edge
        PointF rectpos =  modeContext.stage.mapToScene(new PointF(left, top));
        int width = (int) textObjectInfo.rectf.width();
        int height = (int) textObjectInfo.rectf.height();
        
        // The box is shrunk so its far edges stay one margin inside canvasBounds. With right 800,
        // rectpos.x 700 and width 200, the width becomes 800 - 700 - 40 = 60.
        if (rectpos.x + width >= canvasBounds.right - side)
            width = (int) (canvasBounds.right - rectpos.x - side);
        if (rectpos.y + height >= canvasBounds.bottom - side)
            height = (int) (canvasBounds.bottom - rectpos.y - side);
        
        // Set Text
        if (textObjectInfo.alignment == null) {
            textObjectInfo.alignment = ts.getAlignment();
        }
        Layout.Alignment alignment = textObjectInfo.alignment;
        
        Editable text = null;
        if (textObjectInfo.text == null) {
            textObjectInfo.text = ts.getText().toString();
        }

        // Text longer than 128 characters is cut to its first 128.
        if (textObjectInfo.text.length() > 128) {
            text = new SpannableStringBuilder(textObjectInfo.text.substring(0, 128));
        } else {
            text = new SpannableStringBuilder(textObjectInfo.text);
        }
        
        // Style
        text.setSpan(new ForegroundColorSpan(textObjectInfo.color), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        text.setSpan(new AbsoluteSizeSpan(textObjectInfo.size * 4), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Font name
        if (textObjectInfo.textFont != null) {
            boolean validFontName = false;
            // A font name not found in FontLoader.fontNames falls back to "Sans serif". A null
            // font keeps the sprite's current font.
            for (String font : FontLoader.fontNames) {
                if (font.equals(textObjectInfo.textFont)) {
                    validFontName = true;
                    break;
                }
            }
            if (validFontName == false) {
                textObjectInfo.textFont = "Sans serif";
            }
        } else {
            textObjectInfo.textFont = ts.getFont();
        }

        text.setSpan(new FontLoader(context, textObjectInfo.textFont), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

        // Style
        if ((textObjectInfo.textStyle & 1) == 1) {
            text.setSpan(textSpans[1], 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if ((textObjectInfo.textStyle & 2) == 2) {
            text.setSpan(textSpans[2], 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if ((textObjectInfo.textStyle & 4) == 4) {
            text.setSpan(textSpans[3], 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        if ((textObjectInfo.textStyle & 8) == 8) {
            text.setSpan(textSpans[4], 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        }

        // Modify sprite
        modeContext.stage.modifyTextSprite(ts, rectpos, width, height, alignment, text, true);
        
        textMode.refresh(modeContext);

        return true;
    }

    private boolean applyImageInfo(ImageInfo imageObjectInfo, boolean bChangeImageBitmapResource){
        
        if(imageObjectInfo == null){ 
            return false;
        }
        
        // Checks the object is Image Type.

        ImageSprite2 is = null;
        Iterator iterator = modeContext.stage.getSprites().iterator();
        while (iterator.hasNext()) {
            AbstractSprite as = (AbstractSprite) iterator.next();
            if (as instanceof ImageSprite2 && ((ImageSprite2) as).objectID == imageObjectInfo.getID()) {
                is = (ImageSprite2) as;
                break;
            }
        }
        
        if(is == null){
            return false;
        }
        
        // An image rect follows the same rule as a text rect. Null keeps the current bounds, and
        // otherwise it must be inside canvasBounds and non-empty.
        if(imageObjectInfo.rectf == null) {
            imageObjectInfo.rectf = is.getBounds();
        }
        else {
            if(canvasBounds.contains(imageObjectInfo.rectf)){
                if(!(imageObjectInfo.rectf.left < imageObjectInfo.rectf.right 
                        && imageObjectInfo.rectf.top < imageObjectInfo.rectf.bottom))
                    return false;
            }
            else
                return false;
        }
        
        modeContext.stage.modifyImageSprite(is, imageObjectInfo, bChangeImageBitmapResource);
        // The select mode is told about the change so its selection reflects the modified sprite.
        selectMode.onSpriteChanged(modeContext, is);
        
        return true;
    }

    
    public boolean changeObject(ObjectInfo objectInfo) {
        boolean result = false;
        
        if (objectInfo == null)
            return result;
        
        // Any pending text edit is finished before the change is applied, unless an image is
        // selected.
        if(!(selectMode.selectedSprite instanceof ImageSprite2)) {
            textMode.onFinishJob(modeContext);
        }
        
        if (objectInfo instanceof ImageInfo) {
            result = applyImageInfo((ImageInfo)objectInfo, false);
        } else if (objectInfo instanceof TextInfo) {
            result = applyTextInfo((TextInfo)objectInfo);
        } else { // This is for unhandled case
            return false;
        }

        // Listeners are told about history even when the change was refused, so undo and redo
        // states are always re-reported.
        if (modeContext.historyChangeListener != null) {
            modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(), modeContext.stage.isRedoable());
        }

        return result;        
    } // changeObject
    
    /**
     * Only the bitmap-changing path is handled here. A false flag defers to the public overload,
     * and this path accepts ImageInfo only.
     */
    protected boolean changeObject(ObjectInfo objectInfo, boolean bChangeImageBitmapResource) {
        if (bChangeImageBitmapResource == false)
            return changeObject(objectInfo);

        if (objectInfo == null)
            return false;

        if(!(selectMode.selectedSprite instanceof ImageSprite2)) {
            textMode.onFinishJob(modeContext);
        }

        if (!(objectInfo instanceof ImageInfo)) { // This is for unhandled case
            return false;
        }

        boolean result = applyImageInfo((ImageInfo)objectInfo, bChangeImageBitmapResource);

        if (modeContext.historyChangeListener != null) {
            modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(), modeContext.stage.isRedoable());
        }

        return result;        
    } // changeObject
    
    public void setPanningMode(boolean isPanning) {
        customTouchMode = isPanning;
    }
    
    public boolean getPanningMode() {
        return customTouchMode;
    }

    // Same function, but only process the case for stroke data
    public boolean isDrawing(){

        if(modeContext == null)
            return false;
        
        // Mode 1 counts as drawing while a stroke is in progress, and mode 4 while the text box is
        // shown.
        if(modeContext.getMode() == 1){
            if(((PenMode)modeContext.mode).stroke != null)
                return true;
            else
                return false;
        }
        if (modeContext.getMode() == 4){
            if (isShowTextBox()) {
                return true;
            } else {
                return false;
            }
        }

        return false;
    } // isDrawing
    
    public void cancelDrawing() {
        
        if(isDrawing() == false)
            return;
        
        // A synthetic ACTION_CANCEL at (0, 0) runs through the normal touch path so the active
        // mode can abandon its work. The event is recycled after use.
        MotionEvent me = MotionEvent.obtain(System.currentTimeMillis(),
                System.currentTimeMillis(),
                MotionEvent.ACTION_CANCEL, 0.0f, 0.0f,
                0);
        
        onTouchEvent(me);
        me.recycle();        
    }

    // Cancel on multi touch
    private boolean multiTouchCancel = true;

    public void setMultiTouchCancel(boolean flag) {
        this.multiTouchCancel = flag;
    }

    
    /**
     * All invalidate variants are suppressed until modeContext exists and while screen updating is
     * turned off.
     */
    @Override
    public void invalidate(Rect dirty) {
        if(modeContext != null) {
            if(modeContext.isBUpdateScreen())
                super.invalidate(dirty);
        }
    }

    @Override
    public void invalidate(int l, int t, int r, int b) {
        if(modeContext != null) {
            if(modeContext.isBUpdateScreen())
                super.invalidate(l, t, r, b);
        }
    }

    @Override
    public void invalidate() {
        if(modeContext != null) {
            if(modeContext.isBUpdateScreen())
                super.invalidate();
        }
    }
    
    protected void setDrawingUpdatable(boolean isUpdate) {
        if(modeContext != null) {
            modeContext.setBUpdateScreen(isUpdate);
        }
    }

    
    private void applyStrokeInfo(StrokeInfo strokeInfo) {
        if(modeContext == null || strokeInfo == null)
            return;
        
        StrokeSprite.Type type = PenSettingInfo.toStrokeType(strokeInfo.type);
        StrokeSprite.ThicknessParameter parameter = AbstractSettingView.getThicknessParameter(strokeInfo.type);

        // The alpha byte replaces whatever alpha was in strokeInfo.color, so 0xFF123456 with alpha
        // 0x80 gives 0x80123456. Alpha is not masked here, so it is expected to be in the range 0
        // to 255.
        int color = (strokeInfo.color & 0x00FFFFFF) | (strokeInfo.alpha << 24);

        modeContext.setting.setStrokeType(type);
        modeContext.setting.setStrokeWidth(strokeInfo.width);
        modeContext.setting.setStrokeColor(color);
        modeContext.setting.setStrokeParameter(parameter);
    }
    
    public float getScale() {
        if (canvasMatrix != null)
            return canvasMatrix.getScale();
        // Returns 0, not 1, when no canvas matrix exists yet.
        return 0;
    }
    
    private boolean zoomEnabled = true;

    public void setZoomEnable(boolean set) {
        zoomEnabled = set;

        if (canvasMatrix != null)
            canvasMatrix.setZoomEnabled(zoomEnabled);
    }

    protected boolean getZoomEnable() {
        return zoomEnabled;
    }

    private boolean panEnable = true;    
    protected void setPanEnable(boolean set) {
        panEnable = set;
        if (canvasMatrix != null)
            canvasMatrix.setPanEnabled(panEnable);
    }
    protected boolean getPanEnable() {
        return panEnable;
    }
    
    public void drawStrokePoint(int action, float x, float y, float p, int meta_state, long down_time, long event_time) {
        
        if (modeContext.stage == null) {
            return;
        }
        
        // Incoming points are in scene coordinates and are mapped to view coordinates before the
        // event is built.
        PointF point = modeContext.stage.mapFromScene(new PointF(x, y));

        // Meta state 1 picks the primary meta state and 2 the secondary. Any other value sends 0.
        int index = 0; // Meta state of the emulated event
        if (meta_state == 0)
            index = 0;
        else if( meta_state == 1)
            index = this.primaryMetaState;
        else if( meta_state == 2)
            index = this.secondaryMetaState;
        
        // Emulated strokes are only delivered in pen mode. Elsewhere they are dropped.
        if(modeContext.mode instanceof PenMode) {
            MotionEvent emulatedMotionEvent = MotionEvent.obtain(down_time, event_time, action, point.x, point.y, p, 1.0f, index, 0, 0, 0, 0);
            handleTouch(emulatedMotionEvent);
            emulatedMotionEvent.recycle();
        }
    }

    
    private View.OnTouchListener externalTouchListener;
    public void setOnSelectedTextViewTouchListener(View.OnTouchListener listener) {
        externalTouchListener = listener;
    }    
    
    /**
     * The dispatcher object stays fixed while the listener it forwards to can be swapped. It
     * reports false when no listener is set.
     */
    static class HoverDelegate {
        
        public View.OnHoverListener hoverListener;
        
        public View.OnHoverListener hoverDispatcher = new View.OnHoverListener() {

            @Override
            public boolean onHover(View view, MotionEvent event) {
                if (hoverListener != null)
                    return hoverListener.onHover(view, event);
                else
                    return false;
            }

        };
        
        // Sets the listener that hoverDispatcher forwards to.
        public void setHoverListener(View.OnHoverListener hoverListener) {
            this.hoverListener = hoverListener;
        }
    }

    private HoverDelegate hoverHolder;
    private View.OnHoverListener hoverListener = null;
    
    public void setOnSelectedTextViewHoverListener(View.OnHoverListener listener) {
        String apiLevel = android.os.Build.VERSION.RELEASE;
        // The delegate is only created when the release string starts with "4". Otherwise the
        // listener is kept directly in hoverListener, and once a delegate exists it is reused.
        if (hoverHolder == null && apiLevel.startsWith("4")) {
            hoverHolder = new HoverDelegate();
        }
        if (hoverHolder != null) {
            hoverHolder.setHoverListener(listener);
        } else {
            hoverListener = listener;
        }
    }
    
    protected void setSelectLayer(int layerID) {
        // Only 0 and 1 are accepted, and other IDs are ignored.
        if(layerID == 0 || layerID == 1) {
            modeContext.stage.setSelectLayer(layerID);
        }
    }
    
    protected int getSelectLayer() {
        // Stage layer 3 is reported as 1, and every other layer as 0.
        if (modeContext.stage.getSelectedLayerID() == 3) {
            return 1;
        } else {
            return 0;
        }
    }

    public void setOutOfMemoryListener(OutOfMemoryListener l) {
        outOfMemoryListener = l;
    }
    
    public interface OutOfMemoryListener {
        public void onOutOfMemory();
    }

    public interface OnLongPressListener {
        public void onLongPress(float x, float y);
        public void onLongPress();
    }
    
    public void setOnLongPressListener(OnLongPressListener l) {
        longPressListener = l;
    }

    protected void setDrawingFront(boolean flag) {
        
        if(modeContext == null || modeContext.stage == null)
            return;

        modeContext.stage.setDrawingFront(flag);
    }

    private boolean drawable = true; 
    
    public boolean getDrawable() {
        return this.drawable;
    }
    
    protected void setTouchEventDispatchMode(boolean isTouchPass) {
        consumeTouch  = isTouchPass;
    }

    protected boolean getTouchEventDispatchMode() {
        return consumeTouch;
    }

    // DropperMode
    private boolean dropperMode = false;

    protected boolean getDropperMode() {
        return this.dropperMode;
    }
    
    // FillColor Mode
    boolean fillColorMode = false;
    
    protected boolean getFillColorMode () {
        return this.fillColorMode;
    }

    protected boolean drawFillColorObject(FillColorInfo fillColorInfo) {
        if (modeContext != null) {

            // Parameter check - x, y
            Rect canvasRect = modeContext.setting.getCanvasRect();
            // Coordinates equal to the canvas width or height are accepted. Only negative values
            // or values past the edge are rejected.
            if (fillColorInfo.x < 0
                    || fillColorInfo.x > canvasRect.width()) {
                return false;
            }
            
            if (fillColorInfo.y < 0
                    || fillColorInfo.y > canvasRect.height()) {
                return false;
            }

            // The fill color is always made fully opaque, so 0x00FF0000 becomes 0xFFFF0000. The
            // sample comparison below relies on this opaque value.
            int color = fillColorInfo.color & 0x00FFFFFF;
            color = color | 0xFF000000;

            PointF newPoint = new PointF((float) fillColorInfo.x, (float) fillColorInfo.y);
            int[] prePixel = new int[canvasRect.width() * canvasRect.height()];
            
            // Public layer 1 is backed by stage layer 3, and layer 0 by stage layer 0.
            if (getSelectLayer() == 0) {
                modeContext.stage.getLayerBitmap(0).getPixels(prePixel, 0, canvasRect.width(),
                        0, 0, canvasRect.width(),
                        canvasRect.height());                
            } else {
                modeContext.stage.getLayerBitmap(3).getPixels(prePixel, 0, canvasRect.width(),
                        0, 0, canvasRect.width(),
                        canvasRect.height());
            }

            // If the pixel under the point already has the fill color, nothing is filled and no
            // sprite or history entry is added, but the call still reports success.
            if (sampleColorAt((float) ((int) newPoint.x),
                    (float) ((int) newPoint.y)) == color) {
                return true;
            }

            ComplexSprite tmp;
            if (getSelectLayer() == 0) {
                tmp = modeContext.factory.createRegionSprite(modeContext, fillColorInfo.x, fillColorInfo.y,
                                                                        color, fillColorInfo.fillingBound, 
                                                                        fillColorInfo.cachePath, 0);

            } else {
                tmp = modeContext.factory.createRegionSprite(modeContext, fillColorInfo.x, fillColorInfo.y,
                                                                        color, fillColorInfo.fillingBound, 
                                                                        fillColorInfo.cachePath, 3);
            }
            tmp.objectID =  fillColorInfo.getID();
        
            // The order is fixed: add the region sprite, wipe its layer, redraw the fixed sprites
            // and then the live sprites on top, and only then invalidate.
            modeContext.stage.addSprite(tmp, true);
            modeContext.stage.clearLayer(tmp.getLayerID());
            
            if(tmp.getLayerID() == 0) {
                modeContext.stage.renderFixedSprites(0);
            } else {
                modeContext.stage.renderFixedSprites(3);
            }
            
            modeContext.stage.renderSprites(tmp.getLayerID());
            modeContext.invalidate();
            return true;
        }
        
        return false;
    } // drawFillColorObject

    // HistoricalOperationSupport
    protected void setHistoricalOperationSupport(boolean bSupport) {
        if (modeContext == null || modeContext.setting == null)
            return;

        modeContext.setting.bHistoricalOperationSupport = bSupport;
        // Turning history off also empties the undo and redo stacks and reports both as
        // unavailable.
        if (bSupport == false) {
            if (modeContext.stage != null)
                modeContext.stage.clearHistory();
            if (modeContext.historyChangeListener != null)
                modeContext.historyChangeListener.onHistoryChanged(false, false);
        }
    }

    protected boolean isHistoricalOperationSupport() {
        // Without settings these getters report defaults: history on, long-click text selection
        // on, and dual layer off.
        if (modeContext == null || modeContext.setting == null)
            return true;

        return modeContext.setting.bHistoricalOperationSupport;
    }

    protected boolean getTextLongClickSelectOption() {
        if (modeContext == null || modeContext.setting == null)
            return true;

        return modeContext.setting.getTextLongClickSelectOption();
    }

    protected void setTextLongClickSelectOption(boolean bTextLongClickSelectable) {
        if (modeContext == null || modeContext.setting == null)
            return;

        modeContext.setting.setTextLongClickSelectOption(bTextLongClickSelectable);
    }
    // 0 : IMETYPE, 1 : Text Color, 2 : Text Font Size, 3 : Text Font, 4: Text Alignment 
    void applyTextSettingField(TextSettingInfo textSettingInfo, int field) {
        
        if(this.textSettingInfo == null) {
            return;
        }
        
        switch(field) {
            case 0:
                this.textSettingInfo.setTextType(textSettingInfo.getTextType());
                break;
            case 1:
                this.textSettingInfo.setTextColor(textSettingInfo.getTextColor());                
                break;
            case 2:
                this.textSettingInfo.setTextSize(textSettingInfo.getTextSize());
                break;
            case 3:
                this.textSettingInfo.setTextFont(textSettingInfo.getTextFont());
                break;
            case 4:
                this.textSettingInfo.setTextAlignment(textSettingInfo.getTextAlignment());
                break;
            default:
                break;
        }
    }
    
    /**
     * Only the filling color is copied, and only when local filling settings exist.
     */
    void applyFillingSetting(FillingSettingInfo fillingSettingInfo) {
        if(this.fillingSettingInfo == null) {
            return;
        }
        
        this.fillingSettingInfo.setFillingColor(fillingSettingInfo.getFillingColor());
    }
    
    // DualLayer Supported Mode
    protected void setDualLayerMode(boolean isDualLayerMode) {
        if (modeContext == null || modeContext.setting == null)
            return;

        modeContext.setting.setDualLayerMode(isDualLayerMode);
    }

    protected boolean getDualLayerMode() {
        if (modeContext == null || modeContext.setting == null)
            return false;

        return modeContext.setting.isDualLayerMode();
    }
    
    protected void readyToFileLoad() {
        // Mode 3 is left for the default mode before a file load, and the input method is hidden.
        if(getMode() == 3) {
            changeModeTo(defaultMode);
        }

        hideImm();
    }

    // minimum size for editable image object
    protected void setImageObjectMinimumEditableSize(int nMinSize) {
        if(modeContext != null) {
            modeContext.setting.setImageObjectMinimumEditableSize(nMinSize);
        }
    }
    protected int getImageObjectMinimumEditableSize() {
        if(modeContext != null) {
            return modeContext.setting.getImageObjectMinimumEditableSize();
        }
        else {
            return 0;
        }
    }
    
    /**
     * Returns null for a missing setting or any non-positive size.
     */
    protected Bitmap createCanvasHoverPointerForStroke(PenSettingInfo penSetting, int nWidth, int nHeight) {
        
        if(penSetting == null
                || nWidth <= 0
                || nHeight <= 0) { 
            return null;
        }
        
        // Pen type 4 is the eraser
        if(penSetting.getPenType() != 4) {
            return createPenHoverBitmap(penSetting, nWidth, nHeight);
        } else {
            return createEraserHoverBitmap(penSetting, nWidth, nHeight);
        }
    }
    
    private Bitmap createPenHoverBitmap(PenSettingInfo penSetting, int nWidth, int nHeight) {
        if(penSetting == null
                || nWidth <= 0
                || nHeight <= 0) { 
            return null;
        }        

        // resource load, indexed by pen type
        String[] penHoverImageName = {
            "/snote_popup_btn_03_hover.png",
            "/snote_popup_btn_04_hover.png",
            "/snote_popup_btn_02_hover.png",
            "/snote_popup_btn_01_hover.png",
            null,
            "/snote_popup_btn_05_hover.png",
        };
           
        Bitmap penHoverAreaImage = loadScaledBitmap(penHoverImageName[penSetting.getPenType()], nWidth, nHeight); 
        
        if(penHoverAreaImage == null) {
            return null;
        }

        Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight , Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        StrokeSprite strokeSprite = createStrokeSprite(penSetting, nWidth, nHeight);
        strokeSprite.draw(canvas, strokeSprite.getBounds());
        strokeSprite.dispose();

        // The sample stroke is drawn first, and the hover image is laid over it.
        canvas.drawBitmap(penHoverAreaImage, 0, 0, null);
        return bitmap;
    }

    private Bitmap createEraserHoverBitmap(PenSettingInfo penSetting, int nWidth, int nHeight) {
        if(penSetting == null
                || nWidth <= 0
                || nHeight <= 0) { 
            return null;
        }        
        
        Bitmap bitmap = Bitmap.createBitmap(nWidth, nHeight, Bitmap.Config.ARGB_8888);
        if(bitmap == null) {
            return null;
        }
        
        Canvas canvas = new Canvas(bitmap);
        // The bitmap starts fully transparent, so only the two circles show.
        canvas.drawColor(0x0 ,PorterDuff.Mode.CLEAR);
        
        //Create UX interpretation of erasing area and draw        
        Paint p = new Paint();
        p.setAntiAlias(true);
        p.setColor(Color.BLACK);
        p.setStyle(Paint.Style.STROKE);
        p.setStrokeWidth(1.0f);
        // A 1-pixel black ring is drawn at half the eraser width, with a white disc one pixel
        // smaller inside it. Eraser width 20 gives a black circle of radius 10 and a white circle
        // of radius 9.
        canvas.drawCircle(nWidth/2.0f, nHeight/2.0f, penSetting.getEraserWidth()/2.0f, p);
        p.setColor(Color.WHITE);
        p.setStyle(Paint.Style.FILL);
        canvas.drawCircle(nWidth/2.0f, nHeight/2.0f, penSetting.getEraserWidth()/2.0f - 1, p );
        
        return bitmap;
    }
    
    private StrokeSprite createStrokeSprite(PenSettingInfo penSetting, int nWidth, int nHeight) {
        if(penSetting == null
                || nWidth <= 0
                || nHeight <= 0) { 
            return null;
        }
        
        SpriteFactoryImpl factory = new SpriteFactoryImpl(this.context);
        Setting tmpSetting = new Setting(this.context);

        StrokeSprite strokeSprite = factory.createStrokeSprite(PenSettingInfo.toStrokeType(penSetting.getPenType()), 
                    StrokeSprite.ThicknessParameter.Constant, 
                    StrokeSprite.InputMethod.Tablet,
                    penSetting.getPenWidth(), 
                    ((penSetting.getPenAlpha()&0xFF)<<24)|(penSetting.getPenColor()&0x00FFFFFF));
            
        strokeSprite.setVisible(true);
        strokeSprite.setCompositeMode(tmpSetting.getCompositeMode());
        strokeSprite.setStrokeCap(tmpSetting.getStrokeCap());
        
        long timeStamp = 1;
        // Every sample point uses the same pressure and timestamp, so the preview has constant
        // thickness. Each point is committed right away.
        float pressure = 255.0f;
        
        PointF[] ptsArr = createPointArray(penSetting.getPenType(), nWidth, nHeight);
        
        if(ptsArr == null) {
            return null;
        }
        
        for(int i=0; i<ptsArr.length; i++) {
            strokeSprite.addPoint(ptsArr[i].x, ptsArr[i].y, pressure, timeStamp);
            strokeSprite.commitPoint(true);
        }

        // finish() is skipped for pen types 5 and 1, but the sprite is still marked finished.
        if(penSetting.getPenType() != 5 && penSetting.getPenType() !=1) {
            strokeSprite.finish();
        }
        
        strokeSprite.setFinished(true);
        
        return strokeSprite;
    }

    private PointF[] createPointArray(int penType, int nWidth, int nHeight) {
        
        if(nWidth <= 0 || nHeight <= 0) {
            return null;
        }
                
        PointF[] pointArray = new PointF[5];

        // Five points form a shallow arch across the middle. For a 100x60 bitmap, yPos is 40 and
        // xWidth is 55, giving x values 37.5, 36.7, 55, 73.3 and 62.5 with y values 40, 39, 38, 39
        // and 40.
        float yPos = (nHeight/2.0f) + 10;
        float xWidth = (nWidth/2.0f) + 5; 
        
        pointArray[0] = new PointF(10 + (float)(xWidth/2), yPos);
        
        pointArray[1] = new PointF(((float)2*xWidth)/3, (float)(yPos - 1));
        pointArray[2] = new PointF(xWidth, (float)(yPos - 2));
        pointArray[3] = new PointF(((float)4*xWidth)/3, (float)(yPos - 1));
        
        pointArray[4] = new PointF((float)(nWidth -((float)xWidth/2) - 10), yPos); 
        
        //magic numbers
        if(penType == 3) {
            pointArray[0].offset(-14, -3);
            pointArray[1].offset(-7, -3);
            pointArray[2].offset(0, -3);
            pointArray[3].offset(3, -3);
            pointArray[4].offset(7, -3);
        }

        return pointArray;
    }
    
    private Bitmap loadScaledBitmap(String resourceID, int nWidth, int nHeight) {
        if(resourceID == null || resourceID.isEmpty()) {
            return null;
        }
        
        //Load resource
        DrawableLoader2 mDrawableLoader = new DrawableLoader2(context, resourcePath);
        Bitmap rawImage = mDrawableLoader.load(resourceID);     
        
        if (rawImage == null) {
           return null;
        }

        //Create a scaled customized view icon
        return Bitmap.createScaledBitmap(rawImage, nWidth, nHeight, true);
    }

    /**
     * Picks the next pen setting allowed by the three flags, applies it to the settings view and
     * returns it.
     */
    protected PenSettingInfo changeNextPenSetting(boolean bChangeDefinedPen, boolean bChangeCustomPen, boolean bChangeEraser) {
        PenSettingInfo penData = getNextPenSetting(bChangeDefinedPen, bChangeCustomPen, bChangeEraser);
        setPenSettingViewInfo(penData);

        return penData;
    }

}
