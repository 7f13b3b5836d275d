/*
 * Plain holder for one pen slot's values, with a getter and setter for each. Nothing checks
 * ranges, so any stored value comes back unchanged.
 */
package com.samsung.sdraw;

/**
 * One stored pen slot: type, colour, size and alpha.
 */
class PenData {
    private int penType;
    private int color;
    private int penSize;
    private int alpha;

    public int getPenType() {
        return penType;
    }

    public void setPenType(int penType) {
        this.penType = penType;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getPenSize() {
        return penSize;
    }

    public void setPenSize(int penSize) {
        this.penSize = penSize;
    }

    public int getAlpha() {
        return alpha;
    }

    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }
}
