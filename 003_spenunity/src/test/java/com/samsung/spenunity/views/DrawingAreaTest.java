/*
 * Runs DrawingArea inside a MainActivity that UnityHost launches under Robolectric, with native
 * graphics so that SCanvasView really rasterises strokes and getImage returns PNG bytes that
 * decode to real pixels. setUp takes the singleton through getInstance, shows it, and finds the
 * inflated root view and the SCanvasView inside it; every test then works on those four fields.
 * Strokes come either from code through drawSAMMStrokePoint (line) or as touch events sent
 * straight to the canvas (tap, UnityHost.swipe). Results are checked by pixel reads of getImage,
 * by canvas state or by the state of the tool-bar buttons, and clicks and taps end with idle()
 * before anything is asserted.
 */
package com.samsung.spenunity.views;

import static com.samsung.spenunity.UnityHost.area;
import static com.samsung.spenunity.UnityHost.idle;
import static com.samsung.spenunity.UnityHost.png;
import static com.samsung.spenunity.UnityHost.sent;
import static com.samsung.spenunity.UnityHost.swipe;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.samsung.sdraw.SettingView;
import com.samsung.sdraw.TextInfo;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.SCanvasView;
import com.samsung.spenunity.R;
import com.samsung.spenunity.UnityHost;
import com.samsung.spenunity.main.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** DrawingArea as Unity drives it: getInstance, then its public calls and the tool bar. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawingAreaTest {
    /**
     * setUp rebuilds all four fields for each test: view is the area's root as found by
     * UnityHost.area, and canvas is the SCanvasView within it.
     */
    private MainActivity activity;
    private DrawingArea area;
    private View view;
    private SCanvasView canvas;

    @Before
    public void setUp() throws Exception {
        activity = UnityHost.launch();
        // Bottom gravity, -1 as width and a height of 400; relayoutShowHideToggleAndSize shows
        // that a later getInstance call reuses this object and only lays it out again.
        area = DrawingArea.getInstance(Gravity.BOTTOM, -1, 400, null);
        area.showDrawingArea();
        idle();
        view = area(activity);
        canvas = UnityHost.canvas(view);
    }

    /**
     * Clicks a tool-bar button by resource id on the area's view, then idles so that the button's
     * effect is in place before the caller asserts.
     */
    private void click(int id) {
        view.findViewById(id).performClick();
        idle();
    }

    /**
     * Decodes getImage's bytes into a bitmap. With true, only strokes are kept and empty pixels
     * read alpha 0; with false, the background colour or image is included as well (see
     * backgroundColourImageAndDrawable).
     */
    private Bitmap image(boolean onlyForeground) {
        byte[] bytes = area.getImage(onlyForeground);
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
    }

    /** A stroke from code right across the canvas at height y. */
    private void line(int y) {
        // Three points with the last argument rising 0, 10, 20 and pressure 1; x runs from 0
        // through 150 to the canvas width, so the pixel column 150 that the tests read lies on the
        // stroke.
        area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 0, y, 1f, 0, 0, 0);
        area.drawSAMMStrokePoint(MotionEvent.ACTION_MOVE, 150, y, 1f, 0, 0, 10);
        area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, canvas.getWidth(), y, 1f, 0, 0, 20);
    }

    private void tap(float x, float y) {
        // Down and up at the same point, 50 ms apart, sent to the canvas rather than the tool bar;
        // the text and filling tests use this to open a text box or to fill a region.
        long t = SystemClock.uptimeMillis();
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        idle();
    }

    @Test
    public void relayoutShowHideToggleAndSize() {
        // A second getInstance returns the same area and applies the new gravity, width and height
        // to the existing view once the layout pass has run.
        assertSame(area, DrawingArea.getInstance(Gravity.TOP, 300, 200, null));
        idle();
        assertEquals(Gravity.TOP, ((FrameLayout.LayoutParams) view.getLayoutParams()).gravity);
        assertEquals(300, area.getWidth());
        assertEquals(200, view.getHeight());
        // setSize changes the area's own height and, after idle, its view's height as well.
        area.setSize(-1, 250);
        idle();
        assertEquals(250, area.getHeight());
        assertEquals(250, view.getHeight());
        // Toggle and hide change visibility at once, with no idle between call and check; hide
        // ends in GONE whatever the state was.
        area.toggleDrawingAreaVisibility();
        assertEquals(View.GONE, view.getVisibility());
        area.toggleDrawingAreaVisibility();
        assertEquals(View.VISIBLE, view.getVisibility());
        area.hideDrawingArea();
        assertEquals(View.GONE, view.getVisibility());
    }

    @Test
    public void toolButtonSwitchesModeThenTogglesItsPanel() {
        FrameLayout container = (FrameLayout) view.findViewById(R.id.layout_container);
        // The SettingView is taken to be the container's last child; its isShown is indexed 1 to 4
        // for pen, eraser, text and filling, which is why i + 1 is passed.
        SettingView panels = (SettingView) container.getChildAt(container.getChildCount() - 1);
        int[] ids = { R.id.penBtn, R.id.eraseBtn, R.id.textBtn, R.id.fillingBtn };
        for (int i = 0; i < ids.length; i++) {
            // Pen is the starting tool, so its first click only opens its panel. For the other
            // tools the first click switches the canvas mode to 11, 12 or 14, selects the new
            // button, deselects the previous one and leaves the panel shut.
            if (i > 0) {
                click(ids[i]);
                assertEquals(new int[] { 10, 11, 12, 14 }[i], canvas.getCanvasMode());
                assertTrue(view.findViewById(ids[i]).isSelected() && !view.findViewById(ids[i - 1]).isSelected());
                assertFalse(panels.isShown(i + 1));
            }
            // Once a tool is current, each further click on its button toggles its panel: open,
            // then shut.
            click(ids[i]);
            assertTrue(panels.isShown(i + 1));
            click(ids[i]);
            assertFalse(panels.isShown(i + 1));
        }
    }

    @Test
    public void strokesDrawAndGetImageGivesPng() {
        // The pixel at (150, 100) before any stroke is the blank reference that the swipe at y 100
        // has to change.
        int blank = image(false).getPixel(150, 100);
        swipe(canvas, 100);
        assertNotEquals(blank, image(false).getPixel(150, 100));
        // An accepted point returns true. A down followed directly by an up, with no move, still
        // makes a stroke, so together with the swipe getStrokeInfos holds 2.
        assertTrue(area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 20, 200, 1f, 0, 0, 0));
        area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, 280, 200, 1f, 0, 0, 20);
        Bitmap png = image(false);
        assertEquals(canvas.getWidth(), png.getWidth());
        assertNotEquals(blank, png.getPixel(150, 200));
        assertEquals(2, canvas.getStrokeInfos().size());
    }

    @Test
    public void eraserErases() {
        line(100);
        // The check uses the foreground only, so the background plays no part; after erasing, the
        // same pixel must be fully transparent.
        int drawn = image(true).getPixel(150, 100);
        click(R.id.eraseBtn);
        area.setEraserCursorVisible(true);
        swipe(canvas, 100);
        assertNotEquals(drawn, image(true).getPixel(150, 100));
        assertEquals(0, Color.alpha(image(true).getPixel(150, 100)));
    }

    /** The first Spinner under group whose list holds item. */
    @SuppressWarnings("unchecked")
    private static Spinner spinnerWith(ViewGroup group, String item) {
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Searches depth first in child order; getPosition gives -1 when the item is absent.
            // Null comes back only when no Spinner in the whole tree lists the item.
            if (child instanceof Spinner && ((ArrayAdapter<String>) ((Spinner) child).getAdapter()).getPosition(item) >= 0) {
                return (Spinner) child;
            }
            Spinner found = child instanceof ViewGroup ? spinnerWith((ViewGroup) child, item) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Picks font in the text panel, types text in a box opened at (100, 120) and commits it. */
    @SuppressWarnings("unchecked")
    private TextInfo write(String font, String text) {
        Spinner fonts = spinnerWith((ViewGroup) view.findViewById(R.id.layout_container), font);
        // Selecting the font in the spinner sets the font that the next text box will use.
        fonts.setSelection(((ArrayAdapter<String>) fonts.getAdapter()).getPosition(font));
        idle();
        // In text mode a tap opens a text box; if canvas_container holds more than one EditText,
        // the last one found is the one used.
        tap(100, 120);
        assertTrue(canvas.isShowTextBox());
        ViewGroup container = (ViewGroup) view.findViewById(R.id.canvas_container);
        EditText box = null;
        for (int i = 0; i < container.getChildCount(); i++) {
            if (container.getChildAt(i) instanceof EditText) {
                box = (EditText) container.getChildAt(i);
            }
        }
        // 260 by 90 must equal what the caller set through setTextBoxDefaultSize before calling
        // write.
        assertEquals(260, box.getLayoutParams().width);
        assertEquals(90, box.getLayoutParams().height);
        box.getText().append(text);
        // A tap elsewhere commits the typed text as a text object, which is then the newest entry
        // of getTextInfos.
        tap(250, 300);
        return canvas.getTextInfos().get(canvas.getTextInfos().size() - 1);
    }

    @Test
    public void textPanelFontAndTypedTextBecomeObject() {
        // The first click switches to text mode and the second opens the text panel that holds the
        // font spinner.
        click(R.id.textBtn);
        click(R.id.textBtn);
        Spinner fonts = spinnerWith((ViewGroup) view.findViewById(R.id.layout_container), "Serif");
        // The panel lists exactly three fonts: Sans serif first, Monospace last, with Serif, the
        // search key, among them.
        assertEquals(3, fonts.getAdapter().getCount());
        assertEquals("Sans serif", fonts.getAdapter().getItem(0));
        assertEquals("Monospace", fonts.getAdapter().getItem(2));
        // The colour goes through a get, modify, set of SettingTextInfo, so the committed TextInfo
        // carries red.
        SettingTextInfo settings = canvas.getSettingViewTextInfo();
        settings.setTextColor(Color.RED);
        canvas.setSettingViewTextInfo(settings);
        area.setTextBoxDefaultSize(260, 90);
        TextInfo text = write("Serif", "Hello");
        assertEquals("Hello", text.text);
        assertEquals(Color.RED, text.color);
        assertEquals("Serif", text.textFont);
        Bitmap serif = image(true);
        // Undo removes the Serif text; the same word written in Monospace must then give different
        // pixels, which proves that the font reaches the image.
        click(R.id.undoBtn);
        assertEquals("Monospace", write("Monospace", "Hello").textFont);
        assertFalse(serif.sameAs(image(true)));
    }

    @Test
    public void fillingModeTapFillsClosedRegion() {
        // The line at y 100 splits the canvas in two. A tap in filling mode at (150, 200) fills
        // the lower part red, while (150, 50) above the line stays 0.
        line(100);
        click(R.id.fillingBtn);
        SettingFillingInfo settings = canvas.getSettingViewFillingInfo();
        settings.setFillingColor(Color.RED);
        canvas.setSettingViewFillingInfo(settings);
        tap(150, 200);
        assertEquals(Color.RED, image(true).getPixel(150, 200));
        assertEquals(0, image(true).getPixel(150, 50));
    }

    @Test
    public void colourPickerAppliesToCurrentToolAndIsOffInEraserMode() {
        // A solid green PNG the size of the canvas is loaded, so any point the picker samples is
        // green.
        assertTrue(area.setSCanvasBitmapData(png(Color.GREEN, canvas.getWidth(), canvas.getHeight())));
        View picker = view.findViewById(R.id.colorPickerBtn);
        click(R.id.colorPickerBtn);
        assertTrue(canvas.isColorPickerMode() && picker.isSelected());
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent; in picker mode it alone sets the stroke colour to the dropper
        // colour there. Masking with 0xFFFFFF drops alpha before comparing with green.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 50, 0));
        assertEquals(canvas.getDropperColor(50, 50), canvas.getSettingViewStrokeInfo().getStrokeColor());
        assertEquals(0x00FF00, canvas.getSettingViewStrokeInfo().getStrokeColor() & 0xFFFFFF);
        assertNotNull(picker.getBackground().getCurrent().getColorFilter());
        // Eraser mode ends picker mode, deselects the button and disables it; filling mode enables
        // it again.
        click(R.id.eraseBtn);
        assertFalse(canvas.isColorPickerMode() || picker.isSelected() || picker.isEnabled());
        click(R.id.fillingBtn);
        assertTrue(picker.isEnabled());
    }

    @Test
    public void undoRedoButtonsFollowHistory() {
        View undo = view.findViewById(R.id.undoBtn), redo = view.findViewById(R.id.redoBtn);
        // Both buttons start disabled on an empty history. With one stroke, undo disables undo and
        // enables redo, and redo turns both back.
        assertFalse(undo.isEnabled() || redo.isEnabled());
        line(100);
        assertTrue(undo.isEnabled() && area.isUndoable());
        click(R.id.undoBtn);
        assertTrue(redo.isEnabled() && area.isRedoable() && !undo.isEnabled());
        click(R.id.redoBtn);
        assertTrue(undo.isEnabled() && !redo.isEnabled() && !area.isRedoable());
    }

    @Test
    public void backgroundColourImageAndDrawable() throws Exception {
        line(100);
        // The ink colour read from the foreground is the reference for later checks against the
        // full image.
        int ink = image(true).getPixel(150, 100);
        // The background colour fills the full image outside strokes, while ink stays on top at
        // (150, 100).
        area.setBGColor(Color.YELLOW);
        assertEquals(Color.YELLOW, area.getBGColor());
        assertEquals(Color.YELLOW, image(false).getPixel(10, 10));
        assertEquals(ink, image(false).getPixel(150, 100));
        // A 40 by 40 blue image as background still reaches the canvas's bottom-right pixel, and
        // the foreground at (10, 10) stays transparent whatever the background is.
        assertTrue(area.setBackgroundImage(png(Color.BLUE, 40, 40)));
        assertEquals(Color.BLUE, image(false).getPixel(canvas.getWidth() - 1, canvas.getHeight() - 1));
        assertEquals(0, Color.alpha(image(true).getPixel(10, 10)));
        // The canvas view itself is drawn into a bitmap to check that the screen shows the same
        // result: a blue background with ink over it.
        Bitmap screen = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
        canvas.draw(new Canvas(screen));
        assertEquals(Color.BLUE, screen.getPixel(10, 10));
        assertEquals(ink, screen.getPixel(150, 100));
        // Unity calls from its own thread; the views change on the UI thread
        final Throwable[] failed = new Throwable[1];
        // An exception thrown in this thread would not fail the test by itself, so it is kept in
        // failed. Join and then idle let the work that reaches the UI thread finish before the
        // checks.
        Thread unity = new Thread(new Runnable() {
            public void run() {
                try {
                    area.setBackgroundImage(png(Color.GREEN, 40, 40));
                    area.setBackgroundDrawable(png(Color.RED, 4, 4));
                } catch (Throwable e) {
                    failed[0] = e;
                }
            }
        });
        unity.start();
        unity.join();
        idle();
        assertNull(failed[0]);
        // The later green image replaced the blue one, and setBackgroundDrawable gave the canvas
        // view a background.
        assertEquals(Color.GREEN, image(false).getPixel(10, 10));
        assertNotNull(canvas.getBackground());
    }

    @Test
    public void bitmapDataLoadsPngAndRefusesJunk() {
        assertTrue(area.setSCanvasBitmapData(png(Color.CYAN, canvas.getWidth(), canvas.getHeight())));
        assertEquals(Color.CYAN, image(false).getPixel(30, 30));
        // Bytes that are not an image, and null, give false rather than an exception.
        assertFalse(area.setSCanvasBitmapData(new byte[] { 1, 2, 3 }));
        assertFalse(area.setSCanvasBitmapData(null));
    }

    @Test
    public void clearAndCancelDrawing() {
        int blank = image(true).getPixel(150, 100);
        line(100);
        // Down and move start a second stroke, and cancelDrawing drops it. The later up then adds
        // nothing, so only the first line is left: count 1, with the pixel at y 200 still blank.
        area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 20, 200, 1f, 0, 0, 0);
        area.drawSAMMStrokePoint(MotionEvent.ACTION_MOVE, 280, 200, 1f, 0, 0, 10);
        area.cancelDrawing();
        area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, 280, 200, 1f, 0, 0, 20);
        assertEquals(1, canvas.getStrokeInfos().size());
        assertEquals(blank, image(true).getPixel(150, 200));
        // clearSCanvasView removes the remaining line as well.
        area.clearSCanvasView();
        assertEquals(blank, image(true).getPixel(150, 100));
    }

    @Test
    public void saveButtonHidesAreaAndTellsUnity() {
        click(R.id.saveBtn);
        assertEquals(View.GONE, view.getVisibility());
        // Saving both hides the area and makes onDrawingAreaResultListener the newest entry of
        // sent().
        assertEquals("onDrawingAreaResultListener", sent().get(sent().size() - 1));
    }

    @Test
    public void buttonVisibilityComesBackInsertBeforePicker() {
        // The returned array is the input with positions 4 and 5 swapped (true, false comes back
        // as false, true): the picker stays visible and insert is hidden, while the getter lists
        // insert before the picker. The other seven flags round-trip unchanged.
        area.setButtonVisibility(true, false, true, false, true, false, true, false, true);
        assertEquals(View.GONE, view.findViewById(R.id.eraseBtn).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.colorPickerBtn).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.insertBtn).getVisibility());
        assertArrayEquals(new boolean[] { true, false, true, false, false, true, true, false, true }, area.getButtonVisibility());
    }
}
