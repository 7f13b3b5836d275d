/*
 * Exercises HoverPointerManager with Recorder proxies as its settings source, tool-state provider
 * and view host. The host receives hover listeners through onSetOnHoverListener; the tests take
 * them from the recorded arguments, feed them stylus events, then read which pointer id
 * PointerIconManager holds and which drawable is registered for it. setHoverMode,
 * updateHoverPointer, custom icons and the app setting listener decide that drawable, and hover
 * exit or dispose return the pointer id to 1.
 */
package com.samsung.spen.hover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spen.internal.tool.SettingStateProvider;
import com.samsung.spen.internal.view.HoverListenerHost;
import com.samsung.spen.lib.input.core.PointerIconManager;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HoverPointerManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    /**
     * Receives the hover listeners; its last onSetOnHoverListener arguments are what hover(i)
     * reads.
     */
    private final Recorder host = new Recorder();
    /**
     * Answers getToolType, so a test picks the tool by putting a number in its answers.
     */
    private final Recorder state = new Recorder();
    /**
     * Answers getStrokeSettings with the stroke info the pointer is drawn from.
     */
    private final Recorder settings = new Recorder();
    private final PointerIconManager icons = PointerIconManager.getInstance();
    private final View view = new View(ctx);
    private HoverPointerManager hpm;

    @Before
    public void setUp() {
        hpm = new HoverPointerManager(ctx);
        // After initialize the host has a hover listener recorded, which hover(0) reads.
        hpm.initialize(settings.as(HoverPointerSettings.class), state.as(SettingStateProvider.class),
                host.as(HoverListenerHost.class));
    }

    private View.OnHoverListener hover(int i) {
        // Index 0 is the canvas listener and index 1 a second listener used in the button test;
        // null here after dispose means the listener was taken off.
        return (View.OnHoverListener) host.last("onSetOnHoverListener")[i];
    }

    private void hover(int action, int buttonState) {
        // Sends one stylus hover event at (10, 10) to the canvas listener.
        hover(0).onHover(view, Recorder.event(action, MotionEvent.TOOL_TYPE_STYLUS, buttonState));
    }

    private Bitmap shownPointer() {
        // Looks up the drawable registered for the current pointer id; the cast holds only when
        // the pointer is drawn from settings, not for the ColorDrawable icons used later.
        return ((BitmapDrawable) icons.getCustomPointerIcon(icons.getPointerIcon())).getBitmap();
    }

    @Test
    public void appliesPointerOfCurrentToolOnHoverEnterAndRemovesItOnExit() {
        SettingStrokeInfo eraser = new SettingStrokeInfo();
        eraser.setStrokeStyle(4);
        eraser.setStrokeWidth(40);
        settings.answers.put("getStrokeSettings", eraser);
        state.answers.put("getToolType", 11);
        // With mode 2 and tool type 11, the pointer is built from getStrokeSettings: style 4,
        // width 40.
        hpm.setHoverMode(2);

        hover(MotionEvent.ACTION_HOVER_ENTER, 0);
        int id = icons.getPointerIcon();
        assertTrue(Color.alpha(shownPointer().getPixel(70, 50)) > 0); // eraser ring, radius 20
        assertEquals(0, Color.alpha(shownPointer().getPixel(75, 50)));
        // Exit resets the pointer to id 1 and unregisters the drawable under the id that enter
        // registered.
        hover(MotionEvent.ACTION_HOVER_EXIT, 0);
        assertEquals(1, icons.getPointerIcon());
        assertNull(icons.getCustomPointerIcon(id));

        state.answers.put("getToolType", 13); // select: the default ring, radius 25
        // After the tool type changes, updateHoverPointer runs before the next enter, which is
        // then expected to show the wider ring.
        hpm.updateHoverPointer(false);
        hover(MotionEvent.ACTION_HOVER_ENTER, 0);
        assertTrue(Color.alpha(shownPointer().getPixel(75, 50)) > 0);
        assertEquals(0, Color.alpha(shownPointer().getPixel(70, 50)));
    }

    @Test
    public void usesCustomIconWhenOneIsSet() {
        Drawable custom = new ColorDrawable(Color.RED);
        // In mode 1, the drawable given to setCustomHoverIcon is registered as the same object,
        // not redrawn.
        hpm.setHoverMode(1);
        assertTrue(hpm.setCustomHoverIcon(custom));
        hover(MotionEvent.ACTION_HOVER_ENTER, 0);
        int first = icons.getPointerIcon();
        assertSame(custom, icons.getCustomPointerIcon(first));
        // a side-button press and release shows the icon again in place of the first
        hover(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.BUTTON_STYLUS_PRIMARY);
        hover(MotionEvent.ACTION_HOVER_MOVE, 0);
        // Releasing the button unregisters the first id and registers the same drawable under the
        // id now current.
        assertNull(icons.getCustomPointerIcon(first));
        assertSame(custom, icons.getCustomPointerIcon(icons.getPointerIcon()));
        hover(MotionEvent.ACTION_HOVER_EXIT, 0);
        assertEquals(1, icons.getPointerIcon());

        // Ids are checked: 3 is accepted and then used directly as the pointer id on enter, while
        // 10 is refused and leaves 3 in place.
        assertTrue(hpm.setHoverIconId(3));
        assertFalse(hpm.setHoverIconId(10));
        hover(MotionEvent.ACTION_HOVER_ENTER, 0);
        assertEquals(3, icons.getPointerIcon());

        Drawable fromApp = new ColorDrawable(Color.BLUE);
        Recorder appSettings = new Recorder();
        appSettings.answers.put("onHoverPointerDefault", fromApp);
        hpm.setHoverMode(2);
        // Back in mode 2, the drawable from a CustomHoverPointerSettingListener's
        // onHoverPointerDefault replaces the settings-drawn pointer and is registered unchanged.
        hpm.setSettingListener(appSettings.as(CustomHoverPointerSettingListener.class));
        hover(MotionEvent.ACTION_HOVER_ENTER, 0);
        assertSame(fromApp, icons.getCustomPointerIcon(icons.getPointerIcon()));
        // dispose takes the icon and the hover listeners off
        hpm.dispose();
        assertEquals(1, icons.getPointerIcon());
        assertNull(host.last("onSetOnHoverListener")[0]);
    }

    @Test
    public void answersSideButtonHoverCallbacks() {
        Recorder app = new Recorder();
        // The app listener answers true from onHover, and the first event below is expected to
        // return true.
        app.answers.put("onHover", true);
        hpm.setHoverListener(app.as(SPenHoverListener.class));
        int side = MotionEvent.BUTTON_STYLUS_PRIMARY;

        // First event with the button held gives onHoverButtonDown then onHover; the second held
        // event gives onHover only, and the release gives onHoverButtonUp then onHover.
        assertTrue(hover(0).onHover(view, Recorder.event(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.TOOL_TYPE_STYLUS, side)));
        hover(MotionEvent.ACTION_HOVER_MOVE, side);
        hover(MotionEvent.ACTION_HOVER_MOVE, 0);
        View.OnHoverListener overlay = hover(1); // the text box's listener tracks the button on its own
        side = MotionEvent.BUTTON_SECONDARY; // as devices before Android 6 report it
        // The overlay listener reports only the button changes, with no onHover calls, takes
        // BUTTON_SECONDARY as the side button and returns true for the press.
        assertTrue(overlay.onHover(view, Recorder.event(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.TOOL_TYPE_STYLUS, side)));
        overlay.onHover(view, Recorder.event(MotionEvent.ACTION_HOVER_MOVE, MotionEvent.TOOL_TYPE_STYLUS, 0));
        assertEquals(Arrays.asList("onHoverButtonDown", "onHover", "onHover", "onHoverButtonUp", "onHover",
                "onHoverButtonDown", "onHoverButtonUp"), app.calls);
    }
}
