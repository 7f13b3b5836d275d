/*
 * Keeps all sprites and their undo history, and turns them into the five layer bitmaps that
 * drawLayers stacks. A caller changes a sprite, or lets a command do it, and pushCommand or
 * recordChange then stores the command, drops the redo branch and notifies both listeners. Undo
 * and redo move commands between the two lists and return the area to redraw. The layers must
 * exist, through resize, before rebuild, renderSprite or fullRect are used. Flattened sprites move
 * to fixedSprites and from then on are drawn only through their bitmap.
 */
package com.samsung.sdraw;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.Layout;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * The canvas content in scene coordinates. Five canvas-sized layers: 0 back strokes and fills over
 * the flattened backgroundBitmap, 1 the stroke being drawn or the selected image, 2 back objects
 * over the background theme, 3 front strokes and fills over the flattened fixedSprites2, 4 front
 * objects. On screen they are stacked 2, 0, 4, 3, with 1 right above 0 or on top. The sprites are
 * kept in stage order; the undo and redo lists hold SpriteCommands, and past the history limit the
 * oldest added stroke or fill is drawn into its flattened bitmap. The view matrix maps scene to view.
 */
abstract class AbstractStage {
	/**
	 * Undo entries kept; pushing the 51st removes the oldest, which may flatten its sprite.
	 */
	static final int HISTORY_LIMIT = 50;

	AbstractModeContext context;
	/**
	 * Flattened pixels of back stroke layer 0; it is sized with the layers, carried into the new
	 * size on resize and erased by the clears.
	 */
	Bitmap backgroundBitmap;
	/**
	 * Flattened pixels of front stroke layer 3, handled the same way as backgroundBitmap.
	 */
	Bitmap fixedSprites2;
	/**
	 * Theme pieces wrapped by setBackgroundImages and painted by drawBackgroundTheme.
	 */
	Drawable topBackground;
	Drawable middleBackground;
	Drawable bottomBackground;
	/**
	 * Indexed by internal layer id and holds five entries once resize has run; the layer accessors
	 * index it directly, so they need resize first.
	 */
	List<Layer> listOfLayers = new ArrayList<Layer>();
	/**
	 * Live sprites in stage order: later ones are drawn above earlier ones and are hit first.
	 */
	protected LinkedList<AbstractSprite> sprites = new LinkedList<AbstractSprite>();
	/**
	 * Flattened sprites, kept for type lookups and ClearCommand; they are never rendered one by
	 * one again.
	 */
	protected LinkedList<AbstractSprite> fixedSprites = new LinkedList<AbstractSprite>();
	/**
	 * Newest command last in both lists.
	 */
	protected LinkedList<SpriteCommand> undoList = new LinkedList<SpriteCommand>();
	protected LinkedList<SpriteCommand> redoList = new LinkedList<SpriteCommand>();
	protected Stage.OnSpriteChangeListener listener;
	/**
	 * Internal id 0 or 3, as setSelectLayer stores it.
	 */
	protected int selectedLayer = 0;
	protected boolean drawingFront = false;
	/**
	 * Scene-to-view matrix and its inverse, kept in step by setMatrix.
	 */
	protected final Matrix matrix = new Matrix();
	protected final Matrix inverseMatrix = new Matrix();
	private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

	AbstractStage(AbstractModeContext context) {
		this.context = context;
	}

	// ---------- layers ----------

	/** Makes the layers this size, keeping the flattened bitmaps, and draws everything again. */
	void resize(int width, int height) {
		// Clamped because a bitmap cannot have a zero or negative size.
		width = Math.max(1, width);
		height = Math.max(1, height);
		// At the same size nothing is recreated or redrawn.
		if (!listOfLayers.isEmpty() && getLayerBitmap(0).getWidth() == width && getLayerBitmap(0).getHeight() == height)
			return;
		// Old layer bitmaps are freed before five new, empty ones replace them.
		for (Layer l : listOfLayers)
			l.recycle();
		listOfLayers.clear();
		for (int i = 0; i < 5; i++)
			listOfLayers.add(new Layer(width, height));
		// The flattened bitmaps keep their top-left content: growing pads with transparent pixels
		// and shrinking crops, e.g. 800x600 to 600x800 keeps the top-left 600x600.
		backgroundBitmap = copyInto(backgroundBitmap, width, height);
		fixedSprites2 = copyInto(fixedSprites2, width, height);
		rebuild();
	}

