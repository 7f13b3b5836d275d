/*
 * The concrete setting view a canvas takes; everything except font loading and refresh is done by
 * AbstractSettingView. The optional maps give resource ids and asset paths by key. Font loading
 * has to follow the base constructor, since that is where the font paths are stored.
 */
package com.samsung.sdraw;

import android.content.Context;

import java.util.HashMap;

/**
 * The setting view that a canvas gets (CanvasView.setSettingView). The maps are optional: resource
 * ids by key ("R.string.pen_settings", ...) and asset paths ("R.string.sdk_resource_path",
 * "fontpath0" to "fontpath9").
 */
public class SettingView extends AbstractSettingView {
    public SettingView(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourcePaths) {
        super(context, resourceIds, resourcePaths);

        // Fills the font list of the text panel; the constructor has stored the font paths.
        loadSystemFonts();
    }

    /**
     * Called by the canvas before it reloads the stored text settings.
     */
    void refresh() {
        // Pushes the stored text settings to the text panel again.
        applyTextSettings();
    }
}
