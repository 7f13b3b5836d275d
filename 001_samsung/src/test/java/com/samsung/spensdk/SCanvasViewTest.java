/*
 * Builds one fresh canvas per test under Robolectric with native graphics and checks the results
 * through the canvas's own API and its rendered bitmap. The areas covered are mode changes, the
 * stroke settings, stroke points and image insertion. setUp must finish first: the canvas needs
 * its 300 by 200 size and an attached setting view before any test draws or asks for stroke info.
 */
package com.samsung.spensdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Looper;
import android.view.MotionEvent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.samsung.samm.common.SObjectImage;
import com.samsung.spen.media.MediaFileUtils;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spensdk.applistener.SCanvasModeChangedListener;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** SCanvasView in a RelativeLayout with its setting view in a FrameLayout, as DrawingArea places them. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SCanvasViewTest {
    /**
     * Holds the PNG files the image test writes; JUnit deletes the folder after each test.
     */
    @Rule public TemporaryFolder tmp = new TemporaryFolder();
    private SCanvasView canvas;

    @Before
    public void setUp() {
        Activity activity = Robolectric.setupActivity(Activity.class);
        LinearLayout root = new LinearLayout(activity);
        FrameLayout panels = new FrameLayout(activity);
        RelativeLayout canvasContainer = new RelativeLayout(activity);
        root.addView(panels, new LinearLayout.LayoutParams(300, 100));
        root.addView(canvasContainer, new LinearLayout.LayoutParams(300, 200));
        canvas = new SCanvasView(activity);
        // The setting view is created before the canvas joins its container, and it gets empty
        // maps, so no layout, text or asset replacements are supplied.
        canvas.createSettingView(panels, new HashMap<String, Integer>(), new HashMap<String, String>());
        canvasContainer.addView(canvas);
        activity.setContentView(root);
        // Running the queued main-looper tasks lets the layout pass run, so the canvas is 300 by
        // 200 before a test draws into it.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void modesRoundTripAndListenerHearsPlugInNumbers() {
        final List<Integer> heard = new ArrayList<Integer>();
        canvas.setSCanvasModeChangedListener(new SCanvasModeChangedListener() {
            @Override
            public void onModeChanged(int mode) {
                heard.add(mode);
            }
        });
        // Each mode must both read back and reach the listener with the same number; 10 comes last
        // so the canvas ends where the loop expects.
        for (int mode : new int[] { 11, 12, 13, 14, 10 }) {
            assertTrue(canvas.setCanvasMode(mode));
            assertEquals(mode, canvas.getCanvasMode());
            assertEquals(mode, (int) heard.get(heard.size() - 1));
        }
        // 1 is not among the accepted modes, so setCanvasMode reports false.
        assertFalse(canvas.setCanvasMode(1));
    }

    @Test
    public void strokeInfoComesBackAndColoursNextStroke() {
        SettingStrokeInfo info = new SettingStrokeInfo();
        info.setStrokeWidth(8);
        info.setStrokeColor(Color.BLUE);
        canvas.setSettingViewStrokeInfo(info);
        SettingStrokeInfo back = canvas.getSettingViewStrokeInfo();
        // Style 0 comes back although the info never set a style.
        assertEquals(0, back.getStrokeStyle());
        assertEquals(8f, back.getStrokeWidth(), 0f);
        assertEquals(Color.BLUE, back.getStrokeColor());
        // A horizontal stroke at y 100 from x 20 to 280, with the last argument stepping 0, 10,
        // 20, passes through (150, 100), which must then be exactly blue.
        canvas.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 20, 100, 1f, 0, 0, 0);
        canvas.drawSAMMStrokePoint(MotionEvent.ACTION_MOVE, 150, 100, 1f, 0, 0, 10);
        canvas.drawSAMMStrokePoint(MotionEvent.ACTION_UP, 280, 100, 1f, 0, 0, 20);
        assertEquals(Color.BLUE, canvas.getBitmap(false).getPixel(150, 100));
    }

    @Test
    public void nextDefinedPenFromTheEraserIsAPenEvenWithNoPenRecorded() {
        canvas.setCanvasMode(11);
        // After switching to mode 11 and showing setting panel 2, the current style reads 4, while
        // the next pen asked for with the first flag true still has style 0.
        canvas.showSettingView(2, true);
        assertEquals(4, canvas.getSettingViewStrokeInfo().getStrokeStyle());
        assertEquals(0, canvas.onGetNextSettingViewStrokeInfo(true, false, false).getStrokeStyle());
    }

    @Test
    public void strokePointsOnlyInPenAndEraserModes() {
        canvas.setCanvasMode(11);
        // The boolean result shows mode 11 accepts a stroke point and mode 13 refuses it.
        assertTrue(canvas.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 20, 50, 1f, 0, 0, 0));
        canvas.setCanvasMode(13);
        assertFalse(canvas.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 20, 50, 1f, 0, 0, 0));
    }

    @Test
    public void insertsImageAtItsRectAndRefusesOneThatDoesNotDecode() throws Exception {
        // A 40 by 40 solid red image saved as PNG in the temporary folder.
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        String path = new File(tmp.getRoot(), "red.png").getPath();
        assertTrue(MediaFileUtils.saveBitmap(path, red));
        SObjectImage image = new SObjectImage();
        image.setRect(new RectF(50, 60, 90, 100));
        image.setImagePath(path);
        assertTrue(canvas.insertSAMMImage(image, true));
        // The stored rect is the one given, so the image spans (50, 60) to (90, 100) and its
        // centre (70, 80) is red in the canvas bitmap.
        assertEquals(new RectF(50, 60, 90, 100), canvas.getImageInfos().get(0).getRect());
        assertEquals(Color.RED, canvas.getBitmap(false).getPixel(70, 80));
        // The same object now points at a file that was never written, so insertion returns false.
        image.setImagePath(new File(tmp.getRoot(), "none.png").getPath());
        assertFalse(canvas.insertSAMMImage(image, false));
    }
}
