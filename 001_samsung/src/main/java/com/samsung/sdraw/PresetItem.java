/*
 * Holds one saved pen setting (type, width, colour, alpha) plus its id and a lazily made
 * sample-stroke bitmap. Equality looks only at the four pen values, so a new setting can be
 * checked against the saved list for duplicates whatever their ids. release frees the bitmap and
 * clears iconDrawn, so the next getIconBitmap call gives a blank bitmap that must be drawn again.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;

/**
 * A saved pen setting. Two presets are equal when type, width, colour and alpha match; the id and
 * the icon do not count.
 */
class PresetItem {
    /**
     * Every preset icon is a fixed 86 by 90 pixels, whatever the pen width.
     */
    private static final int ICON_WIDTH = 86;
    private static final int ICON_HEIGHT = 90;

    private int penType;
    private int penWidth;
    private int penColor;
    private int penAlpha;
    private int id;
    /**
     * Tells the caller whether the bitmap already holds the sample stroke, so that it is drawn
     * only once.
     */
    private boolean iconDrawn;
    private Bitmap iconBitmap;

    public int getPenType() {
        return penType;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public int getPenWidth() {
        return penWidth;
    }

    public void setPenWidth(int penWidth) {
        this.penWidth = penWidth;
    }

    public int getPenColor() {
        return penColor;
    }

    public void setPenColor(int penColor) {
        this.penColor = penColor;
    }

    public int getPenAlpha() {
        return penAlpha;
    }

    public void setPenAlpha(int penAlpha) {
        this.penAlpha = penAlpha;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public boolean isIconDrawn() {
        return iconDrawn;
    }

    public void setIconDrawn(boolean iconDrawn) {
        this.iconDrawn = iconDrawn;
    }

    /**
     * The sample-stroke bitmap, made on first use and reused until release.
     */
    public Bitmap getIconBitmap() {
        if (iconBitmap == null)
            iconBitmap = Bitmap.createBitmap(ICON_WIDTH, ICON_HEIGHT, Bitmap.Config.ARGB_8888);

        return iconBitmap;
    }

    public void release() {
        // Recycling frees the pixels at once; setting the field to null makes the next
        // getIconBitmap call create a new bitmap instead of returning the recycled one.
        if (iconBitmap != null)
            iconBitmap.recycle();

        iconBitmap = null;
        iconDrawn = false;
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof PresetItem))
            return false;

        PresetItem item = (PresetItem) o;
        // The id and the icon are left out, so two presets saved with the same pen values are
        // equal even when their ids differ.
        return penType == item.penType && penWidth == item.penWidth && penColor == item.penColor && penAlpha == item.penAlpha;
    }
}
