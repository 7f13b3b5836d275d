/*
 * Keeps an Editable copy, a scene position and a box size, and lays the text out lazily with
 * StaticLayout at the box width. setContent drops the layout so the next getLayout rebuilds it.
 * render translates the canvas to pos and draws the layout. getBounds covers the box width and the
 * taller of box height and laid-out height. The getters read colour, size, style and font from the
 * first matching span or fall back to defaults, and getTextInfo packs them into a TextInfo.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.text.Editable;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;

/**
 * A text object: styled text laid out in a box whose top-left corner is a scene point. Colour, size,
 * style and font are read back from the spans of the text. It is hidden while the text box edits
 * it.
 */
class TextSprite extends AbstractSprite {
	/**
	 * Protected fields let TextMoveBehavior read text and alignment and shift pos.
	 */
	protected Editable text = new SpannableStringBuilder();
	protected PointF pos = new PointF();
	/**
	 * setContent keeps width at least 1, so a box of width 0 or less lays out at 1.
	 */
	protected int width = 1;
	protected int height = 0;
	protected Layout.Alignment alignment = Layout.Alignment.ALIGN_NORMAL;
	private final TextPaint paint = new TextPaint(TextPaint.ANTI_ALIAS_FLAG);
	private Layout layout;

	public TextSprite(Context context) {
		// With no AbsoluteSizeSpan the text is 40px, which getTextSize reports as 10.
		paint.setTextSize(40);
	}

	void setup(Editable editable, int width, int height, Layout.Alignment alignment) {
		// Keeps the current pos, (0,0) for a new sprite, so the caller places it afterwards, as
		// TextMode does with moveTo.
		setContent(editable, pos, width, height, alignment, true);
	}

	void setup(Editable editable, int width, int height, Layout.Alignment alignment, int layerID) {
		setup(editable, width, height, alignment);
		this.layerID = layerID;
	}

	/**
	 * Replaces text, position, box size and alignment; the layout is built again on the next draw.
	 */
	void setContent(Editable editable, PointF position, int width, int height, Layout.Alignment alignment, boolean relayout) {
		// Copies the text and the point, so later changes to the caller's Editable or PointF do
		// not reach the sprite.
		text = new SpannableStringBuilder(editable);
		pos = new PointF(position.x, position.y);
		this.width = Math.max(1, width);
		this.height = height;
		this.alignment = alignment == null ? Layout.Alignment.ALIGN_NORMAL : alignment;
		// Dropping the layout makes getLayout rebuild with the new text, width and alignment.
		layout = null;
	}

	private Layout getLayout() {
		if (layout == null)
			layout = StaticLayout.Builder.obtain(text, 0, text.length(), paint, width).setAlignment(alignment).build();
		return layout;
	}

	@Override
	void render(Canvas canvas, RectF refresh) {
		canvas.save();
		// The layout draws from the origin, so translating puts its top-left at pos; save and
		// restore keep the shift off later drawing.
		canvas.translate(pos.x, pos.y);
		getLayout().draw(canvas);
		canvas.restore();
	}

	@Override
	RectF getBounds() {
		// A box 100 high holding a layout 140 high gives bounds 140 high.
		return new RectF(pos.x, pos.y, pos.x + width, pos.y + Math.max(height, getLayout().getHeight()));
	}

	Editable getText() {
		return text;
	}

	RectF getTextRect() {
		// Uses the box height only, unlike getBounds.
		return new RectF(pos.x, pos.y, pos.x + width, pos.y + height);
	}

	Layout.Alignment getTextAlignment() {
		return alignment;
	}

	int getTextColor() {
		ForegroundColorSpan[] spans = text.getSpans(0, text.length(), ForegroundColorSpan.class);
		// Only the first colour span counts; text with several colours reports the first one
		// found.
		return spans.length > 0 ? spans[0].getForegroundColor() : Color.BLACK;
	}

	/** The size as stored in infos; the text itself carries four times this many pixels. */
	int getTextSize() {
		AbsoluteSizeSpan[] spans = text.getSpans(0, text.length(), AbsoluteSizeSpan.class);
		// Size spans hold pixels, so 48px reports 12 and the 40px default reports 10.
		return spans.length > 0 ? spans[0].getSize() / 4 : (int) paint.getTextSize() / 4;
	}

	/** Style bits: 1 bold, 2 italic, 4 underline, 8 strikethrough. */
	int getTextType() {
		int type = 0;
		// Bits are OR'd over all style spans, so a single bold span anywhere sets bit 1.
		for (StyleSpan s : text.getSpans(0, text.length(), StyleSpan.class)) {
			if ((s.getStyle() & Typeface.BOLD) != 0)
				type |= 1;
			if ((s.getStyle() & Typeface.ITALIC) != 0)
				type |= 2;
		}
		if (text.getSpans(0, text.length(), UnderlineSpan.class).length > 0)
			type |= 4;
		if (text.getSpans(0, text.length(), StrikethroughSpan.class).length > 0)
			type |= 8;
		return type;
	}

	String getTextFont() {
		FontRegistry[] spans = text.getSpans(0, text.length(), FontRegistry.class);
		// Takes the font name from the first FontRegistry span, or null when there is none.
		return spans.length > 0 ? spans[0].fontName : null;
	}

	TextInfo getTextInfo() {
		return describe(new TextInfo(getTextColor(), getTextSize(), text.toString(), getTextRect(), getTextType(), alignment, getTextFont()));
	}
}