	/**
	 * Returns a new ARGB_8888 bitmap of the size holding old at the origin; old is recycled, so
	 * callers must replace their reference with the result.
	 */
	private static Bitmap copyInto(Bitmap old, int width, int height) {
		Bitmap b = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		if (old != null) {
			new Canvas(b).drawBitmap(old, 0, 0, null);
			old.recycle();
		}
		return b;
	}

	/**
	 * Frees every bitmap and empties the layers, so resize must run before anything is drawn
	 * again.
	 */
	void recycle() {
		for (Layer l : listOfLayers)
			l.recycle();
		listOfLayers.clear();
		if (backgroundBitmap != null)
			backgroundBitmap.recycle();
		if (fixedSprites2 != null)
			fixedSprites2.recycle();
		backgroundBitmap = fixedSprites2 = null;
	}

	Bitmap getLayerBitmap(int layerID) {
		return listOfLayers.get(layerID).bitmap;
	}

	Canvas getLayerCanvas(int layerID) {
		return listOfLayers.get(layerID).canvas;
	}

	boolean layerIsVisible(int layerID) {
		return listOfLayers.get(layerID).isVisible();
	}

	void clearLayer(int layerID) {
		listOfLayers.get(layerID).clearBitmap();
	}

	/** Erases every layer; the background theme is painted again. */
	void clearLayers() {
		for (Layer l : listOfLayers)
			l.clearBitmap();
		drawBackgroundTheme();
	}

	private RectF fullRect() {
		return new RectF(0, 0, getLayerBitmap(0).getWidth(), getLayerBitmap(0).getHeight());
	}

	/** Draws the flattened bitmap of stroke layer 0 or 3 into it. */
	void renderFixedSprites(int layerID) {
		Bitmap b = layerID == 0 ? backgroundBitmap : fixedSprites2;
		// A hidden stroke layer gets nothing; drawLayers skips it too.
		if (b != null && layerIsVisible(layerID))
			getLayerCanvas(layerID).drawBitmap(b, 0, 0, null);
	}

	void renderSprite(int layerID, AbstractSprite sprite) {
		// The whole canvas is passed as the area to draw.
		listOfLayers.get(layerID).renderSprite(sprite, fullRect());
	}

	void renderSprites(int layerID, LinkedList<? extends AbstractSprite> list) {
		for (AbstractSprite s : list)
			renderSprite(layerID, s);
	}

	void renderSpritesExcept(int layerID, LinkedList<? extends AbstractSprite> list, AbstractSprite except) {
		for (AbstractSprite s : list)
			if (s != except)
				renderSprite(layerID, s);
	}

	/** Draws the sprites that belong to this layer, in stage order. */
	void renderSprites(int layerID) {
		for (AbstractSprite s : sprites)
			if (s.getLayerID() == layerID)
				renderSprite(layerID, s);
	}

	/** Draws every layer again from the flattened bitmaps and the sprites; a selected image goes to layer 1. */
	void rebuild() {
		if (listOfLayers.isEmpty())
			return;
		// Looked up before clearing. Only the first selected, visible image in stage order goes to
		// layer 1; everything else is drawn on its own layer.
		AbstractSprite selected = selectedImageSprite();
		clearLayers();
		// Flattened pixels go first so that live sprites land above them, in the order they were
		// drawn.
		renderFixedSprites(0);
		renderFixedSprites(3);
		for (AbstractSprite s : sprites)
			if (s != selected)
				renderSprite(s.getLayerID(), s);
		if (selected != null)
			renderSprite(1, selected);
	}

