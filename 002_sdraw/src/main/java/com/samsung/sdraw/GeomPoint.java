package com.samsung.sdraw;

import android.graphics.PointF;

/**
 * Represents a point in 2D space with floating point precision
 */
class GeomPoint extends PointF {
    public GeomPoint() {
    }

    public GeomPoint(PointF p) {
        this.set(p.x, p.y);
    }

    public GeomPoint(float x, float y) {
        this.set(x, y);
    }

    /** True when the cross product of the two vectors is positive. */
    public static boolean isLeftTurn(float xa, float ya, float xb, float yb) {
        // For example, (1,0) and (0,1) give 1, so true. Parallel vectors give 0, so false.
        return xa * yb - ya * xb > 0.0F;
    }

    /** Angle in degrees of the vector from (x1, y1) to (x2, y2), measured from the y axis. */
    public static float angleBetween(float x1, float y1, float x2, float y2) {
        // atan2(dx, dy) puts 0 degrees along +y and 90 along +x, giving a range of -180 to 180.
        // For example, (0,0) to (1,0) gives 90.
        return (float)(Math.atan2((double)(x2 - x1), (double)(y2 - y1)) * 180.0D / Math.PI);
    }
}
