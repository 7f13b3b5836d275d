package com.samsung.spensdk.applistener;

import android.graphics.drawable.Drawable;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;

/**
 * This interface is for custom hover pointer.
 */
public interface CustomHoverPointerSettingListener {
    /**
     * Please implement to change the pointer for default mode.
     * @param currentPointerAsImage Default pointer. (UI thread)
     * @return Result pointer, return current pointer without change if you do not want to change. (UI thread)
     */
    public Drawable onHoverPointerDefault(Drawable currentPointerAsImage);

    /**
     * Please implement to change the pointer for stroke mode.
     * @param user_setting_pen User stroke settings. (UI thread)
     * @param currentPointerAsImage Default pointer. (UI thread)
     * @return Result pointer, return current pointer without change, if you do not want to change.  (UI thread)
     */
    public Drawable onHoverPointerForStroke(SettingStrokeInfo user_setting_pen, Drawable currentPointerAsImage);

    /**
     * Please implement to change the pointer for text mode.
     * @param user_setting_text User text settings. (UI thread)
     * @param currentPointerAsImage Default pointer. (UI thread)
     * @return Result pointer, return current pointer without change, if you do not want to change.  (UI thread)
     */
    public Drawable onHoverPointerForText(SettingTextInfo user_setting_text, Drawable currentPointerAsImage);

    /**
     * Please implement to change the pointer for filling mode.
     * @param user_setting_filling User filling settings. (UI thread)
     * @param currentPointerAsImage Default pointer. (UI thread)
     * @return Result pointer, return current pointer without change, if you do not want to change.  (UI thread)
     */
    public Drawable onHoverPointerForFilling(SettingFillingInfo user_setting_filling, Drawable currentPointerAsImage);

    /**
     * Please implement to change the pointer for pen picker mode.
     * @param currentPointerAsImage Default point. (UI thread)
     * @return Result pointer, return current pointer without change, if you do not want to change.  (UI thread)
     */
    public Drawable onHoverPointerForPicker(Drawable currentPointerAsImage);
}
