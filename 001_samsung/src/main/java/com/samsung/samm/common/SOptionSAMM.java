/*
 * Holds one save setting that starts at full quality 100; the setter stores the value exactly as
 * given.
 */
package com.samsung.samm.common;

/**
 * Save options of the drawing data: the compression quality, 0 to 100, of images saved with it.
 */
public class SOptionSAMM {
    private int contentsQuality = 100;

    public void setContentsQuality(int contentsQuality) {
        this.contentsQuality = contentsQuality;
    }
}
