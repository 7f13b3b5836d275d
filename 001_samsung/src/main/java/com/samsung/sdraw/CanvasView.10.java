package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {
	
	private OnObjectListener objectListener;
	private ModeContext modeContext; 
	private boolean isScrollable = true;
	private int lastTextId = -1;
	private TextSettingInfo textSettingInfo;
	private ExEditText textEditor;
	private boolean textBoxInitialized = false;
	private int deleteButtonWidth;
	private int deleteButtonHeight;
	private int closeButtonOffsetY;
	private int closeButtonOffsetX;
	private boolean isResizing = false;
	private float availableHeight;
	private ContextMenu contextMenu;
	private String fontDirectory = "/system/fonts/";
	private Object[] textSpans = new Object[7];
	private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
	private boolean ignoreTextChange = false;
	SpannableStringBuilder styledText;

	// Ui
	private ImageButton deleteButton;
	private ImageButton closeButton;
	private Drawable borderDrawable;
	
	private TextMode textMode;
	
	PenSettingInfo defaultPenSetting;
	PenSettingInfo penSettingInfo;
	private boolean flagC = false;
	boolean fillColorMode = false;
	private DrawableLoader2 drawableLoader;
	boolean consumed = false;
	private Context context;
	private ImageView popupArrow;
	private int defaultMode = 1;
	private SettingView settingView;
	String pendingInitializedImagePath = "";
	/**
	 * Used as the clamp area for the close button until it is changed.
	 */
	private RectF canvasBounds = new RectF(0, 0, 800, 480);
	private int pickerWidth;
	private int pickerHeight;
	SharedPreferencesManager preferences;
	private boolean dirty = false;
	
	private boolean closeButtonVisible = true;
	private int defaultTextBoxWidth = 200;
	private int defaultTextBoxHeight = 200;
	
	/**
	 * Forwards hover events to a listener that can be swapped, so the dispatcher can be registered
	 * once. With no listener set, the event is reported as not handled.
	 */
	static class HoverDelegate{
		public View.OnHoverListener hoverDispatcher = new OnHoverListener() {
			
			@Override
			public boolean onHover(View v, MotionEvent event) {
				if(hoverListener != null){
					return hoverListener.onHover(v, event);
				}
				return false;
			}
		};
		
		public void setHoverListener(View.OnHoverListener listener){
			hoverListener = listener;
		}
		
		public View.OnHoverListener hoverListener;
	}
	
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
			FontLoader fontLoader = new FontLoader(context, modeContext.setting.getTextFont());
			// On a cache miss the font is loaded from its path. If that fails, sans serif is used
			// and that name is stored, so later lookups use the fallback.
			if(!FontLoader.fontCache.containsKey(textSettingInfo.getTextFont())){
				try{
					Typeface font1 = Typeface.createFromFile(FontLoader.fontPaths.get(textSettingInfo.getTextFont()));
					textEditor.setTypeface(font1);
				}catch(Exception ex){
					textEditor.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL));
					textSettingInfo.setTextFont("Sans serif");
				}
				Logger.log("CANVAS/DRAW", String.format("createTextBox(Point) => %s : not cached", fontDirectory + textSettingInfo.getTextFont()));
			}else{
				Typeface fontcache = FontLoader.fontCache.get(textSettingInfo.getTextFont());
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
				popupArrow.setImageDrawable(drawableLoader.load("/ploating_popup_picker_down.png"));
			}else if(align == 1){
				popupArrowParams.topMargin = deleteBtnParams.topMargin - pickerHeight;
				popupArrow.setImageDrawable(drawableLoader.load("/ploating_popup_picker_up.png"));
			}else{
				popupArrowParams.topMargin = deleteBtnParams.topMargin + deleteButtonHeight;
				popupArrow.setImageDrawable(drawableLoader.load("/ploating_popup_picker_down.png"));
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
		
		FontLoader fontLoader = new FontLoader(context, textInfo.textFont);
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
			sprite = modeContext.factory.createTextSpriteOnLayer((int)rectf.width(), (int)rectf.height(), textInfo.alignment, builder, textFont, 2);
		}else{
			sprite = modeContext.factory.createTextSpriteOnLayer((int)rectf.width(), (int)rectf.height(), textInfo.alignment, builder, textFont, 4);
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
			builder.setSpan(textInfo.alignment, 0, spanLength,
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
				modeContext.stage.assignLayerWithSelection(2, imageSpritesBackground, selectedSprite);
				modeContext.stage.assignLayer(2, textSpritesBackground);
				modeContext.stage.assignLayerWithSelection(4, imageSpritesForeground, selectedSprite);
				modeContext.stage.assignLayer(4, textSpritesForeground);
			}else{
				modeContext.stage.assignLayer(2, imageSpritesBackground);
				modeContext.stage.assignLayerWithSelection(2, textSpritesBackground, selectedSprite);
				modeContext.stage.assignLayer(4, imageSpritesForeground);
				modeContext.stage.assignLayerWithSelection(4, textSpritesForeground, selectedSprite);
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
			textInfo = new TextInfo(sp.getColor(), sp.getSize(), sp.getText().toString(), sp.getRect(), sp.getTextStyle(), sp.getAlignment(), sp.getFont());
			createTextBox(modeContext.stage.mapFromScene(sp.getBounds()), sp.getText(), textInfo);
			modeContext.getTextMode().beginEditing(modeContext);
			if(objectListener != null){
				objectListener.onObjectSelected(sp.getObjectInfo(), true);
			}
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
}