	/** Stacks the layers on a canvas already set to the view matrix; layer 1 is left out while animating. */
	void drawLayers(Canvas canvas, boolean animating) {
		// Layer 1 sits right above layer 0 only while the back side is selected and not drawing
		// front; e.g. selectedLayer 3 puts it on top of everything.
		boolean bufferLow = selectedLayer == 0 && !drawingFront;
		// Pen-only mode shows the stroke layers alone, so the theme and the objects are not drawn.
		int[] order = context.setting.isObjectSupportPenOnly() ? new int[] {0, 3} : new int[] {2, 0, 4, 3};
		for (int id : order) {
			// Object layers are always drawn; stroke layers follow their visibility.
			if ((id != 0 && id != 3) || layerIsVisible(id))
				canvas.drawBitmap(getLayerBitmap(id), 0, 0, paint);
			if (id == 0 && bufferLow && !animating)
				canvas.drawBitmap(getLayerBitmap(1), 0, 0, paint);
		}
		if (!bufferLow && !animating)
			canvas.drawBitmap(getLayerBitmap(1), 0, 0, paint);
	}

	void setBackgroundImages(Bitmap top, Bitmap middle, Bitmap bottom) {
		// Needs context.view for its resources; a null bitmap clears that piece. Nothing is
		// repainted until drawBackgroundTheme runs.
		topBackground = top == null ? null : new BitmapDrawable(context.view.getResources(), top);
		middleBackground = middle == null ? null : new BitmapDrawable(context.view.getResources(), middle);
		bottomBackground = bottom == null ? null : new BitmapDrawable(context.view.getResources(), bottom);
	}

	/**
	 * Paints the background theme into its object layer (2 with a background layer, else 4): the
	 * top image, the middle one tiled down the page, the bottom one at the lower edge, each as wide
	 * as the canvas.
	 */
	void drawBackgroundTheme() {
		if (listOfLayers.isEmpty())
			return;
		// Without a background layer the theme goes to front object layer 4.
		int id = context.setting.hasBackgroundLayer() ? 2 : 4;
		// Clearing also wipes any objects already on that layer, so sprites must be rendered after
		// the theme, as rebuild does through clearLayers.
		clearLayer(id);
		Canvas canvas = getLayerCanvas(id);
		int w = getLayerBitmap(id).getWidth(), h = getLayerBitmap(id).getHeight();
		float y = 0;
		if (topBackground != null) {
			// Scaled to the canvas width with its aspect kept; e.g. a 100x20 top image on a
			// 400-wide canvas is 80 high, and the tiles start at 80.
			y = topBackground.getIntrinsicHeight() * w / (float) topBackground.getIntrinsicWidth();
			topBackground.setBounds(0, 0, w, (int) y);
			topBackground.draw(canvas);
		}
		if (middleBackground != null) {
			float dy = middleBackground.getIntrinsicHeight() * w / (float) middleBackground.getIntrinsicWidth();
			// Tiles start where the top piece ends and repeat until one would start below h; a
			// tile under one pixel high stops the loop at once. E.g. y=80, dy=50, h=300 gives
			// tiles at 80, 130, 180, 230 and 280, the last running past the edge.
			for (float t = (int) y; t <= h && (int) dy != 0; t += (int) dy) {
				middleBackground.setBounds(0, (int) t, w, (int) (t + dy));
				middleBackground.draw(canvas);
			}
		}
		if (bottomBackground != null) {
			float dy = bottomBackground.getIntrinsicHeight() * w / (float) bottomBackground.getIntrinsicWidth();
			// Anchored so that its lower edge meets h; it is drawn last, over the tiles.
			bottomBackground.setBounds(0, (int) (h - dy), w, h);
			bottomBackground.draw(canvas);
		}
	}

	// ---------- sprites ----------

	LinkedList<AbstractSprite> getSprites() {
		return sprites;
	}

	/** Sprites of the back side (layers 0 and 2) whose class is exactly one of the types, in stage order. */
	LinkedList<AbstractSprite> getBackgroundSprites(Class<?>... types) {
		return filter(sprites, types, Boolean.TRUE);
	}

	/** Sprites of the front side (layers 3 and 4) whose class is exactly one of the types, in stage order. */
	LinkedList<AbstractSprite> getForegroundSprites(Class<?>... types) {
		return filter(sprites, types, Boolean.FALSE);
	}

	LinkedList<AbstractSprite> getSpritesOf(Class<?> type) {
		return filter(sprites, new Class<?>[] {type}, null);
	}

	/** Sprites already flattened out of the history. */
	LinkedList<AbstractSprite> getFixedSpritesOf(Class<?> type) {
		return filter(fixedSprites, new Class<?>[] {type}, null);
	}

