/*
 * Adds one step of a stroke's outline to a Path. It adds a circle at the current brush point when
 * the joint can't be drawn as a plain continuation, and a line between the previous point's right
 * and left edges. Nothing is added until the stroke has at least four sample points.
 */
package com.samsung.sdraw;

import android.graphics.Path;

import java.util.Vector;

final class PathRenderer implements PathBuilder {
    PathRenderer() {
    }

    @Override // com.samsung.sdraw.PathBuilder
    public final void addSegment(Stroke stroke, int brushPointIndex, Path path, BrushPoint previousPoint) {
        // Clamps the index into the brush point list. For example, with 5 points an index of 7
        // becomes 4 and an index of -1 becomes 0.
        int brushPointIndex2 = Math.max(0, Math.min(stroke.getBrushPoints().size() - 1, brushPointIndex));
        BrushPoint currentPoint = (BrushPoint) stroke.getBrushPoints().get(brushPointIndex2);
        Vector sSamplePoints = stroke.getSamplePoints();
        int sampleSize = sSamplePoints.size();
        if (sampleSize >= 4) {
            // Reads the three samples that come before the newest one; the newest sample isn't
            // used here.
            SamplePoint s1 = (SamplePoint) sSamplePoints.get(sampleSize - 4);
            SamplePoint s2 = (SamplePoint) sSamplePoints.get(sampleSize - 3);
            SamplePoint s3 = (SamplePoint) sSamplePoints.get(sampleSize - 2);
            boolean firstTurnIsLeft = GeomPoint.isLeftTurn(s1.x, s1.y, s2.x, s2.y);
            boolean secondTurnIsLeft = GeomPoint.isLeftTurn(s2.x, s2.y, s3.x, s3.y);
            boolean isSimple = stroke.getStyle().isSimple();
            // Adds a round joint when any of these holds: there is no previous point, the style
            // isn't simple, the style isn't fully opaque, the turn direction changes between the
            // two sample pairs, or any edge coordinate moved by more than 5 units.
            if (previousPoint == null || !isSimple || stroke.getStyle().getAlpha() != 255 || firstTurnIsLeft != secondTurnIsLeft || Math.abs(currentPoint.rightX - previousPoint.rightX) > 5.0f || Math.abs(currentPoint.rightY - previousPoint.rightY) > 5.0f || Math.abs(currentPoint.leftX - previousPoint.leftX) > 5.0f || Math.abs(currentPoint.leftY - previousPoint.leftY) > 5.0f) {
                path.addCircle(currentPoint.x, currentPoint.y, currentPoint.width, Path.Direction.CW);
            }
            if (previousPoint != null) {
                // Draws a line across the previous point from its right edge to its left edge.
                path.moveTo(previousPoint.rightX, previousPoint.rightY);
                path.lineTo(previousPoint.leftX, previousPoint.leftY);
            }
        }
    }
}
