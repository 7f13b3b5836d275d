/*
 * Passes each scroll change on to one optional listener, giving it only the new top offset. It
 * also widens computeVerticalScrollRange to public, so the setting view can match its own scroll
 * handle to the content height.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.widget.ScrollView;

/**
 * Scroll view of the pen panel; reports its scroll position and opens its scroll range to the
 * setting view, which moves the panel's own scroll handle.
 */
class PenSettingScrollView extends ScrollView {
    interface ScrollListener {
        void onScrollChanged(int scrollY);
    }

    private ScrollListener listener;

    PenSettingScrollView(Context context) {
        super(context);
    }

    void setOnScrollChangedListener(ScrollListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);

        // Only the new top offset is passed on, since the panel scrolls only vertically.
        if (listener != null)
            listener.onScrollChanged(t);
    }

    @Override
    public int computeVerticalScrollRange() {
        // Overriding with public access lets code outside the view hierarchy call this method,
        // which is protected in View.
        return super.computeVerticalScrollRange();
    }
}
