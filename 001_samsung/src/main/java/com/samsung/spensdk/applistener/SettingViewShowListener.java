/*
 * Each of the four setting views reports its visibility separately, true when shown and false when
 * hidden.
 */
package com.samsung.spensdk.applistener;

/**
 * Interface definition that are called when a setting view is shown or hidden.
 */
public interface SettingViewShowListener {
    public void onPenSettingViewShow(boolean isShow);

    public void onEraserSettingViewShow(boolean isShow);

    public void onTextSettingViewShow(boolean isShow);

    public void onFillingSettingViewShow(boolean isShow);
}
