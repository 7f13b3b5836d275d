/*
 * Opens one PNG asset per pen type from the given asset folder and turns each into a Drawable. The
 * array is indexed by pen type, so preset rows can pick their icon by the preset's type. A file
 * that fails to open leaves a null entry and does not stop the rest from loading.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;

/**
 * Loads the pen type icons of the preset rows from the assets under the resource path, one per
 * pen type (indexed by type). A missing icon stays null and the row shows none.
 */
class PresetIconLoader {
    /**
     * The order matches the pen types 0 to 5, so the array index equals the pen type.
     */
    private static final String[] NAMES = { "solid", "brush", "pencil", "highlighter", "eraser", "zenbrush" };

    private final Context context;
    private final String assetPath;

    PresetIconLoader(Context context, String assetPath) {
        this.context = context;
        this.assetPath = assetPath;
    }

    Drawable[] loadIcons() {
        Drawable[] icons = new Drawable[NAMES.length];

        for (int i = 0; i < NAMES.length; i++) {
            try {
                // For example assetPath "icons" and type 1 open "icons/preset_icon_brush.png".
                InputStream in = context.getAssets().open(assetPath + "/preset_icon_" + NAMES[i] + ".png");
                icons[i] = Drawable.createFromStream(in, null);
                in.close();
            } catch (IOException e) {
                // missing: the entry stays null
            }
        }

        return icons;
    }
}
