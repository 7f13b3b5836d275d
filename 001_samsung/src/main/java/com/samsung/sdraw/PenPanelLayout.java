/*
 * Builds the pen setting panel in the constructor and exposes its views as fields for the setting
 * code to wire up. updatePreview refreshes the preview and the alpha bar's gradient together.
 * updatePenType shows the alpha bar for only one pen type. setWideMode moves the preset block
 * between the lower area and the side column and widens the root layout to match. setHandleState
 * recolours the scroll handle for its pressed and normal states.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

/**
 * Pen panel. upperLayout holds the preview, the pen type buttons and the width and alpha bars.
 * Below it the scroll view holds detailLayout (palette, picker toggle, picker, and in lowerLayout
 * the presets), with the scroll bar and its handle beside it. In wide mode the presets move to
 * sideLayout at the right; in simple mode (isSimple) detailLayout is hidden.
 */
class PenPanelLayout extends SettingPanel {
    enum PanelState {
        /**
         * PRE gives the handle its pressed colour and NOR its normal one; the constructor starts
         * with NOR.
         */
        PRE, NOR
    }

    /**
     * Width of the side column, passed through dp() both for the column and for the extra panel
     * width in wide mode.
     */
    private static final int SIDE_WIDTH = 160;

    final PenSettingPreView preView;
    /** Buttons in index order: solid, brush, zen brush, pencil, highlighter. */
    final LinearLayout penTypeLayout;
    final SeekBar widthSeekBar;
    final SeekBar alphaSeekBar;
    /**
     * Shades left to right between two colours that updatePreview replaces; the initial start
     * colour 0 is fully transparent.
     */
    final GradientDrawable alphaSeekBarBackground = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[] { 0, 0xFF000000 });
    final LinearLayout alphaLayout;
    /**
     * colorSample backs the thin swatch under the preview, and alphaSample backs the square beside
     * the alpha bar.
     */
    final ColorDrawable colorSample = new ColorDrawable();
    final ColorDrawable alphaSample = new ColorDrawable();
    final ImageView penColorIcon;
    /** One picker toggle serves as both position buttons. */
    final View leftPositionButton;
    final View rightPositionButton;
    final LinearLayout upperLayout;
    final PenSettingScrollView scrollView;
    final PalletView palletView;
    /**
     * Same object as palletView, so hiding it hides the palette, the picker toggle and the presets
     * together.
     */
    final View detailLayout;
    final LinearLayout lowerLayout;
    final RelativeLayout scrollBar;
    final View scrollHandle;
    /**
     * Same view as scrollBar.
     */
    final View touchArea;
    final LinearLayout sideLayout;
    /**
     * Read only by setWideMode; setting it changes detailLayout's visibility at the next
     * setWideMode call.
     */
    boolean isSimple;
    private final LinearLayout presetLayout;
    private final ImageButton presetAddButton;
    private final ListView presetListView;
    private final TextView presetEmptyView;

    PenPanelLayout(Context context, String resourcePath) {
        super(context, new PenSettingRootView(context), "Pen Settings");

        penColorIcon = new ImageView(context);
        penColorIcon.setImageResource(android.R.drawable.ic_menu_edit);
        // Index 1 places the icon after the header's first child.
        headerView.addView(penColorIcon, 1);

        upperLayout = new LinearLayout(context);
        upperLayout.setOrientation(LinearLayout.VERTICAL);
        settingsPanel.addView(upperLayout);

        preView = new PenSettingPreView(context);
        upperLayout.addView(preView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(60)));
        View swatch = new View(context);
        swatch.setBackgroundDrawable(colorSample);
        upperLayout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(4)));

        penTypeLayout = new LinearLayout(context);
        String[] names = { "Pen", "Brush", "Zen", "Pencil", "Marker" };
        // Zero width with weight 1 makes the five labels share the row equally.
        for (int i = 0; i < names.length; i++)
            penTypeLayout.addView(label(names[i]), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        upperLayout.addView(penTypeLayout);

        widthSeekBar = new SeekBar(context);
        upperLayout.addView(widthSeekBar);

        alphaLayout = new LinearLayout(context);
        alphaSeekBar = new SeekBar(context);
        alphaSeekBar.setBackgroundDrawable(alphaSeekBarBackground);
        alphaLayout.addView(alphaSeekBar, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        View alphaSwatch = new View(context);
        alphaSwatch.setBackgroundDrawable(alphaSample);
        alphaLayout.addView(alphaSwatch, new LinearLayout.LayoutParams(dp(24), dp(24)));
        upperLayout.addView(alphaLayout);

        LinearLayout body = new LinearLayout(context);
        settingsPanel.addView(body);

        scrollView = new PenSettingScrollView(context);
        // Zero width with weight 1 lets the scroll view take whatever width the scroll bar and
        // side column leave, at a fixed dp(200) height.
        body.addView(scrollView, new LinearLayout.LayoutParams(0, dp(200), 1));
        palletView = new PalletView(context);
        detailLayout = palletView;
        scrollView.addView(palletView);

        addColorViews(palletView);
        leftPositionButton = rightPositionButton = label("Color picker");
        // Inserted at index 1, after the first view addColorViews put into the pallet.
        palletView.addView(leftPositionButton, 1);

        lowerLayout = new LinearLayout(context);
        palletView.addView(lowerLayout);
        presetLayout = new LinearLayout(context);
        presetLayout.setOrientation(LinearLayout.VERTICAL);
        presetAddButton = new ImageButton(context);
        presetAddButton.setImageResource(android.R.drawable.ic_input_add);
        presetLayout.addView(presetAddButton);
        presetListView = new ListView(context);
        presetLayout.addView(presetListView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(150)));
        presetEmptyView = new TextView(context);
        presetEmptyView.setText("No preset");
        presetLayout.addView(presetEmptyView);
        lowerLayout.addView(presetLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        scrollBar = new RelativeLayout(context);
        scrollBar.setBackgroundColor(0xFFDDDDDD);
        // The scroll bar and the side column both start GONE, so they take no width until shown.
        scrollBar.setVisibility(View.GONE);
        body.addView(scrollBar, new LinearLayout.LayoutParams(dp(16), ViewGroup.LayoutParams.MATCH_PARENT));
        scrollHandle = new View(context);
        // The handle is dp(40) tall and spans the bar's full width, sitting at the top of the
        // RelativeLayout by default.
        scrollBar.addView(scrollHandle, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(40)));
        setHandleState(PanelState.NOR);
        touchArea = scrollBar;

        sideLayout = new LinearLayout(context);
        sideLayout.setVisibility(View.GONE);
        body.addView(sideLayout, new LinearLayout.LayoutParams(dp(SIDE_WIDTH), ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    PenSettingRootView getRootLayout() {
        // rootLayout is the PenSettingRootView passed to super, so the cast holds.
        return (PenSettingRootView) rootLayout;
    }

    void setPresetEmptyText(int resId) {
        presetEmptyView.setText(resId);
    }

    View getPresetAddButton() {
        return presetAddButton;
    }

    ListView getPresetListView() {
        return presetListView;
    }

    TextView getPresetEmptyView() {
        return presetEmptyView;
    }

    void updatePreview(int penType, int color, int alpha, int width) {
        preView.setType(penType);
        preView.setPenColor(color);
        preView.setPenAlpha(alpha);
        preView.setPenWidth(width);
        // The alpha bar shades from the colour with its alpha bits cleared to the same colour
        // fully opaque: 0x80FF0000 gives 0x00FF0000 to 0xFFFF0000.
        alphaSeekBarBackground.setColors(new int[] { color & 0xFFFFFF, 0xFF000000 | color });
    }

    /**
     * Only the highlighter (type 3) has the alpha bar.
     */
    void updatePenType(boolean previewVisible, int penType) {
        preView.setType(penType);
        // GONE removes the alpha row from the upper layout entirely for the other types.
        alphaLayout.setVisibility(penType == 3 ? View.VISIBLE : View.GONE);
    }

    void showColorPicker(boolean show, int penType) {
        showColorPicker(show);
    }

    void setHandleState(PanelState state) {
        scrollHandle.setBackgroundColor(state == PanelState.PRE ? 0xFF3399FF : 0xFF999999);
    }

    int getScrollBarPadding() {
        // Top plus bottom padding; 6 and 6 give 12.
        return scrollBar.getPaddingTop() + scrollBar.getPaddingBottom();
    }

    /**
     * presetLayout must leave its current parent first, since adding a view that already has a
     * parent throws IllegalStateException. It then goes to sideLayout in wide mode or back to
     * lowerLayout otherwise.
     */
    void setWideMode(boolean wide, int penType) {
        ((ViewGroup) presetLayout.getParent()).removeView(presetLayout);
        (wide ? sideLayout : lowerLayout).addView(presetLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        sideLayout.setVisibility(wide ? View.VISIBLE : View.GONE);
        // isSimple is applied here, so wide and simple can combine: presets in the side column
        // while the pallet is hidden.
        detailLayout.setVisibility(isSimple ? View.GONE : View.VISIBLE);
        // Re-applies the alpha bar's visibility for the given pen type after the move.
        updatePenType(preView.getVisibility() == View.VISIBLE, penType);

        // rootLayout must already have layout params, which it gets when added to a parent, or
        // this line throws. In wide mode the width grows by dp(SIDE_WIDTH).
        rootLayout.getLayoutParams().width = dp(PANEL_WIDTH) + (wide ? dp(SIDE_WIDTH) : 0);
        rootLayout.requestLayout();
    }
}
