/*
 * A vertical LinearLayout that forwards each of its size changes to one listener, together with
 * the display orientation and its parent's current size.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;

/**
 * The colour part of the pen panel (palette, picker, presets). It reports size changes, for
 * example when the picker opens, so the setting view can check whether the panel scrolls.
 */
class PalletView extends LinearLayout {
    interface PalletChangeListener {
        void onPalletChanged(boolean isPortrait, int palletWidth, int palletHeight, int panelWidth, int panelHeight);
    }

    private PalletChangeListener listener;

    PalletView(Context context) {
        super(context);
        setOrientation(VERTICAL);
    }

    void setOnLayoutListener(PalletChangeListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // The parent is cast to View, so the pallet must sit in a View parent when it is sized.
        // The listener sees that parent's width and height at that moment.
        View panel = (View) getParent();
        if (listener != null)
            listener.onPalletChanged(DisplayUtils.isPortrait(getContext()), w, h, panel.getWidth(), panel.getHeight());
    }
}
