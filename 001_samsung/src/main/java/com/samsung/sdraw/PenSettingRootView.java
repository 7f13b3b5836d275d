/*
 * A LinearLayout with no behaviour of its own, giving the pen panel's root a type of its own.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Root of the pen setting panel; the setting view sizes it through its layout params.
 */
class PenSettingRootView extends LinearLayout {
    PenSettingRootView(Context context) {
        super(context);
    }
}
