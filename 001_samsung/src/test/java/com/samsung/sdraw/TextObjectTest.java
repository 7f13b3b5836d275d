/*
 * Drives CanvasView's text entry end to end: setUp puts the canvas in an activity's
 * RelativeLayout, records object events in heard and switches to mode 4, in which the tests' taps
 * open an ExEditText in the parent. The helpers tap, type into the box and flush the main looper
 * after each step, since the box appears and commits through posted work. Each test then checks
 * the box's placement and styling, the TextInfo kept after commit, the events heard and undo. tap
 * must come before type, or box() finds nothing.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.text.Editable;
import android.text.Layout;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** Text mode through CanvasView inside a RelativeLayout, the parent the text box needs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TextObjectTest {
    private RelativeLayout parent;
    private CanvasView canvas;
    private TextSettingInfo text;
    /**
     * Names of object events in the order they arrive; tests compare its toString, so "[insert]"
     * means exactly one insert and no change or delete.
     */
    private final List<String> heard = new ArrayList<String>();

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        parent = new RelativeLayout(activity);
        canvas = new CanvasView(activity);
        parent.addView(canvas, new RelativeLayout.LayoutParams(600, 500));
        activity.setContentView(parent);
        // Flushes work posted while the activity's content is attached, before the listener and
        // mode are set.
        idle();
        canvas.setOnObjectListener(new CanvasView.OnObjectListener() {
            public void onObjectInserted(ObjectInfo info, boolean u, boolean r) { heard.add("insert"); }
            public void onObjectChanged(ObjectInfo info, boolean u, boolean r) { heard.add("change"); }
            public void onObjectDeleted(ObjectInfo info, boolean u, boolean r, boolean f) { heard.add("delete"); }
            public boolean onStrokeInserting(StrokeInfo info) { return false; }
            public void onObjectClearAll(boolean f) { }
            public void onObjectSelected(ObjectInfo info, boolean s) { }
        });
        text = canvas.getTextSettingInfo();
        // Mode 4 is the mode in which the tests' taps open a text box; mode 1, used later, closes
        // and commits it.
        canvas.changeModeTo(4);
    }

    private void idle() {
        // Robolectric's paused main looper runs posted tasks only when idled, so every action that
        // shows, hides or commits the box is followed by this.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void tap(float x, float y) {
        // Down and up share one point and one down time, with up 50 ms later, so the canvas sees a
        // tap with no movement in between.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    private ExEditText box() {
        // Returns the first ExEditText child of the parent, or null while no box is open, in which
        // case type() throws.
        for (int i = 0; i < parent.getChildCount(); i++)
            if (parent.getChildAt(i) instanceof ExEditText)
                return (ExEditText) parent.getChildAt(i);
        return null;
    }

    private void type(String s) {
        // Appends to the Editable directly, so the text reaches the box without any key events.
        box().getText().append(s);
        idle();
    }

    private int count(int color) {
        // Counts pixels of the canvas bitmap whose ARGB value equals color exactly; anti-aliased
        // edges in other shades are not counted.
        Bitmap b = canvas.getBitmap(false);
        int[] px = new int[b.getWidth() * b.getHeight()];
        b.getPixels(px, 0, b.getWidth(), 0, 0, b.getWidth(), b.getHeight());
        int n = 0;
        for (int p : px)
            if (p == color)
                n++;
        return n;
    }

    @Test
    public void typedTextBecomesUndoableTextObject() {
        // Tap at (100, 120): the box is laid out at margins (70, 90), 30 pixels up and left of the
        // tap, while the committed text's rectangle starts at (110, 130), 10 pixels down and
        // right, with its size taken from the laid-out text.
        tap(100, 120);
        assertTrue(canvas.isShowTextBox());
        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) box().getLayoutParams();
        assertEquals(70, lp.leftMargin);
        assertEquals(90, lp.topMargin);
        // Settings changed while the box is open are carried into the committed TextInfo.
        text.setTextSize(12);
        text.setTextType(5);
        text.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
        type("Hello");
        // Leaving for mode 1 closes the box and commits its text as one TextInfo, reported by a
        // single insert.
        canvas.changeModeTo(1);
        assertFalse(canvas.isShowTextBox());
        assertEquals(1, canvas.getTextInfos().size());
        TextInfo info = canvas.getTextInfos().get(0);
        assertEquals(12, info.size);
        assertEquals(5, info.textStyle);
        assertEquals(Layout.Alignment.ALIGN_CENTER, info.alignment);
        assertEquals(new RectF(110, 130, 110 + info.rectf.width(), 130 + info.rectf.height()), info.rectf);
        assertEquals("[insert]", heard.toString());
        // Undo removes the committed text object entirely.
        assertTrue(canvas.undo());
        assertEquals(0, canvas.getTextInfos().size());
    }

    @Test
    public void tapOutsideCommitsAndEmptyBoxIsDropped() {
        tap(100, 120);
        type("Hi");
        // A tap away from the open box commits it, just as leaving the mode does.
        tap(400, 400);
        assertFalse(canvas.isShowTextBox());
        assertEquals("Hi", canvas.getTextInfos().get(0).text);
        // The tap at (300, 300) opens a fresh empty box; once it is closed the list still has one
        // entry and heard one insert, so an empty box adds no object and fires no event.
        tap(300, 300);
        assertTrue(canvas.isShowTextBox());
        tap(400, 400);
        canvas.changeModeTo(1);
        assertEquals(1, canvas.getTextInfos().size());
        assertEquals("[insert]", heard.toString());
    }

    @Test
    public void settingsRestyleOpenBox() {
        tap(100, 120);
        type("abc");
        // Each setting applied with the box open restyles the text already typed, as spans over
        // characters 0 to 3.
        text.setTextColor(Color.BLUE);
        text.setTextSize(15);
        text.setTextType(2);
        text.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
        Editable e = box().getText();
        assertEquals(Color.BLUE, e.getSpans(0, 3, ForegroundColorSpan.class)[0].getForegroundColor());
        // Size 15, set above, is expected as an AbsoluteSizeSpan of 60.
        assertEquals(60, e.getSpans(0, 3, AbsoluteSizeSpan.class)[0].getSize());
        StyleSpan[] styles = e.getSpans(0, 3, StyleSpan.class);
        // Type 2 is expected to give exactly one StyleSpan, and that span is italic.
        assertEquals(1, styles.length);
        assertEquals(Typeface.ITALIC, styles[0].getStyle());
        // ALIGN_OPPOSITE is expected to right-align the box through its gravity.
        assertEquals(Gravity.RIGHT, box().getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
    }

    @Test
    public void drawnTextObjectReopensAndChangeIsUndoable() {
        // Places a text object without tapping, in the rectangle from (50, 50) to (350, 150);
        // drawTextObject with false is expected to report an insert, as a committed box does.
        TextInfo info = new TextInfo(Color.GREEN, 12, "Hello", new RectF(50, 50, 350, 150), 4,
                Layout.Alignment.ALIGN_NORMAL, "DejaVu Sans", 0);
        assertTrue(canvas.drawTextObject(info, false));
        TextInfo drawn = canvas.getTextInfos().get(0);
        assertEquals("Hello", drawn.text);
        assertEquals(new RectF(50, 50, 350, 150), drawn.rectf);
        assertEquals(Color.GREEN, drawn.color);
        assertEquals(12, drawn.size);
        assertEquals(4, drawn.textStyle);
        assertEquals("DejaVu Sans", drawn.textFont);
        // More than 20 pure-green pixels show that the text was actually drawn on the bitmap.
        assertTrue(count(Color.GREEN) > 20);
        assertEquals("[insert]", heard.toString());
        // Tapping inside the drawn rectangle reopens the object in the box with its text and takes
        // it out of getTextInfos until it is committed again.
        tap(100, 80);
        assertTrue(canvas.isShowTextBox());
        assertEquals("Hello", box().getText().toString());
        assertEquals(0, canvas.getTextInfos().size());
        type("!");
        // Committing the reopened text is reported as a change, not a second insert, and undo
        // brings back the text as it was before the edit.
        canvas.changeModeTo(1);
        assertEquals("Hello!", canvas.getTextInfos().get(0).text);
        assertEquals("[insert, change]", heard.toString());
        assertTrue(canvas.undo());
        assertEquals("Hello", canvas.getTextInfos().get(0).text);
    }
}