	/**
	 * back TRUE keeps layers 0 and 2, FALSE keeps 3 and 4 (and 1), and null keeps all. Matching is
	 * by exact class, so subclasses of a type are left out.
	 */
	private static LinkedList<AbstractSprite> filter(List<AbstractSprite> from, Class<?>[] types, Boolean back) {
		LinkedList<AbstractSprite> out = new LinkedList<AbstractSprite>();
		for (AbstractSprite s : from) {
			boolean isBack = s.getLayerID() == 0 || s.getLayerID() == 2;
			if (back != null && back != isBack)
				continue;
			for (Class<?> t : types)
				if (s.getClass() == t) {
					out.add(s);
					break;
				}
		}
		return out;
	}

	ArrayList<AbstractSprite> getSelectedSprites() {
		// Includes hidden sprites that are still selected, in stage order.
		ArrayList<AbstractSprite> out = new ArrayList<AbstractSprite>();
		for (AbstractSprite s : sprites)
			if (s.isSelected())
				out.add(s);
		return out;
	}

	ImageSprite2 selectedImageSprite() {
		// The bottom-most match wins, since the search runs in stage order.
		for (AbstractSprite s : sprites)
			if (s instanceof ImageSprite2 && s.isSelected() && s.isVisible())
				return (ImageSprite2) s;
		return null;
	}

	/** The top-most image or text object under a view point, or null; it is not selected here. */
	AbstractSprite selectHittedSprite(PointF viewPoint) {
		PointF p = mapToScene(viewPoint);
		// Walks down from the top of the stage order, so the object drawn last wins.
		for (Iterator<AbstractSprite> it = sprites.descendingIterator(); it.hasNext();) {
			AbstractSprite s = it.next();
			// A hidden sprite can still be hit while it stays selected.
			if (!s.isVisible() && !s.isSelected())
				continue;
			// Images use ShapeDrawBehavior's test, where a non-negative result is a hit; text uses
			// its bounds; other sprites are never hit here.
			if (s instanceof ImageSprite2 ? ShapeDrawBehavior.hitTest((ImageSprite2) s, p) >= 0
					: s instanceof TextSprite && s.getBounds().contains(p.x, p.y))
				return s;
		}
		return null;
	}

	/** Layer 0 or 1 (public numbering) takes new strokes, fills and objects. */
	void setSelectLayer(int layer) {
		// Any value other than 1 picks the back side.
		selectedLayer = layer == 1 ? 3 : 0;
	}

	int getSelectedLayerID() {
		return selectedLayer;
	}

	void setDrawingFront(boolean drawingFront) {
		this.drawingFront = drawingFront;
	}

	boolean getDrawingFront() {
		return drawingFront;
	}

	// ---------- view matrix ----------

	void setMatrix(Matrix m) {
		matrix.set(m);
		// A matrix that cannot be inverted leaves inverseMatrix as it was, so mapToScene keeps
		// using the last good inverse.
		matrix.invert(inverseMatrix);
	}

	PointF mapToScene(PointF viewPoint) {
		float[] pt = {viewPoint.x, viewPoint.y};
		inverseMatrix.mapPoints(pt);
		return new PointF(pt[0], pt[1]);
	}

	PointF mapFromScene(PointF scenePoint) {
		float[] pt = {scenePoint.x, scenePoint.y};
		matrix.mapPoints(pt);
		return new PointF(pt[0], pt[1]);
	}

	RectF mapFromScene(RectF sceneRect) {
		RectF r = new RectF(sceneRect);
		// mapRect gives the bounding box of the mapped corners, so under rotation the result is
		// larger than the mapped shape.
		matrix.mapRect(r);
		return r;
	}

	// ---------- changes and history ----------

	/**
	 * Adds a sprite on top. With record, the addition is undoable and the listener is asked first
	 * for a stroke (true keeps it out) and told afterwards for anything else. Returns whether it was
	 * added.
	 */
	boolean addSprite(AbstractSprite sprite, boolean record) {
		// A stroke that the listener refuses never reaches the stage or the history.
		if (record && sprite instanceof StrokeSprite && listener != null
				&& listener.onStrokeInserting(((StrokeSprite) sprite).getStrokeInfo()))
			return false;
		// The sprite is added even when record is false, but then without a command or a listener
		// call.
		sprites.add(sprite);
		if (record) {
			pushCommand(new AddCommand(sprite, this));
			if (listener != null && !(sprite instanceof StrokeSprite))
				listener.onObjectInserted(infoOf(sprite), false, false);
		}
		return true;
	}

