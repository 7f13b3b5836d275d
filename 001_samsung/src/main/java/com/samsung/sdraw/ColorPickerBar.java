/*
 * Restyles a fixed sample text whenever the font or the style bits change; both setters rebuild
 * the typeface from the stored pair.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Paint;
import android.view.Gravity;
import android.widget.TextView;

/**
 * Preview of the text settings: a sample text in the chosen font, size, colour and style bits
 * (1 bold, 2 italic, 4 underline). The colour and size setters are TextView's.
 */
class ColorPickerBar extends TextView {
    private int textType;
    private String textFont;

    ColorPickerBar(Context context) {
        super(context);
        setText("AaBbCc");
        setGravity(Gravity.CENTER);
    }

    void setTextType(int bits) {
        textType = bits;
        applyTypeface();
    }

    void setTextFont(String font) {
        textFont = font;
        applyTypeface();
    }

    private void applyTypeface() {
        // The low two bits go straight in as the Typeface style (1 bold, 2 italic, 3 both), while
        // underline is a paint flag; e.g. bits 5 give bold underlined text.
        setTypeface(FontRegistry.getTypeface(textFont), textType & 3);
        if ((textType & 4) != 0)
            setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
        else
            setPaintFlags(getPaintFlags() & ~Paint.UNDERLINE_TEXT_FLAG);
    }
}
