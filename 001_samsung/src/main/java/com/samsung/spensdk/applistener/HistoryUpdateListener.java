/*
 * Reports undo and redo availability together as one pair per change.
 */
package com.samsung.spensdk.applistener;

/**
 * Interface definition that is called when the undo/redo history changes.
 */
public interface HistoryUpdateListener {
    public void onHistoryChanged(boolean undoable, boolean redoable);
}
