/*
 * Mutable bean of five text settings: the numbers are 0 and the font null until set. SCanvasView
 * copies it to and from the canvas's TextSettingInfo, where the alignment int is the ordinal of
 * Layout.Alignment, so 0 is ALIGN_NORMAL. A value outside that enum's range makes the conversion
 * back throw.
 */
package com.samsung.spen.settings;

/**
 * Text settings of the setting view: ARGB colour, style, font name, size and alignment, as
 * SettingTextChangeListener reports them.
 */
public class SettingTextInfo {
	private int textColor = 0;
	private int textStyle = 0;
	private String textFont = null;
	private int textSize = 0;
	private int textAlignment = 0;

	public int getTextColor() {
		return textColor;
	}

	public void setTextColor(int textColor) {
		this.textColor = textColor;
	}

	public int getTextStyle() {
		return textStyle;
	}

	public void setTextStyle(int textStyle) {
		this.textStyle = textStyle;
	}

	public String getTextFont() {
		return textFont;
	}

	public void setTextFont(String textFont) {
		this.textFont = textFont;
	}

	public int getTextSize() {
		return textSize;
	}

	public void setTextSize(int textSize) {
		this.textSize = textSize;
	}

	public int getTextAlignment() {
		return textAlignment;
	}

	public void setTextAlignment(int textAlignment) {
		this.textAlignment = textAlignment;
	}
}
