package com.samsung.sdraw;

/** Creates strokes. */
interface BrushFactory
{
	/** Creates a stroke with the given line style, pressure mode, input type, width and color. */
	Stroke createStroke(Stroke.LineStyle line, Stroke.PressureMode pressure, Stroke.InputType input, float width, int color);
}
