package com.samsung.spensdk.applistener;

import android.graphics.Matrix;

/**
 * Interface definition that are called when changing scroll, zoom, etc. (at view, rotation matrix)
 */
public interface SCanvasMatrixChangeListener {
    /**
     * Called when a view changed scroll, zoom, etc.<br>
     * @param new_matrix Changed matrix instance
     */
    public void onMatrixChanged(Matrix new_matrix);

    /**
     * This callback is called just after the view is changed by touch event. (ACTION UP)
     */
    public void onMatrixChangeFinished();
}
