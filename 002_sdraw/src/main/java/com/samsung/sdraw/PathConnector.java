/*
 * Appends one node's shape to a path; StrokePath uses it for end caps.
 */
package com.samsung.sdraw;

import android.graphics.Path;

interface PathConnector {
	void applyPath(Stroke stroke, Path path, BrushPoint node);
}
