/*
 * Adapts the canvas to an app-facing API: public methods either translate between SCanvas mode
 * numbers and canvas modes or forward to the SettingViewManager built in each constructor. That
 * manager calls back into this class through HoverListenerHost, where the setting view is created,
 * attached and driven, and through SettingStateProvider, which reports panning, colour-picker and
 * tool state for the hover pointer. Settings cross the boundary by conversion between the public
 * SettingStrokeInfo, SettingTextInfo and SettingFillingInfo and the canvas's PenSettingInfo,
 * TextSettingInfo and FillingSettingInfo. Setting-view changes flow out through one listener that
 * fans them to the registered stroke, text and filling listeners.
 */
package com.samsung.spensdk;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.RectF;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.samm.common.SObjectImage;
import com.samsung.samm.common.SOptionSCanvas;
import com.samsung.sdraw.AbstractSettingView;
import com.samsung.sdraw.CanvasView;
import com.samsung.sdraw.FillingSettingInfo;
import com.samsung.sdraw.ImageInfo;
import com.samsung.sdraw.PenSettingInfo;
import com.samsung.sdraw.SettingView;
import com.samsung.sdraw.TextSettingInfo;
import com.samsung.spen.hover.HoverPointerCanvas;
import com.samsung.spen.hover.SettingViewManager;
import com.samsung.spen.internal.tool.SettingStateProvider;
import com.samsung.spen.internal.view.HoverListenerHost;
import com.samsung.spen.media.MediaFileUtils;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.ColorPickerColorChangeListener;
import com.samsung.spensdk.applistener.HistoryUpdateListener;
import com.samsung.spensdk.applistener.SCanvasInitializeListener;
import com.samsung.spensdk.applistener.SCanvasModeChangedListener;
import com.samsung.spensdk.applistener.SettingFillingChangeListener;
import com.samsung.spensdk.applistener.SettingStrokeChangeListener;
import com.samsung.spensdk.applistener.SettingTextChangeListener;
import com.samsung.spensdk.applistener.SettingViewShowListener;

import java.util.HashMap;

/**
 * The canvas an application uses. It speaks the SCanvasConstants mode numbers (10 pen, 11 eraser,
 * 12 text, 13 select, 14 filling), which it turns into the canvas modes 1, 2, 4, 3, 5 and back,
 * and it hosts the setting view through its SettingViewManager. Setting-view ids 1 pen, 2 eraser,
 * 3 text and 4 filling are the same on both sides.
 */
public class SCanvasView extends CanvasView implements HoverListenerHost, SettingStateProvider {
    /** SCanvas mode of each canvas mode 1 to 5. */
    private static final int[] SCANVAS_MODES = { SCanvasConstants.SCANVAS_MODE_NONE,
            SCanvasConstants.SCANVAS_MODE_INPUT_PEN, SCanvasConstants.SCANVAS_MODE_INPUT_ERASER,
            SCanvasConstants.SCANVAS_MODE_INPUT_IMAGE, SCanvasConstants.SCANVAS_MODE_INPUT_TEXT,
            SCanvasConstants.SCANVAS_MODE_INPUT_FILLING };
    /**
     * Created in every constructor and never reassigned, so the public setting-view methods call
     * it without a null check.
     */
    private SettingViewManager settingViewManager;
    /**
     * Null until onCreateSettingView or onSetSettingView runs; the host calls that read it check
     * for null first.
     */
    private SettingView settingView;
    private SOptionSCanvas option = new SOptionSCanvas();
    /**
     * Last colour given to setBackgroundColor, 0 before any call; getBGColor reads only this
     * field.
     */
    private int bgColor;
    /**
     * These three start null and are set by the onSetOnSCanvasLayout listener calls;
     * settingChangedListener checks each one for null, so changes made before registration are
     * dropped.
     */
    private SettingStrokeChangeListener strokeChangeListener;
    private SettingTextChangeListener textChangeListener;
    private SettingFillingChangeListener fillingChangeListener;

