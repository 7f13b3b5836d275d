/*
 * Checks the round trip between MainActivity and DrawActivity. open starts a session with the
 * chosen text and insert flags, checks that a second start launches nothing while the first is
 * pending, and builds DrawActivity from the captured intent. Results are passed back to
 * MainActivity by hand with receiveResult. The tests then check which single message UnityPlayer
 * recorded and what image MainActivity holds.
 */
package com.samsung.spenunity.main;

import static com.samsung.spenunity.UnityHost.idle;
import static com.samsung.spenunity.UnityHost.sent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;

import com.samsung.spensdk.SCanvasView;
import com.samsung.spenunity.R;
import com.samsung.spenunity.UnityHost;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/** startDrawActivity, the full-screen DrawActivity and its result back in MainActivity and Unity. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DrawActivityTest {
    private MainActivity main;

    private DrawActivity open(boolean textBtn, boolean insertBtn) throws Exception {
        main = UnityHost.launch();
        // textBtn and insertBtn are the flags the tests later see as the visibility of the text
        // and insert buttons.
        main.startDrawActivity(false, true, true, textBtn, true, true, insertBtn, true, true, true);
        Intent intent = shadowOf(main).getNextStartedActivity();
        // A second start before the first result arrives launches nothing.
        main.startDrawActivity(false, true, true, true, true, true, true, true, true, true);
        assertNull(shadowOf(main).getNextStartedActivity());
        // DrawActivity is built from the intent MainActivity started, so it reads the same extras.
        DrawActivity draw = Robolectric.buildActivity(DrawActivity.class, intent).setup().get();
        idle();
        return draw;
    }

    @Test
    public void saveReturnsImageToUnity() throws Exception {
        DrawActivity draw = open(false, true);
        assertEquals(View.GONE, draw.findViewById(R.id.textBtn).getVisibility());
        SCanvasView canvas = UnityHost.canvas(draw.getWindow().getDecorView());
        // The eraser button puts the canvas in mode 11; the pen button then lets the swipe draw.
        draw.findViewById(R.id.eraseBtn).performClick();
        assertEquals(11, canvas.getCanvasMode());
        draw.findViewById(R.id.penBtn).performClick();
        UnityHost.swipe(canvas, 100);
        // Undo is enabled only once the stroke has been recorded, which shows the swipe drew.
        assertTrue(draw.findViewById(R.id.undoBtn).isEnabled());
        draw.findViewById(R.id.insertBtn).performClick();
        // Insert here uses DrawActivity's request code 102, apart from the 101 the drawing area in
        // MainActivity uses.
        assertEquals(102, shadowOf(draw).getNextStartedActivityForResult().requestCode);
        draw.findViewById(R.id.saveBtn).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(draw).getResultCode());
        assertTrue(draw.isFinishing());
        // The result reaches MainActivity only through receiveResult, and it sends exactly one
        // message.
        shadowOf(main).receiveResult(draw.getIntent(), Activity.RESULT_OK, shadowOf(draw).getResultIntent());
        assertEquals(Arrays.asList("onDrawActivityResultListener"), sent());
        byte[] png = main.getLastImage();
        Bitmap image = BitmapFactory.decodeByteArray(png, 0, png.length);
        // The reported width equals the canvas width, and the PNG decodes to the size MainActivity
        // reports.
        assertEquals(canvas.getWidth(), main.getImageWidth());
        assertEquals(image.getWidth(), main.getImageWidth());
        assertEquals(image.getHeight(), main.getImageHeight());
        // (150, 100) lies on the swipe, so that pixel must not be 0.
        assertNotEquals(0, image.getPixel(150, 100));
    }

    @Test
    public void backCancelsAndAllowsAnotherStart() throws Exception {
        DrawActivity draw = open(true, false);
        assertEquals(View.GONE, draw.findViewById(R.id.insertBtn).getVisibility());
        draw.onBackPressed();
        shadowOf(main).receiveResult(draw.getIntent(), Activity.RESULT_CANCELED, null);
        assertEquals(Arrays.asList("onDrawActivityCanceledListener"), sent());
        // After the cancel, a new start produces an intent again.
        main.startDrawActivity(false, true, true, true, true, true, true, true, true, true);
        assertNotNull(shadowOf(main).getNextStartedActivity());
    }
}
