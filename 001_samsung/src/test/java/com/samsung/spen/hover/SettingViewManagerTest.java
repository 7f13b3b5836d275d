/*
 * Tests SettingViewManager as a pass-through to a HoverListenerHost recorded by Recorder.
 * Setting-view calls go to the host after their ids are checked, and the stroke, text, filling and
 * touch listeners the app sets are wrapped in adapters handed to the host. The tests take those
 * adapters from host.last, call them as the host would, and read which app callbacks and host
 * queries follow. host.calls holds the exact order of host calls, so any extra or reordered call
 * fails the first test.
 */
package com.samsung.spen.hover;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.samsung.spen.internal.tool.SettingStateProvider;
import com.samsung.spen.internal.view.HoverListenerHost;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.SPenTouchListener;
import com.samsung.spensdk.applistener.SettingFillingChangeListener;
import com.samsung.spensdk.applistener.SettingStrokeChangeListener;
import com.samsung.spensdk.applistener.SettingTextChangeListener;

import java.util.Arrays;
import java.util.HashMap;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SettingViewManagerTest {
    private final Context ctx = RuntimeEnvironment.getApplication();
    private final Recorder host = new Recorder();
    private SettingViewManager svm;

    @Before
    public void setUp() {
        svm = new SettingViewManager(ctx, true);
        svm.setHoverListenerHost(host.as(HoverListenerHost.class));
    }

    @Test
    public void passesSettingViewCallsToHostAndRefusesIdsOutside1To4() {
        FrameLayout parent = new FrameLayout(ctx);
        FrameLayout settingView = new FrameLayout(ctx);
        SettingTextInfo text = new SettingTextInfo();
        host.answers.put("onCreateSettingView", true);
        host.answers.put("onGetSettingView", settingView);
        host.answers.put("onShowSettingView", true);
        host.answers.put("onGetSettingViewSizeOption", 2);
        host.answers.put("onGetSettingViewTextInfo", text);
        // With the host reporting a created view, initialize fetches it, adds it as the parent's
        // first child, sends size option 2 0 and calls onSetSettingView, in that order.
        assertTrue(svm.initialize(parent, null, new HashMap<String, Integer>(), new HashMap<String, String>()));
        assertSame(settingView, parent.getChildAt(0));

        // Each of these calls is forwarded once with its arguments, and results come back
        // unchanged from the host's answers.
        assertTrue(svm.showSettingView(3, true));
        assertFalse(svm.isSettingViewVisible(1));
        assertEquals(2, svm.getSettingViewSizeOption(4));
        svm.setSettingViewSizeOption(2, 1);
        SettingStrokeInfo stroke = new SettingStrokeInfo();
        svm.setStrokeSettings(stroke);
        // The same stroke object reaches the host.
        assertSame(stroke, host.last("onSetSettingViewStrokeInfo")[0]);
        assertSame(text, svm.getTextSettings());
        // Ids 0, 5 and -1 are refused before the host is called: the setters give false, the size
        // getter gives -1, and none of them appears in host.calls.
        for (int id : new int[] { 0, 5, -1 }) {
            assertFalse(svm.showSettingView(id, true));
            assertFalse(svm.isSettingViewVisible(id));
            assertFalse(svm.setSettingViewSizeOption(id, 0));
            assertEquals(-1, svm.getSettingViewSizeOption(id));
        }
        assertEquals(Arrays.asList("onCreateSettingView", "onGetSettingView", "onSetSettingViewSizeOption 2 0",
                "onSetSettingView", "onShowSettingView 3 true", "onIsSettingViewVisible 1", "onGetSettingViewSizeOption 4",
                "onSetSettingViewSizeOption 2 1", "onSetSettingViewStrokeInfo", "onGetSettingViewTextInfo"), host.calls);
    }

    @Test
    public void initializeWithoutASettingViewAddsNone() {
        FrameLayout parent = new FrameLayout(ctx);
        // With no answer, onCreateSettingView returns false; initialize still reports true and
        // adds nothing to the parent.
        assertTrue(svm.initialize(parent, null, new HashMap<String, Integer>(), new HashMap<String, String>()));
        assertEquals(0, parent.getChildCount());
    }

    @Test
    public void changeListenersReachAppListenerAndRefreshHoverPointer() {
        Recorder app = new Recorder();
        Recorder state = new Recorder();
        // The state provider reports tool type 10 and hover mode 2 is set, the setup under which
        // the changes below are expected to query the host.
        state.answers.put("getToolType", 10);
        svm.setStateProvider(state.as(SettingStateProvider.class));
        svm.setHoverMode(2);
        // One Recorder serves as all three app listeners, so app.calls keeps their callbacks in a
        // single order.
        svm.setStrokeChangeListener(app.as(SettingStrokeChangeListener.class));
        svm.setTextChangeListener(app.as(SettingTextChangeListener.class));
        svm.setFillingChangeListener(app.as(SettingFillingChangeListener.class));
        // Drops the calls made while the listeners were registered, so only those caused by the
        // changes are compared; lastArgs survive the clear.
        host.calls.clear();

        ((SettingStrokeChangeListener) host.last("onSetOnSCanvasLayoutPenEraserSettingListener")[0]).onStrokeWidthChanged(12);
        ((SettingTextChangeListener) host.last("onSetOnSCanvasLayoutTextSettingListener")[0]).onTextSizeChanged(20);
        ((SettingFillingChangeListener) host.last("onSetOnSCanvasLayoutFillingSettingListener")[0]).onFillingColorChanged(7);
        assertEquals(Arrays.asList("onStrokeWidthChanged 12", "onTextSizeChanged 20", "onFillingColorChanged 7"), app.calls);
        // each change rebuilds the pointer from the settings it concerns
        assertEquals(Arrays.asList("onGetSettingViewStrokeInfo", "onGetSettingViewTextInfo", "onGetSettingViewFillingInfo"), host.calls);

        // A null app listener is handed to the host as null in place of an adapter.
        svm.setStrokeChangeListener(null);
        assertNull(host.last("onSetOnSCanvasLayoutPenEraserSettingListener")[0]);
    }

    @Test
    public void touchListenerRoutesFingerPenEraserAndReportsSideButtonChangesOnce() {
        Recorder app = new Recorder();
        // onTouchPen answers true and every other callback false; the adapter returns the answer
        // of the callback it routed to.
        app.answers.put("onTouchPen", true);
        svm.setTouchListener(app.as(SPenTouchListener.class));
        View.OnTouchListener touch = (View.OnTouchListener) host.last("onSetOnTouchListener")[0];
        View view = new View(ctx);
        int side = MotionEvent.BUTTON_STYLUS_PRIMARY;

        // Finger events go to onTouchFinger and eraser events to onTouchPenEraser, both answered
        // false.
        assertFalse(touch.onTouch(view, Recorder.event(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_FINGER, 0)));
        // Stylus events go to onTouchPen; the first with the side button held adds
        // onTouchButtonDown after it, later held events add nothing, and the first without the
        // button adds onTouchButtonUp.
        assertTrue(touch.onTouch(view, Recorder.event(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_STYLUS, side)));
        assertTrue(touch.onTouch(view, Recorder.event(MotionEvent.ACTION_MOVE, MotionEvent.TOOL_TYPE_STYLUS, side)));
        assertTrue(touch.onTouch(view, Recorder.event(MotionEvent.ACTION_UP, MotionEvent.TOOL_TYPE_STYLUS, 0)));
        assertFalse(touch.onTouch(view, Recorder.event(MotionEvent.ACTION_DOWN, MotionEvent.TOOL_TYPE_ERASER, 0)));
        assertEquals(Arrays.asList("onTouchFinger", "onTouchPen", "onTouchButtonDown", "onTouchPen", "onTouchPen",
                "onTouchButtonUp", "onTouchPenEraser"), app.calls);

        svm.setTouchListener(null);
        // As with the other listeners, null takes the adapter off the host.
        assertNull(host.last("onSetOnTouchListener")[0]);
    }
}
