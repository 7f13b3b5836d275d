/*
 * Test helpers for the activity tests. launch clears the two singletons and the recorded message
 * list, then starts MainActivity, so each test sees a first start. The other helpers find the
 * drawing area and its canvas in the view tree, send touch strokes and make PNG bytes for gallery
 * results. Tests call launch first, since the view helpers rely on MainActivity's view tree.
 */
package com.samsung.spenunity;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.spenunity.main.MainActivity;
import com.samsung.spenunity.utils.BitmapHolder;
import com.samsung.spenunity.views.DrawingArea;
import com.samsung.spensdk.SCanvasView;
import com.unity3d.player.UnityPlayer;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/** Plays Unity's part in the tests: launches MainActivity on the stand-in host with fresh statics. */
public final class UnityHost {
    public static MainActivity launch() throws Exception {
        // Reflection sets the private static mInstance of each class to null; if either class
        // renames that field, this throws NoSuchFieldException.
        for (Class<?> c : new Class<?>[] { DrawingArea.class, BitmapHolder.class }) {
            Field f = c.getDeclaredField("mInstance");
            f.setAccessible(true);
            f.set(null, null);
        }
        // SENT_MESSAGES is static, so without clearing it a test would also see earlier tests'
        // messages.
        UnityPlayer.SENT_MESSAGES.clear();
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The UnitySendMessage method names, in order. */
    public static List<String> sent() {
        List<String> names = new ArrayList<String>();
        for (String[] m : UnityPlayer.SENT_MESSAGES) {
            names.add(m[1]);
        }
        return names;
    }

    /** The drawing area's view: what DrawingArea adds after Unity's player. */
    public static View area(Activity activity) {
        // Child 0 of the content frame is the UnityPlayer, as MainActivityTest checks, so the area
        // is child 1.
        return ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(1);
    }

    public static SCanvasView canvas(View root) {
        // The canvas is the first child of canvas_container, whether root is MainActivity's area
        // or DrawActivity's decor view.
        return (SCanvasView) ((ViewGroup) root.findViewById(R.id.canvas_container)).getChildAt(0);
    }

    /** A finger stroke across the canvas at height y. */
    public static void swipe(View canvas, float y) {
        long t = SystemClock.uptimeMillis();
        // All three events share the down time t and step 10 ms apart; the final 0 is the meta
        // state.
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 150, y, 0));
        canvas.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 280, y, 0));
        // Idling after the up lets anything the canvas posts for the stroke run before the test
        // checks it.
        idle();
    }

    public static byte[] png(int color, int width, int height) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality of 100 has no effect.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }
}
