package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.StatFs;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedList;

/**
 * This class holds the layer of virtual screen and provides users with touch
 * interface through which you can edit objects.
 */
public class CanvasView extends View implements CanvasHost {
    private OnCanvasMatrixChangeListener matrixChangeListener = null;
    private boolean touchConsumed = false;
    boolean editing = false;
    private Rect canvasRect;
    PenSettingInfo penSettingInfo;
    private TextSettingInfo textSettingInfo;
    private TextSettingInfo previousTextSettingInfo;
    private boolean textSettingSaved = false;
    private float scale;
    private boolean scaled;
    private boolean textSelected;
    private int touchSlop;
    private SettingView settingView;
    private boolean settingViewShown = false;
    private static final int LONG_PRESS_TIMEOUT = ViewConfiguration.getLongPressTimeout();
    private boolean longPressed = false;
    private int pressX;
    private int pressY;
    private Rect fullCanvasRect = new Rect();
    private Rect fitCanvasRect = new Rect();
    private boolean fullSizeMode = false;
    private Context context;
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
    private boolean textBoxShown = false;
    private float lineSpacing;
    private int textStyleFlags = 0;
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    private Editable editableText;
    private ResizeHandle resizeHandle;
    private boolean isResizing = false;
    private ExEditText textEditor;
    private boolean textEditorAttached = false;
    LinkedList<ObjectInfo> objectInfos;
    PenSettingInfo defaultPenSetting;
    private TextMode textMode;
    private SelectMode selectMode;
    SpannableStringBuilder styledText;
    String resourcePath = "";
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
    private boolean isScrolling;
    private boolean isPinching = false;
    private int scrollBarThickness = 10;
    private boolean isRotating = false;
    private boolean hasMoved = false;
    private int scrollAlpha = 0;
    private boolean isScrollable = true;
    private int scrollOffsetX = 0;
    private int scrollOffsetY = 0;
    private RectF verticalScrollRect = null;
    private long scrollFadeTime = 0L;
    private boolean isAttached = false;
    private boolean textBoxInitialized = false;
    private ViewportController viewportController;
    /**
     * Pushes each new viewport matrix into the mode context before telling the outside listener,
     * so both see the same matrix, and then redraws.
     */
    private ViewportController.MatrixListener matrixListener = new ViewportController.MatrixListener() {
        @Override
        public void onMatrixChanged(Matrix m) {
            // The mode context gets the new matrix before the outside listener is told and before
            // the redraw, so both see the updated transform.
            modeContext.setMatrix(m);
            if (matrixChangeListener != null) {
                matrixChangeListener.onMatrixChanged(m);
            }
            onViewportSettled();
        }

        @Override
        public void onViewportSettled() {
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
        public void onPenTypeChanged(int style) {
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
                // Also sets textSpans[0], which the text watcher lays over the box text again.
                applyTextColor(textSettingInfo.getTextColor());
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
                if (!FontRegistry.typefaces.containsKey(textSettingInfo.getTextFont())) {
                    try {
                        Typeface type = Typeface.createFromFile(FontRegistry.fontPaths.get(textSettingInfo.getTextFont()));
                        textEditor.setTypeface(type);
                    } catch (Exception e) {
                        textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
                    }
                } else {
                    Typeface type = FontRegistry.typefaces.get(textSettingInfo.getTextFont());
                    textEditor.setTypeface(type);
                }

                FontRegistry fs = new FontRegistry(context, textSettingInfo.getTextFont());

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
  boolean isTextFiltered = false;
  String currentText = "";
  private boolean flagY = false;
  private boolean flagV;
  // Last raw touch position, used to compute drag deltas
  private int     canvasWidth;
  private int     canvasHeight;
  /**
   * True only while a tap is being replayed into the editor at ACTION_UP.
   */
  private boolean forwardingTouch = false;
  /**
   * Set on an edge press or once a middle drag passes the 5 px slop. ACTION_UP reads it to tell a
   * tap from a move.
   */
  private boolean dragging = false;

  private View.OnTouchListener externalTouchListener;
  // Moves or resizes the text box depending on where the touch starts, and keeps the buttons beside it
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent event) {
        // The external listener is skipped while forwardingTouch is set, which is only during the
        // replayed tap at ACTION_UP.
        if (!forwardingTouch && externalTouchListener != null)
          externalTouchListener.onTouch(view, event);

        boolean paddingLeft = false;
        boolean paddingRight = false;
        boolean paddingTop = false;
        boolean paddingBottom = false;
        int touchLimit = 5;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // canvasBoundsX comes from the height and is tested against y. canvasBoundsY comes
            // from the width and is tested against x. A touch within touchLimit of the padding
            // counts as an edge. For example, with height 200 and padding 40, any y above 150 is
            // the bottom band.
            int canvasBoundsX = view.getHeight() - view.getPaddingTop();
            int canvasBoundsY = view.getWidth() - view.getPaddingLeft();
            canvasWidth = (int) event.getRawX();
            canvasHeight = (int) event.getRawY();
            if (view.getPaddingTop() + touchLimit > event.getY())
              paddingTop = true;
            if (view.getPaddingLeft() + touchLimit > event.getX())
              paddingLeft = true;
            if (canvasBoundsX - touchLimit < event.getY() + touchLimit)
              paddingBottom = true;
            if (canvasBoundsY - touchLimit < event.getX() + touchLimit)
              paddingRight = true;

            textEditor.setVisibility(View.VISIBLE);
            resizeHandle = ResizeHandle.NONE;
            dragging = true;
            // Edge and corner handles exist only while the editor is not focusable in touch mode.
            // In edit mode the handle stays NONE, and the event is left unconsumed for the editor.
            if (!textEditor.isFocusableInTouchMode()) {
              if (paddingLeft) {
                if (paddingTop) {
                  resizeHandle = ResizeHandle.TOP_LEFT;
                }
                else if (paddingBottom) {
                  resizeHandle = ResizeHandle.BOTTOM_LEFT;
                }
                else
                  resizeHandle = ResizeHandle.LEFT;
              }
              else if (paddingRight) {
                if (paddingTop) {
                  resizeHandle = ResizeHandle.TOP_RIGHT;
                }
                else if (paddingBottom) {
                  resizeHandle = ResizeHandle.BOTTOM_RIGHT;
                }
                else
                  resizeHandle = ResizeHandle.RIGHT;
              }
              else if (paddingTop)
                resizeHandle = ResizeHandle.TOP;
              else if (paddingBottom)
                resizeHandle = ResizeHandle.BOTTOM;
              else {
                // An interior touch clears dragging so that ACTION_UP can tell a tap from a move.
                // It becomes a move (CENTER) only when closeButtonVisible is set.
                dragging = false;
                if (closeButtonVisible) {
                  if (textEditor.isFocusableInTouchMode() == true)
                    break;
                  resizeHandle = ResizeHandle.CENTER;
                }
              }
            }
            // Claiming the touch cancels any pending long press, and the rest of the gesture then
            // goes to the handle logic.
            if (resizeHandle != ResizeHandle.NONE) {
              view.cancelLongPress();
              return true;
            }
            break;
          case MotionEvent.ACTION_UP: {
            RelativeLayout.LayoutParams editorParams = (RelativeLayout.LayoutParams) textEditor
                .getLayoutParams();
            // bounds.right and bounds.bottom hold the editor's width and height here, not edge
            // coordinates. Every check below and fitTextBoxToBounds treat them as sizes.
            Rect bounds = new Rect(editorParams.leftMargin, editorParams.topMargin,
                editorParams.width, editorParams.height);
            // The content corner (inside the padding) is mapped to scene coordinates, and then the
            // padding is subtracted and the result rounded. This gives the box's outer corner to
            // compare with canvasBounds2.
            PointF scenePoint = modeContext.stage.mapToScene(new PointF(bounds.left
                + textEditor.getPaddingLeft(), bounds.top + textEditor.getPaddingTop()));

            scenePoint.x = Math.round(scenePoint.x - textEditor.getPaddingLeft());
            scenePoint.y = Math.round(scenePoint.y - textEditor.getPaddingTop());
            if (fitTextBoxToBounds(bounds, true)) {
              editorParams.width = bounds.right;
              editorParams.height = bounds.bottom;
            }
            // For example, leftMargin 30 with width 200 becomes leftMargin 0 with width 230.
            if (scenePoint.x < 0.0F) {
              editorParams.width += editorParams.leftMargin;
              editorParams.leftMargin = 0;
            }
            if (scenePoint.y < 0.0F) {
              editorParams.height += editorParams.topMargin;
              editorParams.topMargin = 0;
            }
            // The width is cut so the right edge meets canvasBounds2.right. For example, a right
            // edge of 800 with leftMargin 650 gives width 150.
            if (scenePoint.x + editorParams.width > canvasBounds2.right) {
              editorParams.width = (canvasBounds2.right - editorParams.leftMargin);
            }
            if (scenePoint.y + editorParams.height > canvasBounds2.bottom)
              editorParams.height = (canvasBounds2.bottom - editorParams.topMargin);
            textEditor.setLayoutParams(editorParams);
            // The close button is repositioned only when closeButtonVisible is false. If its
            // offset position goes negative, it moves 30 px and 20 px in from the box's
            // bottom-right corner.
            if (!closeButtonVisible) {
              RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton
                  .getLayoutParams();

              closeParams.leftMargin = (editorParams.leftMargin - closeButtonOffsetX);
              closeParams.topMargin = (editorParams.topMargin - closeButtonOffsetY + 10);
              // -2 is RelativeLayout.LayoutParams.WRAP_CONTENT.
              closeParams.width = -2;
              closeParams.height = -2;
              if (closeParams.leftMargin < 0)
                closeParams.leftMargin = (editorParams.leftMargin + editorParams.width - 30);
              if (closeParams.topMargin < 0)
                closeParams.topMargin = (editorParams.topMargin + editorParams.height - 20);
              if (closeParams.leftMargin < canvasBounds.left) {
                closeParams.leftMargin = (int) canvasBounds.left;
              }
              if (closeParams.leftMargin + closeParams.width > canvasBounds.right)
                closeParams.leftMargin = (int) (canvasBounds.right - closeButtonOffsetX);
              if (closeParams.topMargin < canvasBounds.top) {
                closeParams.topMargin = (int) canvasBounds.top;
              }
              if (closeParams.topMargin + closeParams.height > getBottom())
                closeParams.topMargin = (int) (canvasBounds.bottom - closeButtonOffsetY);
              // A failing setLayoutParams is printed and swallowed, so the delete button and arrow
              // are still placed.
              try {
                closeButton.setLayoutParams(closeParams);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton
                .getLayoutParams();

            // The delete button is centred over the box. For example, with leftMargin 100,
            // paddingLeft 40, scale 1, width 200 and pickerWidth 40, the left margin is 100 - 40 +
            // 100 - 10 = 150. With topMargin 200, button height 50 and pickerHeight 20, the top
            // margin is 130.
            deleteParams.leftMargin = (int) (editorParams.leftMargin
                - textEditor.getPaddingLeft() * getScale() + editorParams.width * getScale() / 2.0F - pickerWidth / 4.0f);
            deleteParams.topMargin = (int) (editorParams.topMargin
                - deleteButtonHeight - pickerHeight * getScale());
            deleteParams.width = deleteButtonWidth;
            deleteParams.height = deleteButtonHeight;

            // displayFlag values: 0 puts the button above the box with the arrow below it pointing
            // down. 1 puts it below the box with the arrow above it pointing up. 2 puts it inside
            // the box's bottom edge with the arrow pointing down. The checks run in order and
            // later ones override earlier ones, so a below-box placement that runs past
            // getBottom() falls back to 2.
            int displayFlag = 0;
            if (deleteParams.topMargin < 0) {
              deleteParams.topMargin = (int) (editorParams.topMargin
                  - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                  + textEditor.getPaddingBottom() / getScale() + pickerHeight);
              displayFlag = 1;
            }
            if (deleteParams.topMargin < getTop()) {
              deleteParams.topMargin = (int) (editorParams.topMargin
                  - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                  + textEditor.getPaddingBottom() / getScale() + pickerHeight);
              displayFlag = 1;
            }
            if (deleteParams.topMargin + deleteParams.height > getBottom()) {
              deleteParams.topMargin = (int) (editorParams.topMargin
                  - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                  - textEditor.getPaddingBottom() * getScale() - deleteButtonHeight);
              displayFlag = 2;
            }
            try {
              deleteButton.setLayoutParams(deleteParams);
            } catch (Exception e) {
              e.printStackTrace();
            }

            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) popupArrow
                .getLayoutParams();

            // The arrow is centred horizontally on the delete button.
            arrowParams.leftMargin = (deleteParams.leftMargin + deleteButtonWidth / 2 - pickerWidth / 2);
            if (displayFlag == 2) {
              arrowParams.topMargin = (deleteParams.topMargin + deleteButtonHeight);
              popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
            } else if (displayFlag == 1) {
              arrowParams.topMargin = (deleteParams.topMargin - pickerHeight);
              popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
            } else {
              arrowParams.topMargin = (deleteParams.topMargin + deleteButtonHeight);
              popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
            }
            arrowParams.width = pickerWidth;
            arrowParams.height = pickerHeight;
            try {
              popupArrow.setLayoutParams(arrowParams);
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (closeButtonVisible) {
              // A tap inside the box with no drag switches it to edit mode. The 40 px padding set
              // here is the band that the edge checks on ACTION_DOWN measure from (padding + 5).
              if ((!dragging) && (!textEditor.isFocusableInTouchMode())) {
                textEditor.setBackgroundDrawable(borderDrawable);
                textEditor.setPadding(40, 40, 40, 40);
                textEditor.setFocusableInTouchMode(true);
                // Replay a full tap on the editor so it takes focus
                forwardingTouch = true;
                // The incoming event is reused with its action rewritten. It ends as ACTION_UP,
                // which matches the action it arrived with.
                event.setAction(MotionEvent.ACTION_DOWN);
                textEditor.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_UP);
                textEditor.onTouchEvent(event);
                forwardingTouch = false;
              }
              dragging = false;
            }
            // Clearing the handle means stray moves after ACTION_UP are ignored until the next
            // ACTION_DOWN.
            resizeHandle = ResizeHandle.NONE;
            view.setLongClickable(true);
            break;
          }
          case MotionEvent.ACTION_MOVE:
            if (resizeHandle != ResizeHandle.NONE) {
              RelativeLayout.LayoutParams editorParams  = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
              Rect bounds = new Rect(editorParams.leftMargin, editorParams.topMargin,
                  editorParams.width, editorParams.height);
              int i;
              int j;
              // Left-edge drag. i is the new left edge in parent coordinates and j the width
              // gained, which is positive when dragging outward. After the two adds and the
              // subtract below, bounds.right ends at width + j if the move was
              // accepted and at the old width if not. Both cases are then floored at padding + 4 *
              // text size. For example, with 80 px of padding and text size 30, the width never
              // drops below 200.
              if ((resizeHandle == ResizeHandle.LEFT) || (resizeHandle == ResizeHandle.TOP_LEFT) || (resizeHandle == ResizeHandle.BOTTOM_LEFT)) {

                i = (int) (editorParams.leftMargin + event.getX());
                j = Math.round((bounds.left - i) / getScale());
                int k = textEditor.getPaddingLeft() + textEditor.getPaddingRight();
                bounds.right += j;
                if (bounds.right > k + textSettingInfo.getTextSize() * 4) {
                  bounds.left = editorParams.leftMargin;
                  editorParams.leftMargin = i;
                  editorParams.width += j;
                  bounds.right += j;
                }
                bounds.right -= j;
                if (bounds.right < k + textSettingInfo.getTextSize() * 4) {
                  bounds.right =(k + textSettingInfo.getTextSize() * 4);
                }
              }

              // Right-edge drag: the width follows the local x and uses the same minimum as the
              // left edge.
              if ((resizeHandle == ResizeHandle.RIGHT) || (resizeHandle == ResizeHandle.TOP_RIGHT) || (resizeHandle == ResizeHandle.BOTTOM_RIGHT)) {

                bounds.right = (int) event.getX();
                j = textEditor.getPaddingLeft() + textEditor.getPaddingRight();
                if (bounds.right < j + textSettingInfo.getTextSize() * 4) {
                  bounds.right = (j + textSettingInfo.getTextSize() * 4);
                }
              }
              // The top edge only moves if the content area (height + j minus vertical padding)
              // stays taller than the text laid out at the current width. Empty text is measured
              // with the hint, so even an empty box keeps at least one line of height.
              if ((resizeHandle == ResizeHandle.TOP) || (resizeHandle == ResizeHandle.TOP_LEFT) || (resizeHandle == ResizeHandle.TOP_RIGHT)) {

                i = (int) (editorParams.topMargin + event.getY());
                j = Math.round((bounds.top - i) / getScale());
                TextPaint paint = textEditor.getPaint();
                SpannableStringBuilder builder = new SpannableStringBuilder(
                    textEditor.getText());

                if (builder.length() <= 0) {
                  if (settingView != null)
                    builder.append(settingView.getSettingLabel());
                  else {
                    builder.append("Insert Text");
                  }
                }

                DynamicLayout layout = new DynamicLayout(
                    builder,
                    paint,
                    bounds.right
                        - (textEditor.getPaddingLeft() + textEditor.getPaddingRight()),
                    textEditor.getLayout() == null ? null : textEditor.getLayout()
                        .getAlignment(), 1.0F, 0.0F, false);

                if (editorParams.height + j
                    - (textEditor.getPaddingTop() + textEditor.getPaddingBottom()) > layout
                    .getHeight()) {
                  editorParams.topMargin = i;
                  bounds.top = i;
                  bounds.bottom += j;
                  editorParams.height += j;
                  // If the top passes canvasBounds.top, the overshoot divided by the scale is
                  // taken back off the height and the top is pinned. For example, with topMargin
                  // -10, top 0 and scale 1, the height shrinks by 10 and topMargin becomes 0.
                  if (editorParams.topMargin < canvasBounds.top) {
                    bounds.bottom -= Math.round((canvasBounds.top - editorParams.topMargin)
                        / getScale());
                    editorParams.height -= Math.round((canvasBounds.top - editorParams.topMargin)
                        / getScale());
                    editorParams.topMargin = (int) canvasBounds.top;
                    bounds.top = (int) canvasBounds.top;
                  }
                }
              }
              // The bottom edge follows the local y, with a 100 px floor on the height and no
              // text-height check.
              if ((resizeHandle == ResizeHandle.BOTTOM) || (resizeHandle == ResizeHandle.BOTTOM_LEFT) || (resizeHandle == ResizeHandle.BOTTOM_RIGHT)) {

                bounds.bottom = (int) event.getY();
                if (bounds.bottom < 100) {
                  bounds.bottom = 100;
                }
              }
              PointF scenePoint = modeContext.stage.mapToScene(new PointF(bounds.left
                  + textEditor.getPaddingLeft(), bounds.top + textEditor.getPaddingTop()));

              scenePoint.x = Math.round(scenePoint.x - textEditor.getPaddingLeft());
              scenePoint.y = Math.round(scenePoint.y - textEditor.getPaddingTop());
              // These are the raw screen movements since the last anchor. They are used only for
              // the CENTER move.
              float fv1 = event.getRawX() - canvasWidth;
              float fv2 = event.getRawY() - canvasHeight;
              if (resizeHandle == ResizeHandle.CENTER) {
                if ((closeButtonVisible) && (!dragging)) {
                  // A drag from the middle only starts after the raw pointer has moved more than 5
                  // px on either axis. Until then the move is not consumed and dragging stays
                  // false, so the following ACTION_UP is treated as a tap.
                  if ((fv1 <= 5.0F) && (fv1 >= -5.0F) && (fv2 <= 5.0F) && (fv2 >= -5.0F)) {

                    return false;
                  }
                  dragging = true;
                }
                // canvasBounds2 is shifted into this view's coordinates and then offset by twice
                // its own left and top. For example, (10,20,810,500) with the view at 0,0 becomes
                // (-10,-20,790,460).
                RectF limits = new RectF(canvasBounds2);
                limits.left -= getLeft();
                limits.top -= getTop();
                limits.right -= getLeft();
                limits.bottom -= getTop();
                limits.offset(-limits.left * 2.0F, -limits.top * 2.0F);
                // The box is kept paddingLeft / 6 * scale inside the left limit (about 6.7 px for
                // padding 40 at scale 1). An overrun pushes the margin back instead of applying
                // the delta.
                if (scenePoint.x + fv1 < limits.left + textEditor.getPaddingLeft() / 6.0F * getScale()) {
                  editorParams.leftMargin += (int) (limits.left + textEditor.getPaddingLeft() / 6.0F * getScale() - scenePoint.x);
                  editorParams.rightMargin = 0;
                } else if (fv1 + scenePoint.x + editorParams.width > limits.right) {
                  editorParams.rightMargin = ((int) (scenePoint.x + editorParams.width * getScale()));
                } else {
                  editorParams.leftMargin = (int) (editorParams.leftMargin + fv1);
                  if ((int) scenePoint.x + editorParams.width > limits.right)
                    editorParams.rightMargin = ((int) (scenePoint.x + editorParams.width * getScale()));
                  else
                    editorParams.rightMargin = (-(int) scenePoint.x - editorParams.width);
                }
                if (scenePoint.y + fv2 < limits.top + textEditor.getPaddingTop() / 6.0F * getScale()) {
                  editorParams.topMargin = (int) (editorParams.topMargin + (limits.top
                      + textEditor.getPaddingTop() / 6.0F * getScale() - scenePoint.y));
                  editorParams.bottomMargin = 0;
                } else if (fv2 + scenePoint.y + editorParams.height > limits.bottom) {
                  editorParams.bottomMargin = ((int) (editorParams.topMargin
                      + editorParams.height * getScale() - 1.0F));
                } else {
                  editorParams.topMargin = (int) (editorParams.topMargin + fv2);
                  if (editorParams.topMargin + editorParams.height > limits.bottom)
                    editorParams.bottomMargin = ((int) (editorParams.topMargin + editorParams.height * getScale()));
                  else
                    editorParams.bottomMargin = (-(int) scenePoint.y - editorParams.height);
                }
                // The anchor advances only after a CENTER move, so each move applies only the new
                // delta.
                canvasWidth = (int) event.getRawX();
                canvasHeight = (int) event.getRawY();
              } else {
                // When fitTextBoxToBounds returns true, its right and bottom become the size and
                // its left and top become the margins.
                if (fitTextBoxToBounds(bounds, false)) {
                  editorParams.width = bounds.right;
                  editorParams.height = bounds.bottom;
                  editorParams.leftMargin = bounds.left;
                  editorParams.topMargin = bounds.top;
                }
                PointF resizedPoint = modeContext.stage.mapToScene(new PointF(bounds.left + textEditor.getPaddingLeft(), bounds.top + textEditor.getPaddingTop()));

                resizedPoint.x = Math.round(resizedPoint.x - textEditor.getPaddingLeft());
                resizedPoint.y = Math.round(resizedPoint.y - textEditor.getPaddingTop());

                if (resizedPoint.x < canvasBounds2.left) {
                  editorParams.width = bounds.right;
                  editorParams.leftMargin = canvasBounds2.left;
                }
                if (resizedPoint.y < canvasBounds2.top) {
                  editorParams.height = bounds.bottom;
                  editorParams.topMargin = canvasBounds2.top;
                }
                if (resizedPoint.x + editorParams.width > canvasBounds2.right) {
                  editorParams.width = ((int) (canvasBounds2.right - resizedPoint.x));
                }
                if (resizedPoint.y + editorParams.height > canvasBounds2.bottom) {
                  editorParams.height = ((int) (canvasBounds2.bottom - resizedPoint.y));

                }
                // The right and bottom margins are set so that margin + size + margin equals this
                // view's size. For example, width 800, leftMargin 100 and box width 300 give a
                // rightMargin of 400.
                editorParams.rightMargin = (getWidth() - (editorParams.leftMargin + editorParams.width));

                editorParams.bottomMargin = (getHeight() - (editorParams.topMargin + editorParams.height));
              }

              textEditor.setLayoutParams(editorParams);
              if (!closeButtonVisible) {
                RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton
                    .getLayoutParams();
                closeParams.leftMargin = (editorParams.leftMargin - closeButtonOffsetX);
                closeParams.topMargin = (editorParams.topMargin - closeButtonOffsetY + 10);

                closeParams.width = -2;
                closeParams.height = -2;
                if (closeParams.leftMargin < 0)
                  closeParams.leftMargin = (editorParams.leftMargin + editorParams.width - 30);
                if (closeParams.topMargin < 0)
                  closeParams.topMargin = (editorParams.topMargin + editorParams.height - 20);
                if (closeParams.leftMargin < canvasBounds.left) {
                  closeParams.leftMargin = (int) canvasBounds.left;
                }
                if (closeParams.leftMargin + closeParams.width > canvasBounds.right)
                  closeParams.leftMargin = (int) (canvasBounds.right - closeButtonOffsetX);
                if (closeParams.topMargin < canvasBounds.top) {
                  closeParams.topMargin = (int) canvasBounds.top;
                }
                if (closeParams.topMargin + closeParams.height > getBottom())
                  closeParams.topMargin = (int) (canvasBounds.bottom - closeButtonOffsetY);
                try {
                  closeButton.setLayoutParams(closeParams);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton
                  .getLayoutParams();
              deleteParams.leftMargin = (int) (editorParams.leftMargin
                  - textEditor.getPaddingLeft() * getScale() + editorParams.width * getScale() / 2.0F -  pickerWidth / 4.0f);
              deleteParams.topMargin = (int) (editorParams.topMargin
                  - deleteButtonHeight - pickerHeight * getScale());

              deleteParams.width = deleteButtonWidth;
              deleteParams.height = deleteButtonHeight;
              int f = 0;
              if (deleteParams.topMargin < 0) {
                deleteParams.topMargin = (int) (editorParams.topMargin
                   - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                    + textEditor.getPaddingBottom() / getScale() + pickerHeight);

                f = 1;

              }
              if (deleteParams.topMargin < getTop()) {
                deleteParams.topMargin = (int) (editorParams.topMargin
                   - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                    + textEditor.getPaddingBottom() / getScale() + pickerHeight);
                f = 1;
              }
              if (deleteParams.topMargin + deleteParams.height > getBottom()) {
                deleteParams.topMargin = (int) (editorParams.topMargin
                   - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                    - textEditor.getPaddingBottom() * getScale() - deleteButtonHeight);
                f = 2;

              }

              // For example, getRight() 800 with leftMargin 780 gives a rightMargin of 820.
              // ACTION_UP does not apply this step.
              if (deleteParams.leftMargin + deleteParams.width > getRight())
                deleteParams.rightMargin = (getRight() + (getRight() - deleteParams.leftMargin));
              else {
                deleteParams.rightMargin = 0;
              }
              try {
                deleteButton.setLayoutParams(deleteParams);
              } catch (Exception e) {
                e.printStackTrace();
              }
              RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) popupArrow
                  .getLayoutParams();
              arrowParams.leftMargin = (deleteParams.leftMargin + deleteButtonWidth / 2 - pickerWidth / 2);
              if (f == 2) {
                arrowParams.topMargin = (deleteParams.topMargin + deleteButtonHeight);
                popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
              } else if (f == 1) {
                arrowParams.topMargin = (deleteParams.topMargin - pickerHeight);
                popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
              } else {
                arrowParams.topMargin = (deleteParams.topMargin + deleteButtonHeight);
                popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
              }
              arrowParams.width = pickerWidth;
              arrowParams.height = pickerHeight;
              if (arrowParams.leftMargin + arrowParams.width > getRight())
                arrowParams.rightMargin = (getRight() + (getRight() - arrowParams.leftMargin));
              else {
                arrowParams.rightMargin = 0;
              }
              try {
                popupArrow.setLayoutParams(arrowParams);
              } catch (Exception e) {
                e.printStackTrace();
              }
              // Every move is consumed while a handle is active.
              return true;
            }
            break;
        }

        return false;
      }
    };
    private ImageView popupArrow;
    private DrawableLoader drawableLoader;
    private float availableHeight;
    private ContextMenu contextMenu;
    private int pickerWidth;
    private int pickerHeight;
    boolean consumed = false;
    private boolean dirty = false;
    /**
     * Placeholder bounds used to clamp the close button until they are replaced.
     */
    /**
     * The default bounds are 800 by 480 until set otherwise.
     */
  /**
   * The bounds start at 800 by 480.
   */
	/**
	 * These default bounds, 800 by 480, clamp the close button's position.
	 */
	/**
	 * Used as the clamp area for the close button until it is changed.
	 */
    // Boundary size. Text box and image can be located in this area.
    private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    private HoverDelegate hoverHolder;
  /**
   * Gates both moving from the middle and tap-to-edit. The close button is laid out only while
   * this is false.
   */
    private boolean closeButtonVisible = true;

    /**
     * Shows the soft keyboard for the view that gains focus, and hides it through this view's
     * window token when focus is lost.
     */
    private View.OnFocusChangeListener viewFocusChange = new View.OnFocusChangeListener() {
        public void onFocusChange(View view, boolean hasFocus) {
            InputMethodManager imm = (InputMethodManager)CanvasView.this.getContext().getSystemService("input_method");
            if(hasFocus) {
                imm.showSoftInput(view, 0);
            } else {
                imm.hideSoftInputFromWindow(CanvasView.this.getWindowToken(), 0);
            }

        }
    };
    private int lineCount = 0;
    private int lastTextSize = 10;
    private boolean ignoreTextChange = false;
    private int selectionEnd = 0;
    private TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {
            // Snapshots the text, cursor and size before the edit. afterTextChanged compares
            // against these values and restores them when the new text no longer fits.
            CanvasView.this.editableText = new SpannableStringBuilder(CanvasView.this.textEditor.getText());
            CanvasView.this.selectionEnd = CanvasView.this.textEditor.getSelectionEnd();
            CanvasView.this.lastTextSize = CanvasView.this.getTextSize();
            SpannableStringBuilder text = new SpannableStringBuilder(CanvasView.this.textEditor.getText());
            // An empty editor is measured with the hint text at size 40, so it keeps the hint's
            // height instead of collapsing to zero lines.
            if(text.length() <= 0) {
                if(CanvasView.this.settingView != null) {
                    text.append(CanvasView.this.settingView.getSettingLabel());
                } else {
                    text.append("Insert Text");
                }

                text.setSpan(new AbsoluteSizeSpan(40), 0, text.length(), 18);
            }

            // Measures with the same width the editor will wrap at. The width is held at 1 or more
            // because a Layout rejects a negative width.
            DynamicLayout layout = new DynamicLayout(text, CanvasView.this.textEditor.getPaint(), Math.max(1, CanvasView.this.textEditor.getWidth() - (CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight())), CanvasView.this.textEditor.getLayout() != null?CanvasView.this.textEditor.getLayout().getAlignment():null, 1.0F, 0.0F, false);
            CanvasView.this.lineCount = layout.getLineCount();
        }

        public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
        }

        public void afterTextChanged(Editable editable) {
            // Before the editor has been laid out there is no width to wrap against, so nothing is
            // measured or moved.
            if(CanvasView.this.textEditor.getWidth() <= 0) {
                return;
            }

            // The filter is reinstalled on every change, with a limit argument of 128.
            CanvasView.this.textEditor.setFilters(new InputFilter[]{new TextLengthFilter(CanvasView.this.getContext(), 128)});
            // textSpans[0] must hold a ForegroundColorSpan here, or this cast or the next call
            // throws.
            ForegroundColorSpan colorSpan = (ForegroundColorSpan)CanvasView.this.textSpans[0];
            CanvasView.this.applyTextColor(colorSpan.getForegroundColor());
            CanvasView.this.setTextStyle(CanvasView.this.modeContext.setting.getTextType(), true);
            Layout.Alignment alignment = CanvasView.this.modeContext.setting.getTextAlignment();
            CanvasView.this.setTextAlignment(alignment);
            int textSize = CanvasView.this.modeContext.setting.getTextSize();
            CanvasView.this.applyTextSize(textSize);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)CanvasView.this.textEditor.getLayoutParams();
            int newLineCount = 0;
            // Defaults to 10, matching lastTextSize's initial value, so a missing textSettingInfo
            // alone does not count as a size change.
            int newTextSize = 10;
            if(CanvasView.this.textSettingInfo != null) {
                newTextSize = CanvasView.this.textSettingInfo.getTextSize();
            }

            DynamicLayout layout = null;
            if(CanvasView.this.textEditor.getText() != null) {
                SpannableStringBuilder text = new SpannableStringBuilder(CanvasView.this.textEditor.getText());
                if(text.length() <= 0) {
                    if(CanvasView.this.settingView != null) {
                        text.append(CanvasView.this.settingView.getSettingLabel());
                    } else {
                        text.append("Insert Text");
                    }

                    text.setSpan(new AbsoluteSizeSpan(40), 0, text.length(), 18);
                }

                int paddingX = CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight();
                // The editor is never narrower than its horizontal padding plus four times the
                // text size. For example, padding 20 and size 10 give 60.
                if(layoutParams.width < paddingX + newTextSize * 4) {
                    layoutParams.width = paddingX + newTextSize * 4;
                    CanvasView.this.textEditor.setLayoutParams(layoutParams);
                }

                // When the params width does not exceed the padding, for example a wrap value of
                // -2, the laid-out width is used instead.
                if(CanvasView.this.textEditor.getLayoutParams().width <= CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight()) {
                    layout = new DynamicLayout(text, CanvasView.this.textEditor.getPaint(), CanvasView.this.textEditor.getWidth() - (CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight()), CanvasView.this.textEditor.getLayout() != null?CanvasView.this.textEditor.getLayout().getAlignment():null, 1.0F, 0.0F, false);
                } else {
                    layout = new DynamicLayout(text, CanvasView.this.textEditor.getPaint(), CanvasView.this.textEditor.getLayoutParams().width - (CanvasView.this.textEditor.getPaddingLeft() + CanvasView.this.textEditor.getPaddingRight()), CanvasView.this.textEditor.getLayout() != null?CanvasView.this.textEditor.getLayout().getAlignment():null, 1.0F, 0.0F, false);
                }

                newLineCount = layout.getLineCount();
            }

            // Resizing and repositioning run only when the line count or the text size differs
            // from the values recorded before the edit. Color, style, alignment and size have
            // already been reapplied above by this point.
            if(newLineCount == CanvasView.this.lineCount && newTextSize == CanvasView.this.lastTextSize || CanvasView.this.ignoreTextChange) {
                return;
            }

            if(newLineCount > 0 && layout != null) {
                Rect rect = new Rect();
                int paddingY = CanvasView.this.textEditor.getPaddingBottom() + CanvasView.this.textEditor.getPaddingTop();
                // The bottom of the last line is the content height, before padding is added.
                layout.getLineBounds(newLineCount - 1, rect);
                // The content fits, so the editor takes exactly its content height. The bottom
                // margin is recomputed so that top margin + height + bottom margin equals this
                // view's height.
                if((float)(rect.bottom + paddingY) < CanvasView.this.availableHeight) {
                    layoutParams.height = rect.bottom + paddingY;
                    if((float)layoutParams.height > CanvasView.this.availableHeight) {
                        layoutParams.height = (int)(CanvasView.this.availableHeight - 10.0F);
                    }

                    layoutParams.bottomMargin = CanvasView.this.getHeight() - (layoutParams.topMargin + layoutParams.height);
                    CanvasView.this.textEditor.setLayoutParams(layoutParams);
                } else if(rect.bottom + paddingY + CanvasView.this.modeContext.setting.getCanvasRect().top < CanvasView.this.modeContext.setting.getCanvasRect().height() && CanvasView.this.textEditor.getHeight() < rect.bottom + paddingY) {
                    Rect firstLineBounds = new Rect();
                    CanvasView.this.textEditor.getLineBounds(0, firstLineBounds);
                    layoutParams.topMargin = (int)((float)layoutParams.topMargin - (float)firstLineBounds.height() * CanvasView.this.getScale());
                    PointF position = CanvasView.this.modeContext.stage.mapToScene(new PointF(0.0F, (float)layoutParams.topMargin));
                    if(position.y < 0.0F) {
                        layoutParams.topMargin = 0;
                    }

                    // For example, a canvas rect of height 480 with top 0 and position.y of 300
                    // gives availableHeight 180, so the editor height becomes 170.
                    CanvasView.this.availableHeight = (float)CanvasView.this.modeContext.setting.getCanvasRect().height() - position.y - (float)CanvasView.this.modeContext.setting.getCanvasRect().top;
                    layoutParams.height = (int)(CanvasView.this.availableHeight - 10.0F);
                    CanvasView.this.textEditor.setLayoutParams(layoutParams);
                } else if((float)(rect.bottom + paddingY) > CanvasView.this.availableHeight) {
                    // Text no longer fits: restore the previous text without re-triggering this watcher
                    CanvasView.this.textEditor.removeTextChangedListener(CanvasView.this.textWatcher);
                    CanvasView.this.textEditor.setText(CanvasView.this.editableText);
                    CanvasView.this.textEditor.addTextChangedListener(CanvasView.this.textWatcher);
                    CanvasView.this.textEditor.setSelection(CanvasView.this.selectionEnd);
                }

                // The close button is repositioned only while closeButtonVisible is false. If it
                // would fall off the left or top, it moves to the editor's far edge. After that it
                // is clamped into canvasBounds.
                if(!CanvasView.this.closeButtonVisible) {
                    RelativeLayout.LayoutParams closeLayoutParams = (RelativeLayout.LayoutParams)CanvasView.this.closeButton.getLayoutParams();
                    closeLayoutParams.leftMargin = layoutParams.leftMargin - CanvasView.this.closeButtonOffsetX;
                    closeLayoutParams.topMargin = layoutParams.topMargin - CanvasView.this.closeButtonOffsetY + 10;
                    // -2 is the framework's WRAP_CONTENT.
                    closeLayoutParams.width = -2;
                    closeLayoutParams.height = -2;
                    if(closeLayoutParams.leftMargin < 0) {
                        closeLayoutParams.leftMargin = layoutParams.leftMargin + layoutParams.width - 40;
                    }

                    if(closeLayoutParams.topMargin < 0) {
                        closeLayoutParams.topMargin = layoutParams.topMargin + layoutParams.height - 30;
                    }

                    if((float)closeLayoutParams.leftMargin < CanvasView.this.canvasBounds.left) {
                        closeLayoutParams.leftMargin = (int)CanvasView.this.canvasBounds.left;
                    }

                    if((float)(closeLayoutParams.leftMargin + closeLayoutParams.width) > CanvasView.this.canvasBounds.right) {
                        closeLayoutParams.leftMargin = (int)(CanvasView.this.canvasBounds.right - (float)CanvasView.this.closeButtonOffsetX);
                    }

                    if((float)closeLayoutParams.topMargin < CanvasView.this.canvasBounds.top) {
                        closeLayoutParams.topMargin = (int)CanvasView.this.canvasBounds.top;
                    }

                    if(closeLayoutParams.topMargin + closeLayoutParams.height > CanvasView.this.getBottom()) {
                        closeLayoutParams.topMargin = (int)(CanvasView.this.canvasBounds.bottom - (float)CanvasView.this.closeButtonOffsetY);
                    }

                    // If setLayoutParams throws, the failure is only printed and the button keeps
                    // its previous position.
                    try {
                        CanvasView.this.closeButton.setLayoutParams(closeLayoutParams);
                    } catch (Exception ex2) {
                        ex2.printStackTrace();
                    }
                }

                RelativeLayout.LayoutParams deleteLayoutParams = (RelativeLayout.LayoutParams)CanvasView.this.deleteButton.getLayoutParams();
                // Centers the popup horizontally over the editor's scaled width, allowing for the
                // scaled left padding and a quarter of the picker width.
                deleteLayoutParams.leftMargin = layoutParams.leftMargin - (int)((float)CanvasView.this.textEditor.getPaddingLeft() * CanvasView.this.getScale()) + (int)((float)layoutParams.width * CanvasView.this.getScale() / 2.0F) - CanvasView.this.pickerWidth / 4;
                // By default the popup sits above the editor, separated by its own height and the
                // scaled picker height.
                deleteLayoutParams.topMargin = (int)((float)layoutParams.topMargin - (float)CanvasView.this.deleteButtonHeight - (float)CanvasView.this.pickerHeight * CanvasView.this.getScale());
                deleteLayoutParams.width = CanvasView.this.deleteButtonWidth;
                deleteLayoutParams.height = CanvasView.this.deleteButtonHeight;
                // 0: arrow below the popup, 1: popup moved below the text (arrow up), 2: popup kept above (arrow down)
                int arrowPlacement = 0;
                // These checks run in order, and a later one overrides an earlier one. Going past
                // the top moves the popup below the text (placement 1). Going past the bottom
                // pulls it back above (placement 2).
                if(deleteLayoutParams.topMargin < 0) {
                    deleteLayoutParams.topMargin = (int)((float)layoutParams.topMargin - (float)CanvasView.this.textEditor.getPaddingTop() * CanvasView.this.getScale() + (float)layoutParams.height * CanvasView.this.getScale() + (float)CanvasView.this.textEditor.getPaddingBottom() / CanvasView.this.getScale() + (float)CanvasView.this.pickerHeight);
                    arrowPlacement = 1;
                }

                if(deleteLayoutParams.topMargin < CanvasView.this.getTop()) {
                    deleteLayoutParams.topMargin = (int)((float)layoutParams.topMargin - (float)CanvasView.this.textEditor.getPaddingTop() * CanvasView.this.getScale() + (float)layoutParams.height * CanvasView.this.getScale() + (float)CanvasView.this.textEditor.getPaddingBottom() / CanvasView.this.getScale() + (float)CanvasView.this.pickerHeight);
                    arrowPlacement = 1;
                }

                if(deleteLayoutParams.topMargin + deleteLayoutParams.height > CanvasView.this.getBottom()) {
                    deleteLayoutParams.topMargin = (int)((float)layoutParams.topMargin - (float)CanvasView.this.textEditor.getPaddingTop() * CanvasView.this.getScale() + (float)layoutParams.height * CanvasView.this.getScale() - (float)CanvasView.this.textEditor.getPaddingBottom() * CanvasView.this.getScale() - (float)CanvasView.this.deleteButtonHeight);
                    arrowPlacement = 2;
                }

                try {
                    CanvasView.this.deleteButton.setLayoutParams(deleteLayoutParams);
                } catch (Exception ex3) {
                    ex3.printStackTrace();
                }

                RelativeLayout.LayoutParams arrowLayoutParams = (RelativeLayout.LayoutParams)CanvasView.this.popupArrow.getLayoutParams();
                // The arrow is centered horizontally on the popup. It sits under the popup for
                // placements 0 and 2, and above it for placement 1.
                arrowLayoutParams.leftMargin = deleteLayoutParams.leftMargin + CanvasView.this.deleteButtonWidth / 2 - CanvasView.this.pickerWidth / 2;
                if(arrowPlacement == 2) {
                    arrowLayoutParams.topMargin = deleteLayoutParams.topMargin + CanvasView.this.deleteButtonHeight;
                    CanvasView.this.popupArrow.setImageDrawable(CanvasView.this.drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
                } else if(arrowPlacement == 1) {
                    arrowLayoutParams.topMargin = deleteLayoutParams.topMargin - CanvasView.this.pickerHeight;
                    CanvasView.this.popupArrow.setImageDrawable(CanvasView.this.drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
                } else {
                    arrowLayoutParams.topMargin = deleteLayoutParams.topMargin + CanvasView.this.deleteButtonHeight;
                    CanvasView.this.popupArrow.setImageDrawable(CanvasView.this.drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
                }

                arrowLayoutParams.width = CanvasView.this.pickerWidth;
                arrowLayoutParams.height = CanvasView.this.pickerHeight;

                try {
                    CanvasView.this.popupArrow.setLayoutParams(arrowLayoutParams);
                } catch (Exception ex1) {
                    ex1.printStackTrace();
                }
            }
        }
    };
  private float lastScale;
  private TextSettingInfo textSettingInfo2;

  private int lastTouchX;
  private int lastTouchY;
  // Close button moved to the right edge of the text editor
  boolean flipLeft = false;
  // Close button moved to the bottom edge of the text editor
  boolean dirty2 = false;

  private View.OnTouchListener resizeTouchListener = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
      // Raw screen coordinates keep the delta stable while the editor under the finger is itself
      // moving.
      int x = (int) event.getRawX();
      int y = (int) event.getRawY();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastTouchX = (int) event.getRawX();
          lastTouchY = (int) event.getRawY();
          textEditor.clearFocus();

          break;
        case MotionEvent.ACTION_MOVE:
          float dx_mv = x - lastTouchX;
          float dy_mv = y - lastTouchY;

          // These are the drag limits for the editor, in this view's coordinates. canvasBounds
          // itself is not changed.
          RectF boundsTv = new RectF(canvasBounds);
          boundsTv.left -= getLeft();
          boundsTv.top -= getTop();
          boundsTv.right -= getLeft();
          boundsTv.bottom -= getTop();

          // The net effect is boundsTv.left = getLeft() - canvasBounds.left, and likewise for top,
          // with width and height kept. For example, canvasBounds.left -50 and getLeft() 0 give
          // 50. Width and height are then capped to this view's size.
          PointF offset = new PointF(-boundsTv.left * 2.0f, -boundsTv.top * 2.0f);
          boundsTv.offset(offset.x, offset.y);
          boundsTv.right = boundsTv.left + Math.min(boundsTv.width(), getWidth());
          boundsTv.bottom = boundsTv.top + Math.min(boundsTv.height(), getHeight());

          RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
          // Layout parameters of the close button
          RelativeLayout.LayoutParams crs = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

          // A move that would cross an edge snaps the editor onto that edge instead of moving it
          // part way. pm.width and pm.height are used as pixel sizes here.
          if (pm.leftMargin + dx_mv < boundsTv.left) {
            pm.leftMargin = (int) boundsTv.left;
          } else if (pm.leftMargin + pm.width + dx_mv > boundsTv.right) {
            pm.leftMargin = (int) (boundsTv.right - pm.width);
          } else {
            pm.leftMargin = (int) (pm.leftMargin + dx_mv);
          }

          if (pm.topMargin + dy_mv < boundsTv.top) {
            pm.topMargin = (int) boundsTv.top;
          } else if (pm.topMargin + pm.height + dy_mv > boundsTv.bottom) {
            pm.topMargin = (int) (boundsTv.bottom - pm.height);
          } else {
            pm.topMargin = (int) (pm.topMargin + dy_mv);
          }

          // This second clamp is against the view height and applies even when boundsTv.bottom
          // lies below it.
          if (pm.topMargin + pm.height >= getHeight()) {
            pm.topMargin = getHeight() - pm.height;
          }

          // Update the coordinates of the x button
          crs.leftMargin = pm.leftMargin - closeButtonOffsetX;
          crs.topMargin = pm.topMargin - closeButtonOffsetY + 10;
          crs.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
          crs.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

          // flipLeft and dirty2 are only decided on ACTION_UP. During a drag the close button
          // keeps the edge chosen at the last release.
          if (flipLeft) {
            crs.leftMargin = pm.leftMargin + pm.width - 30;
            if (crs.leftMargin + closeButton.getWidth() > canvasBounds.width()) {
              crs.leftMargin = (int) canvasBounds.width() - closeButton.getWidth();
            }
          }
          if (dirty2) {
            crs.topMargin = pm.topMargin + pm.height - 20;
            if (crs.topMargin + closeButton.getHeight() > canvasBounds.height()) {
              crs.topMargin = (int) canvasBounds.height() - closeButton.getHeight();
            }
          }
          // Deltas are measured per event, not from the touch-down point, so the last position
          // must be stored after every move.
          lastTouchX = x;
          lastTouchY = y;

          closeButton.setLayoutParams(crs);
          textEditor.setLayoutParams(pm);
          // Layout parameters for a delete button
          RelativeLayout.LayoutParams del = (RelativeLayout.LayoutParams) deleteButton
              .getLayoutParams();

          // This centres the delete button over the editor. For example, leftMargin 100,
          // paddingLeft 10, scale 1, width 200 and pickerWidth 40 give 100 - 10 + 100 - 10 = 180.
          del.leftMargin = pm.leftMargin - (int) (textEditor.getPaddingLeft() * getScale())
              + ((int) (pm.width * getScale() / 2)) - (pickerWidth / 4);

          // The default place is above the editor, leaving room for the arrow. For example,
          // topMargin 100, deleteButtonHeight 50, pickerHeight 20 and scale 1 give 30.
          del.topMargin = (int) (pm.topMargin - deleteButtonHeight - pickerHeight * getScale());

          del.width = deleteButtonWidth;
          del.height = deleteButtonHeight;

          // variable to keep track of the location of the picker
          int pickerPosition = 0;

          // The checks run in order, so a later match overrides an earlier one.
          if (del.topMargin < 0) {
            del.topMargin = pm.topMargin - (int) (textEditor.getPaddingTop() * getScale())
                + (int) (pm.height * getScale()) + (int) (textEditor.getPaddingBottom() / getScale()) + pickerHeight;
            pickerPosition = 1;
          }
          if (del.topMargin < getTop()) {
            del.topMargin = pm.topMargin - (int) (textEditor.getPaddingTop() * getScale())
                + (int) (pm.height * getScale()) + (int) (textEditor.getPaddingBottom() / getScale()) + pickerHeight;
            pickerPosition = 1;
          }
          // This check runs last, so overflow past the view's bottom wins over both earlier
          // placements.
          if (del.topMargin + del.height > getBottom()) {
            del.topMargin = pm.topMargin - (int) (textEditor.getPaddingTop() * getScale())
                + (int) (pm.height * getScale()) - (int) (textEditor.getPaddingBottom() * getScale()) - deleteButtonHeight;
            pickerPosition = 2;
          }

          // A failure here is only logged, so the arrow is still placed for this event.
          try {
            deleteButton.setLayoutParams(del);
          } catch (Exception e) {
            e.printStackTrace();
          }

          RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) popupArrow
              .getLayoutParams();

          // This centres the arrow on the delete button. For example, del.leftMargin 180,
          // deleteButtonWidth 50 and pickerWidth 40 give 180 + 25 - 20 = 185.
          pl.leftMargin = del.leftMargin
              + ((int) (deleteButtonWidth / 2)) - (pickerWidth / 2);
          if (pickerPosition == 2) {
            pl.topMargin = del.topMargin + deleteButtonHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
          } else if (pickerPosition == 1) {
            pl.topMargin = del.topMargin - pickerHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
          } else {
            pl.topMargin = del.topMargin + deleteButtonHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
          }

          pl.width = pickerWidth;
          pl.height = pickerHeight;

          try {
            popupArrow.setLayoutParams(pl);
          } catch (Exception e3) {
            e3.printStackTrace();
          }

          break;
        case MotionEvent.ACTION_UP:
          RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
          RelativeLayout.LayoutParams crs2 = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

          // The close-button side is recomputed from the default top-left position. If that lands
          // left of or above 0, the button moves to the right or bottom edge, and the flag keeps
          // it there through the next drag.
          flipLeft = false;
          dirty2 = false;
          crs2.leftMargin = pm2.leftMargin - closeButtonOffsetX;
          crs2.topMargin = pm2.topMargin - closeButtonOffsetY + 10;

          if (crs2.leftMargin < 0) {
            flipLeft = true;
            crs2.leftMargin = pm2.leftMargin + pm2.width - 30;
          }

          if (crs2.topMargin < 0) {
            dirty2 = true;
            crs2.topMargin = pm2.topMargin + pm2.height - 20;
          }

          closeButton.setLayoutParams(crs2);

          // Layout parameters for a delete button
          RelativeLayout.LayoutParams del2 = (RelativeLayout.LayoutParams) deleteButton
              .getLayoutParams();

          del2.leftMargin = pm2.leftMargin - (int) (textEditor.getPaddingLeft() * getScale())
              + ((int) (pm2.width * getScale() / 2)) - (pickerWidth / 4);

          del2.topMargin = (int) (pm2.topMargin - deleteButtonHeight - pickerHeight * getScale());

          del2.width = deleteButtonWidth;
          del2.height = deleteButtonHeight;

          int pickerPosition2 = 0;

          // This is the same placement as during a drag. These fallbacks truncate to int once at
          // the end rather than per term, so results can differ by a pixel from the drag values.
          if (del2.topMargin < 0) {
            del2.topMargin = (int) (pm2.topMargin - (textEditor.getPaddingTop() * getScale())
                + (pm2.height * getScale()) + (textEditor.getPaddingBottom() / getScale()) + pickerHeight);
            pickerPosition2 = 1;
          }
          if (del2.topMargin < getTop()) {
            del2.topMargin = (int) (pm2.topMargin - (textEditor.getPaddingTop() * getScale())
                + (pm2.height * getScale()) + (textEditor.getPaddingBottom() / getScale()) + pickerHeight);
            pickerPosition2 = 1;
          }
          if (del2.topMargin + del2.height > getBottom()) {
            del2.topMargin = (int) (pm2.topMargin - (textEditor.getPaddingTop() * getScale())
                + (pm2.height * getScale()) - (textEditor.getPaddingBottom() * getScale()) - deleteButtonHeight);
            pickerPosition2 = 2;
          }

          try {
            deleteButton.setLayoutParams(del2);
          } catch (Exception e) {
            e.printStackTrace();
          }

          RelativeLayout.LayoutParams pl2 = (RelativeLayout.LayoutParams) popupArrow.getLayoutParams();

          pl2.leftMargin = del2.leftMargin
              + ((int) (deleteButtonWidth / 2)) - (pickerWidth / 2);
          if (pickerPosition2 == 2) {
            pl2.topMargin = del2.topMargin + deleteButtonHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
          } else if (pickerPosition2 == 1) {
            pl2.topMargin = del2.topMargin - pickerHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
          } else {
            pl2.topMargin = del2.topMargin + deleteButtonHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
          }

          pl2.width = pickerWidth;
          pl2.height = pickerHeight;

          try {
            popupArrow.setLayoutParams(pl2);
          } catch (Exception e3) {
            e3.printStackTrace();
          }

          break;
      }
      // Returning false leaves the event unconsumed, so the editor's own touch handling still
      // runs.
      return false;
    }

  };

  private View.OnTouchListener deleteTouchListener = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      PointF touchPoint = new PointF(event.getX(), event.getY());
      // The hit area is in the button's own coordinates, matching event.getX() and event.getY().
      Rect viewRect = new Rect(0, 0, deleteButton.getWidth(), deleteButton.getHeight());

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          deleteButton.setImageBitmap(drawableLoader.loadBitmap("/ploating_popup_icon_delete_d.png"));
          deleteButton.setBackgroundDrawable(drawableLoader.loadDrawable("/ploating_popup_text_p.png"));
          // Pressing arms the delete. Leaving the button disarms it, and moving back in does not
          // re-arm it, so only a press released without leaving deletes.
          deleteArmed = true;
          break;

        case MotionEvent.ACTION_UP:
          deleteButton.setImageBitmap(drawableLoader.loadBitmap("/ploating_popup_icon_delete_n.png"));
          deleteButton.setBackgroundDrawable(drawableLoader.loadDrawable("/ploating_popup_text_n.png"));
          // deleteArmed is not reset here; the next ACTION_DOWN sets it again.
          if (deleteArmed) {
            deleteSelectedObject();
          }
          break;

        case MotionEvent.ACTION_MOVE:
          boolean inside = viewRect.contains((int) touchPoint.x, (int) touchPoint.y);

          if (!inside) {
            deleteButton.setImageBitmap(drawableLoader.loadBitmap("/ploating_popup_icon_delete_n.png"));
            deleteButton.setBackgroundDrawable(drawableLoader.loadDrawable("/ploating_popup_text_n.png"));
            deleteArmed = false;
          }
          break;
      }

      return false;
    }

  };

  /**
   * Text and image selections are reported through the same objectListener callback. Nothing
   * happens when it is unset.
   */
  private TextMode.OnTextSelectedListener textSelectListener = new TextMode.OnTextSelectedListener() {
    @Override
    public void onTextSelected(ObjectInfo info, boolean isSelect) {
      if (objectListener != null) {
        objectListener.onObjectSelected(info, isSelect);
      }
      notifySelectChanged();
    }
  };

  private SelectMode.OnImageSelectedListener imageSelectListener = new SelectMode.OnImageSelectedListener() {
    @Override
    public void onImageSelected(ObjectInfo info, boolean isSelect) {
      if (objectListener != null) {
        objectListener.onObjectSelected(info, isSelect);
      }
      notifySelectChanged();
    }
  };

  private OnSelectChangeListener selectChangeListener = null;
  private boolean _isZoomEnabled = true;
  private int pendingWidth = 0;
  private int pendingHeight = 0;
  SharedPreferencesManager preferences;
  private InitializeFinishListener initializeFinishListener;

  private ArrayList<StrokeSprite> committedStrokes;
  private ArrayList<StrokeSprite> pendingStrokes;
  private ArrayList<AbstractSprite> spriteBuffer;
  private ArrayList<ArrayList<Integer>> intListBuffer;
  // 1: strokes added, 2: strokes removed, 3: strokes changed
  private int currentMode = 0;
  private int spriteCount = 0;
  private boolean isTouchBusy = false;
  /**
   * The handler is created with no looper argument, so messages run on the thread that builds this
   * view.
   */
  private Handler uiHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: {
          // When no strokeChangeListener is set, nothing is reported and pendingStrokes is left
          // untouched.
          if (strokeChangeListener != null) {
            setDrawable(false);

            LinkedList<StrokeInfo> changedList = new LinkedList<StrokeInfo>();
            if (currentMode == 2) {

              LinkedList<?> allSprite = modeContext.stage.getSprites();
              LinkedList<?> alterSprite = modeContext.stage.getUndoList();

              // This walks from index spriteCount up to the undo list's size, reading the same
              // indices from the sprite list. Entries that are not strokes are skipped.
              for (int i = spriteCount; i < alterSprite.size(); i++) {
                if (allSprite.get(i) instanceof StrokeSprite) {
                  StrokeSprite strokeSprite = (StrokeSprite) allSprite.get(i);
                  StrokeInfo strokeInfo = strokeSprite.getStrokeInfo();
                  changedList.add(strokeInfo);
                }
              }
            } else {
              for (int i = 0; i < pendingStrokes.size(); i++) {
                StrokeInfo strokeInfo = pendingStrokes.get(i).getStrokeInfo();
                changedList.add(strokeInfo);
              }

              // After a change report pendingStrokes is null, so it must be assigned again before
              // the next mode 1 or mode 3 message.
              if (currentMode == 3) {
                committedStrokes.addAll(pendingStrokes);
                pendingStrokes = null;
              }
            }

            if (currentMode == 1) {
              strokeChangeListener.onStrokesAdded(changedList);
            } else if (currentMode == 2) {
              strokeChangeListener.onStrokesRemoved(changedList);
            } else if (currentMode == 3) {
              strokeChangeListener.onStrokesChanged(changedList);
            }
          }
          break;
        }
        case 3: {
          // msg.obj must be a ComplexSprite. The sprite is added before the layer is cleared and
          // re-rendered, so it appears in the redrawn layer.
          modeContext.stage.addSprite((ComplexSprite) msg.obj, true);
          modeContext.stage.clearLayer(modeContext.mode.getLayerID(modeContext));
          modeContext.stage.renderSprites(modeContext.mode.getLayerID(modeContext));
          modeContext.invalidate();
          break;
        }
        case 2: {
          // isTouchBusy is only ever set here, never cleared, and only when multiTouchCancel is
          // false.
          if (!multiTouchCancel) {
            isTouchBusy = true;
          }
          break;
        }
      }

      super.handleMessage(msg);
    }

  };
  private StrokeListListener strokeChangeListener = null;
  private OnSettingViewShowListener settingViewShowListener;
  private boolean flagC = false;
  private boolean flagD = false;

  private Stage.OnSpriteChangeListener spriteChangeListener = new Stage.OnSpriteChangeListener() {
    // Undo and redo availability changes are ignored here.
    @Override
    public void onSpriteChanged(boolean canUndo, boolean canRedo) {
    }

    @Override
    public void onObjectInserted(ObjectInfo info, boolean canUndo, boolean canRedo) {
      if (objectListener != null) {
        objectListener.onObjectInserted(info, canUndo, canRedo);
      }
    }

    @Override
    public boolean onStrokeInserting(StrokeInfo strokeInfo) {
      if (objectListener != null) {
        return objectListener.onStrokeInserting(strokeInfo);
      }
      return false;
    }

    @Override
    public void onObjectDeleted(ObjectInfo info, boolean canUndo, boolean canRedo, boolean canSpriteChanged) {
      if (objectListener != null) {
        objectListener.onObjectDeleted(info, canUndo, canRedo, canSpriteChanged);
      }
    }

    @Override
    public void onObjectChanged(ObjectInfo info, boolean canUndo, boolean canRedo) {
      if (objectListener != null) {
        objectListener.onObjectChanged(info, canUndo, canRedo);
      }
    }

    @Override
    public void onObjectClearAll(boolean recyclable) {
      if (objectListener != null) {
        objectListener.onObjectClearAll(recyclable);
      }
    }
  };
  private OnInitializeFinishListener onInitializeFinishListener;
  private OnObjectListener objectListener;
  private boolean fillSyncPending = false;

  // ====================================================================
  // Nested types
  // ====================================================================

  /**
   * Positions on a bounding box.
   */
  private enum HandleType {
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
   * Listener notified when initialization has finished.
   */
  public interface InitializeFinishListener {
    void onFinish();
  }

  /**
   * Interface to listen to objects being inserted, selected, changed and deleted on the canvas.
   */
  public interface OnObjectListener {
    /**
     * Called when an object is inserted.
     *
     * @param info     Object information
     * @param bUndoing True if caused by an Undo operation
     * @param bRedoing True if caused by a Redo operation
     */
    public void onObjectInserted(ObjectInfo info, boolean bUndoing, boolean bRedoing);

    /**
     * Called when an object is changed.
     *
     * @param info     Object information
     * @param bUndoing True if caused by an Undo operation
     * @param bRedoing True if caused by a Redo operation
     */
    public void onObjectChanged(ObjectInfo info, boolean bUndoing, boolean bRedoing);

    /**
     * Called when an object is deleted.
     *
     * @param info        Object information
     * @param bUndoing    True if caused by an Undo operation
     * @param bRedoing    True if caused by a Redo operation
     * @param bFreeMemory True if the memory of the object is to be freed
     */
    public void onObjectDeleted(ObjectInfo info, boolean bUndoing, boolean bRedoing, boolean bFreeMemory);

    /**
     * Called when a stroke is being inserted.
     *
     * @param info Stroke information
     * @return the value handed back to the stage
     */
    public boolean onStrokeInserting(StrokeInfo info);

    public void onObjectClearAll(boolean bFreeMemory);

    /**
     * Called when an object is selected or deselected.
     *
     * @param info      Object information
     * @param bSelected true, when the object is selected. false, when deselected.
     */
    public void onObjectSelected(ObjectInfo info, boolean bSelected);
  }

  /**
   * Interface to listen stroke changes on the canvas.
   */
    /**
     * This is a callback for StrokeInfo
     */
  private interface StrokeListListener {
    /**
     * Called when strokes are added.
     *
     * @param array List of strokes
     */
    void onStrokesAdded(LinkedList<StrokeInfo> array);

    /**
     * Called when strokes are removed.
     *
     * @param array List of strokes
     */
    void onStrokesRemoved(LinkedList<StrokeInfo> array);

    /**
     * Called when strokes are changed.
     *
     * @param array List of strokes.
     */
    void onStrokesChanged(LinkedList<StrokeInfo> array);
  }

  /**
   * Interface to listen settings views events
   */
  public interface OnSettingViewShowListener {
    /**
     * Called when the text setting view is shown or hidden.
     *
     * @param isShowing true when the text setting view is shown. Otherwise false.
     */
    public void onTextSettingViewShow(boolean isShowing);

    /**
     * Called when the pen setting view is shown or hidden.
     *
     * @param isShowing true when the pen setting view is shown. Otherwise false.
     */
    public void onPenSettingViewShow(boolean isShowing);

    /**
     * Called when the eraser setting view is shown or hidden.
     *
     * @param isShowing true when the eraser setting view is shown. Otherwise false.
     */
    public void onEraserSettingViewShow(boolean isShowing);

    /**
     * Called when the filling setting view is shown or hidden.
     *
     * @param isShowing true when the filling setting view is shown. Otherwise false.
     */
    public void onFillingSettingViewShow(boolean isShowing);

  }

  /**
   * Interface for receiving canvas transform events.
   */
  public interface OnCanvasMatrixChangeListener {
    /**
     * Called when the matrix of the canvas changes.
     *
     * @param matrix
     *            Matrix applied to the canvas
     */
    public void onMatrixChanged(Matrix matrix);

    /**
     * Called when a matrix change of the canvas ends.
     */
    public void onMatrixChangeEnd();
  }

  /**
   * Listener notified when initialization has finished.
   */
  public interface OnInitializeFinishListener {
    /**
     * Called when initialization has finished.
     */
    void onFinish();
  }

  /**
   * Interface for listening to the selection change
   */
  public interface OnSelectChangeListener {
    /**
     * Called when the selection changes.
     */
    public void onSelectChanged();
  }

    private float savedStrokeWidth;

    private boolean isPenDown;

    private boolean canvasReady;

    private int ownerId ;

    private boolean pendingThemeRedraw = false;

    private static final int TAP_TIMEOUT        = ViewConfiguration.getTapTimeout();

    private MessageHandler backgroundTask;

    private int downX, downY;

    PenSettingInfo extraPenSettingInfo;

    private int secondaryMetaState;

    private int selectionEnd2;

    private boolean eraserActive = false;

    private boolean isSCUpdating = false;

    private ViewportController canvasMatrix;

    private boolean penSettingApplied = false;
    private boolean textSettingApplied = false;
    private boolean fillingSettingApplied = false;

    // Edges of the text box that can be dragged to resize it
  // Which edge, corner or the middle of the text box a drag started on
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

    public enum ObjectType {
        None,
        Stroke,
        Image,
        Text
    }

    public interface OnDropperColorChangeListener {

        void onDropperColorChanged(int color);
    }

    /**
     * Each settings info is pushed into the setting view only the first time its panel is shown.
     * The applied flags stop later shows from applying it again.
     */
    AbstractSettingView.PanelVisibilityListener settingShowCallback = new AbstractSettingView.PanelVisibilityListener() {

        @Override
        public void onTextPanelToggled(boolean shown) {
            if (CanvasView.this.settingViewShowListener != null) {
                CanvasView.this.settingViewShowListener.onTextSettingViewShow(shown);
            }
            if (!CanvasView.this.textSettingApplied) {
                CanvasView.this.settingView.applyTextSettingInfo(CanvasView.this.textSettingInfo);
                CanvasView.this.textSettingApplied = true;
            }
        }

        @Override
        public void onPenPanelToggled(boolean shown) {
            if (CanvasView.this.settingViewShowListener != null) {
                CanvasView.this.settingViewShowListener.onPenSettingViewShow(shown);
            }
            if (!CanvasView.this.penSettingApplied) {
                CanvasView.this.settingView.applyPenSettingInfo(CanvasView.this.penSettingInfo);
                CanvasView.this.penSettingApplied = true;
            }
        }

        @Override
        public void onEraserPanelToggled(boolean shown) {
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
        public void onFillingPanelToggled(boolean shown) {
            if (CanvasView.this.settingViewShowListener != null) {
                CanvasView.this.settingViewShowListener.onFillingSettingViewShow(shown);
            }
            if (!CanvasView.this.fillingSettingApplied) {
                CanvasView.this.settingView.applyFillingSettingInfo(CanvasView.this.fillingSettingInfo);
                CanvasView.this.fillingSettingApplied = true;
            }
        }
    };

    private OnDropperColorChangeListener dropperColorChangeListener = null;

    private boolean customTouchMode = false;

    private boolean removeLongPressStroke = true;

    private boolean autoScroll = true;

    private View.OnHoverListener hoverListener = null;

    protected static final int LAYER1 = 0;

    protected static final int LAYER2 = 1;

    private OutOfMemoryListener outOfMemoryListener;

    private OnLongPressListener longPressListener;

    private boolean closeButtonVisibility = true;
    private boolean restoreZoom = false;

    private int pendingMode = 0;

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
        ownerId = this.hashCode();
        modeContext = new ModeContext(this);
        modeContext.setting.setOwnerId(ownerId);
        modeContext.currentHandle = ownerId;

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
            canvasMatrix.setListener(matrixListener);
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
                if ( isScrolling != isPortraitOrientation()
                    && modeContext != null
                    && modeContext.getMode() == 4 ) {
                    hideImm();
                }
            }

            // The viewport controller gets the bounds reduced by the padding on each edge.
            if ( canvasMatrix != null ) {
                canvasMatrix.onSizeChanged(
                                    left + this.getPaddingLeft(),
                                    top + this.getPaddingTop(),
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
                isScrolling = isPortraitOrientation();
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
                    if ( isScrolling != isPortraitOrientation()) {
                        if ( modeContext.getMode() == 4 ) {
                            if ( isScrollable ) {
                                updateFitZoom(right - left, bottom - top);
                            }
                            else {
                                isScrolling = isPortraitOrientation();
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
                settingView.updatePenSettingVisibility(isPortraitOrientation(), true);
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
        isScrolling = isPortraitOrientation();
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
     * Consumes the event in nearly every path; only consumeTouch makes it return false at the end.
     */
    public boolean onTouchEvent(MotionEvent e) {
        int pId = 0;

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
                    sprite = modeContext.factory.createRegionSprite(modeContext, (int) pf.x, (int) pf.y,
                            fillingSettingInfo.getFillingColor(), null, null, 0);
                }
                else {
                  sprite = modeContext.factory.createRegionSprite(modeContext, (int) pf.x, (int) pf.y,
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
                    return this.canvasMatrix.dispatchTouch(this, e);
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
                    return canvasMatrix.dispatchTouch(this, e);
                }
                else if ( this.canvasMatrix != null && maskedAction == MotionEvent.ACTION_UP) {
                    // On UP the controller also gets the event, and a pinch in progress reports
                    // its end to the matrix listener once.
                    isRotating = true;
                    if (this.canvasMatrix != null) {
                        this.canvasMatrix.dispatchTouch(this, e);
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
                    return this.canvasMatrix.dispatchTouch(this, e);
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
                    return canvasMatrix.dispatchTouch(this, e);
                }
                else if ( this.canvasMatrix != null && maskedAction == MotionEvent.ACTION_UP) {
                    isRotating = true;
                    if (this.canvasMatrix != null) {
                        this.canvasMatrix.dispatchTouch(this, e);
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
                if (((PenMode) modeContext.mode).getStrokeVectorSize() > modeContext.setting.getMaxStrokeVectorSize()) {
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

        // consumeTouch makes the view report the event as not handled.
        if (consumeTouch) {
            return false;
        }
        else {
            return true;
        }
    }

	private boolean isVisible = true; //false为不显示

	private int verticalAlpha = 0;

    private int horizontalAlpha = 0; //水平方向透明度

    private RectF horizontalScrollRect = null; //水平方向长方形

    private RectF dirtyBounds = null; //竖直方向长方形

    private long horizontalFadeTime = 0; //水平方向触发时间

    private long verticalFadeTime = 0; //竖直方向触发时间

    private long doubleTapInterval = 500; //触发间隔

	/** True if zoom is locked. */
	private boolean isLocked = false;


	private boolean stateFlag = false;

	private boolean optionFlag = false;

	/**
	 *
	 * Handles touch event
	 *
	 * @param event Motion event
	 * @return Returns true if the event is handled.
	 */
	private boolean handleTouchEvent(MotionEvent event) {
		// Returns true unless the viewport controller's own result is passed back, so the view
		// always consumes the event.
		int action = event.getAction();
		if (customTouchMode) {
			// While the pen is down, every event goes to the viewport controller and never to the
			// active mode.
			if (isPenDown) {
				if (canvasMatrix != null) {
                    return canvasMatrix.dispatchTouch(this, event);
                }
				return true;
			}
			// Two or more pointers start a pinch, except in mode 3, where multi-touch stays with
			// the mode.
			if (canvasMatrix != null && event.getPointerCount() > 1 && modeContext.getMode() != 3) {

				hasMoved = true;

                isPinching = true;

				// When another pointer lands, the mode gets a cancelled copy of the event so it
				// drops the single-finger action it already began. The copy comes from obtain(),
				// so it is recycled here.
				if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
					MotionEvent focus = MotionEvent.obtain(event);
					focus.setAction(MotionEvent.ACTION_CANCEL);

					modeContext.onTouchEvent(focus);
					focus.recycle();
				}
				return canvasMatrix.dispatchTouch(this, event);
			}
			// ACTION_UP is compared unmasked, so it matches only when the last pointer goes up. It
			// ends the pinch and lets the controller finish the gesture.
			if (canvasMatrix != null&&action == MotionEvent.ACTION_UP){
                isPinching = false;
                isRotating = true;
				if (canvasMatrix != null) {
                    canvasMatrix.dispatchTouch(this, event);
                }
            }
			return true;
		}
		
		if (isPenDown) {
			if (canvasMatrix != null) {
                return canvasMatrix.dispatchTouch(this, event);
            }
			return true;
		}
		
		// Same as the custom branch, except that a busy touch blocks pinching and a pinch removes
		// any queued message 2 from uiHandler.
		if (canvasMatrix != null&&event.getPointerCount() > 1&&
			modeContext.getMode() != 3&&!isTouchBusy) {

            uiHandler.removeMessages(2);

			hasMoved = true;

            isPinching = true;

			if ((action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_POINTER_DOWN) {
				MotionEvent focus = MotionEvent.obtain(event);
				focus.setAction(MotionEvent.ACTION_CANCEL);

				modeContext.onTouchEvent(focus);
				focus.recycle();
			}
			return canvasMatrix.dispatchTouch(this, event);
		}
		if (canvasMatrix != null&&action == MotionEvent.ACTION_UP){
            isPinching = false;
            isRotating = true;
			if (canvasMatrix != null) {
                canvasMatrix.dispatchTouch(this, event);
            }
        }
		return true;

	}

	/**
	 * Draws the content into the given bitmap in pen mode.
	 * @param bitmap the target bitmap
	 */
	protected void onDraw(Bitmap bitmap) {
		// Forces pen mode and resizes the canvas to the bitmap before drawing into it.
		if (modeContext != null && bitmap != null) {
			setCanvasSize(bitmap.getWidth(), bitmap.getHeight());
			changeModeTo(1);
			Canvas canvas = new Canvas(bitmap);
			modeContext.onDraw(canvas);
		}
	}

	/**
	 * It calls {@link ModeContext#onDraw(Canvas)}.
	 * @param canvas a canvas
	 */
	public void onDraw(Canvas canvas) {
		if (modeContext == null) {
			return;
        }
		// Nothing is drawn while the mode context reports no screen update.
		if (modeContext.isBUpdateScreen()) {
			Logger.log("CanvasView onDraw");
			canvas.save();
			// Clips to the padded area and shifts the origin, so modes draw in content
			// coordinates.
			Rect clip = new Rect(getPaddingLeft(), getPaddingTop(), getWidth()
					- getPaddingRight(), getHeight() - getPaddingBottom());
			canvas.clipRect(clip);
			canvas.translate(getPaddingLeft(), getPaddingTop());

			// The viewport controller is created on the first draw and covers canvasBounds2.
			if (canvasMatrix == null) {
				canvasMatrix = new ViewportController(getContext(),
						canvasBounds2, new Rect());
				if (canvasMatrix == null) {
					canvas.restore();
					return;
				}
			}
			if (modeContext == null) {
				canvas.restore();
				throw new NullPointerException();
			}
			if (modeContext.mode == null) {
				// Pen mode is the fallback when no mode is set.
				modeContext.mode = new PenMode();
            }
			modeContext.mode.setAnimating(canvasMatrix.isAnimating());
			modeContext.onDraw(canvas);
			canvas.restore();
			// Scroll bars are drawn after restore, so they use view coordinates and ignore
			// padding.
			drawScrollBars(canvas);

		}
	}

	/**
	 * 绘制滚动条
	 *
	 * @param canvas
	 */
	private void drawScrollBars(Canvas canvas) {
		if (!isVisible) {
			return;
        }
		if (modeContext == null) {
			return;
        }
		canvas.save();

        //handler fade process
        if (isPinching) {
			horizontalFadeTime = System.currentTimeMillis();
			verticalFadeTime = System.currentTimeMillis();
			verticalAlpha += 20;
			horizontalAlpha += 20;
			if (verticalAlpha < 255 && horizontalAlpha < 255) {
                invalidate();
            } else {
                if (verticalAlpha > 255) {
                    verticalAlpha = 255;
                }
                if (horizontalAlpha > 255) {
                    horizontalAlpha = 255;
                }
            }
		} else {
			//decrease
			if (horizontalFadeTime != 0 && System.currentTimeMillis() - horizontalFadeTime > doubleTapInterval) {
				horizontalAlpha -= 20;
			}
			if (verticalFadeTime != 0 && System.currentTimeMillis() - verticalFadeTime > doubleTapInterval) {
				verticalAlpha -= 20;
			}
			if (verticalAlpha > 0 && horizontalAlpha > 0) {
                invalidate();
            } else {
                // A value can fall below zero before this clamp. Clearing its timestamp stops
                // further decrements.
                if (verticalAlpha <= 0) {
                    verticalFadeTime = 0;
                    verticalAlpha = 0;
                }
                if (horizontalAlpha <= 0) {
                    horizontalFadeTime = 0;
                    horizontalAlpha = 0;
                }

                // Redrawing continues until both bars have faded out.
                if (verticalAlpha > 0 || horizontalAlpha > 0){
                    invalidate();
                }
            }
		}

        Paint verticalPaint = new Paint();
        Paint horizontalPaint = new Paint();
        verticalPaint.setColor(Color.DKGRAY);
        horizontalPaint.setColor(Color.DKGRAY);

        // A bar is hidden when the zoomed canvas fits inside the view along that axis.
        if (canvasBounds2.height() * canvasMatrix.getScale() <= getHeight()) {
            verticalPaint.setAlpha(0);
        } else{
            verticalPaint.setAlpha(verticalAlpha);
        }

        if (canvasBounds2.width() * canvasMatrix.getScale() <= getWidth()) {
            horizontalPaint.setAlpha(0);
        } else {
            horizontalPaint.setAlpha(horizontalAlpha);
        }
        float zoom = 1;
        if (canvasMatrix != null) {
            zoom = canvasMatrix.getScale();
        }
		// The bar thickness is in pixels. When one bar is hidden, the other
		// spans the full side instead of stopping short of the corner.
		int scrollLength = scrollBarThickness; //scrollLength表示两个滚动条带来的长度
		int tempScrollLength = scrollBarThickness;

		if (horizontalPaint.getAlpha() == 0) {
            scrollLength = 0;
        }
		if (verticalPaint.getAlpha() == 0) {
            tempScrollLength = 0;
        }
		float rule = 0;//长度
		// The zero check avoids dividing by a zero zoom.
		if (zoom != 0) {
			// Bar length is the visible fraction of the track. For example, with view width 1000,
			// canvas width 2000, zoom 1 and the vertical bar shown: (1000 - 10) * 1000 / 2000 =
			// 495 px.
			rule = ((getWidth() - tempScrollLength) * getWidth() / (canvasBounds2.width() * zoom));
		}
		horizontalScrollRect = new RectF(0, getHeight() - scrollBarThickness, rule, getHeight());

		float left = 0;//移动距离，单位像素

        if (canvasMatrix != null) {
            // The pan is scaled by the same ratio. In that example, panX -500 gives -500 * 1000 /
            // 2000 * 990 / 1000 = -247.5, and offsetting by -left moves the bar 247.5 px right.
            left = (canvasMatrix.getTranslateX() * getWidth() / (canvasBounds2.width() * zoom))
                    * ((getWidth() - tempScrollLength) / (float) getWidth());
        }
		horizontalScrollRect.offset(-left, 0);
		canvas.drawRoundRect(horizontalScrollRect, 5, 5, horizontalPaint);

		float high = 0;//高度
		if (zoom != 0) {
			high = ((getHeight() - scrollLength) * getHeight() / (canvasBounds2.height() * zoom));
		}
		// The vertical bar uses the same formulas along the height and is held in dirtyBounds.
		dirtyBounds = new RectF(getWidth() - scrollBarThickness, 0, getWidth(), high);
		float top = 0;
		if (canvasMatrix != null) {
			top = (canvasMatrix.getTranslateY() * getHeight() / (canvasBounds2.height() * zoom))
					* ((getHeight() - scrollLength) / (float) getHeight());
		}
		dirtyBounds.offset(0, -top);
		canvas.drawRoundRect(dirtyBounds, 5, 5, verticalPaint);
		canvas.restore();
	}

	/**
	 *
	 * Makes merged bitmap.
	 *
	 * @param bOnlyIncludeForegroud
	 *            Set true to ignore image backgrounds in the image.
	 * @return New bitmap with views.
	 */
	@SuppressWarnings("rawtypes")
	public Bitmap getBitmap(boolean bOnlyIncludeForegroud) {
		if (modeContext == null) {
			return null;
		}
		// The result takes the size of layer 3.
		Bitmap tempBitmap = modeContext.stage.getLayerBitmap(3);
		Bitmap bitmap = Bitmap.createBitmap(tempBitmap.getWidth(), tempBitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
		// In drawing-only mode the result is layer 0, when a background layer exists, with layer 3
		// on top.
		if (modeContext.setting.isDrawingOnly()) {
			if (modeContext.setting.hasBackgroundLayer()) {
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(0), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(3), 0, 0, null);
			} else {
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(3), 0, 0, null);
			}
			return bitmap;
		} else {
			// Without the foreground-only flag, drawBackgroundTheme runs first. Otherwise the
			// layer the sprites go into is erased.
			if (!bOnlyIncludeForegroud) {
				modeContext.stage.drawBackgroundTheme();
			} else if (modeContext.setting.hasBackgroundLayer()) {
				modeContext.stage.listOfLayers.get(2).clearBitmap();
			} else {
				modeContext.stage.listOfLayers.get(4).clearBitmap();
			}

			LinkedList imgNormal = modeContext.stage.getBackgroundSprites(ImageSprite2.class);
			LinkedList imgDimming = modeContext.stage.getForegroundSprites(ImageSprite2.class);
			LinkedList txtNormal = modeContext.stage.getBackgroundSprites(TextSprite.class);
			LinkedList txtDimming = modeContext.stage.getForegroundSprites(TextSprite.class);
			AbstractSprite selectedSprite = null;
			ArrayList<AbstractSprite> selectedObjectList = modeContext.stage.getSelectedSprites();
            // Only the first selected sprite is considered. It is made visible so that it appears
            // in the result.
            if (selectedObjectList.size() != 0) {
				selectedSprite = selectedObjectList.get(0);
				selectedSprite.setVisible(true);
			}
			// Sprites are rendered into layer 2, which goes under layer 0, or into layer 4. Layer
			// 3 goes on top. The sprite layer is cleared once it has been copied.
			if (modeContext.setting.hasBackgroundLayer()) {
				modeContext.stage.renderSprites(2, imgNormal);
				modeContext.stage.renderSprites(2, txtNormal);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(2), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(0), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(4), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(3), 0, 0, null);
				modeContext.stage.clearLayer(2);
			} else {
				modeContext.stage.renderSprites(4, imgDimming);
				modeContext.stage.renderSprites(4, txtDimming);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(4), 0, 0, null);
				canvas.drawBitmap(modeContext.stage.getLayerBitmap(3), 0, 0, null);
				modeContext.stage.clearLayer(4);
			}
			// Restores the on-screen state: the theme is redrawn and every sprite except the
			// selected one is re-rendered. A selected text sprite is hidden again.
			modeContext.stage.drawBackgroundTheme();
			if (modeContext.setting.hasBackgroundLayer()) {
				if (selectedObjectList.size() == 0) {
					modeContext.stage.renderSprites(2, imgNormal);
					modeContext.stage.renderSprites(2, txtNormal);
				} else {
					if (selectedSprite instanceof TextSprite) {
						modeContext.stage.renderSprites(2, imgNormal);
						selectedSprite.setVisible(false);
						modeContext.stage.renderSpritesExcept(2, txtNormal, selectedSprite);
					} else if (selectedSprite instanceof ImageSprite2) {
						modeContext.stage.renderSpritesExcept(2, imgNormal, selectedSprite);
						modeContext.stage.renderSprites(2, txtNormal);
					}
				}
			} else {
				if (selectedObjectList.size() == 0) {
					modeContext.stage.renderSprites(4, imgDimming);
					modeContext.stage.renderSprites(4, txtDimming);
				} else {
					if (selectedSprite instanceof TextSprite) {
						modeContext.stage.renderSprites(4, imgDimming);
						selectedSprite.setVisible(false);
						modeContext.stage.renderSpritesExcept(4, txtDimming, selectedSprite);
					} else if (selectedSprite instanceof ImageSprite2) {
						modeContext.stage.renderSpritesExcept(4, imgDimming, selectedSprite);
						modeContext.stage.renderSprites(4, txtDimming);
					}
				}
			}
			return bitmap;
		}
	}

	/**
	 * Sets bitmap.
	 *
	 * @param bmp
	 *            The bitmap to set.
	 * @param bCopyBimap
	 *            Set true to pass a copy of bitmap instead of the original.
	 */
	public void setBitmap(Bitmap bmp, boolean bCopyBimap) {
		if (bmp == null) {
			return;
        }
		// An immutable bitmap is ignored unless a copy is requested.
		if (bmp.isMutable() || bCopyBimap) {
			Bitmap bmpCopy = bmp;
			if (bCopyBimap) {
				// The copy is only drawn from and is recycled at the end of this method. The
				// caller's bitmap is never recycled here.
				bmpCopy = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), bmp.getConfig());
                Canvas canvas = new Canvas(bmpCopy);
				canvas.drawBitmap(bmp, 0, 0, null);
			}
			// After the stage is cleared, listeners hear that all objects were removed and that
			// neither undo nor redo is available.
			modeContext.stage.clearStage();

			Canvas canvas;
            // The pixels go into both the backing bitmap and the layer canvas: layer 0 when there
            // is a background layer, layer 3 when there is not.
            if (modeContext.setting.hasBackgroundLayer()) {
                canvas = new Canvas(modeContext.stage.backgroundBitmap);
                canvas.drawBitmap(bmpCopy, 0, 0, null);
                canvas = modeContext.stage.getLayerCanvas(0);
            } else {
                canvas = new Canvas(modeContext.stage.fixedSprites2);
                canvas.drawBitmap(bmpCopy, 0, 0, null);
                canvas = modeContext.stage.getLayerCanvas(3);
            }
			canvas.drawBitmap(bmpCopy, 0, 0, null);
			if (objectListener != null) {
				objectListener.onObjectClearAll(true);
			}
			if (modeContext.historyChangeListener != null) {
                modeContext.historyChangeListener.onHistoryChanged(false, false);
            }
			invalidate();
			if (bCopyBimap) {
                bmpCopy.recycle();
            }
		}
	}

	/**
	 *
	 * Gets the byte array representation of this view. This method gets the
	 * results from {@link CanvasView#getBitmap(boolean)} in PNG format.
	 *
	 * @return Png format byte array
	 */
	public byte[] getData() {
		if (modeContext == null) {
			return null;
		}
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// getBitmap(false) includes the background theme.
		Bitmap bitmap = getBitmap(false);
		if (bitmap != null) {
            // PNG is lossless, so the quality argument 0 has no effect. If no bitmap was produced,
            // an empty array is returned.
            bitmap.compress(Bitmap.CompressFormat.PNG, 0, baos);
        }
		return baos.toByteArray();
	}

	/**
	 * Sets byte array image.
	 *
	 * @param data
	 *            png format byte array
	 */
	public void setData(byte[] data) {
		if (data == null) {
			return;
        }
		// Data that cannot be decoded leaves the view unchanged.
		Bitmap bmp = BitmapFactory.decodeByteArray(data, 0, data.length);
		if (bmp == null) {
			return;
        }
		// Same layering as setBitmap, but with no clear-all callback and no invalidate. The image
		// appears on the next redraw.
		modeContext.stage.clearStage();
		Canvas canvas;
        if (modeContext.setting.hasBackgroundLayer()) {
            canvas = new Canvas(modeContext.stage.backgroundBitmap);
            canvas.drawBitmap(bmp, 0, 0, null);
            canvas = modeContext.stage.getLayerCanvas(0);
			canvas.drawBitmap(bmp, 0, 0, null);
		} else {
            canvas = new Canvas(modeContext.stage.fixedSprites2);
            canvas.drawBitmap(bmp, 0, 0, null);
            canvas = modeContext.stage.getLayerCanvas(3);
			canvas.drawBitmap(bmp, 0, 0, null);
		}
		if (modeContext.historyChangeListener != null) {
            modeContext.historyChangeListener.onHistoryChanged(false, false);
        }
	}

    /**
     *
     * rotate a selected Image Sprite.
     *
     * @param left
     *            true and false for rotaion direction.
     */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public void rotateImageSprite(boolean left) {
		// Acts only in mode 3, where the current mode is cast to SelectMode.
		if (modeContext.getMode() == 3) {
			LinkedList<AbstractSprite> sprites = modeContext.stage.getSprites();
			int size = sprites.size();
			for (int i = 0; i < size; i++) {
				AbstractSprite sprite = sprites.get(i);
				if (sprite instanceof ImageSprite2) {
					if (sprite.isSelected()) {
						ImageSprite2 imageSprite = (ImageSprite2) sprite;
						// Only the first selected image is turned: left gives -90 degrees,
						// otherwise 90. The old angle is passed to rotateSprite together with the
						// new one.
						int oldAngle = imageSprite.angle;
						int angle;
						if (left) {
                            angle = -90;
                        } else {
                            angle = 90;
                        }
						imageSprite.rotate(angle);
						modeContext.stage.rotateSprite(sprite, imageSprite.angle, oldAngle, true);
						break;
					}
				}
			}
			((SelectMode) modeContext.mode).updateSelection(modeContext);
			if (modeContext.historyChangeListener != null) {
                modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                        modeContext.stage.isRedoable());
            }
		}
	}

	/**
	 *
	 * delete a selected sprite.Image Sprite or Text Sprite
	 *
	 * @return The result delete or not the sprite.
	 */
	@SuppressWarnings({ "rawtypes", "unchecked" })
	public boolean deleteSelectedObject() {

		LinkedList<AbstractSprite> sprites = modeContext.stage.getSprites();
		//delete image sprite2
		for (AbstractSprite sprite : sprites) {
			if (sprite.isSelected()) {
				if (sprite instanceof ImageSprite2) {
					if (objectListener != null) {
                        objectListener.onObjectSelected(((ImageSprite2) sprite).getImageInfo(), false);
                    }
                    notifySelectChanged();
					modeContext.stage.deleteSprite(sprite, true);

					// Returns to the mode that drawImageObject recorded before it forced select
					// mode.
					changeModeTo(defaultMode);

					modeContext.invalidate();
					if (modeContext.historyChangeListener != null) {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                                modeContext.stage.isRedoable());
                    }
					return true;
					//delete text sprite
				} else if (sprite instanceof TextSprite) {
					//set mode to Text mode for applying the input text
					modeContext.getTextMode().onFinishJob(modeContext);

					if (objectListener != null) {
						objectListener.onObjectSelected(
								((TextSprite) sprite).getTextInfo(),
								false);
                    }
                    notifySelectChanged();
					modeContext.stage.deleteSprite(sprite, true);
					sprite.deselect();
					showTextBox(false);

                    restoreTextSettingInfo();
					if (textEditor != null) {
                        textEditor.setText("");
					}
					modeContext.onActivate(true);
					if (modeContext.historyChangeListener != null) {
                        modeContext.historyChangeListener.onHistoryChanged(modeContext.stage.isUndoable(),
                                modeContext.stage.isRedoable());
                    }
					return true;
				}
			}

		}
		// With nothing selected, closing an open text box counts as a deletion.
		if(isShowTextBox()){
			showTextBox(false);
			restoreTextSettingInfo();
			if (textEditor != null) {
                textEditor.setText("");
			}
			return true;
		}
		return false;
	}

	/**
	 *
	 * Draw Image Sprite2 object.
	 * 
	 * @param info
	 *            have all related information when image is saved.
	 * @param bSelect
	 *            set true to make image as selected image.
	 *
	 * @return true draw object success
	 *         false draw object failed.
	 */
	@SuppressWarnings("rawtypes")
	protected boolean drawImageObject(ImageInfo info, boolean bSelect) {
		if (modeContext!=null&&modeContext.setting.isDrawingOnly()) {
			return false;
		}
		// info.getImg() must not be null, because this check runs before the modeContext null
		// check.
		if (info.getImg().isRecycled()) {
			return false;
		}
		if (modeContext == null || modeContext.factory == null) {
			return false;
		}
		Canvas canvas = new Canvas();
		// The image is copied into a new ARGB_8888 bitmap so the sprite gets its own mutable
		// pixels.
		Bitmap oriBmp = Bitmap.createBitmap(info.getImg().getWidth(), info
				.getImg().getHeight(), Bitmap.Config.ARGB_8888);
		canvas.setBitmap(oriBmp);
		canvas.drawBitmap(info.getImg(), 0, 0, new Paint());
		RectF rect = info.getRect();
		float degree = info.getAngle();
		PointF size = new PointF(rect.width(), rect.height());
		PointF pos = new PointF(rect.left, rect.top);
		ImageSprite2 sprite = null;
		// Layer ID 0 maps to sprite layer 2, and any other ID maps to layer 4.
		if (info.getLayerID() == 0) {
			sprite = modeContext.factory.createObjectSprite((int) pos.x, (int) pos.y,
                    (int) size.x, (int) size.y, 2);
		} else {
			sprite = modeContext.factory.createObjectSprite((int) pos.x, (int) pos.y,
                    (int) size.x, (int) size.y, 4);
		}
		sprite.objectID = info.getID();
		sprite.setImage(oriBmp);
		sprite.rotate((int) degree);
		if (bSelect) {
			// The current mode is remembered so that deleting the object can return to it.
			if (getMode() != 3) {
                defaultMode = getMode();
            }
			sprite.select();
			modeContext.changeModeTo(3);
			if (modeChangedListener != null) {
                modeChangedListener.onModeChanged(3);
            }
		}
		modeContext.stage.addSprite(sprite, true);
		// Layers 2 and 4 are re-rendered without the selected object. When selecting, this method
		// draws the object on layer 1 instead.
		if (!bSelect) {
			LinkedList tempList2 = modeContext.stage
					.getBackgroundSprites(ImageSprite2.class);
			LinkedList tempList3 = modeContext.stage
					.getForegroundSprites(ImageSprite2.class);
			LinkedList tempList4 = modeContext.stage
					.getBackgroundSprites(TextSprite.class);

			LinkedList tempList5 = modeContext.stage
					.getForegroundSprites(TextSprite.class);
			ArrayList<AbstractSprite> selectedObjectList = modeContext.stage.getSelectedSprites();
			AbstractSprite selectedObject = null;
			for (AbstractSprite obj : selectedObjectList) {
				if(obj.isSelected()){
					selectedObject = obj;
					break;
				}
			}
			if(selectedObject instanceof ImageSprite2){
				modeContext.stage.renderSpritesExcept(2, tempList2, selectedObject);
				modeContext.stage.renderSprites(2, tempList4);
				modeContext.stage.renderSpritesExcept(4, tempList3, selectedObject);
				modeContext.stage.renderSprites(4, tempList5);
			}else {
				modeContext.stage.renderSprites(2, tempList2);
				modeContext.stage.renderSpritesExcept(2, tempList4, selectedObject);
				modeContext.stage.renderSprites(4, tempList3);
				modeContext.stage.renderSpritesExcept(4, tempList5, selectedObject);
			}
		} else {
			if (objectListener != null) {
                objectListener.onObjectSelected(sprite.getImageInfo(), true);
            }
            notifySelectChanged();
			modeContext.stage.renderSprite(1, sprite);
		}
		modeContext.invalidate();
		return true;
	}

	/**
	 * Disposes the object of this view because an UI object cannot be
	 * deallocated properly.
	 */
	protected void dispose() {
			modeContext.dispose();
	}

	/**
	 *
	 * Changes to a certain mode.
	 *
	 * @param mode The mode to change to. It should be one of the defined mode.
	 */
	public void changeModeTo(final int mode) {
		// Returns without notifying the listener when the mode is unchanged or no mode is set. A
		// number outside 1 to 5 changes nothing but is still reported to the listener.
		if (modeContext.mode == null || modeContext.getMode() == mode) {
			return;
        }
		if (isAttached) {
			setZoomEnable(true);
			isAttached = false;
		}

		if(mode==1){
			// Leaving text mode turns zoom back on if text mode had locked it.
			if (isLocked) {
				setZoomEnable(true);
				isLocked = false;
			}
			this.toggleEraser(false);
			if (isScrollable) {
				modeContext.changeModeTo(1);
			} else {
				// When the canvas is not scrollable, leaving mode 4 refits the zoom to the view.
				int preMode = modeContext.getMode();
				modeContext.changeModeTo(1);

				if (preMode == 4&&!isScrollable) {
					updateFitZoom(getWidth(), getHeight());
				}

			}
		}else if(mode==2) {
			if (isLocked) {
				setZoomEnable(true);
				isLocked = false;
			}
			if (this.getMode() == 1 && penSettingInfo != null&&penSettingInfo.getPenType()!=4) {
				// Leaving pen mode records the pen type as currentLayer, except for pen type 4.
				this.currentLayer = penSettingInfo.getPenType();//获取当前画笔的layer
			}
			this.toggleEraser(true);
			if (isScrollable) {
				modeContext.changeModeTo(2);
			} else {
				int preMode = modeContext.getMode();
				modeContext.changeModeTo(2);

				if (preMode == 4&&!isScrollable) {
					updateFitZoom(getWidth(), getHeight());
				}

			}
		}else if(mode==3){

			// Mode 3 is refused in drawing-only mode, and the listener is not notified.
			if (modeContext.setting.isDrawingOnly()) {
				return;
			}
			if (isLocked) {
				setZoomEnable(true);
				isLocked = false;
			}
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();//获取当前画笔的layer
			}
			if (isScrollable) {
				modeContext.changeModeTo(3);
			} else {
				int preMode = modeContext.getMode();
				modeContext.changeModeTo(3);

				if (preMode == 4) {
					updateFitZoom(getWidth(), getHeight());
				}

			}
		}else if(mode==4){
			if (modeContext.setting.isDrawingOnly()) {
				return;
			}
			// The edit views are built only once, on the first entry into mode 4.
			if (!textBoxInitialized) {
                initEditViews();
                textBoxInitialized = true;
            }
			if (settingView != null) {
                settingView.closeView();
            }
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();//获取当前画笔的layer
			}
			modeContext.changeModeTo(4);

			// Without scrolling, text mode pins zoom at 1.0 and disables it. isLocked is set only
			// if zoom was enabled, so leaving re-enables only what was disabled here.
			if (!isScrollable) {
				setMinZoom(1.0f);
				zoomTo(1.0f);
				if (zoomEnabled) {
					isLocked = true;
					setZoomEnable(false);
				}
			}
		}
		else if(mode==5) {
			if(isLocked){
				setZoomEnable(true);
				isLocked = false;
			}
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();//获取当前画笔的layer
			}
			if (isScrollable) {
				modeContext.changeModeTo(5);
			} else {
				int preMode = modeContext.getMode();
				modeContext.changeModeTo(5);

				if (preMode == 4) {
					updateFitZoom(getWidth(), getHeight());
				}

			}
		}

		if (modeChangedListener != null) {
			modeChangedListener.onModeChanged(mode);
		}

	}

    /**
     * Same mode switch as changeModeTo, but with no zoom handling, no edit-view setup and no
     * listener notification.
     */
    private void applyMode(int mode) {
        if(modeContext.mode==null||modeContext.getMode() == mode){
            return;
        }
		if(mode==1){
			this.toggleEraser(false);
			modeContext.changeModeTo(1);
		}else if(mode==2) {
			if(this.getMode() == 1&&penSettingInfo!=null&&penSettingInfo.getPenType()!=4){
				this.currentLayer = penSettingInfo.getPenType();//获取画笔layer
			}
			this.toggleEraser(true);

			modeContext.changeModeTo(2);
		}else if(mode==3){

			if (modeContext.setting.isDrawingOnly()) {
				return;
			}
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();//获取画笔layer
			}
			modeContext.changeModeTo(3);

		}else if(mode==4){
			if (modeContext.setting.isDrawingOnly()) {
				return;
			}

			if (settingView != null) {
                settingView.closeView();
            }
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();
			}
			modeContext.changeModeTo(4);

		}
		else if(mode==5) {
			if(this.getMode() == 1&&penSettingInfo!=null){
				this.currentLayer = penSettingInfo.getPenType();
			}
			modeContext.changeModeTo(5);

		}

	}

	/**
	 * get modeContext, allow two classes share space.
	 * @return gets the current instance of modeContext.
	 */
	ModeContext getModeContext(){
		return modeContext;
	}

    public void setOnHistoryChangeListener(OnHistoryChangeListener listener) {
		modeContext.historyChangeListener = listener;
	}

	/**
	 * Check if an undo action is available.
	 *
	 * @return Returns true when undo action is available.
	 */
	public boolean isUndoable() {
		return modeContext.isUndoable();
	}

	/**
	 * Check if a redo action is available.
	 *
	 * @return Returns true when redo action is available.
	 */
	public boolean isRedoable() {
		return modeContext.isRedoable();
	}

	/**
	 * Undo the last action.
	 *
	 * @return Returns true on successful undo.
	 */
	public boolean undo() {
		if(modeContext==null){
			return false;
		}
		// Undo is refused when the setting disables historical operations.
		if(modeContext.setting!=null&&!modeContext.setting.bHistoricalOperationSupport){
			return false;
		}
		if (!modeContext.isUndoable()) {
            return false;
        }
		int oldMode = modeContext.getMode();
		modeContext.undo();
		// A command may switch the mode (to select mode for an image); the mode listener is told.
		if (modeContext.getMode() != oldMode && modeChangedListener != null) {
			modeChangedListener.onModeChanged(modeContext.getMode());
		}

		// After an undo, the delayed task is restarted when the view is not dirty and currentMode
		// is 2.
		if (!dirty && currentMode == 2) {
            cancelDelayedTask();
            startDelayedTask();
        }

		// An open text box is closed after an undo.
		if (isShowTextBox()) {
			showTextBox(false);
			restoreTextSettingInfo();
		}

		return true;
	}
    private int savedIndex = -1;
    private TextSettingInfo backupTextSettingInfo;
    private boolean textChanged = false;
    private int inputMode = 1;
    private boolean flagTouchDragEnabled = false;
    private boolean penSyncPending = false;
    private boolean textSyncPending = false;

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

        int oldMode = modeContext.getMode();
        modeContext.redo();
        if (modeContext.getMode() != oldMode && modeChangedListener != null) {
            modeChangedListener.onModeChanged(modeContext.getMode());
        }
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
        resourcePath = this.settingView.resourcePath;
        this.settingView.setVisibilityListener(settingShowCallback);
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
        StrokeSprite.Type strokeType = PenSettingInfo.toStrokeType(layer);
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
                    notifySelectChanged();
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
        canvasMatrix.setScaleCentered(scale);
    }

    public void panBy(float dx, float dy) {
        if (canvasMatrix == null) {
            return;
        }
        canvasMatrix.translate(dx, dy);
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
            modeContext.setting.setStrokeType(PenSettingInfo.toStrokeType(penSettingInfo.getPenType()));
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
	private boolean creatingTextBox = false;
	private boolean drawable = true;
	private boolean editTextFailed = false;
	boolean statusFlag = false;
	SharedPreferencesManager preferencesManager;
	private boolean internalFlag = false;
	private int defaultTextBoxWidth = 200;
	private int defaultTextBoxHeight = 200;

	public void addTouchEvent(int what, float x, float y, float pressure, int meta_state, long down_time, long event_time)
	{
		if (modeContext.stage == null)
			return;

		PointF startPoint = modeContext.stage.mapFromScene(new PointF(x, y));

		int metaState = 0;

		// Values 1 and 2 select the stored meta masks. Any other value leaves metaState at 0,
		// which handleTouch then treats as hand input unless selectionEnd2 is 0.
		if (meta_state == 0)
		{
			metaState = 0;
		}
		else if (meta_state == 1)
		{
			metaState = selectionEnd2;
		}
		else if (meta_state == 2)
		{
			metaState = secondaryMetaState;
        }
        // Only pen mode receives the synthesized event. Other modes drop it, although the point
        // has already been mapped.
        if (modeContext.mode instanceof PenMode)
        {
            MotionEvent ev = MotionEvent.obtain(down_time, event_time, what, startPoint.x, startPoint.y, pressure, 1.0f, metaState, 0.0f, 0.0f, 0, 0);
			handleTouch(ev);
			ev.recycle();
		}
	}

	private boolean handleTouch(MotionEvent mEvent)
	{
		if (modeContext == null)
		{
			return true;
		}

		if (modeContext.setting == null)
		{
			return true;
		}

        final int mode = mEvent.getAction();

        // On down, stop the parent from intercepting and send it a cancel event, so a gesture it
        // had started is dropped and the stroke is not stolen partway. The matching release
        // happens on ACTION_UP.
        if (mode == MotionEvent.ACTION_DOWN)
        {
            ViewParent parent = getParent();
            if (parent != null)
            {
                if (parent instanceof ViewGroup)
                {
                    parent.requestDisallowInterceptTouchEvent(true);
                    MotionEvent cancelEvent = MotionEvent.obtain(0, 0, MotionEvent.ACTION_CANCEL, 0.0f, 0.0f, 0);
                    ((ViewGroup) parent).onTouchEvent(cancelEvent);
                    cancelEvent.recycle();
                }
            }
        }
        else if (mode == MotionEvent.ACTION_UP)
        {
            ViewParent parent = getParent();
            if (parent != null)
            {
                if (parent instanceof ViewGroup)
                {
                    parent.requestDisallowInterceptTouchEvent(false);
                }
            }
        }

		// A meta state that contains every bit of selectionEnd2 marks the stroke as tablet input.
		// When selectionEnd2 is 0, every event matches and counts as Tablet.
		if ((mEvent.getMetaState() & selectionEnd2) == selectionEnd2)
		{
			modeContext.setInputMethod(StrokeSprite.InputMethod.Tablet);
		}
		else
		{
			modeContext.setInputMethod(StrokeSprite.InputMethod.Hand);
		}

        // The mode must see ACTION_UP before the temporary eraser is turned off, so the final
        // point is still erased. After that, the saved stroke width is restored and mode 1 is
        // selected, so the eraser lasts for one stroke.
        modeContext.onTouchEvent(mEvent);
		if (mode == MotionEvent.ACTION_UP && eraserActive)
		{
			eraserActive = false;

			modeContext.setting.setStrokeWidth(savedStrokeWidth);
			changeModeTo(1);
		}

		return true;
	}

	public void setDrawable(boolean drawable)
	{
		this.drawable = drawable;
	}

	public void setEraserCursorVisible(boolean visible)
	{
		modeContext.setCursorVisible(visible);
	}

	/**
	 * Treats rect.right as width and rect.bottom as height. It returns false only when the padding
	 * is wider than the box, which leaves rect untouched. It also stores availableHeight, which
	 * getMaxTextSize reads later, so a fit must have run before the size search means anything.
	 */
	private boolean fitTextBoxToBounds(Rect rect, boolean limitBottom)
	{
		SpannableStringBuilder spanBuilder = new SpannableStringBuilder(textEditor.getText());

		boolean result = false;

		TextPaint textPaint = new TextPaint();

		PointF textOrigin = modeContext.stage.mapToScene(new PointF(rect.left + textEditor.getPaddingLeft(), rect.top + textEditor.getPaddingTop()));

		textOrigin.x = Math.round(textOrigin.x - textEditor.getPaddingLeft());
		textOrigin.y = Math.round(textOrigin.y - textEditor.getPaddingTop());

		availableHeight = (canvasBounds2.bottom - textOrigin.y);


		if (rect.right - (textEditor.getPaddingLeft() + textEditor.getPaddingRight()) < 0)
		{
            return false;
        }

        // An empty box is measured with its hint text at span size 40 (10 * 4), so it keeps room
        // for the hint instead of collapsing to zero height.
        if (spanBuilder.length() <= 0)
        {
			if (settingView != null)
			{
				spanBuilder.append(settingView.getSettingLabel());
			}
			else
			{
				spanBuilder.append("Insert Text");
			}

			AbsoluteSizeSpan sizeSpan = new AbsoluteSizeSpan(10 * 4);
			spanBuilder.setSpan(sizeSpan, 0, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        }

        int top = textEditor.getPaddingTop() ;
        int bottom = textEditor.getPaddingBottom() ;

        DynamicLayout layout = new DynamicLayout(spanBuilder, textPaint, (rect.right - (textEditor.getPaddingLeft() + textEditor.getPaddingRight())), textEditor.getLayout() == null ? null : textEditor.getLayout().getAlignment(),
        	    1.0f, 0.0f, false);

        Rect lastRect = new Rect();

        layout.getLineBounds(layout.getLineCount() - 1, lastRect);

		// When the laid-out text is taller than the space below the box origin, only the width is
		// reset, to the editor's current width. True is still returned, so the caller applies the
		// unchanged height as it stands.
		if (layout.getHeight() + (top + bottom) > availableHeight + textOrigin.y)
		{
			rect.right = textEditor.getWidth();
			return true;
		}
		else
		{
			rect.left = ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).leftMargin;
			if (rect.left + rect.right > getRight()) {
				rect.right = getRight() - rect.left;
			}

			// If the last line runs below the inner height, grow the box to fit while that stays
			// within availableHeight. Otherwise keep the bottom and move the top up by the
			// overflow.
			if (lastRect.bottom > (rect.bottom - (top + bottom)))
			{
				if (lastRect.bottom < availableHeight - (top + bottom))
				{
					rect.bottom = lastRect.bottom + (top + bottom);
				}
				else
				{
					rect.top -= (layout.getHeight() + (top + bottom) - rect.bottom);
					rect.bottom = (int) availableHeight + (layout.getHeight() + (top + bottom) - rect.bottom);
				}
			}
			else
			{
				if (rect.bottom > availableHeight)
				{
					rect.bottom = (int) availableHeight;
				}

				// With limitBottom the height snaps to the text, which can shrink the box as well
				// as grow it.
				if (limitBottom)
				{

					rect.bottom = lastRect.bottom + (top + bottom);
				}

			}
			result = true;

		}

		return result;

	}

	private void updatePopupLayout()
	{
		int x = ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).leftMargin;
		int y = ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).topMargin;
		int w = ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).width;
		int h = ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height;

		// This Rect holds width in right and height in bottom, not edge coordinates;
		// fitTextBoxToBounds reads and writes it that way.
		Rect rect = new Rect(x, y, w, h);
		PointF textOrigin = modeContext.stage.mapToScene(new PointF(rect.left + textEditor.getPaddingLeft(), rect.top + textEditor.getPaddingTop()));

		textOrigin.x = Math.round(textOrigin.x - textEditor.getPaddingLeft());
		textOrigin.y = Math.round(textOrigin.y - textEditor.getPaddingTop());

		boolean changed = fitTextBoxToBounds(rect, true);

		if (changed)
		{
			((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).width = rect.right;
			((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height = rect.bottom;
		}

		// A negative origin is folded into the size and the margin is set to 0. For example,
		// leftMargin -30 with width 200 becomes width 170 at margin 0.
		if (textOrigin.x < 0)
		{
			((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).width = ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).leftMargin
					+ ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).width;
			((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).leftMargin = 0;
		}

		if (textOrigin.y < 0)
		{
			((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height = ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).topMargin
					+ ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height;
			((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).topMargin = 0;
		}

		if (textOrigin.x + ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).width > canvasBounds2.right)
		{
			((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).width = canvasBounds2.right
					- ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).leftMargin;
		}

		if (textOrigin.y + ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height > canvasBounds2.bottom)
		{
			((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height = canvasBounds2.bottom
					- ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).topMargin;
		}

		// The box params must be final before this point, because the delete button and the arrow
		// below are placed from them.
		textEditor.setLayoutParams(((RelativeLayout.LayoutParams) textEditor.getLayoutParams()));
		RelativeLayout.LayoutParams deleteButtonParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();

		// Centers the button over the box. For example, margin 100, padding 40, scale 1, width 200
		// and pickerWidth 40 give 100 - 40 + 100 - 10 = 150.
		deleteButtonParams.leftMargin = (int) (((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).leftMargin - textEditor.getPaddingLeft() * getScale()
				+ ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).width * getScale() / 2.0f - pickerWidth / 4.0f);
		deleteButtonParams.topMargin = (int) (((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).topMargin - deleteButtonHeight - pickerHeight * getScale());

		deleteButtonParams.width = deleteButtonWidth;
		deleteButtonParams.height = deleteButtonHeight;
		// 0 puts the button above the box with a down arrow, 1 puts it below the box with an up
		// arrow, and 2 keeps it inside the bottom edge with a down arrow.
		int pickerLocation = 0;

		if (deleteButtonParams.topMargin < 0)
		{
			deleteButtonParams.topMargin = (int) (((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).topMargin - textEditor.getPaddingTop() * getScale()
					+ ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height * getScale() + textEditor.getPaddingBottom() / getScale() + pickerHeight);
			pickerLocation = 1;
		}

		if (deleteButtonParams.topMargin < getTop())
		{
			deleteButtonParams.topMargin = (int) (((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).topMargin - textEditor.getPaddingTop() * getScale()
					+ ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height * getScale() + textEditor.getPaddingBottom() / getScale() + pickerHeight);
			pickerLocation = 1;
		}

		if (deleteButtonParams.topMargin + deleteButtonParams.height > getBottom())
		{
			deleteButtonParams.topMargin = (int) (((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).topMargin - textEditor.getPaddingTop() * getScale()
					+ ((RelativeLayout.LayoutParams) textEditor.getLayoutParams()).height * getScale() - textEditor.getPaddingBottom() * getScale() - deleteButtonHeight);
			pickerLocation = 2;
		}

		try
		{
			deleteButton.setLayoutParams(deleteButtonParams);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
		RelativeLayout.LayoutParams popupArrowParams = (RelativeLayout.LayoutParams) popupArrow.getLayoutParams();
		// Centers the arrow on the button. For example, left 150, button width 80 and picker width
		// 40 give 170.
		popupArrowParams.leftMargin = deleteButtonParams.leftMargin + deleteButtonWidth / 2 - pickerWidth / 2;
		if (pickerLocation == 2)
		{
			popupArrowParams.topMargin = deleteButtonParams.topMargin + deleteButtonHeight;
			popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
		}
		else if (pickerLocation == 1)
		{
			popupArrowParams.topMargin = deleteButtonParams.topMargin - pickerHeight;
			popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
		}
		else
		{
			popupArrowParams.topMargin = deleteButtonParams.topMargin + deleteButtonHeight;
			popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
		}
		popupArrowParams.width = pickerWidth;
		popupArrowParams.height = pickerHeight;
		try
		{
			popupArrow.setLayoutParams(popupArrowParams);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
	}

	/**
	 * Fixed slots: 0 color, 1 bold, 2 italic, 3 underline, 4 strikethrough, 5 size and 6
	 * alignment. Other methods index them by these numbers.
	 */
	private void initTextSpans()
	{
		textSpans[0] = new ForegroundColorSpan(modeContext.setting.getTextColor());
		textSpans[1] = new StyleSpan(android.graphics.Typeface.BOLD);
		textSpans[2] = new StyleSpan(android.graphics.Typeface.ITALIC);
		textSpans[3] = new UnderlineSpan();
		textSpans[4] = new StrikethroughSpan();
		textSpans[5] = new AbsoluteSizeSpan(modeContext.setting.getTextSize() * 4);
		// The span reads textAlignment each time it is asked, so later changes to the field show
		// without replacing it.
		textSpans[6] = new AlignmentSpan()
		{
			@Override
			public Layout.Alignment getAlignment()
			{
				return textAlignment;
			}
		};
	}

	public void setTextAlignment(Layout.Alignment nAlign)
	{
		// The alignment is stored before the early return, so it is still applied once a text box
		// is shown.
		textAlignment = nAlign;
		if (!creatingTextBox && !isShowTextBox())
		{
			return;
		}
		textSpans[6] = new AlignmentSpan()
		{
			@Override
			public Layout.Alignment getAlignment()
			{
				return textAlignment;
			}
		};

		if (!textBoxInitialized)
		{
			initEditViews();
			textBoxInitialized = true;
		}

		switch (nAlign)
		{
			case ALIGN_NORMAL:
				textEditor.setGravity(Gravity.TOP | Gravity.LEFT);
				break;
			case ALIGN_OPPOSITE:
				textEditor.setGravity(Gravity.TOP | Gravity.RIGHT);
				break;
			case ALIGN_CENTER:
				textEditor.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;
			default:
				break;
		}
	}

	/**
	 * Clamped to 5..20. The span uses four times the setting, so 5 gives 20 px and 20 gives 80 px.
	 */
	private void applyTextSize(int textSize)
	{
		if (textSize < 5)
		{
			textSize = 5;
		}
		else if (textSize > 20)
		{
			textSize = 20;
		}
		modeContext.setting.setTextSize(textSize);
		textSpans[5] = new AbsoluteSizeSpan(modeContext.setting.getTextSize() * 4);
		if (isShowTextBox())
		{
			// Only the first size span is removed. This relies on a single span covering the whole
			// text.
			SpannableStringBuilder builder = (SpannableStringBuilder) textEditor.getText();
			AbsoluteSizeSpan[] spans = builder.getSpans(0, builder.length(), AbsoluteSizeSpan.class);
			if (spans.length > 0)
			{
				builder.removeSpan(spans[0]);
			}

			builder.setSpan(textSpans[5], 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			textEditor.invalidate();
		}

	}

	public int getTextAttribute()
	{
		return textStyleFlags;
	}

	public int getTextSize()
	{
		if (isShowTextBox())
		{
			SpannableStringBuilder builder = (SpannableStringBuilder) textEditor.getText();
			AbsoluteSizeSpan[] spans = builder.getSpans(0, builder.length(), AbsoluteSizeSpan.class);

			if (spans.length > 0)
			{
				AbsoluteSizeSpan span = spans[0];
				// Spans hold four times the setting, so a 40 px span reads back as 10.
				return span.getSize() / 4;
			}
		}
		if (textSpans[5] != null)
		{
			return ((AbsoluteSizeSpan) textSpans[5]).getSize() / 4;
		}

		// 10 is returned only when neither the editor nor the cached slot has a size span.
		return 10;
	}

	public int getTextColor()
	{
		// Falls back to ColorPaletteView.BORDER_COLOR when no text settings have been given.
		if (textSettingInfo != null)
		{
			return textSettingInfo.getTextColor();
		}
		else
		{
			return ColorPaletteView.BORDER_COLOR;
		}
	}

	private String getTextFontName()
	{
		return modeContext.setting.getTextFont();
	}

	public Layout.Alignment getTextLayoutAlignment()
	{
		// The stored span reads the same field, so both branches return the current alignment.
		if (textSpans[6] != null)
		{
			return ((AlignmentSpan) textSpans[6]).getAlignment();
		}

		return this.textAlignment;
	}

	/**
	 * Returns the largest size whose last line still ends above availableHeight minus padding. The
	 * work is done on a copy of the text, so the editor is unchanged. Because the first trial is
	 * one above the current setting, the result is never below the current size. 20 is returned
	 * when there is no box or no text.
	 */
	public int getMaxTextSize()
	{
		if (isShowTextBox())
		{

			if (textEditor.getText().length() > 0 && textEditor.getLineCount() > 0)
			{
				SpannableStringBuilder spanBuilder = new SpannableStringBuilder(textEditor.getText());

				Canvas testCanvas = new Canvas();
				Rect rect = new Rect(0, 0, textEditor.getWidth() - textEditor.getPaddingLeft() - textEditor.getPaddingRight(), textEditor.getHeight());
				Rect lineBounds = new Rect();
				TextPaint textPaint = new TextPaint();
				textPaint.setAntiAlias(true);

				DynamicLayout textLayout = new DynamicLayout(spanBuilder, textPaint, rect.width(), textEditor.getLayout() != null ? textEditor.getLayout().getAlignment() : null, 1.0f, 0.0f, false);

				int top = textEditor.getPaddingTop();
				int max = modeContext.setting.getTextSize();

				int bottom = textEditor.getPaddingBottom();

				AbsoluteSizeSpan textSize = null;
				AbsoluteSizeSpan[] spans = spanBuilder.getSpans(0, spanBuilder.length(), AbsoluteSizeSpan.class);

				// Grow the size until the last line no longer fits the available height
				if (spans.length > 0)
				{
					textSize = spans[0];
					int size = max;
					do
					{
						size++;
						spanBuilder.removeSpan(textSize);
						textSize = new AbsoluteSizeSpan(size * 4);
						spanBuilder.setSpan(textSize, 0, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						textLayout.draw(testCanvas);

						textLayout.getLineBounds(textLayout.getLineCount() - 1, lineBounds);

					}
					while (lineBounds.bottom < availableHeight - (top + bottom));
					max = size - 1;
				}
				else
				{
					int size = max;
					do
					{
						size++;
						spanBuilder.setSpan(new AbsoluteSizeSpan(size * 4), 0, spanBuilder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
						textLayout.draw(testCanvas);

						textLayout.getLineBounds(textLayout.getLineCount() - 1, lineBounds);

					}
					while (lineBounds.bottom < availableHeight - (top + bottom));

					max = size - 1;
				}
				return max;
			}
			else
			{
				return 20;
			}
		}
		else
		{
			return 20;
		}
	}

	private void applyTextColor(int textColor)
	{
		modeContext.setting.setTextColor(textColor);
		textSpans[0] = new ForegroundColorSpan(modeContext.setting.getTextColor());

		if (isShowTextBox())
		{
			SpannableStringBuilder builder = (SpannableStringBuilder) textEditor.getText();

			ForegroundColorSpan[] spans = builder.getSpans(0, builder.length(), ForegroundColorSpan.class);

			for (int i = 0; i < spans.length; i++)
			{
				builder.removeSpan(spans[i]);
			}

			builder.setSpan(textSpans[0], 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);

			textEditor.invalidate();
		}
	}

	// 1 bold, 2 italic, 4 underline, 8 strikethrough
	private void setTextStyle(int type, boolean bToggle)
	{
		// True sets the bit. False flips it, so a second false call restores the previous state.
		if (bToggle)
		{
			textStyleFlags |= type;
		}
		else
		{
			textStyleFlags ^= type;
		}

		if (!isShowTextBox())
		{
			return;
		}

		SpannableStringBuilder builder = (SpannableStringBuilder) textEditor.getText();

		// Spans are fetched once, before either style is added. The italic pass therefore only
		// removes old spans and never the bold span just set, which shares the StyleSpan class.
		StyleSpan[] spans = builder.getSpans(0, builder.length(), StyleSpan.class);

		for (int i = 0; i < spans.length; i++)
		{
			if (spans[i].getStyle() == android.graphics.Typeface.BOLD)
			{
				builder.removeSpan(spans[i]);
			}
		}

		if ((textStyleFlags & 1) == 1)
		{
			builder.setSpan(textSpans[1], 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		for (int i = 0; i < spans.length; i++)
		{
			if (spans[i].getStyle() == android.graphics.Typeface.ITALIC)
			{
				builder.removeSpan(spans[i]);
			}
		}

		if ((textStyleFlags & 2) == 2)
		{
			builder.setSpan(textSpans[2], 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		UnderlineSpan[] uSpans = builder.getSpans(0, builder.length(), UnderlineSpan.class);

		if (uSpans.length > 0)
		{
			builder.removeSpan(uSpans[0]);
		}

		if ((textStyleFlags & 4) == 4)
		{
			builder.setSpan(textSpans[3], 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		StrikethroughSpan[] sSpans = builder.getSpans(0, builder.length(), StrikethroughSpan.class);

		if (sSpans.length > 0)
		{
			builder.removeSpan(sSpans[0]);
		}

		if ((textStyleFlags & 8) == 8)
		{
			builder.setSpan(textSpans[4], 0, builder.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}

		textEditor.invalidate();
	}

	// Creates the text editing views
	private void initEditViews()
	{

		// Nothing is built unless the parent is a RelativeLayout. Every added view is inserted at
		// the index of settingView, so it sits below that view in drawing order.
		if (!(getParent() instanceof RelativeLayout))
		{
			return;
		}

		RelativeLayout parentLayout = (RelativeLayout) getParent();
		drawableLoader = new DrawableLoader(context, this.resourcePath);
		if (textEditor == null && !editTextFailed)
		{
			textEditor = new ExEditText(context);

			// A NoSuchMethodError here is only logged, and setup continues without the cursor
			// color.
			try
			{
				textEditor.setCursorColor(0xFF000000);
			}
			catch (NoSuchMethodError error)
			{
				error.printStackTrace();
			}
			textEditor.setOnCreateContextMenuListener(new View.OnCreateContextMenuListener()
			{
				public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
				{
					contextMenu = menu;
				}
			});

			if (settingView != null)
			{
				textEditor.setHint(settingView.getSettingLabel());
			}
			else
			{
				textEditor.setHint("Insert Text");
			}
			textEditor.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			textEditor.setGravity(Gravity.TOP);
			textEditor.addTextChangedListener(textWatcher);
			selectionDrawable = drawableLoader.loadDrawable("/textbox1.9.png");
			borderDrawable = drawableLoader.loadDrawable("/textbox2.9.png");
			textEditor.setBackgroundDrawable(borderDrawable);

			textEditor.setPadding(40, 40, 40, 40);

			if (parentLayout != null)
			{
				RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(defaultTextBoxWidth, defaultTextBoxHeight);
				int pos = parentLayout.indexOfChild(settingView);

				parentLayout.addView(textEditor, pos, params);
			}
			textEditor.setOnTouchListener(touchListener);

			// The hover listener is attached only when the release string starts with "4".
			if (Build.VERSION.RELEASE.startsWith("4"))
			{
				textEditor.setOnHoverListener(hoverHolder.hoverDispatcher);
			}
			textEditor.setOnFocusChangeListener(viewFocusChange);

			// Created hidden. Every later path shows it only when the text box is in use.
			textEditor.setVisibility(View.INVISIBLE);

			textEditor.setIncludeFontPadding(false);
		}

		if (!closeButtonVisible && closeButton == null)
		{

			closeButton = new ImageButton(context);
			closeButton.setBackgroundColor(Color.TRANSPARENT);

			Bitmap closeDrawable = drawableLoader.loadBitmap("/bt_text_move.png");
			if (closeDrawable != null)
			{
				closeButton.setImageBitmap(closeDrawable);

				if (parentLayout != null)
				{
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					int pos = parentLayout.indexOfChild(settingView);

					parentLayout.addView(closeButton, pos, params);

					closeButtonOffsetX = closeDrawable.getWidth();
					closeButtonOffsetY = closeDrawable.getHeight();
				}
			}

			closeButton.setOnTouchListener(resizeTouchListener);

			closeButton.setVisibility(View.INVISIBLE);
		}

		if (deleteButton == null)
		{

			deleteButton = new ImageButton(context);
			deleteButton.setBackgroundDrawable(drawableLoader.loadDrawable("/ploating_popup_text_n.png"));

			Drawable deleteDrawable = drawableLoader.loadDrawable("/ploating_popup_icon_delete_n.png");

			Bitmap backDrawable = drawableLoader.loadBitmap("/ploating_popup_text_n.png");


			if(deleteDrawable != null && backDrawable != null)
			{
				deleteButton.setImageDrawable(deleteDrawable);

				if (parentLayout != null)
				{
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

					deleteButton.setLayoutParams(params);
					int pos = parentLayout.indexOfChild(settingView);

					parentLayout.addView(deleteButton, pos);

					deleteButton.setPadding(0, 0, 0, 0);

					// These sizes come from the bitmaps. If either image fails to load they stay
					// 0, and updatePopupLayout then places the button with zero size.
					deleteButtonWidth = backDrawable.getWidth();
					deleteButtonHeight = backDrawable.getHeight();
				}
			}


			deleteButton.setOnTouchListener(deleteTouchListener);

			deleteButton.setVisibility(View.INVISIBLE);
		}

		if (popupArrow == null)
		{
			popupArrow = new ImageView(context);

			Drawable arrowDrawable = drawableLoader.loadDrawable("/ploating_popup_picker_down.png");
			Bitmap backDrawable = drawableLoader.loadBitmap("/ploating_popup_picker_down.png");

			if(arrowDrawable != null && backDrawable != null)
			{
				popupArrow.setImageDrawable(arrowDrawable);

				if (parentLayout != null)
				{
					RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
					int pos = parentLayout.indexOfChild(settingView);

					parentLayout.addView(popupArrow, pos, params);

					popupArrow.setPadding(0, 0, 0, 0);

					// These picker sizes feed the delete button and arrow offsets in
					// updatePopupLayout. They stay 0 when the images or the parent are missing.
					pickerWidth = backDrawable.getWidth();
					pickerHeight = backDrawable.getHeight();
				}
			}

			popupArrow.setVisibility(View.INVISIBLE);
		}

	}
	/**
	 * Set once the setting view's text settings have been copied into textSettingInfo2.
	 */
	private boolean initialTextSettingSaved = false;
	/**
	 * Slots 1 to 4 hold the bold, italic, underline and strike spans, and slot 5 holds a span laid
	 * over all text.
	 */
    /**
     * Slot 5 holds the span always applied on font change, and slots 1 to 4 hold the optional
     * style spans.
     */
    // Text sprite style info.
	private Object[] textSpans = new Object[7];

	/**
	 * Holds one dispatcher that can be registered once while the listener behind it is swapped.
	 * With no listener, hover events are reported as not handled.
	 */
    /**
     * The dispatcher is created once and can be installed on a view a single time. Listeners
     * swapped in later through setHoverListener take effect without reinstalling it.
     */
  /**
   * Forwards hover events to a listener that can be replaced at any time.
   */
    /**
     * Holds one fixed dispatcher that forwards to a listener which can be swapped later. With no
     * listener set, the hover is reported as not handled.
     */
	/**
	 * The dispatcher is one fixed instance, so the real listener can be swapped without
	 * re-registering on the view.
	 */
	/**
	 * Forwards hover events to a listener that can be swapped, so the dispatcher can be registered
	 * once. With no listener set, the event is reported as not handled.
	 */
    /**
     * The dispatcher object stays fixed while the listener it forwards to can be swapped. It
     * reports false when no listener is set.
     */
	static class HoverDelegate {
		public View.OnHoverListener hoverDispatcher = new View.OnHoverListener() {
			@Override
			public boolean onHover(View v, MotionEvent event) {
				if (null != hoverListener)
					return hoverListener.onHover(v, event);
				else
					return false;
			}
		};

		public View.OnHoverListener hoverListener;

		public void setHoverListener(View.OnHoverListener l) {
			this.hoverListener = l;
		}
	}

	@Override
	public void createTextBox(RectF rectF, Editable editable,
			TextInfo textInfo) {

		// Nothing happens without a mode context or while text input is blocked.
		if (null == modeContext)
			return;
		if (modeContext.setting.isTextInputBlocked())
			return;
		// Edit views are built once, on the first box.
		if (!textBoxInitialized) {
			initEditViews();
			textBoxInitialized = true;
		}
		this.textEditor.setBackgroundDrawable(selectionDrawable);
		this.textEditor.setPadding(40, 40, 40, 40);
		// With the close button enabled, the editor stops taking focus on touch.
		if(closeButtonVisible && textEditor.isFocusableInTouchMode()){
			textEditor.setFocusableInTouchMode(false);
		}

		// keep a copy of the setting view's text settings the first time a box is created
		if (!initialTextSettingSaved) {
			// Without a setting view or its settings nothing is copied, and the copy is tried
			// again on the next call.
			if (null != settingView) {
				if(settingView.textSettingInfo != null) {
					textSettingInfo2.setTextColor(settingView.textSettingInfo.getTextColor());
					textSettingInfo2.setTextSize(settingView.textSettingInfo.getTextSize());
					textSettingInfo2.setTextType(settingView.textSettingInfo.getTextType());
					textSettingInfo2.setTextFont(settingView.textSettingInfo.getTextFont());
					textSettingInfo2.setTextAlignment(settingView.textSettingInfo.getTextAlignment());
					initialTextSettingSaved = true;
				}
			}	
		}
		
		
		textSettingInfo.setTextColor(textInfo.color);
		textSettingInfo.setTextSize(textInfo.size);
		textSettingInfo.setTextType(textInfo.textStyle);
		textSettingInfo.setTextFont(textInfo.textFont);
		textSettingInfo.setTextAlignment(textInfo.alignment);

		setTextSettingViewInfo(textSettingInfo);

		// SETTING MAX TEXT SIZE
		
		
		int maxSize =getMaxTextSize();
		
		// The max size is stored in the setting before the style is applied.
		modeContext.setting.setMaxTextSize(maxSize);
		setTextStyle(modeContext.setting.getTextType(),true);
		

		final RelativeLayout p = ((RelativeLayout) this.getParent());

		// This is set while the box is laid out and cleared at the end; the early returns above
		// leave it untouched.
		creatingTextBox = true;

		if (p != null) {

			final RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) this.textEditor
					.getLayoutParams();
			
			// The margin is moved back by the padding so the text area, not the padded frame,
			// starts at the rectangle's corner. With rect.left 100 and 40 padding, leftMargin is
			// 60.
			currentParams.leftMargin = ((int) rectF.left)
					- this.textEditor.getPaddingLeft();
			currentParams.topMargin = ((int) rectF.top)
					- this.textEditor.getPaddingTop();
			
			

			// Width and height add both paddings, so a 200-wide rectangle gives a 280-wide editor.
			currentParams.width = (int) (textInfo.rectf.width()
					+ this.textEditor.getPaddingLeft() + this.textEditor
					.getPaddingRight());
			currentParams.height = (int) (textInfo.rectf.height()
					+ this.textEditor.getPaddingTop() + this.textEditor
					.getPaddingBottom());

			PointF tempPos = modeContext.stage.mapToScene(new PointF(rectF.left,
					rectF.top));

			tempPos.x = Math.round(tempPos.x
					- this.textEditor.getPaddingLeft());
			tempPos.y = Math.round(tempPos.y - this.textEditor.getPaddingTop());

			// Right and bottom margins take whatever the view has left. In an 800-wide view, a box
			// at 60 that is 280 wide gets a rightMargin of 460.
			currentParams.rightMargin = this.getWidth()
					- (currentParams.leftMargin + currentParams.width);
			currentParams.bottomMargin = this.getHeight()
					- (currentParams.topMargin + currentParams.height);
			// This is the height left below the box top in canvas terms, using the scene position
			// rather than the view margin.
			availableHeight = modeContext.setting.getCanvasHeight()
					- (tempPos.y + modeContext.setting.getCanvasRect().top);

			// Scale point Updation
			if (isScrollable) {
				// Scaling about (39,39), just inside the 40-pixel padding, keeps the box's
				// top-left corner near where the margins put it as the zoom changes.
				this.textEditor.setPivotX(39);
				this.textEditor.setPivotY(39);
				this.textEditor.setScaleX(this.getScale());
				this.textEditor.setScaleY(this.getScale());
			}

			this.textEditor.setLayoutParams(currentParams);

			if (!FontRegistry.typefaces.containsKey(textSettingInfo
					.getTextFont())) {
				Typeface tf;
				try {
					// A font missing from the cache is loaded from its registered path. Any
					// failure falls back to normal sans serif.
					tf = Typeface.createFromFile(FontRegistry.fontPaths
							.get(textSettingInfo.getTextFont()));
					this.textEditor.setTypeface(tf);
				} catch (Exception e) {
					this.textEditor.setTypeface(Typeface.create(
							Typeface.SANS_SERIF, Typeface.NORMAL));
				}

				Logger.log("EXAMPLECO/DRAW",
						String.format(
								"createTextBox(RectF,Editable,TextInfo) => %s : not cached",
								this.fontDirectory
										+ textSettingInfo.getTextFont()));
			} else {
				Typeface fontface = FontRegistry.typefaces.get(textSettingInfo
						.getTextFont());
				this.textEditor.setTypeface(fontface);
			}
			FontRegistry fontSpan = new FontRegistry(context,
					textSettingInfo.getTextFont());

			this.textEditor.setText(editable, TextView.BufferType.SPANNABLE);

			// This is built from the plain string, so spans the editable carried are not kept
			// here. Font, colour, textSpans[5] and the style spans below are laid afresh over the
			// whole text.
			this.styledText = new SpannableStringBuilder(this.textEditor.getText().toString());
					
			this.applyTextSize(textSettingInfo.getTextSize());

			// set font span
			this.styledText.setSpan(fontSpan, 0, styledText.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			ForegroundColorSpan colorSpan = new ForegroundColorSpan(
					textSettingInfo.getTextColor());
			this.styledText.setSpan(colorSpan, 0, styledText.length(),
					Spannable.SPAN_INCLUSIVE_INCLUSIVE);
			this.styledText.setSpan(this.textSpans[5], 0,
					styledText.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			this.setTextAlignment(textSettingInfo.getTextAlignment());
			int bound = this.styledText.length();

			// add bold
			if (((textInfo.textStyle |= this.getTextAttribute()) & 1) == 1)
				this.styledText.setSpan(this.textSpans[1],0, bound ,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			// add italic
			if (((textInfo.textStyle |= this.getTextAttribute()) & 2) == 2)
				this.styledText.setSpan(this.textSpans[2], 0, bound,Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			// add under line
			if (((textInfo.textStyle |= this.getTextAttribute()) & 4) == 4)
				this.styledText.setSpan(this.textSpans[3], 0,bound, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			// add strike
			if (((textInfo.textStyle |= this.getTextAttribute()) & 8) == 8)
				this.styledText.setSpan(this.textSpans[4], 0,bound, Spannable.SPAN_INCLUSIVE_INCLUSIVE);

			this.textEditor.setText(this.styledText);

			this.textEditor.setVisibility(View.VISIBLE);

			// The close button is positioned only while closeButtonVisible is false.
			if (!closeButtonVisible) {
				RelativeLayout.LayoutParams nextParams = (RelativeLayout.LayoutParams) this.closeButton
						.getLayoutParams();
				// The close button goes up and left of the box by its offsets. Off the left or top
				// edge it moves to the box's right or lower edge, and is then clamped into
				// canvasBounds.
				nextParams.leftMargin = currentParams.leftMargin
						- closeButtonOffsetX;
				nextParams.topMargin = currentParams.topMargin
						- closeButtonOffsetY + 10;

				nextParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				nextParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

				if (nextParams.leftMargin < 0) {
					nextParams.leftMargin = currentParams.leftMargin
							+ currentParams.width - 30;
				}

				if (nextParams.topMargin < 0) {
					nextParams.topMargin = currentParams.topMargin
							+ currentParams.height - 20;
				}

				if (nextParams.leftMargin < canvasBounds.left)
					nextParams.leftMargin = (int) canvasBounds.left;
				if (nextParams.leftMargin + nextParams.width > canvasBounds.right)
					nextParams.leftMargin = (int) (canvasBounds.right - closeButtonOffsetX);

				if (nextParams.topMargin < canvasBounds.top)
					nextParams.topMargin = (int) canvasBounds.top;

				if (nextParams.topMargin + nextParams.height > getBottom())
					nextParams.topMargin = (int) (canvasBounds.bottom - closeButtonOffsetY);

				// Layout failures are printed and skipped, and the button is still made visible.
				try {
					this.closeButton.setLayoutParams(nextParams);
				} catch (Exception e) {
					e.printStackTrace();
				}

				this.closeButton.setVisibility(View.VISIBLE);
			}

			RelativeLayout.LayoutParams deleteButtonParams = (RelativeLayout.LayoutParams) this.deleteButton
					.getLayoutParams();

			// This centres the delete button over the scaled box: the left edge minus the scaled
			// padding, plus half the scaled width, less a quarter of the arrow width.
			deleteButtonParams.leftMargin = (int) (currentParams.leftMargin
					- this.textEditor.getPaddingLeft() * this.getScale()
					+ currentParams.width * this.getScale() / 2 - pickerWidth / 4f);
			// The default spot is above the box, leaving room for the button and the scaled arrow
			// height.
			deleteButtonParams.topMargin = (int) (currentParams.topMargin
					- this.deleteButtonHeight - pickerHeight * this.getScale());

			deleteButtonParams.width = deleteButtonWidth;
			deleteButtonParams.height = deleteButtonHeight;

			boolean deleteButtonBottom = false;
			boolean deleteButtonOutOfCanvas = false;

			// The button flips below the box when it would start above the parent or above the
			// view top, and the arrow then points up at the box.
			if (deleteButtonParams.topMargin < 0) {
				deleteButtonParams.topMargin = (int) (currentParams.topMargin
						- this.textEditor.getPaddingTop() * this.getScale()
						+ currentParams.height * this.getScale() + this.textEditor
						.getPaddingBottom() / this.getScale() + pickerHeight);

				deleteButtonBottom = true;
			}

			if (deleteButtonParams.topMargin < this.getTop()) {
				deleteButtonParams.topMargin = (int) (currentParams.topMargin
						- this.textEditor.getPaddingTop() * this.getScale()
						+ currentParams.height * this.getScale() + this.textEditor
						.getPaddingBottom() / this.getScale() + pickerHeight);

				deleteButtonBottom = true;
			}

			// If the button would run past the view bottom, it is pulled inside the box's lower
			// edge instead. This check runs last, so it overrides the flip below the box.
			if (deleteButtonParams.topMargin + deleteButtonParams.height > this
					.getBottom()) {
				deleteButtonParams.topMargin = (int) (currentParams.topMargin
						- this.textEditor.getPaddingTop() * this.getScale()
						+ currentParams.height * this.getScale() - this.textEditor
						.getPaddingBottom() * this.getScale() - deleteButtonHeight);
				deleteButtonOutOfCanvas = true;
			}

			try {
				this.deleteButton.setLayoutParams(deleteButtonParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.deleteButton.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams popupArrowParams = (RelativeLayout.LayoutParams) this.popupArrow
					.getLayoutParams();
			// The arrow is centred horizontally on the delete button.
			popupArrowParams.leftMargin = deleteButtonParams.leftMargin
					+ deleteButtonWidth / 2 - pickerWidth / 2;

			// The out-of-canvas case is tested before the bottom case, so the last placement rule
			// to fire decides the arrow.
			if (deleteButtonOutOfCanvas == true) {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						+ deleteButtonHeight;
				popupArrow
						.setImageDrawable(drawableLoader
								.loadDrawable("/ploating_popup_picker_down.png"));
			} else if (deleteButtonBottom == true) {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						- pickerHeight;

				popupArrow.setImageDrawable(drawableLoader
						.loadDrawable("/ploating_popup_picker_up.png"));
			} else {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						+ deleteButtonHeight;
				popupArrow
						.setImageDrawable(drawableLoader
								.loadDrawable("/ploating_popup_picker_down.png"));
			}
			popupArrowParams.width = pickerWidth;
			popupArrowParams.height = pickerHeight;

			try {
				this.popupArrow.setLayoutParams(popupArrowParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.popupArrow.setVisibility(View.VISIBLE);

			// The cursor goes to the end of the text.
			this.textEditor
					.setSelection(this.textEditor.getText().length());

			this.textEditor.requestFocus();
			
			
			this.textEditor.invalidate();
			
			this.updatePopupLayout();
		}
		creatingTextBox = false;
	}


	/**
	 * Builds the box from an editable's own spans, so the style bits, colour and alignment come
	 * from the text and the given alignment rather than from a TextInfo.
	 */
	public void createTextBox(RectF rect, Editable editable,
			Layout.Alignment alignment) {
		
		if (null == modeContext)
			return;
		if (modeContext.setting.isTextInputBlocked())
			return;
		if (!textBoxInitialized) {
			initEditViews();
			textBoxInitialized = true;
		}
		if(closeButtonVisible && textEditor.isFocusableInTouchMode()){
			textEditor.setFocusableInTouchMode(false);
		}
		
		// keep a copy of the setting view's text settings the first time a box is created
		if (!initialTextSettingSaved) {
			if (null != settingView) {
				if(settingView.textSettingInfo != null) {
					textSettingInfo2.setTextColor(settingView.textSettingInfo.getTextColor());
					textSettingInfo2.setTextSize(settingView.textSettingInfo.getTextSize());
					textSettingInfo2.setTextType(settingView.textSettingInfo.getTextType());
					textSettingInfo2.setTextFont(settingView.textSettingInfo.getTextFont());
					textSettingInfo2.setTextAlignment(settingView.textSettingInfo.getTextAlignment());
					initialTextSettingSaved = true;
				}
			}	
		}

		setTextSettingViewInfo(textSettingInfo);
		final RelativeLayout p = ((RelativeLayout) this.getParent());
		creatingTextBox = true;
		if (p != null) {
			RelativeLayout.LayoutParams currentParams = (RelativeLayout.LayoutParams) this.textEditor
					.getLayoutParams();
			currentParams.leftMargin = ((int) rect.left)
					- this.textEditor.getPaddingLeft();
			currentParams.topMargin = ((int) rect.top)
					- this.textEditor.getPaddingTop();
			// Unlike the TextInfo overload, margins here are shifted by this view's position in
			// the parent.
			currentParams.leftMargin += this.getLeft();

			currentParams.topMargin += this.getTop();

			currentParams.width = (int) (rect.width()
					+ this.textEditor.getPaddingLeft() + this.textEditor
					.getPaddingRight());
			currentParams.height = (int) (rect.height()
					+ this.textEditor.getPaddingTop() + this.textEditor
					.getPaddingBottom());
			PointF tempPos = modeContext.stage.mapToScene(new PointF(rect.left,
					rect.top));
			tempPos.x = Math.round(tempPos.x
					- this.textEditor.getPaddingLeft());
			tempPos.y = Math.round(tempPos.y - this.textEditor.getPaddingTop());

			// When the box's scene position would pass the view's right or bottom edge, its size
			// is cut to what is left from the margin.
			if (tempPos.x + currentParams.width > this.getRight())
				currentParams.width = this.getRight() - currentParams.leftMargin;

			if (tempPos.y + currentParams.height > this.getBottom())
				currentParams.height = this.getBottom()
						- currentParams.topMargin;

			// Right and bottom margins are set only when the box still overflows, and are zero
			// otherwise.
			if (currentParams.leftMargin + currentParams.width > this.getRight())
				currentParams.rightMargin = currentParams.leftMargin
						+ currentParams.width;
			else
				currentParams.rightMargin = 0;

			if (currentParams.topMargin + currentParams.height >= this
					.getBottom())
				currentParams.bottomMargin = currentParams.topMargin
						+ currentParams.height;
			else
				currentParams.bottomMargin = 0;
			availableHeight = modeContext.setting.getCanvasHeight()
					- (tempPos.y + modeContext.setting.getCanvasRect().top);

			if (isScrollable) {
				this.textEditor.setPivotX(39);
				this.textEditor.setPivotY(39);
				this.textEditor.setScaleX(this.getScale());
				this.textEditor.setScaleY(this.getScale());
			}

			this.textEditor.setLayoutParams(currentParams);

			this.textEditor.setText(editable, TextView.BufferType.SPANNABLE);
			if (!FontRegistry.typefaces.containsKey(textSettingInfo
					.getTextFont())) {
				Typeface tf;
				try {
					tf = Typeface.createFromFile(FontRegistry.fontPaths
							.get(textSettingInfo.getTextFont()));
					this.textEditor.setTypeface(tf);
				} catch (Exception e) {
					this.textEditor.setTypeface(Typeface.create(
							Typeface.SANS_SERIF, Typeface.NORMAL));
				}
				Logger.log("EXAMPLECO/DRAW",
						String.format(
								"createTextBox(RectF,Editable,Alignment) => %s : not cached",
								this.fontDirectory
										+ textSettingInfo.getTextFont()));

			} else {

				Typeface fontface = FontRegistry.typefaces.get(textSettingInfo
						.getTextFont());
				this.textEditor.setTypeface(fontface);

			}
			// Style spans: BOLD sets bit 1 and ITALIC sets bit 2; a
			// span with both styles matches neither branch.
			Object[] tempStyle = editable.getSpans(0, editable.length(), StyleSpan.class);
			int tempStyleFlags = 0;
			
			for(int i=0; i < tempStyle.length; i++) {
			    if(((StyleSpan) tempStyle[i]).getStyle() == Typeface.BOLD){
			    	tempStyleFlags = tempStyleFlags | 1;
			    } else if (((StyleSpan) tempStyle[i]).getStyle() == Typeface.ITALIC){
			    	tempStyleFlags = tempStyleFlags | 2;
			    }
			 }
			
			// Any underline or strikethrough span anywhere in the text sets bit 4 or 8 for the
			// whole box.
			if (editable.getSpans(0, editable.length(), UnderlineSpan.class).length > 0) {
				tempStyleFlags = tempStyleFlags | 4;
			}

			if (editable.getSpans(0, editable.length(), StrikethroughSpan.class).length > 0) {
				tempStyleFlags = tempStyleFlags | 8;
			}

			Object[] tempColorSpan = editable.getSpans(0, editable.length(),
					ForegroundColorSpan.class);

			// Only the first colour span is used, and the setting's text size is applied only when
			// a colour span exists.
			if (tempColorSpan.length > 0) {
				ForegroundColorSpan foregroundSpan = (ForegroundColorSpan) tempColorSpan[0];

	
				this.applyTextColor(foregroundSpan.getForegroundColor());
				this.applyTextSize(modeContext.setting.getTextSize());
			}
			
			this.setTextAlignment(alignment);

			this.textEditor.setVisibility(View.VISIBLE);

			if (!closeButtonVisible) {
				RelativeLayout.LayoutParams adjustedParams = (RelativeLayout.LayoutParams) this.closeButton
						.getLayoutParams();
				adjustedParams.leftMargin = currentParams.leftMargin
						- closeButtonOffsetX;
				adjustedParams.topMargin = currentParams.topMargin
						- closeButtonOffsetY + 10;
				adjustedParams.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
				adjustedParams.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

				if (adjustedParams.leftMargin < 0) {
					adjustedParams.leftMargin = currentParams.leftMargin
							+ currentParams.width - 30;
				}

				if (adjustedParams.topMargin < 0) {
					adjustedParams.topMargin = currentParams.topMargin
							+ currentParams.height - 20;
				}

				if (adjustedParams.leftMargin < canvasBounds.left)
					adjustedParams.leftMargin = (int) canvasBounds.left;
				if (adjustedParams.leftMargin + adjustedParams.width > canvasBounds.right)
					adjustedParams.leftMargin = (int) (canvasBounds.right - closeButtonOffsetX);

				if (adjustedParams.topMargin < canvasBounds.top)
					adjustedParams.topMargin = (int) canvasBounds.top;

				if (adjustedParams.topMargin + adjustedParams.height > this
						.getBottom())
					adjustedParams.topMargin = (int) (canvasBounds.bottom - closeButtonOffsetY);

				try {
					this.closeButton.setLayoutParams(adjustedParams);
				} catch (Exception e) {
					e.printStackTrace();
				}

				this.closeButton.setVisibility(View.VISIBLE);
			}

			RelativeLayout.LayoutParams deleteButtonParams = (RelativeLayout.LayoutParams) this.deleteButton
					.getLayoutParams();
			deleteButtonParams.leftMargin = (int) (currentParams.leftMargin
					- this.textEditor.getPaddingLeft() * this.getScale()
					+ currentParams.width * this.getScale() / 2 - pickerWidth / 4f);
			deleteButtonParams.topMargin = (int) (currentParams.topMargin
					- this.deleteButtonHeight - pickerHeight * this.getScale());
			deleteButtonParams.width = deleteButtonWidth;
			deleteButtonParams.height = deleteButtonHeight;

			// deleteButtonTop marks a button moved below the box, where the arrow points up.
			// deleteButtonBottom marks a button pulled inside the box's lower edge, where the
			// arrow points down.
			boolean deleteButtonTop = false;
			boolean deleteButtonBottom = false;

			if (deleteButtonParams.topMargin < 0) {
				// Each term is truncated to int separately here, unlike the TextInfo overload,
				// which truncates the sum.
				deleteButtonParams.topMargin = currentParams.topMargin
						- (int) (this.textEditor.getPaddingTop() * this
								.getScale()) + (int) (currentParams.height * this.getScale())
						+ (int) (this.textEditor.getPaddingBottom() / this
								.getScale()) + pickerHeight;
				deleteButtonTop = true;
			}

			if (deleteButtonParams.topMargin < this.getTop()) {
				deleteButtonParams.topMargin = currentParams.topMargin
						- (int) (this.textEditor.getPaddingTop() * this
								.getScale()) + (int) (currentParams.height * this.getScale())
						+ (int) (this.textEditor.getPaddingBottom() / this
								.getScale()) + pickerHeight;

				deleteButtonTop = true;
			}

			if (deleteButtonParams.topMargin + deleteButtonParams.height > this
					.getBottom()) {
				deleteButtonParams.topMargin = currentParams.topMargin
						- (int) (this.textEditor.getPaddingTop() * this
								.getScale()) + (int) (currentParams.height * this.getScale())
						- (int) (this.textEditor.getPaddingBottom() * this
								.getScale()) - deleteButtonHeight;
				deleteButtonBottom = true;
			}

			try {
				this.deleteButton.setLayoutParams(deleteButtonParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.deleteButton.setVisibility(View.VISIBLE);

			RelativeLayout.LayoutParams popupArrowParams = (RelativeLayout.LayoutParams) this.popupArrow
					.getLayoutParams();

			popupArrowParams.leftMargin = deleteButtonParams.leftMargin
					+ deleteButtonWidth / 2 - pickerWidth / 2;

			if (deleteButtonBottom == true) {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						+ deleteButtonHeight;

				popupArrow
						.setImageDrawable(drawableLoader
								.loadDrawable("/ploating_popup_picker_down.png"));
			} else if (deleteButtonTop == true) {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						- pickerHeight;

				popupArrow.setImageDrawable(drawableLoader
						.loadDrawable("/ploating_popup_picker_up.png"));
			} else {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						+ deleteButtonHeight;

				popupArrow
						.setImageDrawable(drawableLoader
								.loadDrawable("/ploating_popup_picker_down.png"));
			}
			popupArrowParams.width = pickerWidth;
			popupArrowParams.height = pickerHeight;
			try {
				this.popupArrow.setLayoutParams(popupArrowParams);
			} catch (Exception e) {
				e.printStackTrace();
			}

			this.popupArrow.setVisibility(View.VISIBLE);
			this.textEditor
					.setSelection(this.textEditor.getText().length());

			// Flags are cleared before the flags read from the editable are applied.
			this.textStyleFlags=0;

		this.setTextStyle(tempStyleFlags, true);

			this.textEditor.requestFocus();
			this.textEditor.invalidate();

			this.updatePopupLayout();
		}

		creatingTextBox = false;
	}

	// Ui
	private ImageButton deleteButton;
	String pendingInitializedImagePath = "";
	
	@Override
	public void createTextBox(Point point){
		if(modeContext == null){
			return;
		}
		
		if(modeContext.setting.isTextInputBlocked() == true){
			return;
		}
		
		if(textBoxInitialized == false){
			initEditViews();
			textBoxInitialized = true;
		}
		
		
		textEditor.setBackgroundDrawable(borderDrawable);
		textEditor.setPadding(40, 40, 40, 40);
		if(closeButtonVisible){
			textEditor.setFocusableInTouchMode(true);
		}
		setTextStyle(modeContext.setting.getTextType(), true);
		modeContext.setting.setMaxTextSize(getMaxTextSize());
		RectF placeHolderRectF = new RectF(modeContext.setting.getCanvasRect());
		// Moving by minus twice the left and top mirrors the origin: a canvas rect of (100, 50,
		// 900, 530) becomes (-100, -50, 700, 430), with width and height unchanged. The clamps
		// below and the new TextInfo use this rect, not the raw canvas rect.
		placeHolderRectF.offset(-placeHolderRectF.left * 2, -placeHolderRectF.top * 2);
		RectF convertedRectf = new RectF(modeContext.stage.mapFromScene(placeHolderRectF));

		// The box is laid out inside the parent, which must be a RelativeLayout. Before this
		// point, only the editor's own look has been changed.
		if(getParent() == null){
			return;
		}
		
		RelativeLayout relativeLayout = (RelativeLayout)getParent();
		if(relativeLayout != null){
			// The flag stays true from here to the end of this block, so the setText calls below
			// run while it is set.
			ignoreTextChange = true;
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)textEditor.getLayoutParams();
			// Taking away getLeft() here and adding it back below leaves the margin at point.x -
			// 30, so a tap at x = 300 gives a left margin of 270.
			layoutParams.leftMargin = point.x - 30 - getLeft();
			layoutParams.topMargin = point.y - 30 - getTop();
			
			layoutParams.width = defaultTextBoxWidth;
			layoutParams.height = defaultTextBoxHeight;
			
			layoutParams.leftMargin += getLeft();
			layoutParams.topMargin += getTop();
			
			// The content corner (margin plus padding) is mapped to scene space, then the padding
			// is taken off again, so localPoint is the box's outer corner in scene units.
			PointF localPoint = modeContext.stage.mapToScene(new PointF(layoutParams.leftMargin + textEditor.getPaddingLeft(), layoutParams.topMargin + textEditor.getPaddingTop()));
			localPoint.x=Math.round(localPoint.x - textEditor.getPaddingLeft());
			localPoint.y=Math.round(localPoint.y - textEditor.getPaddingTop());
			// The right and bottom checks run before the left and top ones, so a box wider or
			// taller than the placeholder ends up pinned to the left or top edge. Only the y
			// checks update localPoint, because availableHeight below reads only its y.
			if(localPoint.x + layoutParams.width > placeHolderRectF.right) {
				layoutParams.leftMargin = (int) (convertedRectf.right - (layoutParams.width * getScale()));
			}if(localPoint.x < placeHolderRectF.left) {
				layoutParams.leftMargin = (int) convertedRectf.left;
			}
			if(localPoint.y + layoutParams.height > placeHolderRectF.bottom) {
				layoutParams.topMargin = (int) (convertedRectf.bottom - (layoutParams.height * getScale()));
				localPoint.y = (int) (placeHolderRectF.bottom - layoutParams.height);
			}
			if(localPoint.y < placeHolderRectF.top) {
				layoutParams.topMargin = (int) convertedRectf.top;
				localPoint.y = placeHolderRectF.top;
			}
			
			if(layoutParams.leftMargin + layoutParams.width > getRight()){
				layoutParams.rightMargin = layoutParams.leftMargin + layoutParams.width;
			}else{
				layoutParams.rightMargin = 0;
			}
			
			if(layoutParams.topMargin + layoutParams.height > getBottom()){
				layoutParams.bottomMargin = layoutParams.topMargin + layoutParams.height;
			}else{
				layoutParams.bottomMargin = 0;
			}
			
			// Pivot (39, 39) lies one pixel inside the 40-pixel padding corner, so scaling keeps
			// that corner fixed and the box grows to the right and down.
			if(isScrollable){
				textEditor.setPivotX(39);
				textEditor.setPivotY(39);
				textEditor.setScaleX(getScale());
				textEditor.setScaleY(getScale());
			}
			

			try{
				textEditor.setText("");
				textEditor.setLayoutParams(layoutParams);
				// This is the canvas height left below the box's top, in scene units.
				availableHeight = modeContext.setting.getCanvasRect().height()
						- localPoint.y
						- modeContext.setting.getCanvasRect().top;
			}catch(Exception ex){
				ex.printStackTrace();
			}
			
			TextInfo textInfo;
			FontRegistry fontLoader = new FontRegistry(context, modeContext.setting.getTextFont());
			// On a cache miss the font is loaded from its path. If that fails, sans serif is used
			// and that name is stored, so later lookups use the fallback.
			if(!FontRegistry.typefaces.containsKey(textSettingInfo.getTextFont())){
				try{
					Typeface font1 = Typeface.createFromFile(FontRegistry.fontPaths.get(textSettingInfo.getTextFont()));
					textEditor.setTypeface(font1);
				}catch(Exception ex){
					textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
					textSettingInfo.setTextFont("Sans serif");
				}
				Logger.log("CANVAS/DRAW", String.format("createTextBox(Point) => %s : not cached", fontDirectory + textSettingInfo.getTextFont()));
			}else{
				Typeface fontcache = FontRegistry.typefaces.get(textSettingInfo.getTextFont());
				textEditor.setTypeface(fontcache);
				if(textSettingInfo.getTextFont() == null){
					textSettingInfo.setTextFont("Sans serif");
				}
			}
			
			// Layer 0 maps to sprite layer 2, and every other layer maps to 4. drawTextObject uses
			// the same mapping.
			if(getSelectLayer() == 0){
				textInfo = new TextInfo(getTextColor(), getTextSize(),"", placeHolderRectF, getTextAttribute(), textSettingInfo.getTextAlignment(), getTextFontName(), 2);
			}else{
				textInfo = new TextInfo(getTextColor(), getTextSize(),"", placeHolderRectF, getTextAttribute(), textSettingInfo.getTextAlignment(), getTextFontName(), 4);
			}
			
			styledText = new SpannableStringBuilder(textEditor.getText().toString());
			styledText.setSpan(new ForegroundColorSpan(textInfo.color), 0,
					styledText.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			
			// The editor works at four times the stored size, so a stored size of 10 becomes a
			// 40-pixel span. drawTextObject uses the same factor.
			styledText.setSpan(
					new AbsoluteSizeSpan(textInfo.size * 4), 0,
					styledText.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			styledText.setSpan(fontLoader, 0, styledText.length(),
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			setTextAlignment(textSettingInfo.getTextAlignment());
			
			int spanLength = styledText.length();
			int textStyle = textInfo.textStyle;
			// textStyle is a bit mask: 1, 2, 4 and 8 select textSpans[1] to [4]. A style of 5, for
			// example, applies slots 1 and 3.
			if((textStyle & 1) == 1){
				styledText.setSpan(textSpans[1], 0, spanLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if((textStyle & 2) == 2){
				styledText.setSpan(textSpans[2], 0, spanLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if((textStyle & 4) == 4){
				styledText.setSpan(textSpans[3], 0, spanLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}
			if((textStyle & 8) == 8){
				styledText.setSpan(textSpans[4], 0, spanLength, Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			}

			textEditor.setText(styledText);
			textEditor.setVisibility(VISIBLE);

			// The close button is placed only when closeButtonVisible is false. A width and height
			// of -2 are RelativeLayout's WRAP_CONTENT. When the button is off the top or left
			// edge, it moves to the box's bottom or right side and is then clamped to
			// canvasBounds.
			if(!closeButtonVisible){
				RelativeLayout.LayoutParams closeBtnParams = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();
				closeBtnParams.leftMargin = layoutParams.leftMargin - closeButtonOffsetX;
				closeBtnParams.topMargin = layoutParams.topMargin  - closeButtonOffsetY + 10;
				closeBtnParams.width= -2;
				closeBtnParams.height= -2;
				if(closeBtnParams.leftMargin < 0){
					closeBtnParams.leftMargin = layoutParams.leftMargin + layoutParams.width - 30;
				}
				if(closeBtnParams.topMargin < 0){
					closeBtnParams.topMargin = layoutParams.topMargin + layoutParams.height - 20;
				}
				if(closeBtnParams.leftMargin < canvasBounds.left){
					closeBtnParams.leftMargin = (int)canvasBounds.left;
				}
				if(closeBtnParams.leftMargin + closeBtnParams.width > canvasBounds.right){
					closeBtnParams.leftMargin = (int) (canvasBounds.right - closeButtonOffsetX);
				}
				if(closeBtnParams.topMargin < canvasBounds.top){
					closeBtnParams.topMargin = (int) canvasBounds.top;
				}
				if(closeBtnParams.topMargin + closeBtnParams.height > getBottom()){
					closeBtnParams.topMargin = (int) (canvasBounds.bottom - closeButtonOffsetY);
				}
				try{
					closeButton.setLayoutParams(closeBtnParams);
				}catch(Exception ex){ex.printStackTrace();};
				closeButton.setVisibility(VISIBLE);
			}

			RelativeLayout.LayoutParams deleteBtnParams = (RelativeLayout.LayoutParams) deleteButton.getLayoutParams();
			// Centres the delete button over the scaled box. With margin 270, padding 40, scale 1,
			// width 200 and pickerWidth 40, this gives 270 - 40 + 100 - 10 = 320.
			deleteBtnParams.leftMargin = layoutParams.leftMargin - (int)(textEditor.getPaddingLeft() * getScale()) + (int)(layoutParams.width * getScale() / 2) - pickerWidth / 4;
			deleteBtnParams.topMargin = (int) (layoutParams.topMargin - deleteButtonHeight - (pickerHeight * getScale()));
			deleteBtnParams.width = deleteButtonWidth;
			deleteBtnParams.height = deleteButtonHeight;
			// 0: arrow below the button, 1: arrow above it (button under the box), 2: arrow below it (button moved up)
			int align = 0;
			// Each later check overrides the earlier ones, so bottom overflow (align 2) takes
			// precedence over moving the button under the box (align 1).
			if(deleteBtnParams.topMargin < 0){
				deleteBtnParams.topMargin = (int) (layoutParams.topMargin - (textEditor.getPaddingTop() * getScale()) + (layoutParams.height * getScale()) + (textEditor.getPaddingBottom() / (getScale())) + pickerHeight);
				align = 1;
			}
			if(deleteBtnParams.topMargin < getTop()){
				deleteBtnParams.topMargin = (int) (layoutParams.topMargin - (textEditor.getPaddingTop() * getScale()) + (layoutParams.height * getScale()) + (textEditor.getPaddingBottom() / (getScale())) + pickerHeight);
				align = 1;
			}
			if(deleteBtnParams.topMargin + deleteBtnParams.height > getBottom()){
				deleteBtnParams.topMargin = (int) (layoutParams.topMargin -(textEditor.getPaddingTop() * getScale())+ (layoutParams.height * getScale()) - (textEditor.getPaddingBottom() * getScale()) - deleteButtonHeight);
				align = 2;
			}
			try{
				deleteButton.setLayoutParams(deleteBtnParams);
				
			}catch(Exception ex){ex.printStackTrace();};

			deleteButton.setVisibility(VISIBLE);
			
			RelativeLayout.LayoutParams popupArrowParams = (RelativeLayout.LayoutParams) popupArrow.getLayoutParams();
			// Centres the arrow under the button's midpoint. Its image and vertical side follow
			// the align value chosen above.
			popupArrowParams.leftMargin = deleteBtnParams.leftMargin + deleteButtonWidth / 2 - pickerWidth/2 ;
			if(align == 2){
				popupArrowParams.topMargin = deleteBtnParams.topMargin + deleteButtonHeight;
				popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
			}else if(align == 1){
				popupArrowParams.topMargin = deleteBtnParams.topMargin - pickerHeight;
				popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
			}else{
				popupArrowParams.topMargin = deleteBtnParams.topMargin + deleteButtonHeight;
				popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
			}
			popupArrowParams.width = pickerWidth;
			popupArrowParams.height = pickerHeight;
			
			try{
				popupArrow.setLayoutParams(popupArrowParams);
			}catch(Exception ex){ex.printStackTrace();};
			
			popupArrow.setVisibility(VISIBLE);
			
			// Any other alignment leaves the gravity the editor already had.
			switch (textAlignment) {
			case ALIGN_NORMAL:
				textEditor.setGravity(Gravity.TOP | Gravity.LEFT);
				break;
			case ALIGN_OPPOSITE:
				textEditor.setGravity(Gravity.TOP | Gravity.RIGHT);
				break;
			case ALIGN_CENTER:
				textEditor.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL);
				break;
			default:
				break;
			}
			
			
			
			textEditor.requestFocus();
			textEditor.invalidate();
			ignoreTextChange = false;
		}
	}
		
	@Override
	public boolean isShowTextBox() {
		if (textEditor == null) {
			return false;
		} else {
			return (textEditor.getVisibility() == View.VISIBLE ? true : false);
		}
	}

	@Override
	public Point getTextBoxPosition() {
		// Tries to create the editor lazily. If it still does not exist, the method returns (0,
		// 0).
		if (textEditor == null) {
			initEditViews();
		}
		if (textEditor == null) {
			return new Point(0, 0);
		}
		RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) textEditor
				.getLayoutParams();
		// Returns the content corner, which is the margin plus the padding.
		return new Point(layoutParams.leftMargin + textEditor.getPaddingLeft(),
				layoutParams.topMargin + textEditor.getPaddingTop());
	}

	@Override
	public int getTextBoxWidth() {
		if (textEditor == null) {
			return 0;
		} else {
			
			// Before the first layout the width is 0, so the default width stands in. Height has
			// no such fallback.
			if(textEditor.getWidth() == 0){
				return defaultTextBoxWidth;
			}
			
			return textEditor.getWidth() - textEditor.getPaddingLeft()
					- textEditor.getPaddingRight();
		}
	}

	@Override
	public int getTextBoxHeight() {
		if (textEditor == null) {
			return 0;
		} else {
			return textEditor.getHeight() - textEditor.getPaddingTop()
					- textEditor.getPaddingBottom();
		}
	}

	@Override
	public Layout.Alignment getTextBoxAlignment() {
		return textAlignment;
	}

	@Override
	public Editable getTextBoxText() {
		if (textEditor == null) {
			return new SpannableStringBuilder("");
		} else {
			// Returns a copy, so changes the caller makes do not reach the editor.
			return new SpannableStringBuilder(textEditor.getText());
		}
	}

	@Override
	public void showTextBox(boolean isShow) {
		if (textEditor == null) {
			return;
		} else {
			// The buttons and arrow copy the editor's visibility, and hiding also closes any open
			// context menu.
			textEditor.setVisibility(isShow ? View.VISIBLE : View.INVISIBLE);
			if(!closeButtonVisible){
				if(closeButton != null){
					closeButton.setVisibility(textEditor.getVisibility());
				}
			}
			if(deleteButton != null){
				deleteButton.setVisibility(textEditor.getVisibility());
			}
			if(popupArrow != null){
				popupArrow.setVisibility(textEditor.getVisibility());
			}
			if(isShow == false){
				if(contextMenu != null){
					contextMenu.close();
					contextMenu = null;
				}
			}
		}
	}
	
	protected boolean drawStrokeObject(StrokeInfo strokeInfo) {
		if(strokeInfo == null){
			return false;
		}
		
		if(modeContext == null || modeContext.factory == null){
			return false;
		}

		// Clamps the input before replaying it. Types outside 0 to 5 become 0, width is kept
		// between 1 and 72 (69 for type 4), and alpha is kept between 0 and 255. The minimum check
		// runs first, so a type 4 stroke of width 0 becomes 1.
		if(strokeInfo.type >= 6 || strokeInfo.type < 0){
			strokeInfo.type = 0;
		}
		
		if(strokeInfo.width  < 1){
			strokeInfo.width = 1;
		}else if(strokeInfo.type == 4){
			if(strokeInfo.width > 69){
				strokeInfo.width = 69;
			}
		}else if(strokeInfo.width > 72){
			strokeInfo.width = 72;
		}
		
		if(strokeInfo.alpha < 0){
			strokeInfo.alpha = 0;
		}else if(strokeInfo.alpha > 0xff){
			strokeInfo.alpha = 0xff;
		}
		
		// The current pen settings are saved from penSettingInfo, or from the settings view when
		// flagC is set, so they can be applied again after the replay.
		StrokeInfo old = null;
		if(!flagC){
			if(penSettingInfo != null){
				old = new StrokeInfo(penSettingInfo.getPenType(), penSettingInfo.getPenColor(), penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth(), strokeInfo.pressure, strokeInfo.points,strokeInfo.meta_state, strokeInfo.event_time);
			}
		}else{
			if(settingView.penSettingInfo != null){
				old = new StrokeInfo(settingView.penSettingInfo.getPenType(), settingView.penSettingInfo.getPenColor(), settingView.penSettingInfo.getPenAlpha(), settingView.penSettingInfo.getPenWidth(), strokeInfo.pressure,strokeInfo.points,strokeInfo.meta_state, strokeInfo.event_time);
			}
		}
		int curMode = getMode();
		if(strokeInfo.type == 4){
			applyMode(2);
		}else{
			applyMode(1);
		}
		applyStrokeInfo(strokeInfo);
		// replay the stroke as down, move and up touch events
		for(int i = 0 ; i < strokeInfo.points.length; i++){
			if(i == 0){
				addTouchEvent(0, strokeInfo.points[0].x, strokeInfo.points[0].y, strokeInfo.pressure[0], strokeInfo.meta_state,0L, 0L);
				// The sprite is read right after the down event has been fed, and then gets the
				// caller's id. Layer 0 stays 0, and any other layer becomes 3.
				if(modeContext.mode instanceof PenMode){
					StrokeSprite sp = ((PenMode)modeContext.mode).getSprite();
					if(sp!= null){
						sp.objectID = strokeInfo.getID();
						if(strokeInfo.getLayerID() == 0){
							sp.setLayerID(0);
						}else{
							sp.setLayerID(3);
						}
					}
				}
			}else if(i == (strokeInfo.points.length - 1)){
				addTouchEvent(1, strokeInfo.points[i].x, strokeInfo.points[i].y,strokeInfo.pressure[i], strokeInfo.meta_state, 0L,0L);
			}else{
				addTouchEvent(2, strokeInfo.points[i].x, strokeInfo.points[i].y, strokeInfo.pressure[i], strokeInfo.meta_state,0L,0L);
			}
		}
		applyStrokeInfo(old);
		applyMode(curMode);
		// Putting eraser mode back also needs the eraser stroke type and the saved eraser width.
		if(curMode == 2){
			modeContext.setting.setStrokeType(StrokeSprite.Type.Eraser);		
			if(penSettingInfo != null){
				modeContext.setting.setStrokeWidth(penSettingInfo.getEraserWidth());				
			}
		}
		return true;
	}
	
	protected boolean drawTextObject(TextInfo textInfo, boolean select){
		if(modeContext != null && modeContext.setting.isTextInputBlocked() == true){
			return false;
		}

		if(textBoxInitialized == false){
			initEditViews();
			textBoxInitialized = true;
		}
		
		if(textInfo == null){
			return false;
		}
		
		if(modeContext == null || modeContext.factory == null){
			return false;
		}
		
		// The setting's size is saved so the unselected branch can restore both the setting and
		// the applied size at the end.
		int textSettingInfoSize = textSettingInfo.getTextSize();
		textSettingInfo.setTextSize(textInfo.size);
		RectF rectf = new RectF(textInfo.rectf);
		PointF pos = new PointF(rectf.left, rectf.top);
		String textFont = textInfo.textFont;
		
		FontRegistry fontLoader = new FontRegistry(context, textInfo.textFont);
		SpannableStringBuilder builder;
		
		// Text longer than 128 characters is cut to its first 128.
		if(textInfo.text.length() > 128){
			builder = new SpannableStringBuilder(textInfo.text.substring(0, 128));
		}else{
			builder = new SpannableStringBuilder(textInfo.text);
		}
		
		builder.setSpan(new ForegroundColorSpan(textInfo.color), 0,
				builder.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		
		builder.setSpan(
				new AbsoluteSizeSpan(textSettingInfo.getTextSize() * 4), 0,
				builder.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		builder.setSpan(fontLoader, 0, builder.length(),
				Spanned.SPAN_INCLUSIVE_INCLUSIVE);
		
		TextSprite sprite;
		if(textInfo.getLayerID() == 0){
			sprite = modeContext.factory.createTextSprite((int)rectf.width(), (int)rectf.height(), textInfo.alignment, builder, textFont, 2);
		}else{
			sprite = modeContext.factory.createTextSprite((int)rectf.width(), (int)rectf.height(), textInfo.alignment, builder, textFont, 4);
		}
		lastTextId = textInfo.getID();
		sprite.objectID = textInfo.getID();
		applyTextSize(textInfo.size);
		if(!select){
			int spanLength = builder.length();
			// Values 1 to 7 combine slots 1 to 3 the same way the bit tests in createTextBox do.
			// Any other value, including any with the 8 bit, adds no style span.
			switch(textInfo.textStyle)
			{
				case 1:
				{
					builder.setSpan(textSpans[1], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				}
				case 2:
				{
					builder.setSpan(textSpans[2], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				}
				case 3:
				{
					builder.setSpan(textSpans[1], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					builder.setSpan(textSpans[2], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				}
				case 4:
				{
					builder.setSpan(textSpans[3], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				}
				case 5:
				{
					builder.setSpan(textSpans[1], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					builder.setSpan(textSpans[3], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				}
				
				case 6:
				{
					builder.setSpan(textSpans[2], 0, spanLength,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					builder.setSpan(textSpans[3], 0, spanLength,Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				}
				
				case 7:
				{
					builder.setSpan(textSpans[1], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					builder.setSpan(textSpans[2], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					builder.setSpan(textSpans[3], 0, spanLength,
							Spanned.SPAN_INCLUSIVE_INCLUSIVE);
					break;
				}
				
				default:
					break;
			}
			builder.setSpan(new AlignmentSpan.Standard(textInfo.alignment), 0, spanLength,
					Spanned.SPAN_INCLUSIVE_INCLUSIVE);
			sprite.setContent(builder, pos, (int)rectf.width(), (int)rectf.height(), textInfo.alignment,true);
			sprite.setVisible(true);
			modeContext.stage.addSprite(sprite, true);
			LinkedList<AbstractSprite> imageSpritesBackground = modeContext.stage.getBackgroundSprites(ImageSprite2.class);
			LinkedList<AbstractSprite> imageSpritesForeground = modeContext.stage.getForegroundSprites(ImageSprite2.class);
			
			LinkedList<AbstractSprite> textSpritesBackground = modeContext.stage.getBackgroundSprites(TextSprite.class);
			LinkedList<AbstractSprite> textSpritesForeground = modeContext.stage.getForegroundSprites(TextSprite.class);
		
			ArrayList<AbstractSprite> selectedSprites = modeContext.stage.getSelectedSprites();
			
			AbstractSprite selectedSprite = null;
			for(AbstractSprite sp : selectedSprites){
				if(sp.isSelected()){
					selectedSprite = sp;
					break;
				}
			}
			// Both layers are rebuilt. The current selection is passed only to the list of its own
			// kind (image or text), so that list keeps the selection.
			if(selectedSprite instanceof ImageSprite2){
				modeContext.stage.renderSpritesExcept(2, imageSpritesBackground, selectedSprite);
				modeContext.stage.renderSprites(2, textSpritesBackground);
				modeContext.stage.renderSpritesExcept(4, imageSpritesForeground, selectedSprite);
				modeContext.stage.renderSprites(4, textSpritesForeground);
			}else{
				modeContext.stage.renderSprites(2, imageSpritesBackground);
				modeContext.stage.renderSpritesExcept(2, textSpritesBackground, selectedSprite);
				modeContext.stage.renderSprites(4, imageSpritesForeground);
				modeContext.stage.renderSpritesExcept(4, textSpritesForeground, selectedSprite);
			}
			textSettingInfo.setTextSize(textSettingInfoSize);
			applyTextSize(textSettingInfoSize);
			modeContext.invalidate();
		}else{
			// Selecting opens the editor over the object instead of placing a finished sprite.
			textMode.onFinishJob(modeContext);
			changeModeTo(4);
			createTextBox( modeContext.stage.mapFromScene(rectf), builder, textInfo);
			PointF scnenPoint = new PointF();
			// The scene point is clamped to 0 or more and then shifted by the view's offset before
			// it is mapped.
			scnenPoint.x = Math.max(rectf.left, 0f);
			scnenPoint.y = Math.max(rectf.top,  0f);
			scnenPoint.x = scnenPoint.x - (float)modeContext.view.getLeft();
			scnenPoint.y = scnenPoint.y - (float)modeContext.view.getTop();
			PointF loc = modeContext.stage.mapToScene(scnenPoint);
			// set size
			int width = (int) (rectf.width() > 0 ? rectf.width() : defaultTextBoxWidth);
			int height = (int) (rectf.height() > 0 ? rectf.height() : defaultTextBoxHeight); 

			Layout.Alignment alignment = getTextBoxAlignment();
			Editable tag = getTextBoxText();
			// When the editor holds no text, the method returns false here, after the box has
			// already been opened.
			if(tag.length() == 0){
				return false;
			}
			String tagText = modeContext.setting.getTextFont();
			TextSprite sp = modeContext.factory.createTextSprite(width, height, alignment, tag, tagText);
			sp.objectID = textInfo.getID();
			setObjectID(textInfo.getID());
			sp.moveTo(loc.x, loc.y);
			modeContext.stage.addSprite(sp, true);
			showTextBox(false);
			modeContext.getTextMode().editingSprite = sp;
			sp.select();
			// The sprite stays selected but hidden while the editor is shown over it. The box is
			// then reopened from the sprite's own colour, size, style and bounds.
			sp.setVisible(false);
			textInfo = new TextInfo(sp.getTextColor(), sp.getTextSize(), sp.getText().toString(), sp.getTextRect(), sp.getTextType(), sp.getTextAlignment(), sp.getTextFont());
			createTextBox(modeContext.stage.mapFromScene(sp.getBounds()), sp.getText(), textInfo);
			modeContext.getTextMode().startEditing(modeContext);
			if(objectListener != null){
				objectListener.onObjectSelected(sp.getTextInfo(), true);
			}
			notifySelectChanged();
		}
		return true;
	}
	
	private void initializeCanvas(){
		// The mode is set first. initTextSpans then fills textSpans, which createTextBox and
		// drawTextObject read by index.
		changeModeTo(modeContext.getMode());
		initTextSpans();
		isResizing = true;
		if(preferences == null){
			preferences = new SharedPreferencesManager(getContext());
		}
	}
    /**
     * Stays -1 until setObjectID is called.
     */
    private int lastTextId = -1;
    private boolean flagS = false;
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
    public void setReObjectInfos(LinkedList<ObjectInfo> ObjectInfos) {
        objectInfos = this.getObjectInfos();
    }
    public LinkedList<ObjectInfo> getReObjectInfos() {
        return objectInfos;
    }
    public void setOnSelectChangeListener(OnSelectChangeListener listener) {
        selectChangeListener = listener;
    }
    private void notifySelectChanged() {
        if (selectChangeListener != null) {
            selectChangeListener.onSelectChanged();
        }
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
            canvasMatrix.scaleAt(toValue, centerX, centerY);
        }
    }

    /**
     * Requires canvasMatrix. The base matrix gets a uniform scale, and zoom is reset to 1 around
     * the origin. Scroll drawing is then turned off through the same flag that setScrollDrawing
     * sets.
     */
    public void setBaseScale(float scale) {
        canvasMatrix.baseMatrix.setScale(scale, scale);
        canvasMatrix.scaleAt(1.0f, 0.0f, 0.0f);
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
                        objectListener.onObjectSelected(((ImageSprite2)sprite).getImageInfo(), false);
                        notifySelectChanged();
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
                        objectListener.onObjectSelected(((TextSprite)sprite).getTextInfo(), false);
                    }
                    notifySelectChanged();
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
                            textSprite2.getText().toString(), textSprite2.getTextRect(), textSprite2.getTextType(),
                            textSprite2.getTextAlignment(), textSprite2.getTextFont());

                    // The box is placed at the sprite's bounds, mapped from scene to view
                    // coordinates.
                    createTextBox(modeContext.stage.mapFromScene(textSprite2.getBounds()), textSprite2.getText(), info);
                    modeContext.getTextMode().startEditing(modeContext);
                    if (isScrollable == false) {
                        setZoomEnable(false);
                    }

                    if (modeChangedListener != null) {
                        modeChangedListener.onModeChanged(4);
                    }
                    if (objectListener != null)
                    {
                        objectListener.onObjectSelected(textSprite2.getTextInfo(), true);
                    }
                    notifySelectChanged();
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
                object = ((ImageSprite2)sprite).getImageInfo();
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
                        textSprite2.getText().toString(), textSprite2.getTextRect(), textSprite2.getTextType(),
                        textSprite2.getTextAlignment(), textSprite2.getTextFont());

                createTextBox(modeContext.stage.mapFromScene(textSprite2.getBounds()), textSprite2.getText(), info);
                modeContext.getTextMode().startEditing(modeContext);
                if (isScrollable == false) {
                    setZoomEnable(false);
                }

                if (modeChangedListener != null) {
                    modeChangedListener.onModeChanged(4);
                }
                if (objectListener != null)
                {
                    objectListener.onObjectSelected(textSprite2.getTextInfo(), true);
                }
                notifySelectChanged();
                object = ((TextSprite)sprite).getTextInfo();
            }
        }
        return object;
    }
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
            pixelCanvas2.translate(0.5f, 0.5f);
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
        pixelCanvas.translate(0.5f, 0.5f); // a point at the corner (0, 0) would cover a quarter of the pixel
        // The point is clamped to the canvas, which keeps getPixel inside the bitmap for points
        // past any edge. With an 800x600 canvas, a scene point of (812.5, 640) becomes (799, 599)
        // and (-5, 10) becomes (0, 10).
        if (point.x < canvasBounds2.left)
            point.x = canvasBounds2.left;
        if (point.y < canvasBounds2.top)
            point.y = canvasBounds2.top;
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
    public void setOnDropperColorChangeListener(OnDropperColorChangeListener listener) {
        dropperColorChangeListener = listener;
    }
    protected void setFillColorMode(boolean mode) {
        fillColorMode = mode;
    }
    
    private boolean textOverPageEnabled = false;

    // Default mode is pen mode.
    /**
     * 1 is PEN_MODE.
     */
    private int defaultMode = 1;

    // Mode context. Run a specific mode.
    private ModeContext modeContext;
    private boolean consumeTouch = false;
    private TextSettingInfo defaultTextSettingInfo;

    // Filling Info.
    private FillingSettingInfo fillingSettingInfo;
    boolean modified = false;
    boolean busy = false;
    private boolean pending = false;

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
            textObjectInfo.rectf = ts.getTextRect();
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
            textObjectInfo.alignment = ts.getTextAlignment();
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
            // A font name not found in FontRegistry.fontNames falls back to "Sans serif". A null
            // font keeps the sprite's current font.
            for (String font : FontRegistry.fontNames) {
                if (font.equals(textObjectInfo.textFont)) {
                    validFontName = true;
                    break;
                }
            }
            if (validFontName == false) {
                textObjectInfo.textFont = "Sans serif";
            }
        } else {
            textObjectInfo.textFont = ts.getTextFont();
        }

        text.setSpan(new FontRegistry(context, textObjectInfo.textFont), 0, text.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);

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
            index = this.selectionEnd2;
        else if( meta_state == 2)
            index = this.secondaryMetaState;
        
        // Emulated strokes are only delivered in pen mode. Elsewhere they are dropped.
        if(modeContext.mode instanceof PenMode) {
            MotionEvent emulatedMotionEvent = MotionEvent.obtain(down_time, event_time, action, point.x, point.y, p, 1.0f, index, 0, 0, 0, 0);
            handleTouch(emulatedMotionEvent);
            emulatedMotionEvent.recycle();
        }
    }
    public void setOnSelectedTextViewTouchListener(View.OnTouchListener listener) {
        externalTouchListener = listener;
    }    
    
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
        DrawableLoader mDrawableLoader = new DrawableLoader(context, resourcePath);
        Bitmap rawImage = mDrawableLoader.loadBitmap(resourceID);     
        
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
    /**
     * Set on the first createCanvasView call and never recomputed there. setObjectSupportPenOnly
     * reuses it to rebuild the canvas, and skips the rebuild while it is null.
     */
  /**
   * Compared against scene-mapped points, not against view margins.
   */
    private Rect canvasBounds2;
    private boolean textSettingChanged = false;
    private boolean canvasCreated;
    private boolean pendingBackgroundTheme = false;
    PenSettingInfo lastPenSettingInfo;
    private int hScrollAlpha = 0;
    boolean stateChanged = false;
    /**
     * When set, the next full layout in createCanvasView uses pendingWidth and pendingHeight
     * instead of the view size, then clears the flag.
     */
    private boolean pendingCanvasSize = false;
    private boolean initialized = false;
    boolean locked = false;
    /**
     * Applied as both minimum and current zoom on a full layout, but only when restoreZoom is set.
     */
    private float savedZoom = 1.0F;
    /**
     * Created lazily by updatePenData. getNextPenSetting does not refresh it while the current pen
     * type is 4.
     */
    private PenData penData = null;
    private boolean fitOnLayout = true;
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
            if (presetDataManager.hasNext()) {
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
                presetDataManager.resetIterator();
            } else {
                presetDataManager.resetIterator();
                newPenSettingInfo = createPenSettingFromPreset(presetDataManager);
            }
        } else if (penType != 0 && isDefinedPenSetting) {
            if (penData == null) {
                penSettingInfo.setPenType(0);
                updatePenData(penSettingInfo);
            }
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

        PresetItem presetItem = presetDataManager.nextPreset();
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
                        textInfo.setID(((TextSprite) sprites.get(i)).getTextInfo().getID());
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
                objectInfos.add((((ImageSprite2) sprites.get(i)).getImageInfo()));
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
        ColorPaletteView cp = new ColorPaletteView(getContext());

        int[] colors = cp.getColors();

        int colorCount = cp.getColorCount();
        int colorLength = colorCount;
        // cut the palette at the last empty slot, index 0 excluded
        for (int i = colorCount - 1; i > 0; i--) {
            if (colors[i] == cp.getNoColor()) {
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

        // The first call builds the edit views. Later calls only resize textEditor, whose layout
        // params must be RelativeLayout params.
        if (!textBoxInitialized) {
            initEditViews();
            textBoxInitialized = true;
        } else {
            RelativeLayout.LayoutParams tempParams = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
            tempParams.width = defaultTextBoxWidth;
            tempParams.height = defaultTextBoxHeight;
            textEditor.setLayoutParams(tempParams);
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
            canvasMatrix.onSizeChanged(l - getPaddingLeft(), t - getPaddingTop(),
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
            settingView.updatePenSettingVisibility(isPortraitOrientation(), true);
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
                verticalAlpha = 255;
                horizontalAlpha = 255;
                isPinching = true;
            } else {
                layerIndex = 0;
                isRotating = true;
                isPinching = false;
            }
            canvasMatrix.translate(x, y);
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
                verticalAlpha = 255;
                horizontalAlpha = 255;
                isPinching = true;
            } else {
                layerIndex = 0;
                isRotating = true;
                isPinching = false;
            }
            canvasMatrix.setScaleCentered(zoom);
        }
    }

    protected void panTo(float x, float y, boolean animation) {
        if (canvasMatrix != null) {
            if (!animation) {
                layerIndex = 1;
                hScrollAlpha = 255;
                verticalAlpha = 255;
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
                verticalAlpha = 255;
                horizontalAlpha = 255;
                isPinching = true;
            } else {
                layerIndex = 0;
                isRotating = true;
                isPinching = false;
            }
            canvasMatrix.scaleAt(zoom, cx, cy);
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
                                modeContext.getTextMode().startEditing(modeContext);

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

    public interface OnHistoryChangeListener {
        public void onHistoryChanged(boolean canUndo, boolean canRedo);
    }

    public interface OnModeChangedListener {
        /**
         * This method is invoked after mode is changed.
         *
         * @param mode the new mode
         */
        public void onModeChanged(int mode);
    }
}
