/*
 * Adds nothing to FillingPanel and builds exactly the same panel.
 */
package com.samsung.sdraw;

import android.content.Context;

/**
 * The filling panel the setting view picks at 160 dpi.
 */
class LargeFillingSettingView extends FillingPanel {
    LargeFillingSettingView(Context context, String resourcePath) {
        super(context, resourcePath);
    }
}
