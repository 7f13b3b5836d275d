/*
 * Lets the text mode open a text box at a point or over an existing text object, show or hide it,
 * and read back its position, size, alignment, content and object id.
 */
package com.samsung.sdraw;

import android.graphics.Point;
import android.graphics.RectF;
import android.text.Editable;
import android.text.Layout;

/**
 * The view that shows the text box over the canvas, as the text mode sees it.
 */
interface CanvasHost {
	void createTextBox(RectF rectF, Editable editable, TextInfo textInfo);

	void createTextBox(Point point);

	boolean isShowTextBox();

	void showTextBox(boolean isShow);

	Point getTextBoxPosition();

	int getTextBoxWidth();

	int getTextBoxHeight();

	Layout.Alignment getTextBoxAlignment();

	Editable getTextBoxText();

	void setObjectID(int objectID);

	int getObjectID();

	void restoreTextSettingInfo();
}
