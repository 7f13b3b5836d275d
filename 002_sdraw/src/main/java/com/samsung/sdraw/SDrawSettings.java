/*
 * Holds the drawing and viewport settings: pen size, color, line style, pressure mode, tool type,
 * canvas and display rectangles, cache location and limits, a point limit, and the speed and
 * pressure tables. The constructor gives every field a starting value. Some fields have setters,
 * and the rest can only be read after construction. Rectangles are copied when set, and
 * getCanvasRect returns a copy, so later edits to those Rect objects don't reach the stored ones.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;

final class SDrawSettings {
    /**
     * The four active tables start as references to the shared static presets. Their getters
     * return the arrays themselves, so writing through a returned array changes the presets for
     * every instance.
     */
    private float[] activePressureCurve;
    private float[] activePressureThresholds;
    private float[] activeSpeedThresholds;
    private float[] activeSpeedWidths;
    private String cachePath;
    private int cacheCapacity;
    private int cacheSliceCount;
    private Rect canvasRect;
    private boolean enabled;
    private String serialPath;
    private View view = null;
    private Rect displayRect = null;
    private float strokeWidth = 10.0f;
    /**
     * These defaults read static fields that are declared further down. Static initializers run
     * when the class is initialized, before any instance exists, so those values are already set
     * here.
     */
    private int color = defaultColor;
    private Stroke.LineStyle lineStyle = defaultLineStyle;
    private Stroke.PressureMode pressureMode = defaultPressureMode;
    private Stroke.InputType toolType = defaultToolType;
    private PointF offset = new PointF(0.0f, 0.0f);
    private PointF origin = new PointF(0.0f, 0.0f);
    private float zoomFactor = 1.0f;
    private boolean hasPressure = false;
    private int maxPoints = 0;
    private static int defaultColor = Color.argb(255, 19, 19, 19);
    private static Stroke.LineStyle defaultLineStyle = Stroke.LineStyle.Solid;
    private static Stroke.PressureMode defaultPressureMode = Stroke.PressureMode.SpeedAndPressure;
    private static Stroke.InputType defaultToolType = Stroke.InputType.Hand;
    /**
     * Each table holds four entries. The two threshold tables rise from 0, and the two multiplier
     * tables hold width factors.
     */
    private static float[] speedThresholds = {0.0f, 5.0f, 22.0f, 85.0f};
    private static float[] pressureThresholds = {0.0f, 4.2f, 9.5f, 35.0f};
    private static float[] spdWidthMultPresets = {0.04f, 0.16f, 0.195f, 1.25f};
    private static float[] prsWidthMultPresets = {0.04f, 0.35f, 0.65f, 0.8f};

    public SDrawSettings(Context context) {
        this.activeSpeedThresholds = speedThresholds;
        this.activePressureThresholds = pressureThresholds;
        this.activeSpeedWidths = spdWidthMultPresets;
        this.activePressureCurve = prsWidthMultPresets;
        // Both rectangles start as 1x1, so the size getters return 1 rather than 0 until real
        // rectangles are set.
        setCanvasRect(new Rect(0, 0, 1, 1));
        setDisplayRect(new Rect(0, 0, 1, 1));
        // With a null context the cache path stays null.
        if (context != null) {
            // Appends "/cache" to the application's internal files directory.
            this.cachePath = String.valueOf(context.getFilesDir().getPath()) + "/cache";
        }
        // The cache sizes and the point limit below are fixed here, and no setter changes them.
        this.cacheCapacity = 70;
        this.cacheSliceCount = 30;
        this.serialPath = "/mnt/sdcard/android/data/com.samsung.sdraw/serial";
        this.maxPoints = 1000;
        this.enabled = true;
    }

    public final void setCanvasRect(Rect canvasRect) {
        // Stores a copy, so changes the caller makes to its own Rect later have no effect.
        this.canvasRect = new Rect(canvasRect);
    }

    public final Rect getCanvasRect() {
        // Returns a copy, so callers can't change the stored canvas rectangle through it.
        return new Rect(this.canvasRect);
    }

    public final int getCanvasWidth() {
        // The width and height are read from the stored rectangle, which is 1x1 until
        // setCanvasRect is called.
        return this.canvasRect.width();
    }

    public final int getCanvasHeight() {
        return this.canvasRect.height();
    }

    public final void setDisplayRect(Rect displayRect) {
        // Stores a copy; the display size getters read from this copy.
        this.displayRect = new Rect(displayRect);
    }

    public final int getDisplayWidth() {
        return this.displayRect.width();
    }

    public final int getDisplayHeight() {
        return this.displayRect.height();
    }

    public final void setPenSize(float width) {
        this.strokeWidth = width;
    }

    public final float getPenSize() {
        return this.strokeWidth;
    }

    public final void setColor(int color) {
        this.color = color;
    }

    public final int getColor() {
        return this.color;
    }

    public final void setLineStyle(Stroke.LineStyle lineStyle) {
        this.lineStyle = lineStyle;
    }

    public final Stroke.LineStyle getLineStyle() {
        return this.lineStyle;
    }

    final void setPressureMode(Stroke.PressureMode pressureMode) {
        this.pressureMode = pressureMode;
    }

    final Stroke.PressureMode getPressureMode() {
        return this.pressureMode;
    }

    final void setToolType(Stroke.InputType toolType) {
        this.toolType = toolType;
    }

    final Stroke.InputType getToolType() {
        return this.toolType;
    }

    final boolean usesPressure() {
        return this.hasPressure;
    }

    final float[] getActiveSpeedThresholds() {
        return this.activeSpeedThresholds;
    }

    final float[] getActivePressureThresholds() {
        return this.activePressureThresholds;
    }

    final float[] getActiveSpeedWidths() {
        return this.activeSpeedWidths;
    }

    final float[] getActivePressureCurve() {
        return this.activePressureCurve;
    }

    final PointF getOrigin() {
        return this.origin;
    }

    final String getCachePath() {
        return this.cachePath;
    }

    final int getCacheCapacity() {
        return this.cacheCapacity;
    }

    final int getCacheSliceCount() {
        return this.cacheSliceCount;
    }

    final int getMaxPoints() {
        return this.maxPoints;
    }

    final boolean isEnabled() {
        return this.enabled;
    }

    final View getView() {
        return this.view;
    }
}
