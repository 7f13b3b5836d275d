/*
 * Each text setting change arrives through its own callback; the font arrives as a String, the
 * others as ints.
 */
package com.samsung.spensdk.applistener;

/**
 * Interface definition for changes made in the text setting view.
 */
public interface SettingTextChangeListener {
    public void onTextColorChanged(int color);

    public void onTextStyleChanged(int style);

    public void onTextFontChanged(String font);

    public void onTextSizeChanged(int size);

    public void onTextAlignmentChanged(int alignment);
}
