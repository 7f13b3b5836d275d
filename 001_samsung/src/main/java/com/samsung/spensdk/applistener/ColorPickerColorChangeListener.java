package com.samsung.spensdk.applistener;

/**
 * Interface definition that is called when the colour picker picks a colour.
 */
public interface ColorPickerColorChangeListener {
    /**
     * @param color The picked ARGB colour
     */
    public void onColorPickerColorChanged(int color);
}
