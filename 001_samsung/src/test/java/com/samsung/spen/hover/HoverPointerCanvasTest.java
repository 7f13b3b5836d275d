/*
 * Checks the hover pointer that HoverPointerCanvas draws for pen settings: createStrokeDrawable
 * takes a SettingStrokeInfo and returns a 100 by 100 bitmap drawable.
 */
package com.samsung.spen.hover;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;

import com.samsung.spen.settings.SettingStrokeInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoverPointerCanvasTest {
    private final HoverPointerCanvas canvas = new HoverPointerCanvas(RuntimeEnvironment.getApplication());

    /**
     * Builds the pointer for one style, width and colour, and asserts the fixed 100 by 100 size
     * whatever the width.
     */
    private Bitmap pointer(int style, float width, int color) {
        SettingStrokeInfo info = new SettingStrokeInfo();
        info.setStrokeStyle(style);
        info.setStrokeWidth(width);
        info.setStrokeColor(color);
        Bitmap b = ((BitmapDrawable) canvas.createStrokeDrawable(info, false)).getBitmap();
        assertEquals(100, b.getWidth());
        assertEquals(100, b.getHeight());
        return b;
    }

    @Test
    public void strokePointerIsADotInTheStrokeColour() {
        // Style 0, width 20: the centre (50, 50) holds the stroke colour and the corner (5, 5)
        // stays fully transparent.
        Bitmap b = pointer(0, 20, Color.BLUE);
        assertEquals(Color.BLUE, b.getPixel(50, 50));
        assertEquals(0, Color.alpha(b.getPixel(5, 5)));
    }
}
