/*
 * Mutable holder of one ARGB fill colour, 0 until set; SCanvasView copies it to and from the
 * canvas's FillingSettingInfo.
 */
package com.samsung.spen.settings;

/**
 * Filling settings of the setting view: the ARGB filling colour.
 */
public class SettingFillingInfo {
	private int fillingColor = 0;

	public int getFillingColor() {
		return fillingColor;
	}

	public void setFillingColor(int fillingColor) {
		this.fillingColor = fillingColor;
	}
}
