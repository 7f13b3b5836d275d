package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.NinePatch;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.StateListDrawable;
import android.util.DisplayMetrics;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * This class serves as a drawable factory class. It abstracts drawable loading from class-path resources
 */
class DrawableLoader {
    protected Context context;
    private float density = 1.0F;
    private int densityDpi = 160;
    private String resourcePath = "";

    /**
     * Creates instance of class with given context
     * @param context Context used to load drawables
     */
    public DrawableLoader(Context context) {
        this.context = context;
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        this.density = dm.density;
        this.densityDpi = dm.densityDpi;
    }

    /**
     * Every path given to the loading methods is read under resourcePath, a folder of the app's
     * assets.
     */
    public DrawableLoader(Context context, String resourcePath) {
        this(context);
        this.resourcePath = resourcePath;
    }

    /**
     * Load drawable from given path
     * @param path Path to drawable resource
     * @return Loaded drawable
     */
    protected final Drawable loadDrawable(String path) {
        // Class.getResource resolves relative paths against this class's package. It returns null
        // when the resource is absent, and then null is returned. With a resource path the image
        // is read from the app's assets folder of that name instead.
        boolean fromAssets = this.resourcePath.length() > 0;
        URL url = fromAssets ? null : this.getClass().getResource(path);
        Drawable drawable = null;
        Rect padding = new Rect();
        if(url != null || fromAssets) {
            try {
				InputStream stream = fromAssets ? this.context.getAssets().open(this.resourcePath + path) : url.openStream();
                BitmapFactory.Options options = new BitmapFactory.Options();
                // For example, a densityDpi of 160 gives 320, 320 gives 160, and 240 gives 213
                // after truncation.
                options.inDensity = (int)(320.0F / (float)this.densityDpi * 160.0F);
				// padding receives the nine-patch padding, which is passed on to NinePatchDrawable.
				Bitmap bitmap = BitmapFactory.decodeStream(stream, padding, options);
				stream.close();
                if(bitmap != null) {
                    byte[] ninePatchChunk = bitmap.getNinePatchChunk();
				    // Only bitmaps that carry a valid nine-patch chunk become stretchable
				    // drawables.
				    if(NinePatch.isNinePatchChunk(ninePatchChunk)) {
					    drawable = new NinePatchDrawable(bitmap, ninePatchChunk, padding, null);
				    } else {
					    drawable = new BitmapDrawable(bitmap);
				    }
                }
			} catch (IOException e) {
				e.printStackTrace();
			}
        }

        return drawable;
    }

    /**
     * Loads the image as loadDrawable does and returns its bitmap, or null when it is missing or
     * a nine-patch.
     */
    protected final Bitmap loadBitmap(String path) {
        Drawable drawable = loadDrawable(path);
        return drawable instanceof BitmapDrawable ? ((BitmapDrawable) drawable).getBitmap() : null;
    }

    /**
     * Creates state drawable that changes according to given parameters
     * @param defaultPath Path to default drawable
     * @param pressedPath Path to pressed drawable
     * @param selectedPath Path to selected drawable
     * @return Created state list drawable
     */
    protected final StateListDrawable createStateDrawable(String defaultPath, String pressedPath, String selectedPath) {
        StateListDrawable drawable = new StateListDrawable();
        if(defaultPath != null) {
            // Negative attributes require the state to be absent, so the default never matches
            // while pressed or selected. When both hold, pressed wins because it is added first.
            drawable.addState(new int[]{-android.R.attr.state_pressed, -android.R.attr.state_selected}, this.loadDrawable(defaultPath));
        }

        if(pressedPath != null) {
            drawable.addState(new int[]{android.R.attr.state_pressed}, this.loadDrawable(pressedPath));
        }

        if(selectedPath != null) {
            drawable.addState(new int[]{android.R.attr.state_selected}, this.loadDrawable(selectedPath));
        }

        return drawable;
    }

    /**
     * Calculates pixel count for given dp count
     * @param dps dp count
     * @return Calculates number of pixels for given dp count
     */
    protected final int dpToPx(float dps) {
        // The result is truncated. For example, 3 dp at density 1.5 gives 4, not 5.
        return (int)(dps * this.density);
    }
}
