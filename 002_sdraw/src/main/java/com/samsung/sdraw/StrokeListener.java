/*
 * Callbacks a canvas controller drives during a stroke gesture: begin, each touch, end, drawing, a
 * change with a cancelled flag, and an enable switch.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.view.MotionEvent;

interface StrokeListener {
   void onBegin(BaseCanvasController canvasController);

   boolean onTouch(BaseCanvasController canvasController, MotionEvent event);

   void onEnd(BaseCanvasController canvasController);

   void onDraw(BaseCanvasController canvasController, Canvas canvas);

   void onChange(BaseCanvasController canvasController, boolean cancelled);

   void setEnabled(boolean enabled);
}
