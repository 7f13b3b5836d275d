/*
 * A public record of a text object, filled from its constructor; the longer constructor also sets
 * the inherited layerID. TextSprite.getTextInfo builds one with size as a quarter of the pixel
 * size and rectf as its box.
 */
package com.samsung.sdraw;

import android.graphics.RectF;
import android.text.Layout;

/**
 * A text object: colour, size (the editor shows it four times larger), text, scene rectangle,
 * style bits (1 bold, 2 italic, 4 underline, 8 strikethrough), alignment and font name.
 */
public class TextInfo extends ObjectInfo {
	public int color;
	public int size;
	public String text;
	public RectF rectf;
	public int textStyle;
	public Layout.Alignment alignment;
	public String textFont;

	public TextInfo(int color, int size, String text, RectF rectf, int textStyle, Layout.Alignment alignment, String textFont) {
		this.color = color;
		this.size = size;
		this.text = text;
		this.rectf = rectf;
		this.textStyle = textStyle;
		this.alignment = alignment;
		this.textFont = textFont;
	}

	public TextInfo(int color, int size, String text, RectF rectf, int textStyle, Layout.Alignment alignment, String textFont, int layerID) {
		// Delegates every shared field, then only adds the layer.
		this(color, size, text, rectf, textStyle, alignment, textFont);
		this.layerID = layerID;
	}
}
