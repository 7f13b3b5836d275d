package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ImageButton;
import android.widget.ImageView;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {
    private OnCanvasMatrixChangeListener matrixChangeListener = null;
    private boolean touchConsumed = false;
    boolean editing = false;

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
        public OnHoverListener hoverListener;

        /**
         * This dispatcher never changes, while the listener it forwards to can be replaced or set
         * to null at any time. With no listener it reports the event as not handled.
         */
        public OnHoverListener hoverDispatcher = new OnHoverListener() {
            @Override
            public boolean onHover(View v, MotionEvent event) {
                if (hoverListener != null) {
                    return hoverListener.onHover(v, event);
                }
                return false;
            }
        };

        public void setHoverListener(OnHoverListener listener) {
            hoverListener = listener;
        }
    }

    private ModeContext modeContext;
    private Rect canvasRect;
    PenSettingInfo penSettingInfo;
    private TextSettingInfo textSettingInfo;
    private FillingSettingInfo fillingSettingInfo;
    private int lastTextId = -1;
    private TextSettingInfo previousTextSettingInfo;
    private boolean textSettingSaved = false;
    private float scale;
    private boolean scaled;
    private boolean textSelected;
    private int touchSlop;
    private SettingView settingView;
    private boolean settingViewShown = false;
    /**
     * 1 is PEN_MODE.
     */
    private int defaultMode = 1;
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private static final int TAP_TIMEOUT = ViewConfiguration.getTapTimeout();
    private boolean longPressed = false;
    private LongPressHandler longPressHandler;
    private int pressX;
    private int pressY;
    private Rect fullCanvasRect = new Rect();
    private Rect fitCanvasRect = new Rect();
    private boolean fullSizeMode = false;
    private Context context;
    private ImageButton deleteButton;
    private int deleteButtonWidth;
    private int deleteButtonHeight;
    private int deleteButtonX;
    private int deleteButtonY;
    private ImageButton closeButton;
    private int closeButtonOffsetX;
    private int closeButtonOffsetY;
    private ImageView rotateIcon;
    private int rotateIconWidth;
    private int rotateIconHeight;
    private boolean deleteArmed = false;
    private Drawable selectionDrawable;
    private Drawable borderDrawable;
    private boolean buttonsVisible = true;
    private CanvasHistory history;
    private boolean textBoxShown = false;
    private float lineSpacing;
    /**
     * Slot 5 holds the span always applied on font change, and slots 1 to 4 hold the optional
     * style spans.
     */
    private Object[] textSpans = new Object[7];
    private int textStyleFlags = 0;
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    private Editable editableText;
    /**
     * The default bounds are 800 by 480 until set otherwise.
     */
    private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    private ResizeHandle resizeHandle;
    private boolean isResizing = false;
    private ExEditText textEditor;
    private boolean textEditorAttached = false;
    LinkedList<ObjectInfo> objectInfos;
    PenSettingInfo defaultPenSetting;
    private TextMode textMode;
    private SelectMode selectMode;
    SpannableStringBuilder styledText;
    String pendingText = "";
    private String fontDirectory = "/system/fonts/";

    /**
     * Mode values run from 1 to 5, and 0 is not a mode.
     */
    public static final int PEN_MODE = 1;
    public static final int ERASER_MODE = 2;
    public static final int SELECT_MODE = 3;
    public static final int TEXT_MODE = 4;
    public static final int FILLING_MODE = 5;

    public static final int METASTATE_HAND = 0;
    public static final int METASTATE_PEN = 1;
    public static final int METASTATE_ERASER = 2;
    /**
     * This is the count of meta states, one past the last one, METASTATE_ERASER.
     */
    public static final int METASTATE_MAX = 3;

    boolean fillColorMode = false;
    private int canvasWidth;
    private int canvasHeight;
    private boolean isScrolling;
    private boolean isPinching = false;
    private int historyLimit = 10;
    private boolean isRotating = false;
    private boolean hasMoved = false;
    private int scrollAlpha = 0;
    private boolean isScrollable = true;
    private int scrollOffsetX = 0;
    private int scrollOffsetY = 0;
    private RectF horizontalScrollRect = null;
    private RectF verticalScrollRect = null;
    private long lastDownTime = 0L;
    private long scrollFadeTime = 0L;
    private long doubleTapInterval = 500L;
    private boolean isLocked = false;
    private boolean isAttached = false;
    private boolean textBoxInitialized = false;
    private ViewportController viewportController;
    private ViewportController.MatrixListener matrixListener = new ViewportController.MatrixListener() {
        @Override
        public void onMatrixChanged(Matrix m) {
            // The mode context gets the new matrix before the outside listener is told and before
            // the redraw, so both see the updated transform.
            modeContext.setMatrix(m);
            if (matrixChangeListener != null) {
                matrixChangeListener.onMatrixChanged(m);
            }
            onInvalidate();
        }

        @Override
        public void onInvalidate() {
            invalidate();
        }
    };

    private PenSettingInfo.OnPenSettingChangeListener penSettingListener = new PenSettingInfo.OnPenSettingChangeListener() {
        @Override
        public void onPenWidthChanged(int index, int width) {
            // The stroke width is read back from penSettingInfo, not from the callback's index or
            // width arguments.
            if (modeContext != null && modeContext.setting != null && penSettingInfo != null) {
                modeContext.setting.setStrokeWidth(penSettingInfo.getPenWidth());
            }
            if (modeContext != null) {
                modeContext.invalidate();
            }
        }

        @Override
        public void onStrokeSettingChanged(int style) {
            applyStrokeSettings(style);
            if (modeContext != null) {
                modeContext.invalidate();
            }

        }

        @Override
        public void onPenColorChanged(int color, int colorMode) {
            if (modeContext != null && modeContext.setting != null && penSettingInfo != null) {
                // Color and alpha changes both set the stroke to the combined alpha color, so
                // either callback leaves the stroke current.
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            }
            if (modeContext != null) {
                modeContext.invalidate();
            }
        }

        @Override
        public void onPenAlphaChanged(int type, int alpha) {
            if (modeContext != null && modeContext.setting != null && penSettingInfo != null) {
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            }

            if (modeContext != null) {
                modeContext.invalidate();
            }
        }

        @Override
        public void onEraserWidthChanged(int width) {
            // The eraser width is applied to the stroke only while the eraser mode is active. In
            // other modes it is ignored here.
            if (modeContext != null && modeContext.setting != null && penSettingInfo != null && getMode() == ERASER_MODE) {
                modeContext.setting.setStrokeWidth(penSettingInfo.getEraserWidth());
            }

            if (modeContext != null) {
                modeContext.invalidate();
            }
        }
    };
    private FillingSettingInfo.OnFillingSettingChangeListener fillingSettingListener = new FillingSettingInfo.OnFillingSettingChangeListener() {

        @Override
        public void onColorChanged(int color) {
            if (modeContext != null && modeContext.setting != null && fillingSettingInfo != null) {
                modeContext.setting.setFillingColor(fillingSettingInfo.getFillingColor());
            }
            if (modeContext != null) {
                modeContext.invalidate();
            }
        }
    };

    private TextSettingInfo.OnTextSettingChangeListener textSettingListener = new TextSettingInfo.OnTextSettingChangeListener() {

        @Override
        public void onTextTypeChanged(int type) {

            if (modeContext != null && modeContext.setting != null && textSettingInfo != null) {
                // With no editor this returns before the text type is stored in the setting or the
                // style flags, and before the redraw.
                if (textEditor == null)
                    return;

                modeContext.setting.setTextType(textSettingInfo.getTextType());
                textStyleFlags = textSettingInfo.getTextType();
                setTextStyle(textSettingInfo.getTextType(), true);
            }

            if (modeContext != null) {
                modeContext.invalidate();
            }
        }

        @Override
        public void onTextColorChanged(int color) {

            if (modeContext != null && modeContext.setting != null && textSettingInfo != null) {
                modeContext.setting.setTextColor(textSettingInfo.getTextColor());
                // Edit views are built lazily on the first color, size or font change, and only
                // once. The flag is set even if the editor is still null afterwards.
                if (!textBoxInitialized) {
                    initEditViews();
                    textBoxInitialized = true;
                }
                // With no editor this returns before modeContext.invalidate(), so no redraw is
                // requested.
                if (textEditor == null)
                    return;

                // Setting the editor's own text back into it makes it redraw with the new setting,
                // and the selection is saved and restored around that call.
                styledText = (SpannableStringBuilder) textEditor.getText();
                int start = textEditor.getSelectionStart();
                int end = textEditor.getSelectionEnd();
                textEditor.setText(styledText);
                textEditor.setSelection(start, end);
            }

            if (modeContext != null) {
                modeContext.invalidate();
            }
        }

        @Override
        public void onTextSizeChanged(int size) {
            if (modeContext != null && modeContext.setting != null && textSettingInfo != null) {
                // The maximum text size is set before the size itself.
                modeContext.setting.setMaxTextSize(getMaxTextSize());
                modeContext.setting.setTextSize(textSettingInfo.getTextSize());
                if (!textBoxInitialized) {
                    initEditViews();
                    textBoxInitialized = true;
                }
                if (textEditor == null)
                    return;

                styledText = (SpannableStringBuilder) textEditor.getText();
                int start = textEditor.getSelectionStart();
                int end = textEditor.getSelectionEnd();
                textEditor.setText(styledText);
                textEditor.setSelection(start, end);
            }

            if (modeContext != null) {
                modeContext.invalidate();
            }
        }

        @Override
        public void onTextFontChanged(String font) {
            if (modeContext != null && modeContext.setting != null && textSettingInfo != null) {
                modeContext.setting.setTextFont(textSettingInfo.getTextFont());
                if (!textBoxInitialized) {
                    initEditViews();
                    textBoxInitialized = true;
                }
                if (textEditor == null)
                    return;

                // Use a preloaded typeface if there is one, else load it from its font file
                if (!FontLoader.typefaces.containsKey(textSettingInfo.getTextFont())) {
                    try {
                        Typeface type = Typeface.createFromFile(FontLoader.fontPaths.get(textSettingInfo.getTextFont()));
                        textEditor.setTypeface(type);
                    } catch (Exception e) {
                        textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                    }
                } else {
                    Typeface type = FontLoader.typefaces.get(textSettingInfo.getTextFont());
                    textEditor.setTypeface(type);
                }

                FontLoader fs = new FontLoader(context, textSettingInfo.getTextFont());

                // Rebuilding from the plain string drops every span the editor held. Font, color,
                // the span in slot 5 and the style spans are then reapplied over the whole text,
                // so a span not reapplied below is lost on a font change.
                styledText = new SpannableStringBuilder(textEditor.getText().toString());

                applyTextSize(textSettingInfo.getTextSize());

                // The SPAN_INCLUSIVE_INCLUSIVE flag lets these spans grow to cover text typed at
                // either end.
                styledText.setSpan(fs, 0, styledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                styledText.setSpan(new ForegroundColorSpan(textSettingInfo.getTextColor()), 0, styledText.length(),
                        Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                styledText.setSpan(textSpans[5], 0, styledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                setTextAlignment(textSettingInfo.getTextAlignment());
                // The selection is read before setText and restored after it, because replacing
                // the text resets the cursor.
                int start = textEditor.getSelectionStart();
                int end = textEditor.getSelectionEnd();

                setTextStyle(textStyleFlags, true);
                // Each set bit of the text attribute adds one span over the whole text: bit 1 uses
                // slot 1, bit 2 uses slot 2, bit 4 uses slot 3 and bit 8 uses slot 4. For example,
                // an attribute of 5 applies slots 1 and 3.
                if ((getTextAttribute() & 1) == 1) {
                    styledText.setSpan(textSpans[1], 0, styledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                if ((getTextAttribute() & 2) == 2) {
                    styledText.setSpan(textSpans[2], 0, styledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                if ((getTextAttribute() & 4) == 4) {
                    styledText.setSpan(textSpans[3], 0, styledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                if ((getTextAttribute() & 8) == 8) {
                    styledText.setSpan(textSpans[4], 0, styledText.length(), Spanned.SPAN_INCLUSIVE_INCLUSIVE);
                }
                textEditor.setText(styledText);
                textEditor.setSelection(start, end);
            }

            if (modeContext != null) {
                modeContext.invalidate();
            }
        }

        @Override
        public void onTextAlignmentChanged(Layout.Alignment alignment) {
            if (modeContext != null && modeContext.setting != null && textSettingInfo != null) {
                // With no editor the alignment is neither stored nor applied, and no redraw
                // follows.
                if (textEditor == null)
                    return;
                modeContext.setting.setTextAlignment(textSettingInfo.getTextAlignment());
                setTextAlignment(textSettingInfo.getTextAlignment());
            }

            if (modeContext != null) {
                modeContext.invalidate();
            }
        }

    };
    int currentLayer = 0;
    private boolean drawingEnabled = true;
    private int viewWidth;
    private int viewHeight;
    private boolean layoutDone = false;
    private boolean sizeChanged = false;
}
