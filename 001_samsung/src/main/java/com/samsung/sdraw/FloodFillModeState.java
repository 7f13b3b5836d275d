/*
 * Implements a flood-fill drawing mode: a single-finger tap fills the touched region of the
 * selected layer with the configured filling color, and the state also composites the stage's
 * layer bitmaps to the screen. onActivate rebuilds layer 0 (background), layers 2 and 4 (images
 * and texts behind and in front) and layer 3 (front) from the stage's sprite lists, then clears
 * layer 1. onTouchEvent tracks down, release and multi-touch state across events, and on a
 * qualifying release calls fill. fill samples the visible color under the finger, adds a region
 * sprite and re-renders the target layer. The two onDraw methods then draw the layer bitmaps in an
 * order set by the pen-only setting, the animating flag and the selected layer.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewParent;

import java.util.LinkedList;

class FloodFillModeState implements ModeState
{

    /**
     * Used for every bitmap draw in both onDraw methods; anti-aliasing, dithering and bitmap
     * filtering smooth the layer bitmaps when the canvas transforms them.
     */
    protected Paint paint;

    /**
     * When true, the full-canvas onDraw leaves out the offscreen buffer (layer 1) and draws only
     * the fixed and front layers; it is changed only through setAnimating.
     */
    private boolean animating = false;

    /**
     * Most recent region sprite created by fill; it is replaced only when a fill actually changes
     * a color.
     */
    protected ComplexSprite fillSprite;

    public FloodFillModeState()
    {
        this.paint = new Paint();
        this.paint.setAntiAlias(true);
        this.paint.setDither(true);
        this.paint.setFilterBitmap(true);
    }

    @Override
    public int getLayerID(AbstractModeContext context)
    {
        // Fills always target the stage's currently selected layer, so the mode reports that
        // layer.
        return ((Stage) context.stage).getSelectedLayerID();
    }

    @Override
    public boolean isAnimating()
    {
        return this.animating;
    }

    @Override
    public void setAnimating(boolean flag)
    {
        this.animating = flag;
    }

    @Override
    public void onActivate(AbstractModeContext context, boolean activated)
    {
        if (activated)
        {
            // Sprite lists are read before clearLayers wipes the bitmaps and are then rendered
            // back onto them; stroke and complex sprites are needed in both branches.
            LinkedList<AbstractSprite> fixedStrokesBack = ((Stage) context.stage).getBackgroundSprites(StrokeSprite.class,
                ComplexSprite.class);
            LinkedList<AbstractSprite> fixedStrokesFront = ((Stage) context.stage).getForegroundSprites(StrokeSprite.class,
                ComplexSprite.class);

            // With the pen-only setting, only strokes and the fixed bitmaps are redrawn, and no
            // image or text sprites reach layers 2 and 4.
            if (context.setting != null && context.setting.isObjectSupportPenOnly())
            {
                ((Stage) context.stage).clearLayers();
                // Layer 0 receives the stage background bitmap first so the background strokes
                // render on top of it.
                if (((Stage) context.stage).backgroundBitmap != null && ((Stage) context.stage).layerIsVisible(0))
                    ((Stage) context.stage).getLayerCanvas(0).drawBitmap(((Stage) context.stage).backgroundBitmap, 0, 0, null);
                if (fixedStrokesBack != null)
                    ((Stage) context.stage).renderSprites(0, fixedStrokesBack);
                // fixedSprites2 is copied to layer 3 only when that layer is visible; the
                // foreground strokes are then rendered over it without a visibility check.
                if (((Stage) context.stage).fixedSprites2 != null
                    && ((Stage) context.stage).layerIsVisible(3))
                    ((Stage) context.stage).getLayerCanvas(3).drawBitmap(((Stage) context.stage).fixedSprites2, 0, 0,
                        null);
                if (fixedStrokesFront != null)
                    ((Stage) context.stage).renderSprites(3, fixedStrokesFront);
            }
            else
            {
                LinkedList<AbstractSprite> fixedImagesBack = ((Stage) context.stage).getBackgroundSprites(ImageSprite2.class);
                LinkedList<AbstractSprite> fixedImagesFront = ((Stage) context.stage).getForegroundSprites(ImageSprite2.class);
                LinkedList<AbstractSprite> fixedTextsBack = ((Stage) context.stage).getBackgroundSprites(TextSprite.class);
                LinkedList<AbstractSprite> fixedTextsFront = ((Stage) context.stage).getForegroundSprites(TextSprite.class);

                ((Stage) context.stage).clearLayers();
                if (((Stage) context.stage).backgroundBitmap != null && ((Stage) context.stage).layerIsVisible(0))
                    ((Stage) context.stage).getLayerCanvas(0).drawBitmap(((Stage) context.stage).backgroundBitmap, 0, 0, null);
                // Images render before texts on each image layer, so texts land above images; back
                // sprites go to layer 2, front sprites to layer 4.
                if (fixedImagesBack != null)
                    ((Stage) context.stage).renderSprites(2, fixedImagesBack);
                if (fixedTextsBack != null)
                    ((Stage) context.stage).renderSprites(2, fixedTextsBack);
                if (fixedStrokesBack != null)
                    ((Stage) context.stage).renderSprites(0, fixedStrokesBack);
                if (((Stage) context.stage).fixedSprites2 != null
                    && ((Stage) context.stage).layerIsVisible(3))
                    ((Stage) context.stage).getLayerCanvas(3).drawBitmap(((Stage) context.stage).fixedSprites2, 0, 0,
                        null);
                if (fixedImagesFront != null)
                    ((Stage) context.stage).renderSprites(4, fixedImagesFront);
                if (fixedTextsFront != null)
                    ((Stage) context.stage).renderSprites(4, fixedTextsFront);
                if (fixedStrokesFront != null)
                    ((Stage) context.stage).renderSprites(3, fixedStrokesFront);
            }

            ((Stage) context.stage).clearLayer(1);
            // Layer 1, the offscreen buffer composited by onDraw, was cleared just above so no
            // stale content shows; the invalidate then redraws the rebuilt layers.
            context.invalidate();
        }
        else
        {
            // Deactivation goes to onFinishJob, which does nothing in this mode.
            onFinishJob(context);
        }
    }

    @Override
    public boolean isFixedBuffer(AbstractModeContext context)
    {
        return false;
    }

    @Override
    public void clearOffscreenBuffer(AbstractModeContext context)
    {

    }

    @Override
    public void onFinishJob(AbstractModeContext context)
    {

    }

    @Override
    public void onLayout(AbstractModeContext context, Rect changedFrame)
    {
        // A layout change only requests a redraw; the layer bitmaps are not rebuilt here.
        context.invalidate();
    }

    @Override
    public void onDraw(AbstractModeContext context, Canvas canvas, int layerID)
    {
        // Draws only the requested layer's bitmap at the origin; nothing is drawn without a stage,
        // for a hidden layer, or when the layer has no bitmap.
        if (context.stage == null)
            return;
        if (!context.stage.layerIsVisible(layerID))
            return;

        Bitmap buffer;
        // Each branch fetches the bitmap for the same ID it tests, so any layer ID ends up drawing
        // its own bitmap.
        if (layerID == 0)
        {
            // draw the background layer
            buffer = ((Stage) context.stage).getLayerBitmap(0);
            if (buffer != null)
                canvas.drawBitmap(buffer, 0, 0, this.paint);
        }
        else if (layerID == 3)
        {
            // draw the front layer
            buffer = ((Stage) context.stage).getLayerBitmap(3);
            if (buffer != null)
                canvas.drawBitmap(buffer, 0, 0, this.paint);
        }
        else if (layerID == 2)
        {
            // draw the back image layer
            buffer = ((Stage) context.stage).getLayerBitmap(2);
            if (buffer != null)
                canvas.drawBitmap(buffer, 0, 0, this.paint);
        }
        else if (layerID == 4)
        {
            // draw the front image layer
            buffer = ((Stage) context.stage).getLayerBitmap(4);
            if (buffer != null)
                canvas.drawBitmap(buffer, 0, 0, this.paint);
        }
        else
        {
            // draw the other layers
            buffer = ((Stage) context.stage).getLayerBitmap(layerID);
            if (buffer != null)
                canvas.drawBitmap(buffer, 0, 0, this.paint);
        }
    }

    @Override
    public void onDraw(AbstractModeContext context, Canvas canvas)
    {
        if (context.stage == null)
            return;

        Bitmap fixedBackground;
        Bitmap fixedForeground;
        Bitmap background;
        Bitmap foreground;
        Bitmap offscreenBuffer;
        // Pen-only mode composites layer 0 and then layers 3 and 1; the image layers 2 and 4 are
        // not drawn.
        if (context.setting != null && context.setting.isObjectSupportPenOnly())
        {
            background = ((Stage) context.stage).getLayerBitmap(0);
            foreground = ((Stage) context.stage).getLayerBitmap(3);
            offscreenBuffer = ((Stage) context.stage).getLayerBitmap(1);

            // draw the background layer
            if (background != null && ((Stage) context.stage).layerIsVisible(0))
                canvas.drawBitmap(background, 0, 0, this.paint);

            // draw other layers
            if (this.animating)
            {
                // While animating, the offscreen buffer is left out entirely.
                if (foreground != null && ((Stage) context.stage).layerIsVisible(3))
                    canvas.drawBitmap(foreground, 0, 0, this.paint);
            }
            else
            {
                // When the background layer is selected and the front is not being drawn, layer 1
                // goes under layer 3 so front content covers it; otherwise layer 1 is drawn last,
                // above everything.
                if (((Stage) context.stage).getSelectedLayerID() == 0
                    && !((Stage) context.stage).getDrawingFront())
                {
                    if (offscreenBuffer != null)
                        canvas.drawBitmap(offscreenBuffer, 0, 0, this.paint);

                    if (foreground != null && ((Stage) context.stage).layerIsVisible(3))
                        canvas.drawBitmap(foreground, 0, 0, this.paint);
                }
                else
                {
                    if (foreground != null && ((Stage) context.stage).layerIsVisible(3))
                        canvas.drawBitmap(foreground, 0, 0, this.paint);

                    if (offscreenBuffer != null)
                        canvas.drawBitmap(offscreenBuffer, 0, 0, this.paint);
                }
            }
        }
        else
        {
            // Full-mode order from the bottom is image layer 2, then layer 0, then layers 1, 4 and
            // 3 in the order chosen below; layers 2 and 4 are drawn without a visibility check.
            fixedBackground = ((Stage) context.stage).getLayerBitmap(2);
            fixedForeground = ((Stage) context.stage).getLayerBitmap(4);
            background = ((Stage) context.stage).getLayerBitmap(0);
            foreground = ((Stage) context.stage).getLayerBitmap(3);
            offscreenBuffer = ((Stage) context.stage).getLayerBitmap(1);

            // draw image layer
            if (fixedBackground != null)
                canvas.drawBitmap(fixedBackground, 0, 0, this.paint);

            // draw the background layer
            if (background != null && ((Stage) context.stage).layerIsVisible(0))
                canvas.drawBitmap(background, 0, 0, this.paint);

            // draw other layers
            if (this.animating)
            {
                if (fixedForeground != null)
                    canvas.drawBitmap(fixedForeground, 0, 0, this.paint);

                if (foreground != null && ((Stage) context.stage).layerIsVisible(3))
                    canvas.drawBitmap(foreground, 0, 0, this.paint);
            }
            else
            {
                // Example: selected layer 0 with drawing-front false gives the order 2, 0, 1, 4,
                // 3; any other case gives 2, 0, 4, 3, 1.
                if (((Stage) context.stage).getSelectedLayerID() == 0
                    && !((Stage) context.stage).getDrawingFront())
                {
                    if (offscreenBuffer != null)
                        canvas.drawBitmap(offscreenBuffer, 0, 0, this.paint);

                    if (fixedForeground != null)
                        canvas.drawBitmap(fixedForeground, 0, 0, this.paint);

                    if (foreground != null && ((Stage) context.stage).layerIsVisible(3))
                        canvas.drawBitmap(foreground, 0, 0, this.paint);
                }
                else
                {
                    if (fixedForeground != null)
                        canvas.drawBitmap(fixedForeground, 0, 0, this.paint);

                    if (foreground != null && ((Stage) context.stage).layerIsVisible(3))
                        canvas.drawBitmap(foreground, 0, 0, this.paint);

                    if (offscreenBuffer != null)
                        canvas.drawBitmap(offscreenBuffer, 0, 0, this.paint);
                }
            }
        }
    }

    /**
     * Set when any event of the gesture carries more than one pointer and cleared on ACTION_DOWN;
     * while set, a release does not fill.
     */
    private boolean multiTouch = false;

    /**
     * True from ACTION_DOWN until the first release event, so a release with no preceding down is
     * ignored.
     */
    private boolean touchDown = false;

    @Override
    public boolean onTouchEvent(AbstractModeContext context, MotionEvent e)
    {
        // While any sprite is selected, touches are consumed without filling.
        if (!((Stage) context.stage).getSelectedSprites().isEmpty())
            return true;
        RectF invalidateRegion = null;

        int action = e.getAction();
        // A secondary finger lifting counts as a release. Example: two fingers down, then one
        // lifts: the pointer count of 2 sets multiTouch, the mapped release skips fill and clears
        // touchDown, and the final ACTION_UP then returns true at the touchDown check.
        if (e.getActionMasked() == MotionEvent.ACTION_POINTER_UP)
            action = MotionEvent.ACTION_UP;

        if (e.getPointerCount() > 1)
            multiTouch = true;

        // ACTION_DOWN and a multi-touch release leave invalidateRegion null, so the method returns
        // false for them; other actions such as moves get an empty region and return true with no
        // redraw.
        switch (action)
        {
        case MotionEvent.ACTION_DOWN:
            multiTouch = false;
            touchDown = true;

            break;
        case MotionEvent.ACTION_UP:
            if (!touchDown)
                return true;
            if (multiTouch == false)
            {
                invalidateRegion = fill(context, e);
            }
            touchDown = false;
            break;
        default:
            invalidateRegion = new RectF();
            break;
        }
        if (invalidateRegion == null)
            return false;

        // The region is in scene coordinates and is mapped to view coordinates; if the view has a
        // parent, the parent invalidates the rounded-out integer rectangle, otherwise the context
        // invalidates the float rectangle.
        if (!invalidateRegion.isEmpty())
        {
            RectF r = context.stage.mapFromScene(invalidateRegion);
            View layout = context.setting.getView();
            if (layout != null)
            {
                ViewParent parent = layout.getParent();
                if (parent != null)
                {
                    Rect rect = new Rect();
                    r.roundOut(rect);
                    parent.invalidateChild(layout, rect);
                }
                else
                    context.invalidate(r);
            }
            else
                context.invalidate(r);
        }

        return true;
    }

    /**
     * Returns the color shown at a scene point by drawing the fixed bitmap's pixel and then the
     * layer's pixel into a 1x1 bitmap, so default source-over blending composites the layer over
     * the fixed bitmap.
     */
    private int sampleColor(AbstractModeContext context, float x, float y)
    {
        if (context == null || context.stage == null)
            return Color.TRANSPARENT;

        PointF sceneCoord = new PointF(x, y);
        Bitmap pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(pixel);
        // Shifting by half a pixel puts point (0,0) at the center of the single pixel, so each
        // drawPoint lands on it.
        canvas.translate(0.5f, 0.5f);
        Paint bitmapPaint = new Paint();
        Paint backgroundPaint = new Paint();

        // Bounds come from fixedSprites2's size; points beyond it or with negative coordinates
        // yield transparent.
        if (sceneCoord.x >= ((Stage) context.stage).fixedSprites2.getWidth())
            return Color.TRANSPARENT;
        if (sceneCoord.x < 0)
            return Color.TRANSPARENT;

        if (sceneCoord.y >= ((Stage) context.stage).fixedSprites2.getHeight())
            return Color.TRANSPARENT;
        if (sceneCoord.y < 0)
            return Color.TRANSPARENT;

        // composite the fixed bitmap and the layer pixel to get the visible color
        if (((Stage) context.stage).getSelectedLayerID() == 0)
        {
            // Layer 0 is composited over backgroundBitmap. Example: an opaque white background
            // pixel under a fully transparent layer pixel gives white, while an opaque red layer
            // pixel gives red.
            int bitmapColor = ((Stage) context.stage).backgroundBitmap.getPixel((int) sceneCoord.x, (int) sceneCoord.y);
            bitmapPaint.setColor(bitmapColor);
            canvas.drawPoint(0, 0, bitmapPaint);

            int backgroundColor = ((Stage) context.stage).getLayerBitmap(0).getPixel(
                (int) sceneCoord.x, (int) sceneCoord.y);
            backgroundPaint.setColor(backgroundColor);
            canvas.drawPoint(0, 0, backgroundPaint);
        }
        else
        {
            // Any other selected layer is sampled from fixedSprites2 and layer 3, whatever its ID.
            int bitmapColor = ((Stage) context.stage).fixedSprites2.getPixel((int) sceneCoord.x,
                (int) sceneCoord.y);
            bitmapPaint.setColor(bitmapColor);
            canvas.drawPoint(0, 0, bitmapPaint);

            int foregroundColor = ((Stage) context.stage).getLayerBitmap(3).getPixel((int) sceneCoord.x,
                (int) sceneCoord.y);
            backgroundPaint.setColor(foregroundColor);
            canvas.drawPoint(0, 0, backgroundPaint);
        }

        // The pixel is read before recycle frees the bitmap's memory.
        int color = pixel.getPixel(0, 0);
        pixel.recycle();
        return color;
    }

    /**
     * Maps the touch to scene coordinates and, when the visible color there differs from the
     * filling color, adds a region sprite seeded at that point and redraws the target layer;
     * returns the area onTouchEvent should invalidate.
     */
    protected RectF fill(AbstractModeContext context, MotionEvent e)
    {
        PointF p = new PointF(e.getX(), e.getY());
        p = context.stage.mapToScene(p);

        int[] pixels = new int[context.setting.getScreenWidth() * context.setting.getScreenHeight()];
        Bitmap targetLayer = ((Stage) context.stage).getLayerBitmap(((Stage) context.stage).getSelectedLayerID());
        targetLayer.getPixels(pixels, 0, context.setting.getScreenWidth(), 0, 0,
            context.setting.getScreenWidth(), context.setting.getScreenHeight());

        // Coordinates are truncated to ints; a tap on a spot already showing the filling color
        // returns an empty rectangle, so nothing is added or invalidated.
        int color = sampleColor(context, (int) p.x, (int) p.y);
        if (color == context.setting.getFillingColor())
            return new RectF();

        fillSprite = context.factory.createRegionSprite(context, (int) p.x, (int) p.y,
            context.setting.getFillingColor(), null, null, ((Stage) context.stage).getSelectedLayerID());

        // After the sprite joins the stage, its layer bitmap is cleared and rebuilt, so the new
        // fill is drawn together with the existing sprites.
        fillSprite.objectID = -1;
        ((Stage) context.stage).addSprite(fillSprite, true);
        ((Stage) context.stage).clearLayer(fillSprite.getLayerID());

        // Fixed sprites are re-rendered to layer 0 for a fill on layer 0 and to layer 3 for any
        // other layer, before the layer's sprites are drawn over them.
        if (fillSprite.getLayerID() == 0)
            ((Stage) context.stage).renderFixedSprites(0);
        else
            ((Stage) context.stage).renderFixedSprites(3);

        ((Stage) context.stage).renderSprites(fillSprite.getLayerID());
        context.invalidate();
        // A full-screen rectangle makes onTouchEvent invalidate the whole view after a fill.
        return new RectF(0, 0, context.setting.getScreenWidth(), context.setting.getScreenHeight());
    }
}
