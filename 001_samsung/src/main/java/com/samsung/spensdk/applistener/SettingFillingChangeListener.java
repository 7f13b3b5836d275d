/*
 * A single callback carrying the newly chosen filling colour as an int.
 */
package com.samsung.spensdk.applistener;

/**
 * Interface definition for changes made in the filling setting view.
 */
public interface SettingFillingChangeListener {
    public void onFillingColorChanged(int color);
}
