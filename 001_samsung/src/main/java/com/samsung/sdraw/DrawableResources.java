/*
 * Builds the palette and picker images in code. Each static array is a square bitmap filled with
 * one colour, edged with a border and encoded as PNG bytes. The arrays are computed once, when the
 * class initializes, and every reader shares them.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;

import java.io.ByteArrayOutputStream;

/**
 * PNG images of the colour palette and picker. They are plain placeholders drawn here: frames
 * with a transparent centre where the image is drawn over a colour, a light square for the
 * no-colour cell.
 */
final class DrawableResources {
    static final byte[] paletteSelection = frame(44, 0, 0xFF3399FF, 3);
    static final byte[] paletteCell = frame(40, 0, 0x60000000, 1);
    static final byte[] noColorCell = frame(40, 0xFFFFFFFF, 0xFFA0A0A0, 1);
    static final byte[] colorCursor = frame(40, 0, 0xFF000000, 3);

    private DrawableResources() {
    }

    /**
     * Size must be positive, since createBitmap rejects zero or negative dimensions.
     */
    private static byte[] frame(int size, int fill, int border, int borderWidth) {
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(fill);

        Paint paint = new Paint();
        paint.setColor(border);
        paint.setStyle(Paint.Style.STROKE);
        // Half of a stroke lies outside the bitmap, so the visible border is borderWidth wide.
        paint.setStrokeWidth(borderWidth * 2);
        // The rectangle runs along the bitmap's edges, so for size 44 and borderWidth 3 the
        // visible band covers pixels 0 to 2 on each side, leaving a 38 by 38 centre.
        new Canvas(bitmap).drawRect(0, 0, size, size, paint);

        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // Only the encoded bytes are kept, so the bitmap's pixel memory is released right after
        // encoding.
        bitmap.recycle();
        return out.toByteArray();
    }
}
