/*
 * A single test with no assertions; its output is the written file and the printed lines, for a
 * person to inspect. It builds MainActivity directly rather than through UnityHost.launch, so the
 * DrawingArea and BitmapHolder singletons and the sent-message list are not reset first. The
 * stroke goes through DrawingArea.drawSAMMStrokePoint, not through touch events.
 */
package com.samsung.spenunity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.Gravity;
import android.view.MotionEvent;

import com.samsung.spenunity.main.MainActivity;
import com.samsung.spenunity.views.DrawingArea;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The start: plays Unity's part once. It launches MainActivity on the stand-in host, shows the
 * drawing area, draws a stroke from code, saves getImage(false) to target/unity-example.png and
 * prints the UnitySendMessage calls. Run it with the command in README.md.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class UnityExample {
    @Test
    public void run() throws Exception {
        Robolectric.buildActivity(MainActivity.class).setup();
        // Gravity.BOTTOM with width -1, which is MATCH_PARENT, and height 400.
        DrawingArea area = DrawingArea.getInstance(Gravity.BOTTOM, -1, 400, null);
        area.showDrawingArea();
        // Idling lets the show and the canvas initialisation run before the stroke is drawn.
        shadowOf(Looper.getMainLooper()).idle();

        area.drawSAMMStrokePoint(MotionEvent.ACTION_DOWN, 20, 100, 1f, 0, 0, 0);
        // The stroke peaks at (150, 200), well inside an area 400 high.
        area.drawSAMMStrokePoint(MotionEvent.ACTION_MOVE, 150, 200, 1f, 0, 0, 10);
        area.drawSAMMStrokePoint(MotionEvent.ACTION_UP, 280, 100, 1f, 0, 0, 20);

        File png = new File("target", "unity-example.png");
        // The target folder must already exist, or FileOutputStream throws.
        FileOutputStream out = new FileOutputStream(png);
        out.write(area.getImage(false));
        out.close();
        System.out.println("Drawing saved to " + png.getAbsolutePath());
        // Each entry holds the object name, method name and message, in that order.
        for (String[] message : UnityPlayer.SENT_MESSAGES) {
            System.out.println("UnitySendMessage(\"" + message[0] + "\", \"" + message[1] + "\", \"" + message[2] + "\")");
        }
    }
}
