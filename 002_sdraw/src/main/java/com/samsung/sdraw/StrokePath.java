/*
 * Renders a stroke as filled polygons traced through the left and right edge points of its brush
 * nodes. init takes the owner's paint, points and nodes, and picks the join, cap and segment-shape
 * helpers. Each updateDirtyRect call builds the newest piece in strokePath, appends it to the
 * accumulated fillPath, and grows the owner's dirty rect. While the owner is drawing, draw paints
 * only that piece; otherwise it paints the whole fillPath clipped to the area. Before init, every
 * other method returns early.
 */
package com.samsung.sdraw;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;

import java.util.Vector;

final class StrokePath implements StrokeRenderer {
   private Paint paint;
   private Vector<SamplePoint> points;
   private Vector<BrushPoint> nodes;
   private Path strokePath;
   private Path fillPath;
   private RectF bounds;
   private RectF lastBounds;
   private BrushPoint lastNode;
   private Stroke owner;
   private PathBuilder joinDrawer;
   private StrokeShape segmentDrawer;
   private PathConnector capDrawer;

   @Override
   public final void init(Stroke owner) {
      this.owner = owner;
      this.paint = owner.getPaint();
      this.points = owner.getPoints();
      this.nodes = owner.getNodes();
      this.strokePath = new Path();
      this.fillPath = new Path();
      this.bounds = new RectF();
      // Only ROUND and BEVEL joins get a join builder, and only ROUND and SQUARE caps get a cap
      // builder; any other value leaves that field null.
      if(this.paint.getStrokeJoin() == Paint.Join.ROUND) {
         this.joinDrawer = new PathRenderer();
      } else if(this.paint.getStrokeJoin() == Paint.Join.BEVEL) {
         this.joinDrawer = new LinePathBuilder();
      }

      if(this.paint.getStrokeCap() == Paint.Cap.ROUND) {
         this.capDrawer = new RoundCapBuilder();
      } else if(this.paint.getStrokeCap() == Paint.Cap.SQUARE) {
         this.capDrawer = new DotPathBuilder();
      }

      switch(owner.getLineStyle()) {
      case Hightlighter:
         this.segmentDrawer = new HighlighterShape();
         break;
      default:
         this.segmentDrawer = new EmptyStrokeShape();
      }

      // segmentDrawer is always assigned, so later calls on it need no null check.
      this.segmentDrawer.setStroke(owner);
      this.lastBounds = new RectF();
   }

   // nodeInx 0 starts the stroke, -1 finishes it, any other value continues from that node.
   @Override
   public final RectF updateDirtyRect(int nodeInx, boolean curvedDraw) {
      if(this.strokePath == null || this.fillPath == null) {
         return new RectF();
      }

      RectF shapeBounds = new RectF();
      // strokePath holds only the piece built in this call, while fillPath keeps every piece.
      this.strokePath.reset();
      if(nodeInx == 0) {
         SamplePoint first = this.points.firstElement();
         // Needs at least one point and one node, because firstElement throws on an empty Vector.
         // With fewer than two points, the shape bounds stay empty.
         if(this.points.size() >= 2) {
            shapeBounds = this.segmentDrawer.getBounds(true);
            this.segmentDrawer.reset();
         }
         this.fillPath.moveTo(first.pointX, first.pointY);
         this.capDrawer.applyPath(this.owner, this.strokePath, this.nodes.firstElement());
      } else if(nodeInx == -1) {
         if(!this.nodes.isEmpty()) {
            this.capDrawer.applyPath(this.owner, this.strokePath, this.nodes.lastElement());
            shapeBounds = this.segmentDrawer.getBounds(false);
         }
      } else if(curvedDraw) {
         // Continues from the lastNode stored by an earlier call, so nodeInx 0 must come first.
         this.joinDrawer.buildPath(this.owner, nodeInx, this.strokePath, this.lastNode);
      } else {
         // Crosses from the last node's right edge to its left, so the outline built below
         // continues along the left side.
         this.strokePath.moveTo(this.lastNode.rightX, this.lastNode.rightY);
         this.strokePath.lineTo(this.lastNode.leftX, this.lastNode.leftY);
      }

      if(nodeInx != -1) {
         int size = this.nodes.size();
         // A single node keeps only its start cap and returns an empty rect without growing the
         // dirty rect.
         if(size == 1) {
            this.strokePath.close();
            this.fillPath.addPath(this.strokePath);
            this.lastNode = this.nodes.firstElement();
            return new RectF();
         }

         // Outline: forward along the left edge, then back along the right edge.
         BrushPoint node = null;
         // With nodeInx 2 and five nodes, this adds the left points of nodes 2, 3 and 4, then the
         // right points of 4, 3 and 2, closing a band.
         for(int n = nodeInx; n < size; ++n) {
            node = this.nodes.get(n);
            this.strokePath.lineTo(node.leftX, node.leftY);
         }

         if(node != null) {
            this.lastNode = new BrushPoint(node);
         }

         for(int n = size - 1; n >= nodeInx; --n) {
            BrushPoint back = this.nodes.get(n);
            this.strokePath.lineTo(back.rightX, back.rightY);
         }

         this.strokePath.close();
      }

      // This also runs when finishing, so the end cap becomes part of the fill.
      this.fillPath.addPath(this.strokePath);
      if(!this.strokePath.isEmpty()) {
         RectF bounds1 = new RectF();
         float e = 0.0F;
         // The margin is the stroke width, doubled for erasers: bounds (100,100)-(150,120) at
         // width 10 grow to (90,90)-(160,130), or to (80,80)-(170,140) for an eraser.
         if(this.owner.getLineStyle() == Stroke.LineStyle.Eraser) {
            e = this.paint.getStrokeWidth() * 2.0F;
         } else {
            e = this.paint.getStrokeWidth();
         }

         this.strokePath.computeBounds(bounds1, false);
         this.bounds.set(bounds1.left, bounds1.top, bounds1.right, bounds1.bottom);
         // Sorting makes left ≤ right and top ≤ bottom before the negative inset widens the rect.
         this.bounds.sort();
         this.bounds.inset(-e, -e);
         this.owner.getDirtyRect().union(this.bounds);
      }

      if(nodeInx == -1) {
         // Emptied so a later live draw does not paint the finished piece again.
         this.strokePath.reset();
      }

      if(!shapeBounds.isEmpty()) {
         // The returned bounds cover both this and the previous segment-shape area.
         this.bounds.union(shapeBounds);
         this.bounds.union(this.lastBounds);
         this.owner.getDirtyRect().union(shapeBounds);
         this.lastBounds = shapeBounds;
      }

      // Blur and Emboss strokes return the owner's whole dirty rect; other styles return only this
      // call's bounds.
      return this.owner.getLineStyle() != Stroke.LineStyle.Blur && this.owner.getLineStyle() != Stroke.LineStyle.Emboss?this.bounds:this.owner.getDirtyRect();
   }

