/*
 * Brush paint whose CLEAR transfer mode makes each drawn shape erase pixels to transparent; it is
 * flagged as an eraser.
 */
package com.samsung.sdraw;

import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;

final class EraserPaint extends BrushPaint {
    public EraserPaint() {
        this.setStyle(Paint.Style.FILL);
        this.setAlpha(0);
        this.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
        this.isEraser = true;
    }
}
