/*
 * Hands its context and resource path straight to PenPanelLayout and adds no behaviour of its own.
 */
package com.samsung.sdraw;

import android.content.Context;

/**
 * The pen panel the setting view picks at 160 dpi; it gets no scroll handle, scroll or palette
 * layout listeners.
 */
class CompactPenSettingHolder extends PenPanelLayout {
    CompactPenSettingHolder(Context context, String resourcePath) {
        super(context, resourcePath);
    }
}
