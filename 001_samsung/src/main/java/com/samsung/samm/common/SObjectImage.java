/*
 * Holds an image's file path and target rectangle as mutable fields; setRect keeps the given RectF
 * object itself rather than a copy.
 */
package com.samsung.samm.common;

import android.graphics.RectF;

/**
 * An image object to put on the canvas: the image file and the rectangle it fills.
 */
public class SObjectImage {
    private RectF rect;
    private String imagePath;

    public RectF getRect() {
        return rect;
    }

    public void setRect(RectF rect) {
        this.rect = rect;
    }

    public String getImagePath() {
        return imagePath;
    }

    public void setImagePath(String imagePath) {
        this.imagePath = imagePath;
    }
}
