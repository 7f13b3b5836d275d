/*
 * Holds the current text settings and fans each real change out to two optional listeners, the
 * canvas listener first. Each setter compares with the stored value and returns early when equal.
 * Defaults are type 0, size 10, no font and ALIGN_NORMAL. setOffset only stores its two values and
 * tells no listener.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.text.Layout;

/**
 * Text settings: type bits (1 bold, 2 italic, 4 underline), colour, size (5 to 20), font name and
 * alignment. A setter that changes its value tells the canvas listener (setListener) and the
 * setting panel listener (setSettingListener); an unchanged value is not reported, so a panel
 * refresh that sets its controls back does not start over.
 */
public class TextSettingInfo {
    interface OnTextSettingChangeListener {
        void onTextTypeChanged(int type);

        void onTextColorChanged(int color);

        void onTextSizeChanged(int size);

        void onTextFontChanged(String font);

        void onTextAlignmentChanged(Layout.Alignment alignment);
    }

    /**
     * Same callbacks under a separate type, so setSettingListener accepts only a panel listener.
     */
    interface TextSettingListener extends OnTextSettingChangeListener {
    }

    private int textType = 0;
    private int textColor = Color.rgb(19, 19, 19);
    private int textSize = 10;
    /**
     * Null until set, meaning no font chosen.
     */
    private String textFont;
    private Layout.Alignment textAlignment = Layout.Alignment.ALIGN_NORMAL;
    private int offsetX;
    private int offsetY;
    private OnTextSettingChangeListener listener;
    private TextSettingListener settingListener;

    /**
     * The context is not kept.
     */
    public TextSettingInfo(Context context) {
    }

    void setListener(OnTextSettingChangeListener listener) {
        this.listener = listener;
    }

    void setSettingListener(TextSettingListener listener) {
        settingListener = listener;
    }

    public int getTextType() {
        return textType;
    }

    public void setTextType(int type) {
        if (textType == type)
            return;

        textType = type;

        // The canvas listener always hears a change before the panel listener.
        if (listener != null)
            listener.onTextTypeChanged(type);
        if (settingListener != null)
            settingListener.onTextTypeChanged(type);
    }

    public int getTextColor() {
        return textColor;
    }

    public void setTextColor(int color) {
        if (textColor == color)
            return;

        textColor = color;

        if (listener != null)
            listener.onTextColorChanged(color);
        if (settingListener != null)
            settingListener.onTextColorChanged(color);
    }

    public int getTextSize() {
        return textSize;
    }

    public void setTextSize(int size) {
        if (textSize == size)
            return;

        textSize = size;

        if (listener != null)
            listener.onTextSizeChanged(size);
        if (settingListener != null)
            settingListener.onTextSizeChanged(size);
    }

    public String getTextFont() {
        return textFont;
    }

    public void setTextFont(String font) {
        // Null-safe comparison: null to null is no change, while null to any font name is a
        // change.
        if (font == null ? textFont == null : font.equals(textFont))
            return;

        textFont = font;

        if (listener != null)
            listener.onTextFontChanged(font);
        if (settingListener != null)
            settingListener.onTextFontChanged(font);
    }

    public Layout.Alignment getTextAlignment() {
        return textAlignment;
    }

    public void setTextAlignment(Layout.Alignment alignment) {
        // Enum constants are compared by identity.
        if (textAlignment == alignment)
            return;

        textAlignment = alignment;

        if (listener != null)
            listener.onTextAlignmentChanged(alignment);
        if (settingListener != null)
            settingListener.onTextAlignmentChanged(alignment);
    }

    void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }
}
