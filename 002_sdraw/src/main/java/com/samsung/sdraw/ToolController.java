package com.samsung.sdraw;

import android.graphics.Rect;
import android.view.View;

/** Canvas controller switching between a primary and a secondary drawing tool. */
final class ToolController extends BaseCanvasController
{
	/** Primary drawing tool. */
	private StrokeListener primaryTool = new StrokeTool();

	/** Secondary drawing tool. */
	private StrokeListener secondaryTool = new StrokeToolImpl();

	/** Constructor. */
	public ToolController()
	{
	}

	/** Constructor. */
	public ToolController(View view)
	{
		this.view = view;

		// Creates the stroke factory.
		this.strokeFactory = new StrokeFactory();

		// The default configuration.
		this.config = new SDrawSettings(view == null ? null : view.getContext());

		// Initialize the refresh area.
		this.bounds = new Rect();

		// Start with the primary tool.
		this.currentTool = this.primaryTool;

		// Create the layer(s).
		this.layers = new HistoryLayer(this);
	}

	/** Prepares various structures before zooming procedure. */
	@Override
	protected final void prepareZoom()
	{
		// Nothing to prepare without layers.
		if (layers == null)
			return;

		// Prepare each layer with a zero point.
		GeomPoint scale = new GeomPoint(0, 0);
		// Every layer index gets the same zero point.
		layers.prepareZoom(0, scale);
		layers.prepareZoom(1, scale);
		layers.prepareZoom(2, scale);
	}

	/** Prepares the inner structures before performing fit operation. */
	@Override
	protected final void prepareFit()
	{
		// Nothing to prepare without layers.
		if (layers == null)
			return;

		// Simply prepare the fit for each layer.
		layers.prepareFit(0);
		layers.prepareFit(1);
		layers.prepareFit(2);
	}

	/** Sets the current tool: 1 for the primary, 2 for the secondary one. */
	public final void setTool(int tool)
	{
		switch (tool)
		{
			case 1:
				// The tool in use before the switch is kept as defaultTool. invalidateTool(false)
				// runs while the old tool is still current, and invalidateTool(true) runs after
				// the new one is set.
				this.defaultTool = this.currentTool;
				this.invalidateTool(false);
				this.currentTool = primaryTool;
				this.invalidateTool(true);
				break;

			case 2:
				this.defaultTool = this.currentTool;
				this.invalidateTool(false);
				this.currentTool = secondaryTool;
				this.invalidateTool(true);
				break;

			// Any other code leaves both the current and the default tool unchanged.
			default:
				break;
		}
	}

	/** Returns the current tool: 1 for the primary, 2 for the secondary one, otherwise -1. */
	public final int updateMatrix()
	{
		// Tools are compared by identity, so this reports 1 or 2 only for the exact instances
		// created here.
		if (currentTool == primaryTool)
			return 1;
		else if (currentTool == secondaryTool)
			return 2;
		else
			return -1;
	}

	/** Returns the current center point of canvas view. */
	@Override
	public final GeomPoint getCenterPoint()
	{
		if (layers == null)
			return new GeomPoint();

		return layers.getCenterPoint();
	}

	/** Returns the current scale, or 1 without layers. */
	@Override
	public final float getScale()
	{
		if (layers == null)
			return 1.0f;

		return layers.getScale();
	}
}
