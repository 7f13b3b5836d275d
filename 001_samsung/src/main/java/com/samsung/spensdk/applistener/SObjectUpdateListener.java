package com.samsung.spensdk.applistener;

import com.samsung.samm.common.SObject;
import com.samsung.samm.common.SObjectStroke;

/**
 * Interface definition for SObject updates in SCanvasView.
 */
public interface SObjectUpdateListener {
    /**
     * This callback is called when inserting sobject  into SCanvasView.<br>
     * @param sObject Added SObject
     * @param updateView {@code true} if updating view immediately
     * @param addToHistory {@code true} if adding this job to history
     */
    public void onSObjectInserted(SObject sObject, boolean updateView, boolean addToHistory);

    /**
     * This callback is called when deleting SObject  from SCanvasView.<br>
     * @param sObject Deleted SObject
     * @param updateView {@code true} if updating view immediately
     * @param fromUser {@code true} if this callback is called by user action
     * @param addToHistory {@code true} if adding this job to history
     */
    public void onSObjectDeleted(SObject sObject, boolean updateView, boolean fromUser, boolean addToHistory);

    /**
     * This callback is called when changing the selection state of SObject from SCanvasView.<br>
     * @param sObject Selected SObject.
     * @param select If select is true, the sObject is selected, otherwise it is unselected.
     */
    public void onSObjectSelected(SObject sObject, boolean select);

    /**
     * This callback is called when changing the SObject from SCanvasView.<br>
     * @param sObject Changed SObject
     * @param updateView {@code true} if updating view immediately
     * @param addToHistory {@code true} if adding this job to history
     */
    public void onSObjectChanged(SObject sObject, boolean updateView, boolean addToHistory);

    /**
     * This callback is called when a stroke drawn by user will be inserted.<br>
     * You can edit SObject here (ex. narrowing range, coloring, etc.)\n
     * or you can cancel this stroke.
     * @param sobject  Stroke before inserting
     * @return {@code true} if want to keep this stroke\n {@code false} if want to cancel this stroke
     */
    public boolean onSObjectStrokeInserting(SObjectStroke sobject);

    /**
     * Called when a view deleted all sobjects.<br>
     * @param updateView {@code true} if updating view immediately
     */
    public void onSObjectClearAll(boolean updateView);
}
