/*
 * Drives ViewportController with a 100 by 100 content rect in a 100 by 100 view and reads its
 * transform only through the matrix the listener receives. That matrix maps content points to view
 * points. The tests cover scale clamping and pivot, translation bounds, the animated zoom reset,
 * the fit flags, user zoom limits and the pan and zoom switches. The translate test shows the
 * bounds follow the view size set in setUp.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;


@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewportControllerTest {
    private ViewportController viewport;
    /**
     * Copy of the last matrix passed to onMatrixChanged; set copies the values, so it changes only
     * on the next callback.
     */
    private final Matrix heard = new Matrix();

    @Before
    public void setUp() {
        viewport = new ViewportController(RuntimeEnvironment.getApplication(), new Rect(0, 0, 100, 100), new Rect());
        viewport.setListener(new ViewportController.MatrixListener() {
            public void onMatrixChanged(Matrix m) {
                heard.set(m);
            }

            public void onViewportSettled() {
            }
        });
        // The view size is set before any test; every bound checked below is worked out against
        // it.
        viewport.onSizeChanged(0, 0, 100, 100);
    }

    /**
     * Maps a content point through the last heard matrix, giving where it appears in the view.
     */
    private float[] mapped(float x, float y) {
        float[] p = { x, y };
        heard.mapPoints(p);
        return p;
    }

    @Test
    public void scaleAtIsClampedBetweenOneAndMaxAndPivotsOnThePoint() {
        // 0.5 is below the floor and 1000 above the cap, so the scale stops at 1 and then at 50.
        viewport.scaleAt(0.5f, 0, 0);
        assertEquals(1.0f, viewport.getScale(), 0.001f);
        viewport.scaleAt(1000f, 0, 0);
        assertEquals(50.0f, viewport.getScale(), 0.001f);
        // The scale is set, not multiplied: after the clamp to 50, scaleAt(2) gives 2, and the
        // pivot (50, 50) stays at (50, 50).
        viewport.scaleAt(2f, 50, 50);
        float[] p = mapped(50, 50);
        assertEquals(2.0f, viewport.getScale(), 0.001f);
        assertEquals(50f, p[0], 0.001f);
        assertEquals(50f, p[1], 0.001f);
        // At scale 2, content points one unit apart land two units apart in the view.
        assertEquals(2.0f, mapped(10, 10)[0] - mapped(9, 9)[0], 0.001f);
    }

    @Test
    public void translateMovesTheViewButStaysInsideTheContent() {
        viewport.scaleAt(2f, 0, 0);
        // At scale 2 the content is 200 wide in a 100 wide view, so offsets from 0 down to -100
        // are allowed, and (-30, -40) lies inside.
        viewport.translate(-30f, -40f);
        assertEquals(-30f, mapped(0, 0)[0], 0.001f);
        assertEquals(-40f, mapped(0, 0)[1], 0.001f);
        // Adding 100 to -30 would give 70 and pull the left edge in past the view's, so the offset
        // stops at 0.
        viewport.translate(100f, 0f);
        assertEquals(0f, mapped(0, 0)[0], 0.001f);
        // -1000 is clamped to -100, 200 content width minus 100 view width, so content x 100 maps
        // to view x 100.
        viewport.translate(-1000f, 0f);
        assertEquals(100f, mapped(100, 0)[0], 0.001f);
        // in a view narrower than the content, the content's right edge stops at the view's
        viewport.onSizeChanged(0, 0, 80, 100);
        viewport.translate(-1000f, 0f);
        // The offset now stops at -120, 200 minus 80.
        assertEquals(80f, mapped(100, 0)[0], 0.001f);
    }

    @Test
    public void resetZoomAnimatesBackToScaleOne() {
        viewport.scaleAt(3f, 50, 0);
        // resetZoom animates instead of jumping, so isAnimating is already true and the scale is
        // not yet 1.
        viewport.resetZoom();
        assertTrue(viewport.isAnimating());
        // 400 ms of main-looper time must cover the whole animation for the checks below to pass.
        ShadowLooper.idleMainLooper(400, java.util.concurrent.TimeUnit.MILLISECONDS);
        assertEquals(1.0f, viewport.getScale(), 0.001f);
        assertFalse(viewport.isAnimating());
    }

    @Test
    public void fitFlagsTellWhetherTheContentOverhangsBothEdges() {
        RectF loc = new RectF();
        // At scale 1 content and view are both 100 wide and high, so both flags are true.
        viewport.computeFitFlags(loc);
        assertTrue(viewport.isHorizontallyFit() && viewport.isVerticallyFit());
        // At scale 4 around (50, 50) the content is 400 by 400 and overhangs every view edge, so
        // both flags turn false and loc holds the 400 wide rect.
        viewport.scaleAt(4f, 50, 50);
        viewport.computeFitFlags(loc);
        assertFalse(viewport.isHorizontallyFit());
        assertFalse(viewport.isVerticallyFit());
        assertEquals(400f, loc.width(), 0.001f);
    }

    @Test
    public void zoomLimitsAndSwitchesBoundTheUserScale() {
        // The new limits replace the 1 to 50 range: 1.5 is raised to 2 and 9 lowered to 5.
        viewport.setMinZoom(2f);
        viewport.setMaxZoom(5f);
        viewport.scaleAt(1.5f, 0, 0);
        assertEquals(2.0f, viewport.getScale(), 0.001f);
        viewport.scaleAt(9f, 0, 0);
        assertEquals(5.0f, viewport.getScale(), 0.001f);
        // With zoom off, scaleAt changes nothing and the scale stays at 5.
        viewport.setZoomEnabled(false);
        viewport.scaleAt(3f, 0, 0);
        assertEquals(5.0f, viewport.getScale(), 0.001f);
    }

    @Test
    public void panToMovesToAPointUnlessPanIsOff() {
        viewport.scaleAt(2f, 0, 0);
        // panTo sets the offset of content (0, 0) outright, unlike translate, which adds to it;
        // (-60, -20) lies within the -100 bound at scale 2.
        viewport.panTo(-60f, -20f);
        assertEquals(-60f, mapped(0, 0)[0], 0.001f);
        assertEquals(-20f, mapped(0, 0)[1], 0.001f);
        viewport.setPanEnabled(false);
        // With pan off the offset stays at -60.
        viewport.panTo(-10f, -10f);
        assertEquals(-60f, mapped(0, 0)[0], 0.001f);
    }
}
