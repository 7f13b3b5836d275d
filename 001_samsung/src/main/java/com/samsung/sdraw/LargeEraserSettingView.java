/*
 * Adds nothing to EraserPanel and builds exactly the same panel.
 */
package com.samsung.sdraw;

import android.content.Context;

/**
 * The eraser panel the setting view picks at 160 dpi.
 */
class LargeEraserSettingView extends EraserPanel {
    LargeEraserSettingView(Context context, String resourcePath) {
        super(context, resourcePath);
    }
}
