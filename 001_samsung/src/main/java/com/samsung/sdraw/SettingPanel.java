/*
 * Builds the shared frame of each setting panel in code: a fixed-width vertical root with a header
 * (title and close button) above settingsPanel, where subclasses add their controls. addColorViews
 * adds a palette and a colour picker that starts hidden; showColorPicker and setExpanded work only
 * after it has been called. The label and selectable helpers give views a background that changes
 * when they are selected, and dp turns dp values into pixels for the current screen density.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Common part of the pen, eraser, text and filling panels. A panel is a holder: it builds its views
 * in code and the setting view adds getRootLayout() to itself. The root holds a header (title and
 * close button) and settingsPanel, where each panel adds its controls.
 */
abstract class SettingPanel {
    /**
     * Given in dp; it becomes pixels through dp() when the root's layout params are set.
     */
    static final int PANEL_WIDTH = 300;

    final Context context;
    final LinearLayout rootLayout;
    final LinearLayout headerView;
    final TextView titleView;
    final ImageButton closeButton;
    final LinearLayout settingsPanel;

    ColorPaletteView colorPalette;
    /** The colour picker; shown through showColorPicker. */
    ColorPreviewView colorPreview;
    View colorPickerLayout;

    SettingPanel(Context context, LinearLayout root, String title) {
        this.context = context;

        rootLayout = root;
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setBackgroundColor(0xFFF2F2F2);
        // These are FrameLayout params, so the fixed width applies when the parent is a
        // FrameLayout.
        rootLayout.setLayoutParams(new FrameLayout.LayoutParams(dp(PANEL_WIDTH), ViewGroup.LayoutParams.WRAP_CONTENT));

        headerView = new LinearLayout(context);
        headerView.setGravity(Gravity.CENTER_VERTICAL);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(dp(8), 0, 0, 0);
        // A width of 0 with weight 1 lets the title take the spare width and pushes the close
        // button to the right edge.
        headerView.addView(titleView, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        closeButton = new ImageButton(context);
        closeButton.setImageResource(android.R.drawable.ic_menu_close_clear_cancel);
        headerView.addView(closeButton);
        rootLayout.addView(headerView);

        settingsPanel = new LinearLayout(context);
        settingsPanel.setOrientation(LinearLayout.VERTICAL);
        rootLayout.addView(settingsPanel);
    }

    View getRootLayout() {
        return rootLayout;
    }

    void setTitleText(int resId) {
        titleView.setText(resId);
    }

    void setCloseButtonDescription(int resId) {
        closeButton.setContentDescription(context.getString(resId));
    }

    void showColorPicker(boolean show) {
        // colorPickerLayout is set only in addColorViews, so that method must have run first.
        colorPickerLayout.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    /**
     * The expanded form also shows the colour picker.
     */
    void setExpanded(boolean expanded) {
        showColorPicker(expanded);
    }

    /**
     * The panels hold no bitmaps of their own; the views go with the setting view.
     */
    void release() {
    }

    /**
     * Adds the colour palette and, hidden, the colour picker below it.
     */
    void addColorViews(ViewGroup parent) {
        colorPalette = new ColorPaletteView(context);
        colorPalette.setPadding(dp(4), dp(4), dp(4), dp(4));
        parent.addView(colorPalette, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(70)));

        colorPreview = new ColorPreviewView(context);
        // colorPickerLayout and colorPreview are the same view; hiding one hides the other.
        colorPickerLayout = colorPreview;
        colorPickerLayout.setVisibility(View.GONE);
        parent.addView(colorPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(120)));
    }

    /**
     * A clickable text label that shows its selected state.
     */
    TextView label(String text) {
        TextView view = new TextView(context);
        view.setText(text);
        view.setGravity(Gravity.CENTER);
        view.setPadding(dp(4), dp(6), dp(4), dp(6));
        view.setClickable(true);
        selectable(view);
        return view;
    }

    static void selectable(View view) {
        StateListDrawable background = new StateListDrawable();
        // StateListDrawable uses the first matching state, so the selected state must come before
        // the empty set, which matches every state.
        background.addState(new int[] { android.R.attr.state_selected }, new ColorDrawable(0xFF9CC8F0));
        background.addState(new int[0], new ColorDrawable(0));
        view.setBackgroundDrawable(background);
    }

    int dp(float value) {
        // Rounds to the nearest pixel; at density 1.5, 300 dp gives 450.5 and so 450 px, and 4 dp
        // gives 6 px.
        return (int) (value * context.getResources().getDisplayMetrics().density + 0.5f);
    }
}
