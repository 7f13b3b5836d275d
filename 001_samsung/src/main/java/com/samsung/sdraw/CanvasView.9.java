package com.samsung.sdraw;

import android.content.Context;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {
	private ModeContext modeContext;
	private TextSettingInfo textSettingInfo;
	private TextSettingInfo textSettingInfo2;
	/**
	 * Set once the setting view's text settings have been copied into textSettingInfo2.
	 */
	private boolean initialTextSettingSaved = false;
	private SettingView settingView;
	private Context context;

	private ImageButton closeButton;
	private int closeButtonOffsetX;
	private int closeButtonOffsetY;

	private ImageButton deleteButton;
	private int deleteButtonWidth;
	private int deleteButtonHeight;

	private ImageView popupArrow;
	private int pickerWidth;
	private int pickerHeight;

	private Drawable selectionDrawable;
	private boolean isScrollable = true;
	private DrawableLoader2 drawableLoader;

	private boolean creatingTextBox = false;

	private float availableHeight;
	/**
	 * Slots 1 to 4 hold the bold, italic, underline and strike spans, and slot 5 holds a span laid
	 * over all text.
	 */
	private Object[] textSpans = new Object[7];
	private int textStyleFlags = 0;
	/**
	 * These default bounds, 800 by 480, clamp the close button's position.
	 */
	private RectF canvasBounds = new RectF(0.0F, 0.0F, 800.0F, 480.0F);

	private ExEditText textEditor;

	PenSettingInfo defaultPenSetting;
	SpannableStringBuilder styledText;
	String pendingText = "";
	private String fontDirectory = "/system/fonts/";
	boolean consumed = false;
	private boolean textBoxInitialized = false;
	boolean dirty2 = false;
	private boolean dirty = false;
	boolean fillColorMode = false;

	private boolean closeButtonVisible = true;

	/**
	 * Holds one dispatcher that can be registered once while the listener behind it is swapped.
	 * With no listener, hover events are reported as not handled.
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

	private interface StrokeListListener {
		void onStrokesAdded(LinkedList<StrokeInfo> strokes);

		void onStrokesRemoved(LinkedList<StrokeInfo> strokes);

		void onStrokesChanged(LinkedList<StrokeInfo> strokes);
	}

	@Override
	public void createTextBox(RectF rectF, Editable editable,
			TextInfo textInfo) {

		// Nothing happens without a mode context or while settings are locked.
		if (null == modeContext)
			return;
		if (modeContext.setting.isLocked())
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
								.load("/ploating_popup_picker_down.png"));
			} else if (deleteButtonBottom == true) {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						- pickerHeight;

				popupArrow.setImageDrawable(drawableLoader
						.load("/ploating_popup_picker_up.png"));
			} else {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						+ deleteButtonHeight;
				popupArrow
						.setImageDrawable(drawableLoader
								.load("/ploating_popup_picker_down.png"));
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
		if (modeContext.setting.isLocked())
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
			// FontRegistry spans are read as StyleSpan. BOLD sets bit 1 and ITALIC sets bit 2; a
			// span with both styles matches neither branch.
			Object[] tempStyle = editable.getSpans(0, editable.length(), FontRegistry.class);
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
								.load("/ploating_popup_picker_down.png"));
			} else if (deleteButtonTop == true) {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						- pickerHeight;

				popupArrow.setImageDrawable(drawableLoader
						.load("/ploating_popup_picker_up.png"));
			} else {
				popupArrowParams.topMargin = deleteButtonParams.topMargin
						+ deleteButtonHeight;

				popupArrow
						.setImageDrawable(drawableLoader
								.load("/ploating_popup_picker_down.png"));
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

	
}
