/*
 * Groups canvas options; each instance starts with its own default save options.
 */
package com.samsung.samm.common;

/**
 * Options of a canvas; mSAMMOption holds how its drawing data is saved.
 */
public class SOptionSCanvas {
    public SOptionSAMM mSAMMOption = new SOptionSAMM();
}
