/*
 * A single no-argument callback; it carries no data about the canvas.
 */
package com.samsung.spensdk.applistener;

/**
 * Interface definition that is called once SCanvasView is laid out and ready.
 */
public interface SCanvasInitializeListener {
    public void onInitialized();
}
