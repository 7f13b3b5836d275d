/*
 * Sprite layer that creates three bitmap layers sized from the config, the middle one using the
 * second-layer size, plus a full-size base bitmap. addItem records each item as an undo command
 * and empties the redo stack. When the undo stack has reached the history limit, the command at
 * its tail is removed and its stroke is painted into the base bitmap and released. Image items are
 * also kept in their own list.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.LinkedList;
import java.util.Vector;

final class HistoryLayer extends SpriteLayer {
   private Tag tag;
   private LinkedList<ImageItem> sprites;

   public HistoryLayer(BaseCanvasController controller) {
      super(controller);
      int[] w = new int[]{controller.config.getWidth(), controller.config.getSecondLayerWidth(), controller.config.getWidth()};
      int[] h = new int[]{controller.config.getHeight(), controller.config.getSecondLayerHeight(), controller.config.getHeight()};
      // Must run before the loop: it releases any existing layers and starts an empty Vector for
      // the three new ones.
      this.resetLayers();

      for(int i = 0; i < 3; ++i) {
         this.bitmapLayers.add(new BitmapLayer(w[i], h[i]));
      }

      this.sprites = new LinkedList<>();
      // Any earlier base bitmap is recycled before it is replaced.
      if(baseBitmap != null) {
         baseBitmap.recycle();
      }

      baseBitmap = Bitmap.createBitmap(controller.config.getWidth(), controller.config.getHeight(), Bitmap.Config.ARGB_8888);
   }

   @Override
   public final void addItem(DirtyTracker sprite) {
      this.items.add(sprite);
      int limit = this.controller.config.getHistoryLimit();
      if(this.undoStack.size() == limit) {
         // History is full: the oldest stroke is flattened into the base bitmap.
         Command cmd;
         // With a full history, the tail command must be an AddItemCommand wrapping a Stroke;
         // anything else, or an empty stack, throws.
         if((cmd = this.undoStack.pollLast()) == null || !(cmd instanceof AddItemCommand) || !(((AddItemCommand)cmd).item instanceof Stroke)) {
            throw new IllegalArgumentException(String.format("addSprite : lastCommand is null"));
         }

         Stroke stroke = (Stroke)((AddItemCommand)cmd).item;
         // When there is no base bitmap, the polled stroke leaves the history without being
         // painted.
         if(baseBitmap != null) {
            stroke.draw(new Canvas(baseBitmap), stroke.getDirtyRect());
            Stroke.releaseNodes(stroke.getNodes());
            stroke.release();
         }
      }

      this.undoStack.push(new AddItemCommand(sprite, this));
      this.redoStack.clear();
      sprite.setDirty(true);
      // Listeners are notified only once a tag is set.
      if(this.tag != null) {
         this.notifyItemsChanged();
         this.notifyHistoryChanged();
      }

      if(sprite instanceof ImageItem) {
         this.sprites.add((ImageItem)sprite);
      }

   }

   @Override
   protected final void resetLayers() {
      if(bitmapLayers != null) {
         this.releaseLayers();
      }

      this.bitmapLayers = new Vector<>();
   }

   interface Tag {
      
   }
}
