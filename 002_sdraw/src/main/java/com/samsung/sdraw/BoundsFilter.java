/*
 * Reports whether a rectangle overlaps the target's dirty rectangle, which is read afresh on each
 * call.
 */
package com.samsung.sdraw;

import android.graphics.RectF;

final class BoundsFilter implements RectChecker {
   private DirtyTracker target;

   public BoundsFilter(DirtyTracker target) {
      this.target = target;
   }

   @Override
   public final boolean intersects(RectF other) {
      RectF bounds = this.target.getDirtyRect();
      // The comparisons are strict, so rectangles that only share an edge count as overlapping.
      return other.left > bounds.right?false:(other.right < bounds.left?false:(other.top > bounds.bottom?false:!(other.bottom < bounds.top)));
   }
}
