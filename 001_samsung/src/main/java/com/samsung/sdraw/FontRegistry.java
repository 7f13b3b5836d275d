/*
 * Maps font names to typefaces through shared static tables and applies a chosen font to a span of
 * text. Static lookups load a typeface from its registered file on first use and cache it. Each
 * instance resolves its typeface once, in the constructor. It then sets that typeface on the paint
 * both when text is measured and when it is drawn, so layout and rendering agree.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Known fonts (name to file, name to loaded typeface, the names offered) and, as a span, the font of
 * a run of text. A font that cannot be loaded falls back to sans serif.
 */
class FontRegistry extends MetricAffectingSpan {
	static Map<String, Typeface> typefaces = new HashMap<String, Typeface>();
	static Map<String, String> fontPaths = new HashMap<String, String>();
	static List<String> fontNames = new ArrayList<String>();

	final String fontName;
	private final Typeface typeface;

	public FontRegistry(Context context, String fontName) {
		this.fontName = fontName;
		this.typeface = getTypeface(fontName);
	}

	static Typeface getTypeface(String fontName) {
		Typeface tf = typefaces.get(fontName);
		// Only a successful load is cached. On any exception sans serif is returned but not
		// stored, so the next call tries the file again.
		if (tf == null) {
			try {
				tf = Typeface.createFromFile(fontPaths.get(fontName));
				typefaces.put(fontName, tf);
			} catch (Exception e) {
				tf = Typeface.SANS_SERIF;
			}
		}
		return tf;
	}

	@Override
	public void updateDrawState(TextPaint paint) {
		apply(paint);
	}

	@Override
	public void updateMeasureState(TextPaint paint) {
		apply(paint);
	}

	private void apply(TextPaint paint) {
		// Keeps the bold and italic bits a style span already put on the paint.
		int style = paint.getTypeface() == null ? Typeface.NORMAL : paint.getTypeface().getStyle();
		paint.setTypeface(Typeface.create(typeface, style));
	}
}
