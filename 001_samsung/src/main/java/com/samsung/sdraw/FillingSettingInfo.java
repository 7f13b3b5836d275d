/*
 * Holds a fill color for drawing, together with an opaque ARGB copy, and passes each color change
 * to two optional listeners. The stored color's alpha is dropped when it is set or read, and the
 * ARGB copy follows the color's RGB. The color can come from an int, from a decimal string, or
 * from the default.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;

public class FillingSettingInfo {
	interface OnFillingSettingChangeListener {
		void onColorChanged(int color);
	}
	
	interface AlphaListener {
		void onAlphaChanged(int alpha);
	}
	
	/**
	 * Used when no color string is given; getFillingColor still reports it with alpha 0xFF.
	 */
	private static final int defaultColor = Color.argb(254, 19, 19, 19);
	private OnFillingSettingChangeListener colorListener;
	private AlphaListener alphaListener;
	
	private int fillingColor;
	
	int argbColor;
	
	private int offsetX;
	private int offsetY;
	
	public FillingSettingInfo(int fillingColor) {
		this.fillingColor = fillingColor;
		// The ARGB copy always starts opaque with the same RGB as the given color.
		argbColor = 0xff000000 | (fillingColor & 0xffffff);
	}

	public FillingSettingInfo() {
		setColorFromString(null);
	}
	
	public FillingSettingInfo(Context context) {
		setColorFromString(null);
	}
	
	public int getFillingColor() {
		return 0xFF000000 | (fillingColor & 0xffffff);
	}
	
	public void setFillingColor(int color) {
		// Only the RGB is kept, which is why getFillingColor must OR the alpha back in.
		fillingColor = color & 0xffffff;
		
		// The copy is rewritten only when the RGB differs, so an alpha set earlier through
		// setArgbColor survives a call with the same RGB.
		if((argbColor & 0xffffff) != fillingColor) {
			argbColor = 0xff000000 | fillingColor;
		}
		
		if(colorListener != null) {
			colorListener.onColorChanged(color);
		}
		
		if(alphaListener != null) {
			// The alpha listener gets the alpha bytes 0xFF and 0xFE swapped, e.g. 0xFF123456
			// becomes 0xFE123456; any other alpha is passed unchanged.
			if((color & 0xFF000000) == 0xFF000000) { // alpha 0xFF -> 0xFE
				color = 0xFE000000 | (0xFFFFFF & color);
			} else if ((color & 0xFF000000) == 0xFE000000){ // alpha 0xFE -> 0xFF
				color = 0xFF000000 | (0xFFFFFF & color);
			}			
			
			alphaListener.onAlphaChanged(color);
		}
	}
	
	void setOffset(int offsetX, int offsetY) {
		this.offsetX = offsetX;
		this.offsetY = offsetY;
	}
		
	void setColorFromString(String fillingColorString) {
		if(fillingColorString != null){
			// Parses a signed decimal integer and throws NumberFormatException for non-numeric
			// text; "-16777216" gives 0xFF000000.
			this.fillingColor = Integer.parseInt(fillingColorString);
			argbColor = 0xff000000 | (fillingColor & 0xffffff);
		}
		else {
			this.fillingColor = defaultColor;
			argbColor = 0xff000000 | (fillingColor & 0xffffff);
		}
	}
	
	void setColorListener(OnFillingSettingChangeListener listener) {
		this.colorListener = listener;
	}
	
	void setAlphaListener(AlphaListener listener) {
		this.alphaListener = listener;
	}	
	
	void setArgbColor(int color) {
		argbColor = color;
	}
	
	int getArgbColor() {
		return argbColor;
	}
}
