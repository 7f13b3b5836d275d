/*
 * Keeps the pen panel's settings in parallel arrays indexed by pen type, and penType picks the
 * slot that the one-argument getters and setters use. Every setter writes its slot first and then
 * tells the optional listener, so a view registered through setListener follows each change.
 * setPenColor also keeps the palette marker colour in step with the RGB colour. getPenAlphaColor
 * joins the separately kept colour and alpha into the single ARGB value that strokes use.
 */
package com.samsung.sdraw;

import android.content.Context;

import java.util.Arrays;

/**
 * Pen settings with one slot per pen type (0 solid, 1 brush, 2 pencil, 3 highlighter, 4 eraser,
 * 5 zen brush). Each slot has a width, an RGB colour, an alpha and the palette marker colour
 * (alpha 0xFE for picker and no-colour entries, 0xFF for palette colours). The plain getters and
 * setters act on the slot of the current pen type.
 */
public class PenSettingInfo {
    /**
     * Each callback runs after the new value is stored, so a listener that reads back through the
     * getters sees the new value.
     */
    interface OnPenSettingChangeListener {
        void onPenTypeChanged(int type);

        void onPenColorChanged(int type, int color);

        void onPenWidthChanged(int type, int width);

        void onPenAlphaChanged(int type, int alpha);

        void onEraserWidthChanged(int width);
    }

    private int penType = 0;
    /**
     * Every pen type starts 10 wide; the eraser's own size is kept apart, in eraserWidth.
     */
    private final int[] widths = { 10, 10, 10, 10, 10, 10 };
    private final int[] colors = new int[6];
    /**
     * The highlighter (type 3) starts half transparent at 128, and the other types start opaque.
     */
    private final int[] alphas = { 255, 255, 255, 128, 255, 255 };
    /**
     * Marker colours for the palette, one per type; their alpha byte is kept as set through
     * setArgbColor.
     */
    private final int[] argbColors = new int[6];
    private int eraserWidth = 20;
    private int offsetX;
    private int offsetY;
    private OnPenSettingChangeListener listener;

    public PenSettingInfo() {
        // Both arrays start at the same dark grey, so the marker RGB matches the pen RGB until a
        // colour is set.
        Arrays.fill(colors, 0x131313);
        Arrays.fill(argbColors, 0xFF131313);
    }

    public PenSettingInfo(Context context) {
        this();
    }

    /**
     * The stroke type ordinals are the pen types 0 to 5.
     */
    static StrokeSprite.Type toStrokeType(int penType) {
        // A pen type outside 0 to 5 throws ArrayIndexOutOfBoundsException here.
        return StrokeSprite.Type.values()[penType];
    }

    void setListener(OnPenSettingChangeListener listener) {
        this.listener = listener;
    }

    public int getPenType() {
        return penType;
    }

    public void setPenType(int penType) {
        // No range check is made; every slot getter later indexes the arrays with this value, so
        // it must be 0 to 5.
        this.penType = penType;

        if (listener != null)
            listener.onPenTypeChanged(penType);
    }

    public int getPenWidth() {
        return widths[penType];
    }

    public int getPenWidth(int type) {
        return widths[type];
    }

    public void setPenWidth(int width) {
        setPenWidth(penType, width);
    }

    public void setPenWidth(int type, int width) {
        widths[type] = width;

        if (listener != null)
            listener.onPenWidthChanged(type, width);
    }

    /**
     * The RGB part only; the alpha is kept apart (getPenAlpha).
     */
    public int getPenColor() {
        return colors[penType];
    }

    public int getPenColor(int type) {
        return colors[type];
    }

    public void setPenColor(int color) {
        setPenColor(penType, color);
    }

    public void setPenColor(int type, int color) {
        // Any alpha bits passed in are dropped, so 0x80FF0000 is stored as 0xFF0000; the listener
        // below still gets the value as it was passed.
        colors[type] = color & 0xffffff;

        // As in FillingSettingInfo, the marker colour is rewritten only when the RGB changes, so a
        // marker alpha set through setArgbColor survives re-setting the same colour.
        if ((argbColors[type] & 0xffffff) != colors[type])
            argbColors[type] = 0xff000000 | colors[type];

        if (listener != null)
            listener.onPenColorChanged(type, color);
    }

    public int getPenAlpha() {
        return alphas[penType];
    }

    public int getPenAlpha(int type) {
        return alphas[type];
    }

    public void setPenAlpha(int alpha) {
        setPenAlpha(penType, alpha);
    }

    public void setPenAlpha(int type, int alpha) {
        alphas[type] = alpha;

        if (listener != null)
            listener.onPenAlphaChanged(type, alpha);
    }

    /**
     * The stroke colour: the current colour with the current alpha.
     */
    public int getPenAlphaColor() {
        // For example alpha 128 with colour 0x131313 gives 0x80131313; colour holds no alpha bits,
        // so the OR cannot mix the two parts.
        return (alphas[penType] << 24) | colors[penType];
    }

    public int getEraserWidth() {
        return eraserWidth;
    }

    public void setEraserWidth(int width) {
        eraserWidth = width;

        if (listener != null)
            listener.onEraserWidthChanged(width);
    }

    void setOffset(int offsetX, int offsetY) {
        this.offsetX = offsetX;
        this.offsetY = offsetY;
    }

    void setArgbColor(int color) {
        // Writes the marker exactly as given, alpha included, and calls no listener.
        argbColors[penType] = color;
    }

    int getArgbColor() {
        return argbColors[penType];
    }
}
