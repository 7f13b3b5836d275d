/*
 * Mutable bean whose three fields are 0 until set. SCanvasView fills it from the canvas's pen
 * settings, choosing eraser or pen width by pen type, and StrokeStyleMapper turns its style into a
 * pen type.
 */
package com.samsung.spen.settings;

/**
 * Pen and eraser settings of the setting view. Styles 0 to 3 are the pens, 4 is the eraser (the
 * width is then the eraser width). The colour is ARGB; its top byte is the alpha.
 */
public class SettingStrokeInfo {
	private int strokeStyle = 0;
	private float strokeWidth = 0;
	private int strokeColor = 0;

	public int getStrokeStyle() {
		return strokeStyle;
	}

	public void setStrokeStyle(int strokeStyle) {
		this.strokeStyle = strokeStyle;
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}
}