	/** Hides the sprite through a VisibilityCommand; without undo it leaves the stage for good. */
	void deleteSprite(AbstractSprite sprite, boolean canUndo) {
		VisibilityCommand c = new VisibilityCommand(sprite, this);
		// redo of a plain VisibilityCommand is the hiding step, so the sprite disappears at once
		// and undo would show it again.
		c.redo();
		// With undo the sprite stays in the list, hidden, so that undo can bring it back. The
		// listener's last argument says whether the removal is final.
		if (canUndo)
			pushCommand(c);
		else
			sprites.remove(sprite);
		if (listener != null)
			listener.onObjectDeleted(infoOf(sprite), false, false, !canUndo);
	}

	/** Records a rotation the sprite has already made. */
	void rotateSprite(AbstractSprite sprite, int newAngle, int oldAngle, boolean record) {
		RotateCommand c = new RotateCommand(sprite, this);
		c.setAngles(newAngle, oldAngle);
		// With record false no command is stored, but the listener still hears of the change.
		recordChange(record ? c : null, sprite);
	}

	/** Moves and resizes an image to the info's rectangle (and takes its bitmap if asked), undoably. */
	void modifyImageSprite(ImageSprite2 sprite, ImageInfo info, boolean changeBitmap) {
		if (changeBitmap && info.getImg() != null)
			sprite.setImage(info.getImg());
		RectF r = info.getRect(), o = sprite.getBounds();
		ResizeCommand c = new ResizeCommand(sprite, this);
		// New corners first and old second, so redo applies the info's rectangle and undo restores
		// the bounds taken just before.
		c.setPoints(corners(r), corners(o));
		c.redo();
		recordChange(c, sprite);
	}

	/** The top-left and bottom-right corners, as ResizeCommand takes them. */
	static PointF[] corners(RectF r) {
		return new PointF[] {new PointF(r.left, r.top), new PointF(r.right, r.bottom)};
	}

	/** Gives a text object new content, place, size and alignment. */
	void modifyTextSprite(TextSprite sprite, PointF pos, int width, int height, Layout.Alignment alignment, Editable text, boolean record) {
		TextCommand c = new TextCommand(sprite, pos, width, height, alignment, text);
		c.redo();
		recordChange(record ? c : null, sprite);
	}

	/** Records a change already made to the sprite, if any command, and tells the listener. */
	void recordChange(SpriteCommand c, AbstractSprite sprite) {
		if (c != null)
			pushCommand(c);
		if (listener != null)
			listener.onObjectChanged(infoOf(sprite), false, false);
	}

	/** Records a change already made. */
	void pushCommand(SpriteCommand c) {
		// With history switched off nothing is stored and no history event goes out; the change
		// itself stays made.
		if (context.setting != null && !context.setting.bHistoricalOperationSupport)
			return;
		// A new change ends the redo branch.
		dropRedo();
		undoList.add(c);
		if (undoList.size() > HISTORY_LIMIT)
			flatten(undoList.removeFirst());
		notifyHistory();
	}

	private void dropRedo() {
		// An undone addition can never come back once the redo branch is gone, so its hidden
		// sprite leaves the stage and goes to SpriteRecycler; other commands are simply dropped.
		for (SpriteCommand c : redoList)
			if (c instanceof AddCommand) {
				sprites.remove(((AddCommand) c).sprite);
				SpriteRecycler.getInstance().enqueue(((AddCommand) c).sprite);
			}
		redoList.clear();
	}

	/** A stroke or fill whose addition leaves the history is drawn into its side's flattened bitmap. */
	private void flatten(SpriteCommand c) {
		AbstractSprite s = c instanceof AddCommand ? ((AddCommand) c).sprite : null;
		// Images, text and hidden strokes or fills are never flattened; they leave the history but
		// stay live sprites.
		if (!(s instanceof StrokeSprite || s instanceof ComplexSprite) || !s.isVisible())
			return;
		// If a later command in the history, such as a deletion, still refers to the sprite, it
		// must stay live so that command can act on it.
		for (SpriteCommand o : undoList)
			if (spriteOf(o) == s)
				return;
		// Drawn into the flattened bitmap of its side over the full canvas; any layer id other
		// than 0 goes to fixedSprites2.
		s.draw(new Canvas(s.getLayerID() == 0 ? backgroundBitmap : fixedSprites2), fullRect());
		sprites.remove(s);
		fixedSprites.add(s);
	}

