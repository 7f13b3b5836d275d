/*
 * A plain holder for the text settings that SharedPreferencesManager writes and reads: size,
 * colour, type, font name and alignment name. Setters check nothing, and after a read from storage
 * the font may be null and the alignment "".
 */
package com.samsung.sdraw;

/**
 * Stored text settings. The alignment is the name of a Layout.Alignment constant.
 */
class TextData {
    private int size;
    private int color;
    private int type;
    private String font;
    private String alignment;

    public int getSize() {
        return size;
    }

    public void setSize(int size) {
        this.size = size;
    }

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getFont() {
        return font;
    }

    public void setFont(String font) {
        this.font = font;
    }

    public String getAlignment() {
        return alignment;
    }

    public void setAlignment(String alignment) {
        this.alignment = alignment;
    }
}
