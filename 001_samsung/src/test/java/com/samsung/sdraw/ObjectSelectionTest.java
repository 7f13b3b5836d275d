/*
 * Tests CanvasView's object layer by inserting solid-coloured 20 x 20 bitmaps as image objects,
 * then selecting and transforming them by touch or by API. After each step and each undo and redo
 * it checks bounds, angles, mode and pixels. setUp reuses CanvasViewTest.laidOut for a 300 x 200
 * canvas and registers three listeners whose calls are written into events, modes and
 * selectChanges. events() returns and clears the log, so each step checks only its own callbacks.
 */
package com.samsung.sdraw;

import static org.junit.Assert.*;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Image objects through CanvasView: insert, select, move, resize, rotate, delete, undo and redo. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObjectSelectionTest {
    CanvasView view;
    /**
     * Holds object callbacks as tokens such as "ins1;", "chg2u;" or "sel2true;": kind, object ID,
     * then u or r when the change came from undo or redo, or the selection flag.
     */
    StringBuilder events = new StringBuilder();
    /**
     * Every mode reported to the mode listener, concatenated as digits.
     */
    StringBuilder modes = new StringBuilder();
    int selectChanges;

    @Before
    public void setUp() {
        view = CanvasViewTest.laidOut();
        view.setOnObjectListener(new CanvasView.OnObjectListener() {
            public void onObjectInserted(ObjectInfo i, boolean u, boolean r) { log("ins", i, u, r); }
            public void onObjectChanged(ObjectInfo i, boolean u, boolean r) { log("chg", i, u, r); }
            public void onObjectDeleted(ObjectInfo i, boolean u, boolean r, boolean f) { log("del", i, u, r); }
            // Returning false still lets strokes through: the first test's stroke shows up in
            // getObjectInfos.
            public boolean onStrokeInserting(StrokeInfo i) { return false; }
            public void onObjectClearAll(boolean b) { }
            public void onObjectSelected(ObjectInfo i, boolean s) { events.append("sel" + i.getID() + s + ";"); }
        });
        view.setOnSelectChangeListener(new CanvasView.OnSelectChangeListener() {
            public void onSelectChanged() { selectChanges++; }
        });
        view.setOnModeChangedListener(new CanvasView.OnModeChangedListener() {
            public void onModeChanged(int mode) { modes.append(mode); }
        });
    }

    void log(String what, ObjectInfo i, boolean u, boolean r) {
        events.append(what + i.getID() + (u ? "u" : "") + (r ? "r" : "") + ";");
    }

    /** The events since the last call. */
    String events() {
        String s = events.toString();
        events.setLength(0);
        return s;
    }

    /**
     * drawImageObject must succeed; the tests expect the colour to cover the whole rect r, not
     * just 20 x 20 pixels.
     */
    void insert(int id, int color, RectF r, boolean select) {
        Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
        b.eraseColor(color);
        ImageInfo info = new ImageInfo(b, r);
        info.setID(id);
        assertTrue(view.drawImageObject(info, select));
    }

    /** Down at the first point, moves through the others, up at the last. */
    void drag(float... xy) {
        long t = SystemClock.uptimeMillis();
        // i runs one step past the last pair: i = 0 sends the down, each later pair a move, and i
        // == xy.length an up, for which k caps the index at xy.length - 2 so the up reuses the
        // last point; drag(80,60) is thus a tap.
        for (int i = 0; i <= xy.length; i += 2) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xy.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            int k = Math.min(i, xy.length - 2);
            MotionEvent e = MotionEvent.obtain(t, t, action, xy[k], xy[k + 1], 0);
            view.onTouchEvent(e);
            e.recycle();
        }
        // Idles the looper after the gesture so any posted work runs before the checks.
        ShadowLooper.idleMainLooper();
    }

    /** The screen's pixel. */
    int px(int x, int y) {
        // Renders the whole view into a fresh 300 x 200 bitmap, so images and selection appear as
        // on screen, unlike CanvasViewTest.px, which reads the canvas bitmap.
        Bitmap b = Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(b));
        return b.getPixel(x, y);
    }

    List<Integer> ids() {
        List<Integer> ids = new ArrayList<Integer>();
        for (ImageInfo i : view.getImageInfos())
            ids.add(i.getID());
        return ids;
    }

    ImageInfo image(int id) {
        for (ImageInfo i : view.getImageInfos())
            if (i.getID() == id)
                return i;
        return null;
    }

    void assertSelected(int mode, RectF bounds) {
        assertEquals(mode, view.getMode());
        assertEquals(CanvasView.ObjectType.Image, view.getSelectedObjectType());
        assertEquals(bounds, view.getSelectedObjectBounds());
    }

    @Test
    public void insertDrawsListsAndSelects_objectInfosInStageOrder() {
        long t = SystemClock.uptimeMillis();
        // Actions 0, 2 and 1 are down, move and up, so these calls draw one stroke along y 180,
        // clear of the images.
        view.drawStrokePoint(0, 200, 180, 1, 0, t, t);
        view.drawStrokePoint(2, 240, 180, 1, 0, t, t + 10);
        view.drawStrokePoint(1, 280, 180, 1, 0, t, t + 20);
        insert(1, Color.GREEN, new RectF(20, 20, 60, 60), false);
        assertEquals(Color.GREEN, px(40, 40));
        assertNotEquals(Color.GREEN, px(70, 40));
        assertEquals(new RectF(20, 20, 60, 60), image(1).getRect());
        // Inserting without selecting leaves the mode at 1 and nothing selected.
        assertEquals(1, view.getMode());
        assertEquals(CanvasView.ObjectType.None, view.getSelectedObjectType());
        assertEquals("ins1;", events());

        TextInfo ti = new TextInfo(Color.RED, 10, "Hi", new RectF(20, 100, 120, 140), 0,
                android.text.Layout.Alignment.ALIGN_NORMAL, null, 0);
        assertTrue(view.drawTextObject(ti, false));
        events();
        // Inserting with select switches to mode 3, and the selection is reported after the
        // insertion.
        insert(2, Color.BLUE, new RectF(100, 20, 160, 80), true);
        assertSelected(3, new RectF(100, 20, 160, 80));
        assertEquals(Color.BLUE, px(130, 50));
        assertEquals("ins2;sel2true;", events());
        assertEquals("3", modes.toString());
        assertTrue(view.drawFillColorObject(new FillColorInfo(290, 10, Color.YELLOW)));

        // getObjectInfos lists every kind in insertion order: stroke, image 1, text, image 2,
        // fill.
        List<Class<?>> kinds = new ArrayList<Class<?>>();
        for (ObjectInfo i : view.getObjectInfos())
            kinds.add(i.getClass());
        assertEquals(Arrays.asList(StrokeInfo.class, ImageInfo.class, TextInfo.class, ImageInfo.class,
                FillColorInfo.class), kinds);
    }

    @Test
    public void touchSelectsTopImage_dragMovesResizesRotates_undoRedo() {
        insert(1, Color.GREEN, new RectF(20, 20, 100, 100), false);
        insert(2, Color.BLUE, new RectF(70, 40, 150, 80), false);
        insert(3, Color.RED, new RectF(220, 140, 260, 180), true);
        events();
        // 1 and 2 lie under (80, 60); the later one is on top
        drag(80, 60);
        // Image 3 loses its selection before image 2 gains it, as the event order shows.
        assertSelected(3, new RectF(70, 40, 150, 80));
        assertEquals("sel3false;sel2true;", events());
        // selectChanges counts every selection change since setUp, not just this tap's.
        assertEquals(3, selectChanges);

        // The selection moves by the offset from the down to the last point, (130 - 110, 90 - 60)
        // = (20,30), taking (70,40,150,80) to (90,70,170,110); image 1 then shows at (85,55),
        // which image 2 used to cover.
        drag(110, 60, 120, 75, 130, 90);
        RectF moved = new RectF(90, 70, 170, 110);
        assertSelected(3, moved);
        assertEquals(Color.BLUE, px(150, 90));
        assertEquals(Color.GREEN, px(85, 55));
        assertEquals("chg2;", events());
        // Undo and redo restore the bounds and report the change with u and r suffixes.
        assertTrue(view.undo());
        assertSelected(3, new RectF(70, 40, 150, 80));
        assertEquals(Color.BLUE, px(85, 55));
        assertTrue(view.redo());
        assertSelected(3, moved);
        assertEquals("chg2u;chg2r;", events());

        // the bottom-right corner handle
        drag(170, 110, 180, 120, 190, 130);
        // Dragging the corner handle at (170,110) by (20,20) moves only the bottom-right corner,
        // so (90,70,170,110) becomes (90,70,190,130) and (175,115), past the old edges, turns
        // blue.
        RectF resized = new RectF(90, 70, 190, 130);
        assertSelected(3, resized);
        assertEquals(Color.BLUE, px(175, 115));
        assertTrue(view.undo());
        assertSelected(3, moved);
        assertTrue(view.redo());
        assertSelected(3, resized);
        assertEquals("chg2;chg2u;chg2r;", events());

        // the rotate handle above the top edge, a quarter turn about the centre (140, 100)
        drag(140, 22, 200, 40, 218, 100);
        // The handle at (140,22) sits straight above the centre (140,100) and the drag ends
        // straight right of it, a quarter turn; the 100 x 60 image then spans x 110 to 170 and y
        // 50 to 150, covering (140,145) and uncovering (100,110).
        assertEquals(90f, image(2).getAngle(), 0);
        assertEquals(Color.BLUE, px(140, 145));
        assertNotEquals(Color.BLUE, px(100, 110));
        assertTrue(view.undo());
        assertEquals(0f, image(2).getAngle(), 0);
        assertEquals(Color.BLUE, px(100, 110));
        assertTrue(view.redo());
        assertEquals(90f, image(2).getAngle(), 0);
        assertEquals("chg2;chg2u;chg2r;", events());

        // an undo that turns the mode back to select mode tells the mode listener
        view.changeModeTo(1);
        modes.setLength(0);
        // This undo reverses the rotation and puts the canvas back in select mode, which the mode
        // listener hears once as "3".
        assertTrue(view.undo());
        assertEquals(3, view.getMode());
        assertEquals("3", modes.toString());
    }

    @Test
    public void changeObject_rotateImageSprite_selectObject() {
        insert(1, Color.GREEN, new RectF(20, 20, 60, 60), false);
        insert(2, Color.BLUE, new RectF(100, 20, 180, 60), false);
        events();
        // Though this info carries no bitmap, image 1 is still drawn green at the new rect
        // afterwards.
        ImageInfo info = new ImageInfo(null, new RectF(30, 100, 90, 160));
        info.setID(1);
        assertTrue(view.changeObject(info));
        assertEquals(new RectF(30, 100, 90, 160), image(1).getRect());
        assertEquals(Color.GREEN, px(60, 130));
        assertNotEquals(Color.GREEN, px(40, 40));
        assertTrue(view.undo());
        assertEquals(new RectF(20, 20, 60, 60), image(1).getRect());
        assertEquals(Color.GREEN, px(40, 40));
        assertEquals("chg1;chg1u;", events());

        // selectObject(x, y) returns the object it hits and selects it in mode 3.
        ObjectInfo hit = view.selectObject(130, 40);
        assertEquals(2, hit.getID());
        assertSelected(3, new RectF(100, 20, 180, 60));
        assertNotEquals(Color.BLUE, px(140, 75));
        // A quarter turn of (100,20,180,60) about (140,40) spans x 120 to 160 and y 0 to 80, so
        // (140,75), below the old bottom edge, turns blue.
        view.rotateImageSprite(false);
        assertEquals(90f, image(2).getAngle(), 0);
        assertEquals(Color.BLUE, px(140, 75));
        assertTrue(view.undo());
        assertEquals(0f, image(2).getAngle(), 0);
        assertEquals("chg2;chg2u;", events());

        // Leaving select mode drops the selection; selecting by ID then returns true and selects
        // it again.
        view.changeModeTo(1);
        assertEquals(CanvasView.ObjectType.None, view.getSelectedObjectType());
        assertTrue(view.selectObject(1));
        assertSelected(3, new RectF(20, 20, 60, 60));
    }

    @Test
    public void deleteObjects_undoBringsBack() {
        insert(1, Color.GREEN, new RectF(20, 20, 60, 60), true);
        insert(2, Color.BLUE, new RectF(100, 20, 160, 80), false);
        events();
        // Image 1 was selected when inserted, so this deletes image 1 and leaves [2].
        assertTrue(view.deleteSelectedObject());
        assertEquals(Arrays.asList(2), ids());
        assertNotEquals(Color.GREEN, px(40, 40));
        assertTrue(events().contains("del1;"));
        // Undoing a deletion is reported as an insertion with the u flag, and the image returns to
        // its old place ahead of image 2.
        assertTrue(view.undo());
        assertEquals(Arrays.asList(1, 2), ids());
        assertEquals(Color.GREEN, px(40, 40));
        assertEquals("ins1u;", events());

        // Deleting by ID needs no selection; undo again reports "ins2u;" and restores the order
        // [1, 2].
        assertTrue(view.deleteObject(2, true));
        assertEquals(Arrays.asList(1), ids());
        assertNotEquals(Color.BLUE, px(130, 50));
        assertTrue(events().contains("del2;"));
        assertTrue(view.undo());
        assertEquals(Arrays.asList(1, 2), ids());
        assertEquals(Color.BLUE, px(130, 50));
        assertEquals("ins2u;", events());
    }
}