	boolean isUndoable() {
		return !undoList.isEmpty();
	}

	boolean isRedoable() {
		return !redoList.isEmpty();
	}

	LinkedList<SpriteCommand> getUndoList() {
		return undoList;
	}

	/**
	 * Returns the area the command reports as changed, or null when there is nothing to undo; the
	 * command moves to the redo list.
	 */
	RectF undo() {
		if (undoList.isEmpty())
			return null;
		SpriteCommand c = undoList.removeLast();
		RectF r = c.undo();
		redoList.add(c);
		notifyCommand(c, true);
		return r;
	}

	RectF redo() {
		if (redoList.isEmpty())
			return null;
		SpriteCommand c = redoList.removeLast();
		RectF r = c.redo();
		undoList.add(c);
		notifyCommand(c, false);
		return r;
	}

	private void notifyCommand(SpriteCommand c, boolean undoing) {
		AbstractSprite s = spriteOf(c);
		// ClearCommand has no single sprite, so it only fires the history events.
		if (listener != null && s != null) {
			// Undoing an addition, or redoing a deletion, removes the object; e.g. undo of an
			// AddCommand calls onObjectDeleted(info, true, false, false). The opposite cases
			// insert it, and every other command reports a change.
			if (c instanceof VisibilityCommand && (c instanceof AddCommand) == undoing)
				listener.onObjectDeleted(infoOf(s), undoing, !undoing, false);
			else if (c instanceof VisibilityCommand)
				listener.onObjectInserted(infoOf(s), undoing, !undoing);
			else
				listener.onObjectChanged(infoOf(s), undoing, !undoing);
		}
		notifyHistory();
	}

	void notifyHistory() {
		if (listener != null)
			listener.onSpriteChanged(isUndoable(), isRedoable());
		if (context.historyChangeListener != null)
			context.historyChangeListener.onHistoryChanged(isUndoable(), isRedoable());
	}

	void clearHistory() {
		// Undone additions are recycled first; no history event is sent.
		dropRedo();
		undoList.clear();
	}

	/** The undoable clear: every sprite is hidden and the flattened bitmaps are emptied. */
	void clearSprites() {
		// Built before redo, so it captures the flattened bitmaps and the visible sprites as they
		// are now.
		ClearCommand c = new ClearCommand();
		c.redo();
		pushCommand(c);
	}

	/** Drops all sprites and the history and empties the flattened bitmaps and the layers. */
	void clearStage() {
		// Only live sprites go to the recycler; flattened ones are just dropped.
		for (AbstractSprite s : sprites)
			SpriteRecycler.getInstance().enqueue(s);
		sprites.clear();
		fixedSprites.clear();
		undoList.clear();
		redoList.clear();
		if (backgroundBitmap != null)
			backgroundBitmap.eraseColor(0);
		if (fixedSprites2 != null)
			fixedSprites2.eraseColor(0);
		// Leaves only the theme painted.
		rebuild();
	}

	/** Removes the image and text objects (layers 2 and 4) and the history. */
	void cleanUpObjectLayer() {
		// Removed sprites are not recycled. The history is cleared as well, since its commands
		// could refer to them.
		for (Iterator<AbstractSprite> it = sprites.iterator(); it.hasNext();) {
			int id = it.next().getLayerID();
			if (id == 2 || id == 4)
				it.remove();
		}
		clearHistory();
		// Only the object layers are cleared; the theme is not painted again here.
		clearLayer(2);
		clearLayer(4);
	}

	/**
	 * Returns type-specific info for the listener; any other sprite gets a plain ObjectInfo with
	 * its id and public layer.
	 */
	static ObjectInfo infoOf(AbstractSprite s) {
		if (s instanceof StrokeSprite)
			return ((StrokeSprite) s).getStrokeInfo();
		if (s instanceof ImageSprite2)
			return ((ImageSprite2) s).getImageInfo();
		if (s instanceof TextSprite)
			return ((TextSprite) s).getTextInfo();
		if (s instanceof ComplexSprite)
			return ((ComplexSprite) s).getFillColorInfo();
		return s.describe(new ObjectInfo());
	}

