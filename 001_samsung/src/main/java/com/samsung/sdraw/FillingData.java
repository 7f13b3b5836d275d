/*
 * Holds the filling colour as a plain value, stored as given without checks.
 */
package com.samsung.sdraw;

/**
 * Stored filling setting.
 */
class FillingData {
    private int fillingColor;

    public int getFillingColor() {
        return fillingColor;
    }

    public void setFillingColor(int fillingColor) {
        this.fillingColor = fillingColor;
    }
}
