package com.samsung.sdraw;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.text.DynamicLayout;
import android.text.Editable;
import android.text.InputFilter;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {
    private ModeContext modeContext;
    private ImageButton deleteButton;
    private ImageView popupArrow;
    private DrawableLoader drawableLoader;
    private boolean flagY = false;
    private ExEditText textEditor;
    private SettingView settingView;
    private TextSettingInfo textSettingInfo;
    private float availableHeight;
    private ImageButton closeButton;
    private ContextMenu contextMenu;
    private Object[] textSpans = new Object[7];
    private boolean flagV;
    private Editable editableText;
    private int deleteButtonWidth;
    private int deleteButtonHeight;
    private int pickerWidth;
    private int pickerHeight;
    private int closeButtonOffsetX;
    private int closeButtonOffsetY;
    PenSettingInfo defaultPenSetting;
    String pendingText = "";
    boolean consumed = false;
    private boolean dirty = false;
    /**
     * Placeholder bounds used to clamp the close button until they are replaced.
     */
    private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);
    private HoverDelegate hoverHolder;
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
                    text.append(CanvasView.this.settingView.getHintText());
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
                        text.append(CanvasView.this.settingView.getHintText());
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
    boolean flipLeft = false;
    boolean dirty2 = false;

    /**
     * The dispatcher is created once and can be installed on a view a single time. Listeners
     * swapped in later through setHoverListener take effect without reinstalling it.
     */
    static class HoverDelegate {
        public View.OnHoverListener hoverListener;
        public View.OnHoverListener hoverDispatcher;

        HoverDelegate() {
            this.hoverDispatcher = new View.OnHoverListener() {
                @Override
                public boolean onHover(View v, MotionEvent event) {
                    // With no listener set, the event is reported as not consumed.
                    return HoverDelegate.this.hoverListener != null?HoverDelegate.this.hoverListener.onHover(v, event):false;
                }
            };
        }

        public void setHoverListener(View.OnHoverListener listener) {
            this.hoverListener = listener;
        }
    }

    private interface StrokeListener {
        void onStrokesChanged(LinkedList<StrokeInfo> strokes);

        void onStrokesRemoved(LinkedList<StrokeInfo> strokes);

        void onStrokesAdded(LinkedList<StrokeInfo> strokes);
    }
}
