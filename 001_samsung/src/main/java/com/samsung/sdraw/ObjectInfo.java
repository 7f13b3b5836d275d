/*
 * Base for the object descriptions handed to callers; id stays -1 until setID assigns one.
 */
package com.samsung.sdraw;

/**
 * Describes one object on the canvas: its id and the public layer it lies on (0 back, 1 front).
 */
public class ObjectInfo {
	protected int id = -1;
	protected int layerID = 0;

	public int getID() {
		return id;
	}

	public void setID(int id) {
		this.id = id;
	}

	public int getLayerID() {
		return layerID;
	}
}
