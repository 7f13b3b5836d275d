/*
 * Robolectric tests that drive a real CanvasView with synthetic MotionEvents and check the results
 * in two ways: pixels read from the canvas bitmap and the state the view reports. Each test gets a
 * fresh 300 x 200 canvas from laidOut. A history listener appends every undo/redo pair to history
 * as "undoable,redoable". The gesture helpers tap, stroke, pinch and square are built on touch,
 * and px reads one pixel in scene coordinates.
 */
package com.samsung.sdraw;

import static org.junit.Assert.*;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Matrix;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/**
 * Native graphics mode makes Robolectric really render into bitmaps, which every pixel assertion
 * here depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CanvasViewTest {
    CanvasView view;
    /**
     * Grows by one entry per history callback; tests read only the last entry, so how many
     * callbacks an action fires is never checked.
     */
    List<String> history = new ArrayList<>();

    /** A canvas of 300 x 200, laid out in an activity. */
    static CanvasView laidOut() {
        // setup() takes the activity through its lifecycle so the canvas can be attached to a live
        // window.
        Activity a = Robolectric.buildActivity(Activity.class).setup().get();
        RelativeLayout parent = new RelativeLayout(a);
        CanvasView view = new CanvasView(a);
        parent.addView(view, new RelativeLayout.LayoutParams(300, 200));
        a.setContentView(parent);
        // Measure and layout are forced with exact specs so the canvas is exactly 300 x 200;
        // idling the looper afterwards flushes anything posted so each test starts from a settled
        // view.
        parent.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
        parent.layout(0, 0, 300, 200);
        ShadowLooper.idleMainLooper();
        return view;
    }

    @Before
    public void setUp() {
        view = laidOut();
        view.setOnHistoryChangeListener(new CanvasView.OnHistoryChangeListener() {
            public void onHistoryChanged(boolean u, boolean r) { history.add(u + "," + r); }
        });
    }

    /**
     * Sends one single-pointer event straight to onTouchEvent, bypassing dispatch, with down time
     * and event time both now; the pooled event is recycled right after.
     */
    void touch(int action, float x, float y) {
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, x, y, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    void tap(float x, float y) {
        touch(MotionEvent.ACTION_DOWN, x, y);
        touch(MotionEvent.ACTION_UP, x, y);
    }

    /**
     * The segment is split into ten equal moves: from (50,50) to (150,50) they land at x = 60, 70,
     * ..., 150, and the up repeats the end point.
     */
    void stroke(float x0, float y0, float x1, float y1) {
        touch(MotionEvent.ACTION_DOWN, x0, y0);
        for (int i = 1; i <= 10; i++)
            touch(MotionEvent.ACTION_MOVE, x0 + (x1 - x0) * i / 10, y0 + (y1 - y0) * i / 10);
        touch(MotionEvent.ACTION_UP, x1, y1);
    }

    /**
     * Builds a two-pointer event with pointer 0 fixed at (100,100) and pointer 1 (ID 1) at
     * (x1,100), so the finger spread is x1 - 100.
     */
    void pinch(int action, float x1) {
        MotionEvent.PointerProperties[] pp = {new MotionEvent.PointerProperties(), new MotionEvent.PointerProperties()};
        pp[1].id = 1;
        MotionEvent.PointerCoords[] pc = {new MotionEvent.PointerCoords(), new MotionEvent.PointerCoords()};
        pc[0].x = 100; pc[0].y = 100; pc[1].x = x1; pc[1].y = 100;
        long t = SystemClock.uptimeMillis();
        MotionEvent e = MotionEvent.obtain(t, t, action, 2, pp, pc, 0, 0, 1, 1, 0, 0, 0, 0);
        view.onTouchEvent(e);
        e.recycle();
    }

    /**
     * Reads the canvas's own bitmap rather than the drawn view, so coordinates are scene
     * coordinates whatever the zoom or pan.
     */
    int px(int x, int y) { return view.getBitmap(false).getPixel(x, y); }

    @Test
    public void eraserClearsAndHistoryStepsBackAndForth() {
        stroke(50, 50, 150, 50);
        assertTrue(view.isUndoable());
        assertFalse(view.isRedoable());
        assertEquals("true,false", history.get(history.size() - 1));
        // Mode 2 erases: the vertical stroke at x 100 crosses the first one at (100,50) and clears
        // it there, while (60,50), off the eraser's path, stays opaque.
        view.changeModeTo(2);
        stroke(100, 20, 100, 90);
        assertEquals(0, Color.alpha(px(100, 50)));
        assertEquals(255, Color.alpha(px(60, 50)));
        assertTrue(view.undo());
        assertEquals(255, Color.alpha(px(100, 50)));
        assertEquals("true,true", history.get(history.size() - 1));
        assertTrue(view.redo());
        assertEquals(0, Color.alpha(px(100, 50)));
        // Two undos step back past both the erase and the first stroke, so nothing is left to
        // undo, (60,50) is transparent and the last callback reports false,true.
        assertTrue(view.undo());
        assertTrue(view.undo());
        assertFalse(view.isUndoable());
        assertTrue(view.isRedoable());
        assertEquals(0, Color.alpha(px(60, 50)));
        assertEquals("false,true", history.get(history.size() - 1));
        // Redo restores only the stroke; clearAll(true) then wipes it as an undoable step that one
        // undo brings back.
        assertTrue(view.redo());
        view.clearAll(true);
        assertEquals(0, Color.alpha(px(60, 50)));
        assertTrue(view.isUndoable());
        assertTrue(view.undo());
        assertEquals(255, Color.alpha(px(60, 50)));
    }

    @Test
    public void dataRoundTrip() {
        stroke(50, 50, 150, 50);
        // getData's bytes must decode as an image, and after clearAll(false) the same bytes fed to
        // setData redraw the stroke in opaque black.
        byte[] png = view.getData();
        assertNotNull(android.graphics.BitmapFactory.decodeByteArray(png, 0, png.length));
        view.clearAll(false);
        assertEquals(0, Color.alpha(px(100, 50)));
        view.setData(png);
        assertEquals(Color.BLACK, px(100, 50));
    }

    @Test
    public void zoomPanAndPinchMoveTheMatrix() {
        final List<Matrix> heard = new ArrayList<>();
        view.setOnCanvasMatrixChangeListener(new CanvasView.OnCanvasMatrixChangeListener() {
            // Each reported matrix is copied, so later changes to the passed instance cannot alter
            // entries already stored.
            public void onMatrixChanged(Matrix m) { heard.add(new Matrix(m)); }
            public void onMatrixChangeEnd() {}
        });
        float[] v = new float[9];
        // Checks read the listener's latest matrix: scale x becomes 2, panBy must change the x
        // translation, and panTo sets it outright to -100.
        view.zoomTo(2f);
        heard.get(heard.size() - 1).getValues(v);
        assertEquals(2f, v[Matrix.MSCALE_X], 0.01f);
        float tx = v[Matrix.MTRANS_X];
        view.panBy(10, 0);
        heard.get(heard.size() - 1).getValues(v);
        assertNotEquals(tx, v[Matrix.MTRANS_X], 0.01f);
        view.panTo(-100, 0);
        heard.get(heard.size() - 1).getValues(v);
        assertEquals(-100f, v[Matrix.MTRANS_X], 0.01f);
        // a stroke while zoomed lands in scene coordinates: view (150,100) is scene (125,50)
        stroke(130, 100, 170, 100);
        // With scale 2 and translation (-100,0), scene x is (view x + 100) / 2 and scene y is view
        // y / 2, so the stroke covers scene x 115 to 135 at y 50, which contains (125,50).
        assertEquals(Color.BLACK, px(125, 50));
        view.zoomTo(1f);
        // The pinch starts from scale 1, and only listener calls after this point count.
        int before = heard.size();
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger joins at x 150; its pointer index 1 is encoded in the action's
        // pointer-index bits.
        pinch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 150);
        // The second finger moves to x 200, 250 and 300, widening the spread from 50 to 200, and
        // the looper is idled after each move; the test only requires a final scale above 1.5, not
        // an exact ratio.
        for (int x = 200; x <= 300; x += 50) {
            pinch(MotionEvent.ACTION_MOVE, x);
            ShadowLooper.idleMainLooper();
        }
        assertTrue(heard.size() > before);
        heard.get(heard.size() - 1).getValues(v);
        assertTrue(v[Matrix.MSCALE_X] > 1.5f);
    }

    @Test
    public void cancelDrawingDropsTheStrokeInProgress() {
        // Leaves a stroke in progress at y 150: a down and one move, with no up.
        touch(MotionEvent.ACTION_DOWN, 20, 150);
        touch(MotionEvent.ACTION_MOVE, 60, 150);
        assertTrue(view.isDrawing());
        // Cancelling must leave no pixels, no stroke record and no history step behind.
        view.cancelDrawing();
        assertFalse(view.isDrawing());
        assertEquals(0, Color.alpha(px(40, 150)));
        assertEquals(0, view.getStrokeInfos().size());
        assertFalse(view.isUndoable());
    }

    /**
     * Draws one closed square outline from (50,50) to (150,150), four edges of ten moves each,
     * with the up back at the start so the interior is sealed off from the rest of the canvas.
     */
    void square() {
        float[][] c = {{50, 50}, {150, 50}, {150, 150}, {50, 150}, {50, 50}};
        touch(MotionEvent.ACTION_DOWN, 50, 50);
        for (int i = 1; i < c.length; i++)
            for (int k = 1; k <= 10; k++)
                touch(MotionEvent.ACTION_MOVE, c[i - 1][0] + (c[i][0] - c[i - 1][0]) * k / 10, c[i - 1][1] + (c[i][1] - c[i - 1][1]) * k / 10);
        touch(MotionEvent.ACTION_UP, 50, 50);
    }

    @Test
    public void fillingModeFillsTheTappedRegionUndoably() {
        square();
        FillingSettingInfo f = new FillingSettingInfo();
        f.setFillingColor(Color.BLUE);
        view.setFillingSettingInfo(f);
        // In mode 5 a tap fills: (100,100) inside the square turns blue, the outline pixel
        // (50,100) stays black, and (200,100) outside stays transparent.
        view.changeModeTo(5);
        tap(100, 100);
        assertEquals(Color.BLUE, px(100, 100));
        assertEquals(Color.BLACK, px(50, 100));
        assertEquals(0, Color.alpha(px(200, 100)));
        assertEquals(Color.BLUE, view.getFillColorInfos().get(0).color);
        // A second tap on the region that is already blue adds no second fill record.
        tap(100, 100);
        assertEquals(1, view.getFillColorInfos().size());
        assertTrue(view.undo());
        assertEquals(0, Color.alpha(px(100, 100)));
        assertEquals(0, view.getFillColorInfos().size());
        assertTrue(view.redo());
        assertEquals(Color.BLUE, px(100, 100));
        assertEquals(1, view.getFillColorInfos().size());
        // the fill flag seeds at the scene point: zoomed, view (100,160) is scene (100,80)
        view.undo();
        // The scene point follows (view - translation) / scale: x is (100 + 100) / 2 = 100 and y
        // is 160 / 2 = 80, which lies inside the square.
        view.zoomTo(2f);
        view.panTo(-100, 0);
        view.setFillColorMode(true);
        tap(100, 160);
        view.setFillColorMode(false);
        assertEquals(Color.BLUE, px(100, 100));
        assertEquals(0, Color.alpha(px(200, 100)));
        // Back at scale 1, a tap outside the square fills the surrounding region out to both
        // canvas corners while the outline stays black, making two fill records in all.
        view.zoomTo(1f);
        tap(250, 20);
        assertEquals(Color.BLUE, px(0, 0));
        assertEquals(Color.BLUE, px(299, 199));
        assertEquals(Color.BLACK, px(50, 100));
        assertEquals(2, view.getFillColorInfos().size());
    }

    @Test
    public void drawFillColorObjectFillsFromCode() {
        square();
        // Fills from the seed point (100,100) as a tap would, bounded by the outline, and records
        // one fill.
        assertTrue(view.drawFillColorObject(new FillColorInfo(100, 100, Color.RED)));
        assertEquals(Color.RED, px(100, 100));
        assertEquals(0, Color.alpha(px(200, 100)));
        assertEquals(1, view.getFillColorInfos().size());
    }

    @Test
    public void dropperReportsTheColourUnderTheTouch() {
        final List<Integer> heard = new ArrayList<>();
        view.setOnDropperColorChangeListener(new CanvasView.OnDropperColorChangeListener() {
            public void onDropperColorChanged(int color) { heard.add(color); }
        });
        // A yellow background gives the dropper a colour to read where nothing is drawn; dropper
        // taps must not add strokes, so the record count stays at 1.
        view.setBackgroundColor(Color.YELLOW);
        stroke(50, 50, 150, 50);
        view.setDropperMode(true);
        tap(100, 50);
        assertEquals(Color.BLACK, (int) heard.get(heard.size() - 1));
        tap(100, 150);
        assertEquals(Color.YELLOW, (int) heard.get(heard.size() - 1));
        assertEquals(1, view.getStrokeInfos().size());
        // with the canvas shifted right, a drag left of it reads the canvas's edge
        Matrix shifted = new Matrix();
        // With x shifted by 50, the move to view (10,150) lies at scene x -40, outside the canvas.
        shifted.setTranslate(50, 0);
        view.setMatrix(shifted);
        touch(MotionEvent.ACTION_DOWN, 150, 50);
        touch(MotionEvent.ACTION_MOVE, 10, 150);
        assertEquals(Color.YELLOW, (int) heard.get(heard.size() - 1));
    }
}
