/*
 * Tests SettingView bound to a CanvasView by clicking, touching and moving the panels' own
 * controls, then checking the setting infos and the next stroke the canvas draws. Panels are
 * numbered 1 pen, 2 eraser, 3 text and 4 filling. attach builds a fresh 400 x 400 canvas and
 * setting view in a new content view and links them with setSettingView. Calling attach again
 * replaces both, which the persistence tests use to check what a new pair reads back. showPanel
 * lays out after showing because touches on controls are placed by their measured size.
 */
package com.samsung.sdraw;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.Layout;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** A SettingView attached to a CanvasView, driven through its panels' own controls. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingViewTest {
    private Activity activity;
    private FrameLayout root;
    private CanvasView canvas;
    private SettingView view;

    @Before
    public void setUp() {
        activity = Robolectric.setupActivity(Activity.class);
        attach();
    }

    /** A new canvas and setting view in a new content view (the old ones are detached). */
    private void attach() {
        // A new root replaces the content view, which detaches any previous canvas and setting
        // view.
        root = new FrameLayout(activity);
        activity.setContentView(root);
        HashMap<String, String> paths = new HashMap<String, String>();
        paths.put("R.string.sdk_resource_path", "spen_sdk_resource_default");
        canvas = new CanvasView(activity);
        // The setting view gets an empty ID map and a single resource-path entry.
        view = new SettingView(activity, new HashMap<String, Integer>(), paths);
        root.addView(canvas, new FrameLayout.LayoutParams(400, 400));
        root.addView(view);
        // Links the two after both are in the tree and before layout.
        canvas.setSettingView(view);
        layout();
    }

    private void layout() {
        // Exact 800 x 1600 specs give the panels room, so their controls get real widths and
        // heights.
        root.measure(View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 800, 1600);
        ShadowLooper.idleMainLooper();
    }

    private static void touch(View v, float x, float y) {
        // Goes through dispatchTouchEvent, so the view's own touch handling sees a down, then an
        // up 10 ms later at the same point.
        v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
        v.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    /** Draws a horizontal stroke and returns what the canvas recorded of it. */
    private StrokeInfo stroke(float y) {
        // Takes canvas points rather than touches, with pressure 1 and times 0, 10 and 20; getLast
        // then returns the stroke just recorded.
        canvas.drawStrokePoint(MotionEvent.ACTION_DOWN, 50, y, 1f, 0, 0, 0);
        canvas.drawStrokePoint(MotionEvent.ACTION_MOVE, 200, y, 1f, 0, 0, 10);
        canvas.drawStrokePoint(MotionEvent.ACTION_UP, 350, y, 1f, 0, 0, 20);
        ShadowLooper.idleMainLooper();
        return canvas.getStrokeInfos().getLast();
    }

    private void showPanel(int n) {
        view.showView(n);
        layout();
    }

    @Test
    public void showsOnePanelAtATimeAndCloses() {
        // Showing any panel hides the other three, and the assertion message names both panels
        // when this fails.
        for (int n = 1; n <= 4; n++) {
            view.showView(n);
            for (int m = 1; m <= 4; m++)
                assertEquals("panel " + m + " while " + n + " shown", m == n, view.isShown(m));
        }
        view.closeView();
        for (int m = 1; m <= 4; m++)
            assertFalse(view.isShown(m));
        view.showView(2);
        // The eraser panel's close button hides it, as closeView does.
        view.eraserPanel.closeButton.performClick();
        assertFalse(view.isShown(2));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void sizeOptionsSwitchPenFormAndExpandOthers() {
        showPanel(1);
        assertFalse(view.penPanel instanceof CompactPenSettingHolder);
        // Option 1 shows the side and detail layouts, option 2 hides both, and option 0 shows the
        // detail layout again; the eraser's clear-all button and the text colour picker follow
        // options 1 and 2 the same way.
        assertTrue(view.setPenSettingViewSizeOption(1));
        assertEquals(View.VISIBLE, view.penPanel.sideLayout.getVisibility());
        assertEquals(View.VISIBLE, view.penPanel.detailLayout.getVisibility());
        assertTrue(view.setPenSettingViewSizeOption(2));
        assertEquals(View.GONE, view.penPanel.sideLayout.getVisibility());
        assertEquals(View.GONE, view.penPanel.detailLayout.getVisibility());
        assertTrue(view.setPenSettingViewSizeOption(0));
        assertEquals(View.VISIBLE, view.penPanel.detailLayout.getVisibility());

        showPanel(2);
        view.setEraserSettingViewSizeOption(1);
        assertEquals(View.VISIBLE, view.eraserPanel.clearAllButton.getVisibility());
        view.setEraserSettingViewSizeOption(2);
        assertEquals(View.GONE, view.eraserPanel.clearAllButton.getVisibility());
        showPanel(3);
        view.setTextSettingViewSizeOption(1);
        assertEquals(View.VISIBLE, view.textPanel.colorPickerLayout.getVisibility());
        view.setTextSettingViewSizeOption(2);
        assertEquals(View.GONE, view.textPanel.colorPickerLayout.getVisibility());
    }

    @Test
    public void penTypeWidthAlphaReachNextStroke() {
        showPanel(1);
        view.penPanel.penTypeLayout.getChildAt(4).performClick(); // highlighter
        // Width progress 29 gives width 30, one more than the progress, while alpha progress 100
        // gives alpha 100 unchanged; the next stroke carries type 3, width 30 and alpha 100.
        view.penPanel.widthSeekBar.setProgress(29);
        view.penPanel.alphaSeekBar.setProgress(100);
        assertEquals(3, view.penSettingInfo.getPenType());
        StrokeInfo s = stroke(100);
        assertEquals(3, s.type);
        assertEquals(30, s.width);
        assertEquals(100, s.alpha);
        // A type change applies only to strokes drawn after it.
        view.penPanel.penTypeLayout.getChildAt(1).performClick(); // brush
        assertEquals(1, stroke(200).type);
    }

    @Test
    public void penColourFromPaletteAndPickerReachesNextStroke() {
        showPanel(1);
        ColorPaletteView palette = view.penPanel.colorPalette;
        // The palette is eight cells wide, so x = 3.5 cells is the centre of the fourth cell and y
        // 5 is its top row.
        float cell = palette.getWidth() / 8f;
        touch(palette, cell * 3.5f, 5); // red, the fourth cell
        // getPenColor holds RGB without alpha, while the drawn pixel is opaque, 0xFFFF0000.
        assertEquals(0xFF0000, view.penSettingInfo.getPenColor());
        assertEquals(0xFF0000, stroke(100).color & 0xFFFFFF);
        assertEquals(0xFFFF0000, canvas.getBitmap(false).getPixel(200, 100));

        // The left position button reveals the colour preview picker; laying out again gives the
        // picker a size before it is touched.
        view.penPanel.leftPositionButton.performClick();
        layout();
        ColorPreviewView picker = view.penPanel.colorPreview;
        assertEquals(View.VISIBLE, picker.getVisibility());
        touch(picker, picker.getWidth() * 0.4f, picker.getHeight() / 2f); // green column, mid-height
        int picked = view.penSettingInfo.getPenColor();
        // Only high green and low blue are checked, not an exact colour; because picked equals the
        // stroke colour masked to RGB, its top byte is 0, and OR-ing in 0xFF000000 gives the
        // opaque pixel.
        assertTrue(Integer.toHexString(picked), (picked >> 8 & 0xFF) > 0xC0 && (picked & 0xFF) < 0x40);
        assertEquals(picked, stroke(200).color & 0xFFFFFF);
        assertEquals(0xFF000000 | picked, canvas.getBitmap(false).getPixel(200, 200));
    }

    @Test
    public void presetsAddRefuseSelectDeleteAndPersist() {
        showPanel(1);
        PresetDataManager presets = view.getPresetDataManager();
        int before = presets.getPresets().size();
        // Progress 14 is width 15; adding the same settings a second time is refused with the
        // preset-exists toast, so only one preset is added.
        view.penPanel.widthSeekBar.setProgress(14);
        view.penPanel.getPresetAddButton().performClick();
        assertEquals(before + 1, presets.getPresets().size());
        view.penPanel.getPresetAddButton().performClick();
        assertEquals(before + 1, presets.getPresets().size());
        assertEquals(view.presetExistsMessage, ShadowToast.getTextOfLatestToast());

        // The new pair must load the saved list, one longer than before.
        root.removeAllViews();
        attach();
        showPanel(1);
        presets = view.getPresetDataManager();
        assertEquals(before + 1, presets.getPresets().size());
        // Moving the width off the preset, to progress 40, makes applying the preset visibly bring
        // it back to 15.
        view.penPanel.widthSeekBar.setProgress(40);
        ListView list = view.penPanel.getPresetListView();
        // New presets follow the older ones, so the row at index before holds the one just added.
        View row = list.getChildAt(before);
        // One row control applies the preset for the next stroke; the other asks for confirmation
        // and deletes on the positive button.
        row.findViewById(12070501).performClick();
        assertEquals(15, view.penSettingInfo.getPenWidth());
        assertEquals(15, stroke(100).width);

        row.findViewById(12070502).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals(before, presets.getPresets().size());
        // The deletion reaches storage: a fresh SharedPreferencesManager loads only the original
        // presets, and a null load counts as none.
        PresetItem[] kept = new SharedPreferencesManager(activity).loadPresets();
        assertEquals(before, kept == null ? 0 : kept.length);
    }

    @Test
    public void eraserWidthReachesEraserAndClearAllClears() {
        stroke(100);
        assertEquals(1, canvas.getStrokeInfos().size());
        canvas.changeModeTo(2);
        showPanel(2);
        SeekBar bar = view.eraserPanel.widthSeekBar;
        // A touch at the bar's far right end drives the eraser width to 69, which the setting
        // view's and the canvas's pen settings both report.
        touch(bar, bar.getWidth() - 1, bar.getHeight() / 2f);
        assertEquals(69, view.penSettingInfo.getEraserWidth());
        assertEquals(69, canvas.getPenSettingInfo().getEraserWidth());
        StrokeInfo erased = stroke(300);
        // In eraser mode the stroke is recorded with type 4 and the eraser width.
        assertEquals(4, erased.type);
        assertEquals(69, erased.width);
        // Clear all removes every stroke record, the eraser stroke included.
        view.eraserPanel.clearAllButton.performClick();
        assertEquals(0, canvas.getStrokeInfos().size());
    }

    @Test
    public void textPanelChangesReachSettingsAndListener() {
        final List<String> heard = new ArrayList<String>();
        view.setOnSettingChangedListener(new Recorder(heard));
        TextSettingInfo set = new TextSettingInfo(activity);
        set.setTextSize(16);
        canvas.setTextSettingInfo(set);
        // Opening the text panel loads the canvas's settings, including size 16, into the setting
        // view.
        showPanel(3); // the panel shows the canvas's text settings
        assertEquals(16, view.textSettingInfo.getTextSize());
        TextPreviewView text = view.textPanel;
        ((Spinner) text.optionLayout.getChildAt(1)).setSelection(7); // size 12
        // The looper is idled so the spinner's selection callback runs before the check.
        ShadowLooper.idleMainLooper();
        assertEquals(12, view.textSettingInfo.getTextSize());
        touch(text.colorPalette, text.colorPalette.getWidth() / 8f * 3.5f, 5);
        assertEquals(0xFF0000, view.textSettingInfo.getTextColor() & 0xFFFFFF);
        // Clicking option children 2 and 4 together yields text type 5.
        text.optionLayout.getChildAt(2).performClick();
        text.optionLayout.getChildAt(4).performClick();
        assertEquals(5, view.textSettingInfo.getTextType());
        // The alignment buttons sit on the paragraph tab, so it is opened first; right alignment
        // is ALIGN_OPPOSITE.
        text.paragraphTabButton.performClick();
        text.alignRightButton.performClick();
        assertEquals(Layout.Alignment.ALIGN_OPPOSITE, view.textSettingInfo.getTextAlignment());
        // Each change must also reach the setting-changed listener.
        assertTrue(heard.toString(), heard.contains("size 12"));
        assertTrue(heard.toString(), heard.contains("color ff0000"));
        assertTrue(heard.toString(), heard.contains("type 5"));
        assertTrue(heard.toString(), heard.contains("align ALIGN_OPPOSITE"));
    }

    @Test
    public void fillingPaletteColourReachesFillingSetting() {
        showPanel(4);
        ColorPaletteView palette = view.fillingPanel.colorPalette;
        touch(palette, palette.getWidth() / 8f * 3.5f, 5);
        // Unlike the pen colour, the filling colour keeps its opaque alpha, and the canvas reports
        // the same value.
        assertEquals(0xFFFF0000, view.fillingSettingInfo.getFillingColor());
        assertEquals(0xFFFF0000, canvas.getFillingSettingInfo().getFillingColor());
    }

    @Test
    public void detachSavesSettingsAndNewCanvasReadsThem() {
        showPanel(1);
        // Pencil is pen type 2, and width progress 19 is width 20.
        view.penPanel.penTypeLayout.getChildAt(3).performClick(); // pencil
        view.penPanel.widthSeekBar.setProgress(19);
        showPanel(3);
        view.textPanel.optionLayout.getChildAt(3).performClick();
        showPanel(4);
        touch(view.fillingPanel.colorPalette, view.fillingPanel.colorPalette.getWidth() / 8f * 3.5f, 5);
        // Removing the views detaches them; the canvas that attach creates next must start with
        // the pen, text and filling settings chosen here.
        root.removeAllViews();

        attach();
        assertEquals(2, canvas.getPenSettingInfo().getPenType());
        assertEquals(20, canvas.getPenSettingInfo().getPenWidth());
        assertEquals(2, canvas.getTextSettingInfo().getTextType());
        assertEquals(0xFFFF0000, canvas.getFillingSettingInfo().getFillingColor());
    }

    /**
     * Logs text callbacks as "kind value" strings, with colour as RGB hex without alpha, and
     * ignores the other callbacks.
     */
    private static class Recorder implements AbstractSettingView.OnSettingChangedListener {
        final List<String> heard;

        Recorder(List<String> heard) {
            this.heard = heard;
        }

        public void onPenTypeChanged(int penType) {}
        public void onPenColorChanged(int color) {}
        public void onPenWidthChanged(int width) {}
        public void onPenAlphaChanged(int alpha) {}
        public void onEraserWidthChanged(int width) {}
        public void onTextTypeChanged(int textType) { heard.add("type " + textType); }
        public void onTextColorChanged(int color) { heard.add("color " + Integer.toHexString(color & 0xFFFFFF)); }
        public void onTextSizeChanged(int size) { heard.add("size " + size); }
        public void onTextFontChanged(String font) { heard.add("font " + font); }
        public void onTextAlignmentChanged(Layout.Alignment alignment) { heard.add("align " + alignment); }
        public void onFillingColorChanged(int color) {}
        public void onClearAll(boolean value) {}
    }
}
