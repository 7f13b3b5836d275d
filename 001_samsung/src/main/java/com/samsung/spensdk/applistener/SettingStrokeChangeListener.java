/*
 * Each pen or eraser setting change arrives through its own callback with one value per call, so a
 * listener learns exactly which setting moved.
 */
package com.samsung.spensdk.applistener;

/**
 * Interface definition for changes made in the pen and eraser setting views.
 */
public interface SettingStrokeChangeListener {
    public void onStrokeColorChanged(int color);

    public void onStrokeAlphaChanged(int alpha);

    public void onStrokeStyleChanged(int style);

    public void onStrokeWidthChanged(int width);

    public void onEraserWidthChanged(int width);

    /**
     * Called when "clear all" is chosen in the eraser setting view.
     */
    public void onClearAll(boolean isClearAll);
}