    public SCanvasView(Context context) {
        super(context);
        initSettingViewManager(context);
    }

    public SCanvasView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initSettingViewManager(context);
    }

    private void initSettingViewManager(Context context) {
        // Both constructors end here, so every instance is the manager's host and state provider
        // before any setting-view call can be made.
        settingViewManager = new SettingViewManager(context, true);
        settingViewManager.setHoverListenerHost(this);
        settingViewManager.setStateProvider(this);
    }

    /* Modes */

    private static int toSCanvasMode(int mode) {
        // Canvas modes 1 to 5 index the table directly, e.g. 4 gives SCANVAS_MODE_INPUT_TEXT (12)
        // and 3 gives SCANVAS_MODE_INPUT_IMAGE (13); slot 0 is never read, and any other mode,
        // such as 0 or 6, is returned unchanged.
        return (mode >= 1 && mode <= 5) ? SCANVAS_MODES[mode] : mode;
    }

    public int getCanvasMode() {
        return toSCanvasMode(getMode());
    }

    /**
     * @return false for a number that is no SCanvas mode
     */
    public boolean setCanvasMode(int mode) {
        // Only slots 1 to 5 are searched, so SCANVAS_MODE_NONE in slot 0 never matches and returns
        // false; 14, for example, matches slot 5 and switches the canvas to mode 5.
        for (int i = 1; i <= 5; i++) {
            if (SCANVAS_MODES[i] == mode) {
                changeModeTo(i);
                return true;
            }
        }
        return false;
    }

    public void setSCanvasModeChangedListener(final SCanvasModeChangedListener listener) {
        // Each call installs a new wrapper that translates the mode it receives, so canvas mode 5
        // reaches the app as 14.
        setOnModeChangedListener(new OnModeChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                listener.onModeChanged(toSCanvasMode(mode));
            }
        });
    }

    public boolean isColorPickerMode() {
        return getDropperMode();
    }

    public void setColorPickerMode(boolean enable) {
        setDropperMode(enable);
        // The pointer is refreshed after the dropper state changes, because isColorPickerMode,
        // which the hover pointer reads, now answers differently.
        settingViewManager.updateHoverPointer(false);
    }

    public void setColorPickerColorChangeListener(final ColorPickerColorChangeListener listener) {
        // The colour is passed on unchanged; the two wrappers below likewise only map the canvas
        // callbacks onto the app's listener methods.
        setOnDropperColorChangeListener(new OnDropperColorChangeListener() {
            @Override
            public void onDropperColorChanged(int color) {
                listener.onColorPickerColorChanged(color);
            }
        });
    }

    public void setHistoryUpdateListener(final HistoryUpdateListener listener) {
        setOnHistoryChangeListener(new OnHistoryChangeListener() {
            @Override
            public void onHistoryChanged(boolean canUndo, boolean canRedo) {
                listener.onHistoryChanged(canUndo, canRedo);
            }
        });
    }

    public void setSCanvasInitializeListener(final SCanvasInitializeListener listener) {
        setOnInitializeFinishListener(new OnInitializeFinishListener() {
            @Override
            public void onFinish() {
                listener.onInitialized();
            }
        });
    }

    /* Setting view */

    /**
     * Builds the SettingView, adds it to parent and hands it to this canvas.
     */
    public boolean createSettingView(ViewGroup parent, HashMap<String, Integer> resourceIds, HashMap<String, String> resourcePaths) {
        return settingViewManager.initialize(parent, null, resourceIds, resourcePaths);
    }

    public boolean showSettingView(int settingViewId, boolean show) {
        return settingViewManager.showSettingView(settingViewId, show);
    }

    /**
     * Shows the setting view when it is hidden and hides it when it is shown.
     */
    public boolean toggleShowSettingView(int settingViewId) {
        // Visibility is read for the same id first, so a hidden pen panel (id 1) is shown and a
        // shown one is hidden.
        return settingViewManager.showSettingView(settingViewId, !settingViewManager.isSettingViewVisible(settingViewId));
    }

    public boolean setSettingViewSizeOption(int settingViewId, int option) {
        return settingViewManager.setSettingViewSizeOption(settingViewId, option);
    }

    public SettingStrokeInfo getSettingViewStrokeInfo() {
        return settingViewManager.getStrokeSettings();
    }

    public boolean setSettingViewStrokeInfo(SettingStrokeInfo info) {
        return settingViewManager.setStrokeSettings(info);
    }

    public SettingTextInfo getSettingViewTextInfo() {
        return settingViewManager.getTextSettings();
    }

    public boolean setSettingViewTextInfo(SettingTextInfo info) {
        return settingViewManager.setTextSettings(info);
    }

    public SettingFillingInfo getSettingViewFillingInfo() {
        return settingViewManager.getFillingSettings();
    }

    public boolean setSettingViewFillingInfo(SettingFillingInfo info) {
        return settingViewManager.setFillingSettings(info);
    }

    /* Drawing */

    @Override
    public void setBackgroundColor(int color) {
        // Recorded so that getBGColor can return it, then applied by the superclass as usual.
        bgColor = color;
        super.setBackgroundColor(color);
    }

    public int getBGColor() {
        return bgColor;
    }

    public void clearSCanvasView() {
        clearAll(true);
    }

    /**
     * Draws one point of a stroke in scene coordinates; only the pen and eraser modes take it.
     */
    public boolean drawSAMMStrokePoint(int action, float x, float y, float pressure, int metaState, long downTime, long eventTime) {
        // getMode gives the canvas mode, so the check is against PEN_MODE and ERASER_MODE rather
        // than the SCanvas numbers 10 and 11; in any other mode, e.g. text, nothing is drawn.
        int mode = getMode();
        if (mode != PEN_MODE && mode != ERASER_MODE) {
            return false;
        }
        drawStrokePoint(action, x, y, pressure, metaState, downTime, eventTime);
        return true;
    }

    /**
     * Replaces the drawing with a PNG or JPEG image; false when the bytes do not decode.
     */
    public boolean setSCanvasBitmapData(byte[] data) {
        // A null array skips decoding; bytes that BitmapFactory cannot decode also give null, and
        // both cases leave the current drawing untouched.
        Bitmap bitmap = data == null ? null : BitmapFactory.decodeByteArray(data, 0, data.length);
        if (bitmap == null) {
            return false;
        }
        setBitmap(bitmap, true);
        return true;
    }

    /**
     * Puts the image file of image into its rectangle; with select, the image is selected and the
     * canvas goes to mode 13.
     */
    public boolean insertSAMMImage(SObjectImage image, boolean select) {
        RectF rect = image.getRect();
        // The bitmap is asked for at the rectangle's size truncated to whole pixels, e.g. 120 by
        // 80 for a 120.7 by 80.2 rectangle; a null result returns false without drawing.
        Bitmap bitmap = MediaFileUtils.decodeSampledBitmap(image.getImagePath(), (int) rect.width(), (int) rect.height(), true);
        if (bitmap == null) {
            return false;
        }
        // The result is whatever drawImageObject returns for the bitmap and the original float
        // rectangle.
        return drawImageObject(new ImageInfo(bitmap, rect), select);
    }

    @Override
    public void setTextBoxDefaultSize(int width, int height) {
        super.setTextBoxDefaultSize(width, height);
    }

    public SOptionSCanvas getOption() {
        return option;
    }

    public void setOption(SOptionSCanvas option) {
        // The caller's object itself is stored, and getOption returns that same object, so later
        // changes by either side are shared; null is stored as given.
        this.option = option;
    }

    /* Conversions between the public setting infos and the canvas's own */

    private static SettingStrokeInfo toSettingStrokeInfo(PenSettingInfo penInfo) {
        // Null in gives null out, which the host getters pass straight back.
        if (penInfo == null) {
            return null;
        }
        SettingStrokeInfo info = new SettingStrokeInfo();
        int penType = penInfo.getPenType();
        info.setStrokeStyle(penType);
        // Pen type 4 is the eraser, so its width comes from the eraser setting: an eraser of width
        // 30 yields style 4 and width 30, while a pen of type 2 yields its pen width.
        info.setStrokeWidth(penType == 4 ? penInfo.getEraserWidth() : penInfo.getPenWidth());
        info.setStrokeColor(penInfo.getPenAlphaColor());
        return info;
    }

    private static SettingTextInfo toSettingTextInfo(TextSettingInfo textInfo) {
        if (textInfo == null) {
            return null;
        }
        SettingTextInfo info = new SettingTextInfo();
        info.setTextColor(textInfo.getTextColor());
        info.setTextStyle(textInfo.getTextType());
        info.setTextFont(textInfo.getTextFont());
        info.setTextSize(textInfo.getTextSize());
        // The alignment enum is reduced to its ordinal, so ALIGN_NORMAL becomes 0.
        info.setTextAlignment(textInfo.getTextAlignment().ordinal());
        return info;
    }

    private TextSettingInfo toTextSettingInfo(SettingTextInfo info) {
        // A new TextSettingInfo is built on each call from the view's Context; info must not be
        // null.
        TextSettingInfo textInfo = new TextSettingInfo(getContext());
        textInfo.setTextColor(info.getTextColor());
        textInfo.setTextType(info.getTextStyle());
        textInfo.setTextFont(info.getTextFont());
        textInfo.setTextSize(info.getTextSize());
        // The stored int indexes Layout.Alignment.values(), which undoes toSettingTextInfo; a
        // number outside that array's range throws ArrayIndexOutOfBoundsException.
        textInfo.setTextAlignment(Layout.Alignment.values()[info.getTextAlignment()]);
        return textInfo;
    }

    /* HoverListenerHost: what the SettingViewManager asks of this canvas */

    @Override
    public boolean onCreateSettingView(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourcePaths) {
        // Only the field is set: the canvas is not told of the view and no change listener is
        // attached until onSetSettingView runs. It always returns true.
        settingView = new SettingView(context, resourceIds, resourcePaths);
        return true;
    }

    @Override
    public ViewGroup onGetSettingView() {
        return settingView;
    }

    @Override
    public boolean onSetSettingView(ViewGroup rootView) {
        // rootView must be a SettingView, or the cast throws ClassCastException; the canvas then
        // gets the view, and settingChangedListener is attached so that panel changes reach the
        // app's listeners.
        settingView = (SettingView) rootView;
        setSettingView(settingView);
        settingView.setOnSettingChangedListener(settingChangedListener);
        return true;
    }

    @Override
    public boolean onShowSettingView(int settingViewId, boolean isShow) {
        if (settingView == null) {
            return false;
        }
        if (isShow) {
            // The id only matters for showing; hiding closes the whole view, as onCloseSettingView
            // does.
            settingView.showView(settingViewId);
        } else {
            settingView.closeView();
        }
        return true;
    }

    @Override
    public boolean onIsSettingViewVisible(int settingViewId) {
        return settingView != null && settingView.isShown(settingViewId);
    }

    @Override
    public int onGetSettingViewSizeOption(int settingViewId) {
        if (settingView == null) {
            return -1;
        }
        // Ids 1 to 3 choose pen, eraser and text; every other id, 4 or not, reads the filling
        // panel.
        switch (settingViewId) {
        case 1:
            return settingView.getPenSettingViewSizeOption();
        case 2:
            return settingView.getEraserSettingViewSizeOption();
        case 3:
            return settingView.getTextSettingViewSizeOption();
        default:
            return settingView.getFillingSettingViewSizeOption();
        }
    }

    @Override
    public boolean onSetSettingViewSizeOption(int settingViewId, int option) {
        if (settingView == null) {
            return false;
        }
        // Same id mapping as the getter, so 0 or 9 would set the filling panel's option; the
        // result is the setting view's own.
        switch (settingViewId) {
        case 1:
            return settingView.setPenSettingViewSizeOption(option);
        case 2:
            return settingView.setEraserSettingViewSizeOption(option);
        case 3:
            return settingView.setTextSettingViewSizeOption(option);
        default:
            return settingView.setFillingSettingViewSizeOption(option);
        }
    }

    @Override
    public boolean onCloseSettingView() {
        if (settingView == null) {
            return false;
        }
        settingView.closeView();
        return true;
    }

    @Override
    public SettingStrokeInfo onGetSettingViewStrokeInfo() {
        return toSettingStrokeInfo(getPenSettingViewInfo());
    }

    @Override
    public boolean onSetSettingViewStrokeInfo(SettingStrokeInfo info) {
        // HoverPointerCanvas.toPenSettingInfo converts back to PenSettingInfo; true is returned
        // whatever the canvas does with it.
        setPenSettingViewInfo(HoverPointerCanvas.toPenSettingInfo(info));
        return true;
    }

    @Override
    public SettingStrokeInfo onGetNextSettingViewStrokeInfo(boolean changePen, boolean selectTop, boolean isForward) {
        return toSettingStrokeInfo(changeNextPenSetting(changePen, selectTop, isForward));
    }

    @Override
    public SettingTextInfo onGetSettingViewTextInfo() {
        return toSettingTextInfo(getTextSettingViewInfo());
    }

    @Override
    public boolean onSetSettingViewTextInfo(SettingTextInfo info) {
        // Always returns true; info goes through toTextSettingInfo, so its alignment must be a
        // valid ordinal.
        setTextSettingViewInfo(toTextSettingInfo(info));
        return true;
    }

    @Override
    public SettingFillingInfo onGetSettingViewFillingInfo() {
        // Null from the canvas gives null here rather than an info whose colour is 0.
        FillingSettingInfo fillingInfo = getFillingSettingViewInfo();
        if (fillingInfo == null) {
            return null;
        }
        SettingFillingInfo info = new SettingFillingInfo();
        info.setFillingColor(fillingInfo.getFillingColor());
        return info;
    }

    @Override
    public boolean onSetSettingViewFillingInfo(SettingFillingInfo info) {
        // Only the colour is carried over, and info must not be null; true is returned in every
        // case.
        setFillingSettingViewInfo(new FillingSettingInfo(info.getFillingColor()));
        return true;
    }

    @Override
    public void onHideIME() {
        hideImm();
    }

    @Override
    public void onReadyToFileLoad() {
        readyToFileLoad();
    }

    @Override
    public void onDispose() {
        dispose();
    }

    @Override
    public void onSetOnSCanvasLayoutSettingViewListener(final SettingViewShowListener listener) {
        // Each call replaces the canvas's show listener with a new wrapper that relays the four
        // panel callbacks unchanged.
        setOnSettingViewShowListener(new OnSettingViewShowListener() {
            @Override
            public void onTextSettingViewShow(boolean isShowing) {
                listener.onTextSettingViewShow(isShowing);
            }

            @Override
            public void onPenSettingViewShow(boolean isShowing) {
                listener.onPenSettingViewShow(isShowing);
            }

            @Override
            public void onEraserSettingViewShow(boolean isShowing) {
                listener.onEraserSettingViewShow(isShowing);
            }

            @Override
            public void onFillingSettingViewShow(boolean isShowing) {
                listener.onFillingSettingViewShow(isShowing);
            }
        });
    }

    @Override
    public void onSetOnSCanvasLayoutPenEraserSettingListener(SettingStrokeChangeListener listener) {
        // Stored rather than wrapped: settingChangedListener reads this field at each change, so a
        // new listener takes effect at once, and null silences pen and eraser events.
        strokeChangeListener = listener;
    }

    @Override
    public void onSetOnSCanvasLayoutTextSettingListener(SettingTextChangeListener listener) {
        textChangeListener = listener;
    }

    @Override
    public void onSetOnSCanvasLayoutFillingSettingListener(SettingFillingChangeListener listener) {
        fillingChangeListener = listener;
    }

    /**
     * The setting view's one listener, passed on to the pen/eraser, text and filling listeners.
     */
    private final AbstractSettingView.OnSettingChangedListener settingChangedListener = new AbstractSettingView.OnSettingChangedListener() {
        // The canvas pen type is passed on as the stroke style; StrokeStyleMapper treats 0 to 4 as
        // the same numbers on both sides.
        @Override
        public void onPenTypeChanged(int penType) {
            if (strokeChangeListener != null) {
                strokeChangeListener.onStrokeStyleChanged(penType);
            }
        }

        @Override
        public void onPenColorChanged(int color) {
            if (strokeChangeListener != null) {
                strokeChangeListener.onStrokeColorChanged(color);
            }
        }

        @Override
        public void onPenWidthChanged(int width) {
            if (strokeChangeListener != null) {
                strokeChangeListener.onStrokeWidthChanged(width);
            }
        }

        @Override
        public void onPenAlphaChanged(int alpha) {
            if (strokeChangeListener != null) {
                strokeChangeListener.onStrokeAlphaChanged(alpha);
            }
        }

        @Override
        public void onEraserWidthChanged(int width) {
            if (strokeChangeListener != null) {
                strokeChangeListener.onEraserWidthChanged(width);
            }
        }

        // Clear-all is reported through the stroke listener, so it is lost when only the text or
        // filling listeners are set.
        @Override
        public void onClearAll(boolean value) {
            if (strokeChangeListener != null) {
                strokeChangeListener.onClearAll(value);
            }
        }

        @Override
        public void onTextTypeChanged(int textType) {
            if (textChangeListener != null) {
                textChangeListener.onTextStyleChanged(textType);
            }
        }

        @Override
        public void onTextColorChanged(int color) {
            if (textChangeListener != null) {
                textChangeListener.onTextColorChanged(color);
            }
        }

        @Override
        public void onTextSizeChanged(int size) {
            if (textChangeListener != null) {
                textChangeListener.onTextSizeChanged(size);
            }
        }

        @Override
        public void onTextFontChanged(String font) {
            if (textChangeListener != null) {
                textChangeListener.onTextFontChanged(font);
            }
        }

        // The alignment leaves as its ordinal, the encoding SettingTextInfo uses, e.g.
        // ALIGN_CENTER reaches the app as 2.
        @Override
        public void onTextAlignmentChanged(Layout.Alignment alignment) {
            if (textChangeListener != null) {
                textChangeListener.onTextAlignmentChanged(alignment.ordinal());
            }
        }

        @Override
        public void onFillingColorChanged(int color) {
            if (fillingChangeListener != null) {
                fillingChangeListener.onFillingColorChanged(color);
            }
        }
    };

    @Override
    public void onSetOnHoverListener(Object listener) {
        // listener must be a View.OnHoverListener or null, or the cast throws ClassCastException;
        // null removes the canvas's hover listener.
        setOnHoverListener((View.OnHoverListener) listener);
    }

    @Override
    public void onSetOnHoverListener(Object listener, Object textViewHoverListener) {
        setOnHoverListener((View.OnHoverListener) listener);
        // The second listener goes to the canvas's selected-text-view hook, under the same cast
        // rule.
        setOnSelectedTextViewHoverListener((View.OnHoverListener) textViewHoverListener);
    }

    @Override
    public void onSetOnTouchListener(Object listener) {
        // Same cast rule with View.OnTouchListener; null removes the touch listener.
        setOnTouchListener((View.OnTouchListener) listener);
    }

    @Override
    public void onSetTextBoxDefaultSize(int width, int height) {
        super.setTextBoxDefaultSize(width, height);
    }

    /* SettingStateProvider: what the hover pointer reads */

    /**
     * While the canvas pans, no tool pointer applies.
     */
    @Override
    public boolean usesSystemPointer() {
        return getPanningMode();
    }

    @Override
    public int getToolType() {
        // Gives the SCanvas number, not the canvas mode, so the pointer sees 10 for pen and 14 for
        // filling; select (13) and modes outside 1 to 5 are passed on too.
        return getCanvasMode();
    }
}
