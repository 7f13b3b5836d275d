/*
 * Builds a text settings panel in code: a tab row, a ColorPickerBar preview, a font section, and a
 * paragraph section that starts hidden. setTextType switches which section shows. Callers reach
 * the controls through the final fields. setSpinnerLayout swaps the two spinners in place with
 * their layout params, so child 0 stays the font spinner and child 1 the size spinner.
 * updatePreview forwards type, colour and size to the preview, and createLabel draws the style
 * buttons' faces into bitmaps.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

/**
 * Text panel: font and paragraph tabs over a text preview. The font tab holds optionLayout (font
 * spinner, size spinner, bold, italic and underline toggles), a colour swatch, the palette and the
 * picker; the paragraph tab holds the alignment buttons.
 */
class TextPreviewView extends SettingPanel {
    /** Child 0 of optionLayout; child 1 is the size spinner. */
    Spinner fontSpinner;
    final LinearLayout optionLayout;
    final ColorPickerBar textPreview;
    final ColorDrawable textColorView = new ColorDrawable();
    final View fontTabButton;
    final View paragraphTabButton;
    final View alignLeftButton;
    final View alignCenterButton;
    final View alignRightButton;
    private final TextView alignLabel;
    private final LinearLayout fontLayout;
    private final LinearLayout paragraphLayout;

    TextPreviewView(Context context, String resourcePath) {
        super(context, new LinearLayout(context), "Text Settings");

        LinearLayout tabs = new LinearLayout(context);
        // Weight 1 with zero width gives both tabs equal shares of the row.
        tabs.addView(fontTabButton = label("Font"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        tabs.addView(paragraphTabButton = label("Paragraph"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        settingsPanel.addView(tabs);

        textPreview = new ColorPickerBar(context);
        // The preview is full width and 48dp tall.
        settingsPanel.addView(textPreview, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(48)));

        fontLayout = new LinearLayout(context);
        fontLayout.setOrientation(LinearLayout.VERTICAL);
        settingsPanel.addView(fontLayout);

        optionLayout = new LinearLayout(context);
        // Weights 2 and 1 split the space left beside the buttons between font and size spinners
        // in a 2:1 ratio.
        optionLayout.addView(fontSpinner = new Spinner(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 2));
        // The size spinner has no field; it is reached as child 1 of optionLayout.
        optionLayout.addView(new Spinner(context), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        String[] styles = { "B", "I", "U" };
        for (int i = 0; i < styles.length; i++) {
            ImageButton button = new ImageButton(context);
            selectable(button);
            button.setImageDrawable(createLabel(styles[i], 1 << i));
            optionLayout.addView(button);
        }
        fontLayout.addView(optionLayout);

        View swatch = new View(context);
        swatch.setBackgroundDrawable(textColorView);
        // A 4dp strip whose background is textColorView.
        fontLayout.addView(swatch, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, dp(4)));
        // SettingPanel adds the palette and picker after the swatch.
        addColorViews(fontLayout);

        paragraphLayout = new LinearLayout(context);
        paragraphLayout.setOrientation(LinearLayout.VERTICAL);
        // Starts hidden, so the font tab is the one shown first.
        paragraphLayout.setVisibility(View.GONE);
        alignLabel = new TextView(context);
        alignLabel.setText("Align");
        paragraphLayout.addView(alignLabel);
        LinearLayout alignRow = new LinearLayout(context);
        alignRow.addView(alignLeftButton = label("Left"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        alignRow.addView(alignCenterButton = label("Center"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        alignRow.addView(alignRightButton = label("Right"), new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        paragraphLayout.addView(alignRow);
        settingsPanel.addView(paragraphLayout);
    }

    /**
     * Replaces the font and size spinners with ones inflated from the given layout, whose root is
     * a Spinner.
     */
    void setSpinnerLayout(int layoutId) {
        // Index 0 is the font spinner, index 1 the size spinner.
        for (int i = 0; i < 2; i++) {
            View old = optionLayout.getChildAt(i);
            // The parent is passed only for layout params; false keeps the spinner unattached
            // until addView.
            Spinner spinner = (Spinner) LayoutInflater.from(context).inflate(layoutId, optionLayout, false);
            // Removing before adding at the same index leaves the other children at their indexes.
            optionLayout.removeViewAt(i);
            // Reusing the old params keeps weights 2 and 1.
            optionLayout.addView(spinner, i, old.getLayoutParams());
            if (i == 0)
                fontSpinner = spinner;
        }
    }

    void setFontTabText(int resId) {
        ((TextView) fontTabButton).setText(resId);
    }

    void setParagraphTabText(int resId) {
        ((TextView) paragraphTabButton).setText(resId);
    }

    void setAlignTabText(int resId) {
        alignLabel.setText(resId);
    }

    void updatePreview(int textType, int color, int size) {
        textPreview.setTextType(textType);
        textPreview.setTextColor(color);
        textPreview.setTextSize(size);
    }

    /**
     * Shows tab 0 (font) or tab 1 (paragraph).
     */
    void setTextType(int tab) {
        // A tab value other than 0 or 1 hides both sections.
        fontLayout.setVisibility(tab == 0 ? View.VISIBLE : View.GONE);
        paragraphLayout.setVisibility(tab == 1 ? View.VISIBLE : View.GONE);
    }

    /**
     * A letter drawn in the given style bits (1 bold, 2 italic, 4 underline), the face of a
     * style toggle.
     */
    private Drawable createLabel(String text, int style) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextSize(dp(18));
        // style & 3 keeps the bits matching Typeface.BOLD and Typeface.ITALIC; bit 4 becomes the
        // paint's underline flag instead.
        paint.setTypeface(Typeface.defaultFromStyle(style & 3));
        paint.setUnderlineText((style & 4) != 0);

        Bitmap bitmap = Bitmap.createBitmap(dp(24), dp(24), Bitmap.Config.ARGB_8888);
        // The letter sits 6dp from the left with its baseline 18dp down in the 24dp square.
        new Canvas(bitmap).drawText(text, dp(6), dp(18), paint);
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
