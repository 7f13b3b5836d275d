/*
 * Checks MainActivity started fresh through UnityHost.launch: the hidden drawing area it builds at
 * start, the canvas initialisation that waits until the area is shown, and the gallery insert
 * path. The area reports initialisation with exactly one message. The insert path is run for a
 * file that decodes and for one that does not exist.
 */
package com.samsung.spenunity.main;

import static com.samsung.spenunity.UnityHost.area;
import static com.samsung.spenunity.UnityHost.idle;
import static com.samsung.spenunity.UnityHost.png;
import static com.samsung.spenunity.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.samsung.spensdk.SCanvasView;
import com.samsung.spenunity.R;
import com.samsung.spenunity.UnityHost;
import com.samsung.spenunity.views.DrawingArea;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowToast;

/** MainActivity started on the stand-in host: start-up, and the gallery result. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MainActivityTest {
    @Rule public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void startUpFindsUnityViewAndBuildsHiddenArea() throws Exception {
        MainActivity activity = UnityHost.launch();
        // The UnityPlayer view stays first in the content frame, so the area, added later, is
        // drawn above it.
        assertTrue(((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0) instanceof UnityPlayer);
        View area = area(activity);
        FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) area.getLayoutParams();
        // The area is built at start but hidden, full width, 400 high and pinned to the bottom.
        assertEquals(View.GONE, area.getVisibility());
        assertEquals(Gravity.BOTTOM, params.gravity);
        assertEquals(FrameLayout.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(400, params.height);
        assertTrue(UnityHost.canvas(area) instanceof SCanvasView);
    }

    @Test
    public void canvasInitializedOnceShown() throws Exception {
        UnityHost.launch();
        DrawingArea area = DrawingArea.getInstance(Gravity.BOTTOM, -1, 400, null);
        idle();
        // Idling alone does not initialise the canvas; showDrawingArea must come first.
        assertFalse(area.isCanvasInitialized());
        area.showDrawingArea();
        idle();
        assertTrue(area.isCanvasInitialized());
        // Exactly one message is sent, once initialisation has run.
        assertEquals(Arrays.asList("onDrawingAreaCanvasInitialized"), sent());
    }

    @Test
    public void insertButtonAsksGalleryAndResultInsertsImage() throws Exception {
        MainActivity activity = UnityHost.launch();
        DrawingArea.getInstance(Gravity.BOTTOM, -1, 400, null).showDrawingArea();
        idle();
        SCanvasView canvas = UnityHost.canvas(area(activity));
        // A 40 by 20 red PNG; none.png is never created, so its pick must fail.
        File image = tmp.newFile("red.png");
        FileOutputStream out = new FileOutputStream(image);
        out.write(png(Color.RED, 40, 20));
        out.close();
        // Each file goes through the same cycle: click insert, take the gallery request, return a
        // file URI.
        for (File file : new File[] { image, new File(tmp.getRoot(), "none.png") }) {
            area(activity).findViewById(R.id.insertBtn).performClick();
            IntentForResult gallery = shadowOf(activity).getNextStartedActivityForResult();
            assertEquals(101, gallery.requestCode);
            shadowOf(activity).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
            idle();
        }
        // Only the decodable file became an image object; the missing one added nothing.
        assertEquals(1, canvas.getImageInfos().size());
        // After the inserts the canvas is in mode 13.
        assertEquals(13, canvas.getCanvasMode());
        // The missing file brings up the image_error toast.
        assertEquals(activity.getString(R.string.image_error), ShadowToast.getTextOfLatestToast());
    }
}
