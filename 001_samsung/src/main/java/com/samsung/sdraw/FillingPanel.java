/*
 * Builds the filling setting panel from the shared colour views of SettingPanel, with a picker
 * toggle label slotted in after the first of them.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * Filling panel: colour palette, a button that toggles the colour picker, and the picker.
 */
class FillingPanel extends SettingPanel {
    /** One picker toggle serves as both position buttons. */
    final View leftPositionButton;
    final View rightPositionButton;

    FillingPanel(Context context, String resourcePath) {
        super(context, new LinearLayout(context), "Filling Settings");

        addColorViews(settingsPanel);
        // Both fields refer to one label, so code handling either position button reaches the same
        // view.
        leftPositionButton = rightPositionButton = label("Color picker");
        settingsPanel.addView(leftPositionButton, 1);
    }
}
