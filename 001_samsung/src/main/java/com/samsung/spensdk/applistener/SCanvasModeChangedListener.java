package com.samsung.spensdk.applistener;

/**
 * Interface definition that are called when the SCanvasMode changes.
 */
public interface SCanvasModeChangedListener {
    /**
     * Called when the SCanvasMode changes.<br>
     * @param mode SCanvasConstants.SCANVAS_MODE_INPUT_PEN,  SCanvasConstants.SCANVAS_MODE_INPUT_ERASER,
     * SCanvasConstants.SCANVAS_MODE_INPUT_TEXT,  SCanvasConstants.SCANVAS_MODE_INPUT_IMAGE,
     * SCanvasConstants.SCANVAS_MODE_INPUT_FILLING,
     * \n or SCanvasConstants.SCANVAS_MODE_SELECT, SCanvasConstants.SCANVAS_MODE_VIEW
     */
    public void onModeChanged(int mode);
}
