/*
 * Brush paint with square caps and round joins, which StrokePath reads to pick its builders.
 */
package com.samsung.sdraw;

import android.graphics.Paint;

final class StrokePaint extends BrushPaint {
   public StrokePaint() {
      this.setStrokeCap(Paint.Cap.SQUARE);
      this.setStrokeJoin(Paint.Join.ROUND);
   }
}
