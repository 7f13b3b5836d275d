/*
 * Three read-only queries that the hover pointer code calls to pick a pointer; SCanvasView answers
 * them from its canvas state.
 */
package com.samsung.spen.internal.tool;

/**
 * Tells the hover pointer which pointer applies: the system pointer, the colour picker, or the
 * one of the current tool (canvas mode 10 pen, 11 eraser, 12 text, 14 filling).
 */
public interface SettingStateProvider {
	public boolean usesSystemPointer();

	public boolean isColorPickerMode();

	public int getToolType();
}
