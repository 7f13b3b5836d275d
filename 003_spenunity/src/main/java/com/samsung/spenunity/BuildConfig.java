package com.samsung.spenunity;

public final class BuildConfig {
    public final static boolean DEBUG = true;
}
