/*
 * Static helpers used by the setting panels. One compares the display's pixel width and height to
 * tell portrait from landscape. The other decodes encoded image bytes into a drawable.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;

final class DisplayUtils {
    /**
     * The private constructor keeps this static-only class from being instantiated.
     */
    private DisplayUtils() {
    }

    /**
     * Portrait means the display is narrower than it is high.
     */
    static boolean isPortrait(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // A square display gives false, so it counts as landscape; 1080 by 2340 gives true.
        return dm.widthPixels < dm.heightPixels;
    }

    static Drawable createDrawable(byte[] image) {
        // decodeByteArray reads the whole array and returns null when the bytes are not a
        // decodable image; a null array fails at image.length.
        return new BitmapDrawable(BitmapFactory.decodeByteArray(image, 0, image.length));
    }
}
