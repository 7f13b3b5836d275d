/*
 * Builds the eraser setting panel in its constructor and keeps the width bar and clear-all button
 * as fields so callers can attach listeners to them. setEraserWidth keeps the preview in step with
 * the chosen width, and setExpanded shows or hides the clear-all button.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/**
 * Eraser panel: a preview circle of the eraser width, the width bar and, in the expanded form, the
 * clear-all button.
 */
class EraserPanel extends SettingPanel {
    final SeekBar widthSeekBar;
    final Button clearAllButton;
    private final PenSettingPreView preView;

    EraserPanel(Context context, String resourcePath) {
        super(context, new LinearLayout(context), "Eraser Settings");

        preView = new PenSettingPreView(context);
        preView.setType(4);
        // The preview spans the full panel width and is dp(80) high.
        settingsPanel.addView(preView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(80)));

        widthSeekBar = new SeekBar(context);
        settingsPanel.addView(widthSeekBar);

        clearAllButton = new Button(context);
        clearAllButton.setText("Clear All");
        settingsPanel.addView(clearAllButton);
    }

    void setClearAllText(int resId) {
        clearAllButton.setText(resId);
    }

    void setEraserWidth(int width) {
        preView.setPenWidth(width);
    }

    @Override
    void setExpanded(boolean expanded) {
        // GONE rather than INVISIBLE, so the collapsed panel leaves no empty space where the
        // button was.
        clearAllButton.setVisibility(expanded ? View.VISIBLE : View.GONE);
    }
}
