/*
 * Declares callbacks for touch input and for object addition and selection, plus a changed flag
 * that can be read and set.
 */
package com.samsung.spen.document;

import com.samsung.samm.common.SObject;

public interface SpenEventListener {
	boolean dispatchTouch(int engineAction, float x, float y, float pressure,
			int tool, long downTime, long eventTime);

	boolean handleObjectAdded(SObject object);

	boolean onObjectSelected(SObject obj);

	boolean hasChanges();

	boolean setChanged(boolean changed);
}