	/**
	 * Returns the sprite a command acts on, or null for commands spanning many sprites, such as
	 * ClearCommand.
	 */
	static AbstractSprite spriteOf(SpriteCommand c) {
		if (c instanceof VisibilityCommand)
			return ((VisibilityCommand) c).sprite;
		if (c instanceof MoveCommand)
			return ((MoveCommand) c).sprite;
		if (c instanceof ResizeCommand)
			return ((ResizeCommand) c).sprite;
		if (c instanceof RotateCommand)
			return ((RotateCommand) c).sprite;
		if (c instanceof TextCommand)
			return ((TextCommand) c).sprite;
		return null;
	}

	/** Adding a sprite: undo hides it, redo shows it again. */
	static class AddCommand extends VisibilityCommand {
		AddCommand(AbstractSprite sprite, AbstractStage stage) {
			super(sprite, stage);
		}

		@Override
		public RectF redo() {
			return super.undo();
		}

		@Override
		public RectF undo() {
			return super.redo();
		}
	}

	/** Swaps a text object's content with the one it had; redo and undo are the same swap. */
	class TextCommand implements SpriteCommand {
		TextSprite sprite;
		private PointF pos;
		private int width, height;
		private Layout.Alignment alignment;
		private Editable text;

		TextCommand(TextSprite sprite, PointF pos, int width, int height, Layout.Alignment alignment, Editable text) {
			this.sprite = sprite;
			this.pos = pos;
			this.width = width;
			this.height = height;
			this.alignment = alignment;
			this.text = text;
		}

		@Override
		public RectF redo() {
			// Captures the sprite's current content before setContent replaces it.
			TextCommand old = new TextCommand(sprite, sprite.pos, sprite.width, sprite.height, sprite.alignment, sprite.text);
			sprite.setContent(text, pos, width, height, alignment, true);
			// Storing the captured content makes the next call restore it; e.g. text A is shown
			// and the command holds B: redo shows B and holds A, and undo then shows A and holds
			// B.
			pos = old.pos;
			width = old.width;
			height = old.height;
			alignment = old.alignment;
			text = old.text;
			// All layers are redrawn, since the text may have moved or changed size.
			rebuild();
			return sprite.getBounds();
		}

		@Override
		public RectF undo() {
			return redo();
		}
	}

	/** Hides every visible sprite and empties the flattened bitmaps; undo brings both back. */
	class ClearCommand implements SpriteCommand {
		private final LinkedList<AbstractSprite> cleared = new LinkedList<AbstractSprite>();
		/**
		 * Copied when the command is built, before redo erases the bitmaps; both flattened bitmaps
		 * must exist by then.
		 */
		private final Bitmap back = backgroundBitmap.copy(Bitmap.Config.ARGB_8888, false);
		private final Bitmap front = fixedSprites2.copy(Bitmap.Config.ARGB_8888, false);

		ClearCommand() {
			// Only sprites visible now are recorded, so undo does not reveal sprites that were
			// hidden earlier.
			for (AbstractSprite s : sprites)
				if (s.isVisible())
					cleared.add(s);
			for (AbstractSprite s : fixedSprites)
				if (s.isVisible())
					cleared.add(s);
		}

		@Override
		public RectF redo() {
			for (AbstractSprite s : cleared) {
				// Deselected so that no hidden sprite stays selected.
				s.deselect();
				s.setVisible(false);
			}
			backgroundBitmap.eraseColor(0);
			fixedSprites2.eraseColor(0);
			rebuild();
			return fullRect();
		}

		@Override
		public RectF undo() {
			for (AbstractSprite s : cleared)
				s.setVisible(true);
			// Erased before painting the copies back, because drawBitmap blends over what is
			// there.
			backgroundBitmap.eraseColor(0);
			fixedSprites2.eraseColor(0);
			new Canvas(backgroundBitmap).drawBitmap(back, 0, 0, null);
			new Canvas(fixedSprites2).drawBitmap(front, 0, 0, null);
			rebuild();
			return fullRect();
		}
	}
}