   @Override
   public final void draw(Canvas canvas, RectF dirtyArea) {
      if(this.strokePath != null && this.fillPath != null && this.paint != null) {
         canvas.save();
         // A finished or redrawing stroke paints the full fill inside the dirty area. While
         // drawing live, only the newest piece is painted, plus a circle at the last node for
         // round joins.
         if(!this.owner.isDrawing() || this.owner.isRedrawing()) {
            canvas.clipRect(new RectF(dirtyArea));
            this.segmentDrawer.draw(canvas);
            canvas.drawPath(this.fillPath, this.paint);
         } else {
            if(this.paint.getStrokeJoin() == Paint.Join.ROUND && this.lastNode != null) {
               canvas.drawCircle(this.lastNode.x, this.lastNode.y, this.lastNode.width, this.paint);
            }

            // The segment shape is painted live only when exactly four sample points exist.
            if(this.points.size() == 4) {
               this.segmentDrawer.draw(canvas);
            }

            canvas.drawPath(this.strokePath, this.paint);
         }

         // The debug overlay outlines fillPath, then marks right, left and centre node points and
         // the raw sample points, each set in its own colour.
         if(this.owner.isRedrawing() && this.owner.isDebugMode()) {
            Paint debugPaint = new Paint(this.paint);
            debugPaint.setStyle(Paint.Style.STROKE);
            debugPaint.setColor(-256);
            debugPaint.setStrokeWidth(1.0F);
            canvas.drawPath(this.fillPath, debugPaint);
            debugPaint.setStyle(Paint.Style.FILL);
            debugPaint.setStrokeWidth(4.0F);
            debugPaint.setColor(-65536);

            for(BrushPoint node : this.nodes) {
               canvas.drawPoint(node.rightX, node.rightY, debugPaint);
            }

            debugPaint.setColor(-16776961);

            for(BrushPoint node : this.nodes) {
               canvas.drawPoint(node.leftX, node.leftY, debugPaint);
            }

            debugPaint.setColor(-16711936);

            for(BrushPoint node : this.nodes) {
               canvas.drawPoint(node.x, node.y, debugPaint);
            }

            debugPaint.setColor(-65281);
            debugPaint.setStrokeWidth(4.0F);

            for(int i = 0; i < this.points.size(); ++i) {
               SamplePoint point = this.points.get(i);
               canvas.drawPoint(point.pointX, point.pointY, debugPaint);
            }
         }

         // Pairs with the save above, undoing the clip.
         canvas.restore();
      }
   }

   @Override
   public final void reset() {
      if(this.strokePath != null && this.fillPath != null) {
         // Fresh Path objects replace the old ones, so after init the paths are never null.
         // lastNode and bounds are kept.
         this.fillPath.reset();
         this.fillPath = new Path();
         this.strokePath.reset();
         this.strokePath = new Path();
      }
   }
}
