package com.samsung.sdraw;

import android.graphics.Bitmap;

/**
 * Pairs a stroke sprite with a bitmap.
 */
class SpriteBitmapPair {
    /**
     * The constructor stores both references as passed, with no null checks.
     */
    public StrokeSprite sprite;
    public Bitmap bitmap;

    public SpriteBitmapPair(StrokeSprite sprite, Bitmap bitmap) {
        this.sprite = sprite;
        this.bitmap = bitmap;
    }
}
