/*
 * Checks that DrawableLoader turns a PNG found on the class path into a BitmapDrawable whose
 * pixels survive decoding, and that it returns null when no resource sits behind the path.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawableLoaderTest {
    private final DrawableLoader loader = new DrawableLoader(RuntimeEnvironment.getApplication());

    @Test
    public void classPathPngBecomesADrawableAndAMissingPathGivesNull() {
        Drawable d = loader.loadDrawable("/com/samsung/sdraw/square.png");
        assertTrue(d instanceof BitmapDrawable);
        // The pixel at (1, 1) must be blue, so the drawable carries the file's colours and not
        // just its size.
        assertEquals(Color.BLUE, ((BitmapDrawable) d).getBitmap().getPixel(1, 1));
        assertNull(loader.loadDrawable("/com/samsung/sdraw/none.png"));
    }
}
