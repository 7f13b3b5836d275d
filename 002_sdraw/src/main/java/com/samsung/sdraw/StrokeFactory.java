/*
 * Creates and returns a new Stroke: it runs init, configures it with the arguments, then sets a
 * BoundsFilter on that stroke, a StrokeStyle and an EmptyCallback.
 */
package com.samsung.sdraw;

final class StrokeFactory implements BrushFactory {
	@Override
	public final Stroke createStroke(Stroke.LineStyle style,
			Stroke.PressureMode SizeStyle, Stroke.InputType InputStyle,
			float size, int color) {
		Stroke stroke = new Stroke();
		stroke.init();
		stroke.configure(style, SizeStyle, InputStyle, size, color);
		stroke.setComponents(new BoundsFilter(stroke), new StrokeStyle(), new EmptyCallback());
		return stroke;
	}
}
