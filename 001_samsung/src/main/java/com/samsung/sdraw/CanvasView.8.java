package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.text.DynamicLayout;
import android.text.InputType;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.AlignmentSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost
{
	private ExEditText textEditor;

	private float availableHeight;
	private boolean creatingTextBox = false;

	/**
	 * The dispatcher is one fixed instance, so the real listener can be swapped without
	 * re-registering on the view.
	 */
	static class HoverDelegate
	{
		public View.OnHoverListener hoverListener;
		public View.OnHoverListener hoverDispatcher = new View.OnHoverListener()
		{
			@Override
			public boolean onHover(View v, MotionEvent event)
			{
				if (hoverListener != null)
				{
					return hoverListener.onHover(v, event);
				}

				// With no listener, false is returned so the hover event is not consumed.
				return false;
			}
		};

		public void setHoverListener(View.OnHoverListener listener)
		{
			this.hoverListener = listener;
		}
	}

	private DrawableLoader2 drawableLoader;
	private Drawable selectionDrawable;
	private Drawable borderDrawable;
	private Object[] textSpans = new Object[7];
	private int textStyleFlags = 0;
	private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
	PenSettingInfo defaultPenSetting;
	String pendingText = "";

	private static enum ResizeHandle
	{
		NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER
	}

	private int secondaryMetaState;

	private ModeContext modeContext;

	private Rect canvasBounds2;

	private ImageButton closeButton;

	private ImageButton deleteButton;
	private int closeButtonOffsetX;
	private int closeButtonOffsetY;
	private int deleteButtonWidth;
	private int deleteButtonHeight;
	private ImageView popupArrow;
	private int pickerWidth;
	private int pickerHeight;

	private float savedStrokeWidth;
	private boolean eraserActive = false;

	private Context context;
	private TextSettingInfo textSettingInfo;
	private SettingView settingView;
	private boolean textBoxInitialized = false;
	private boolean drawable = true;
	private int selectionEnd2;
	private boolean editTextFailed = false;
	private ContextMenu contextMenu;
	private HoverDelegate hoverHolder;
	boolean statusFlag = false;
	SharedPreferencesManager preferencesManager;
	private boolean internalFlag = false;
	boolean optionFlag = false;
	private boolean closeButtonVisible = true;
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
				spanBuilder.append(settingView.getHintText());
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
			popupArrow.setImageDrawable(drawableLoader.getDrawable("/ploating_popup_picker_down.png"));
		}
		else if (pickerLocation == 1)
		{
			popupArrowParams.topMargin = deleteButtonParams.topMargin - pickerHeight;
			popupArrow.setImageDrawable(drawableLoader.getDrawable("/ploating_popup_picker_up.png"));
		}
		else
		{
			popupArrowParams.topMargin = deleteButtonParams.topMargin + deleteButtonHeight;
			popupArrow.setImageDrawable(drawableLoader.getDrawable("/ploating_popup_picker_down.png"));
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
		// Falls back to ColorPalette.BORDER_COLOR when no text settings have been given.
		if (textSettingInfo != null)
		{
			return textSettingInfo.getTextColor();
		}
		else
		{
			return ColorPalette.BORDER_COLOR;
		}
	}

	private String getTextFontName()
	{
		return modeContext.setting.getTextFont();
	}

	public Layout.Alignment getTextAlignment()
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
		modeContext.setting.setTextColor(modeContext.setting.getTextColor());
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
		drawableLoader = new DrawableLoader2(context, this.pendingText);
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
				textEditor.setHint(settingView.getHintText());
			}
			else
			{
				textEditor.setHint("Insert Text");
			}
			textEditor.setRawInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_CAP_SENTENCES);
			textEditor.setGravity(Gravity.TOP);
			textEditor.addTextChangedListener(textWatcher);
			selectionDrawable = drawableLoader.getNinePatchDrawable("/textbox1.9.png");
			borderDrawable = drawableLoader.getNinePatchDrawable("/textbox2.9.png");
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
			textEditor.setOnFocusChangeListener(focusChangeListener);

			// Created hidden. Every later path shows it only when the text box is in use.
			textEditor.setVisibility(View.INVISIBLE);

			textEditor.setIncludeFontPadding(false);
		}

		if (!closeButtonVisible && closeButton == null)
		{

			closeButton = new ImageButton(context);
			closeButton.setBackgroundColor(Color.TRANSPARENT);

			Bitmap closeDrawable = drawableLoader.getBitmap("/bt_text_move.png");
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
			deleteButton.setBackgroundDrawable(drawableLoader.getDrawable("/ploating_popup_text_n.png"));

			Drawable deleteDrawable = drawableLoader.getDrawable("/ploating_popup_icon_delete_n.png");

			Bitmap backDrawable = drawableLoader.getBitmap("/ploating_popup_text_n.png");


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

			Drawable arrowDrawable = drawableLoader.getDrawable("/ploating_popup_picker_down.png");
			Bitmap backDrawable = drawableLoader.getBitmap("/ploating_popup_picker_down.png");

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

	private interface StrokeListener
	{
		void onStrokesAdded(LinkedList<StrokeInfo> strokeList);

		void onStrokesRemoved(LinkedList<StrokeInfo> strokeList);

		void onStrokesChanged(LinkedList<StrokeInfo> strokeList);
	}

}
