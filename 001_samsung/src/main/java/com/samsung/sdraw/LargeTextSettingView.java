/*
 * Adds nothing to TextPreviewView and builds exactly the same panel.
 */
package com.samsung.sdraw;

import android.content.Context;

/**
 * The text panel the setting view picks at 160 dpi.
 */
class LargeTextSettingView extends TextPreviewView {
    LargeTextSettingView(Context context, String resourcePath) {
        super(context, resourcePath);
    }
}
