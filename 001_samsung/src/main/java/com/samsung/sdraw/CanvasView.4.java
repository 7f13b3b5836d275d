package com.samsung.sdraw;
import android.graphics.Matrix;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import java.util.ArrayList;
import java.util.LinkedList;

public class CanvasView extends View implements CanvasHost {

  private ModeContext modeContext;
  private float lastScale;
  private boolean flagY = false;

  private DrawableLoader2 drawableLoader;
  /**
   * The bounds start at 800 by 480.
   */
  private RectF canvasBounds = new RectF(0, 0, 800, 480);
  private SettingView settingView;
  private ImageButton closeButton;

  private ImageButton deleteButton;
  private int deleteButtonWidth;
  private int deleteButtonHeight;
  private boolean deleteArmed = false;
  private ExEditText textEditor;
  private TextSettingInfo textSettingInfo2;

  private int lastTouchX;
  private int lastTouchY;

  private int closeButtonOffsetX;
  private int closeButtonOffsetY;

  private ImageView popupArrow;

  private int pickerWidth;
  private int pickerHeight;

  String pendingText = "";
  boolean consumed = false;
  // Close button moved to the right edge of the text editor
  boolean flipLeft = false;
  // Close button moved to the bottom edge of the text editor
  boolean dirty2 = false;
  private boolean multiTouchCancel = true;

  private View.OnTouchListener resizeTouchListener = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View arg0, MotionEvent event) {
      // Raw screen coordinates keep the delta stable while the editor under the finger is itself
      // moving.
      int x = (int) event.getRawX();
      int y = (int) event.getRawY();
      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          lastTouchX = (int) event.getRawX();
          lastTouchY = (int) event.getRawY();
          textEditor.clearFocus();

          break;
        case MotionEvent.ACTION_MOVE:
          float dx_mv = x - lastTouchX;
          float dy_mv = y - lastTouchY;

          // These are the drag limits for the editor, in this view's coordinates. canvasBounds
          // itself is not changed.
          RectF boundsTv = new RectF(canvasBounds);
          boundsTv.left -= getLeft();
          boundsTv.top -= getTop();
          boundsTv.right -= getLeft();
          boundsTv.bottom -= getTop();

          // The net effect is boundsTv.left = getLeft() - canvasBounds.left, and likewise for top,
          // with width and height kept. For example, canvasBounds.left -50 and getLeft() 0 give
          // 50. Width and height are then capped to this view's size.
          PointF offset = new PointF(-boundsTv.left * 2.0f, -boundsTv.top * 2.0f);
          boundsTv.offset(offset.x, offset.y);
          boundsTv.right = boundsTv.left + Math.min(boundsTv.width(), getWidth());
          boundsTv.bottom = boundsTv.top + Math.min(boundsTv.height(), getHeight());

          RelativeLayout.LayoutParams pm = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
          // Layout parameters of the close button
          RelativeLayout.LayoutParams crs = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

          // A move that would cross an edge snaps the editor onto that edge instead of moving it
          // part way. pm.width and pm.height are used as pixel sizes here.
          if (pm.leftMargin + dx_mv < boundsTv.left) {
            pm.leftMargin = (int) boundsTv.left;
          } else if (pm.leftMargin + pm.width + dx_mv > boundsTv.right) {
            pm.leftMargin = (int) (boundsTv.right - pm.width);
          } else {
            pm.leftMargin = (int) (pm.leftMargin + dx_mv);
          }

          if (pm.topMargin + dy_mv < boundsTv.top) {
            pm.topMargin = (int) boundsTv.top;
          } else if (pm.topMargin + pm.height + dy_mv > boundsTv.bottom) {
            pm.topMargin = (int) (boundsTv.bottom - pm.height);
          } else {
            pm.topMargin = (int) (pm.topMargin + dy_mv);
          }

          // This second clamp is against the view height and applies even when boundsTv.bottom
          // lies below it.
          if (pm.topMargin + pm.height >= getHeight()) {
            pm.topMargin = getHeight() - pm.height;
          }

          // Update the coordinates of the x button
          crs.leftMargin = pm.leftMargin - closeButtonOffsetX;
          crs.topMargin = pm.topMargin - closeButtonOffsetY + 10;
          crs.width = RelativeLayout.LayoutParams.WRAP_CONTENT;
          crs.height = RelativeLayout.LayoutParams.WRAP_CONTENT;

          // flipLeft and dirty2 are only decided on ACTION_UP. During a drag the close button
          // keeps the edge chosen at the last release.
          if (flipLeft) {
            crs.leftMargin = pm.leftMargin + pm.width - 30;
            if (crs.leftMargin + closeButton.getWidth() > canvasBounds.width()) {
              crs.leftMargin = (int) canvasBounds.width() - closeButton.getWidth();
            }
          }
          if (dirty2) {
            crs.topMargin = pm.topMargin + pm.height - 20;
            if (crs.topMargin + closeButton.getHeight() > canvasBounds.height()) {
              crs.topMargin = (int) canvasBounds.height() - closeButton.getHeight();
            }
          }
          // Deltas are measured per event, not from the touch-down point, so the last position
          // must be stored after every move.
          lastTouchX = x;
          lastTouchY = y;

          closeButton.setLayoutParams(crs);
          textEditor.setLayoutParams(pm);
          // Layout parameters for a delete button
          RelativeLayout.LayoutParams del = (RelativeLayout.LayoutParams) deleteButton
              .getLayoutParams();

          // This centres the delete button over the editor. For example, leftMargin 100,
          // paddingLeft 10, scale 1, width 200 and pickerWidth 40 give 100 - 10 + 100 - 10 = 180.
          del.leftMargin = pm.leftMargin - (int) (textEditor.getPaddingLeft() * getScale())
              + ((int) (pm.width * getScale() / 2)) - (pickerWidth / 4);

          // The default place is above the editor, leaving room for the arrow. For example,
          // topMargin 100, deleteButtonHeight 50, pickerHeight 20 and scale 1 give 30.
          del.topMargin = (int) (pm.topMargin - deleteButtonHeight - pickerHeight * getScale());

          del.width = deleteButtonWidth;
          del.height = deleteButtonHeight;

          // variable to keep track of the location of the picker
          int pickerPosition = 0;

          // The checks run in order, so a later match overrides an earlier one.
          if (del.topMargin < 0) {
            del.topMargin = pm.topMargin - (int) (textEditor.getPaddingTop() * getScale())
                + (int) (pm.height * getScale()) + (int) (textEditor.getPaddingBottom() / getScale()) + pickerHeight;
            pickerPosition = 1;
          }
          if (del.topMargin < getTop()) {
            del.topMargin = pm.topMargin - (int) (textEditor.getPaddingTop() * getScale())
                + (int) (pm.height * getScale()) + (int) (textEditor.getPaddingBottom() / getScale()) + pickerHeight;
            pickerPosition = 1;
          }
          // This check runs last, so overflow past the view's bottom wins over both earlier
          // placements.
          if (del.topMargin + del.height > getBottom()) {
            del.topMargin = pm.topMargin - (int) (textEditor.getPaddingTop() * getScale())
                + (int) (pm.height * getScale()) - (int) (textEditor.getPaddingBottom() * getScale()) - deleteButtonHeight;
            pickerPosition = 2;
          }

          // A failure here is only logged, so the arrow is still placed for this event.
          try {
            deleteButton.setLayoutParams(del);
          } catch (Exception e) {
            e.printStackTrace();
          }

          RelativeLayout.LayoutParams pl = (RelativeLayout.LayoutParams) popupArrow
              .getLayoutParams();

          // This centres the arrow on the delete button. For example, del.leftMargin 180,
          // deleteButtonWidth 50 and pickerWidth 40 give 180 + 25 - 20 = 185.
          pl.leftMargin = del.leftMargin
              + ((int) (deleteButtonWidth / 2)) - (pickerWidth / 2);
          if (pickerPosition == 2) {
            pl.topMargin = del.topMargin + deleteButtonHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
          } else if (pickerPosition == 1) {
            pl.topMargin = del.topMargin - pickerHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
          } else {
            pl.topMargin = del.topMargin + deleteButtonHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
          }

          pl.width = pickerWidth;
          pl.height = pickerHeight;

          try {
            popupArrow.setLayoutParams(pl);
          } catch (Exception e3) {
            e3.printStackTrace();
          }

          break;
        case MotionEvent.ACTION_UP:
          RelativeLayout.LayoutParams pm2 = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
          RelativeLayout.LayoutParams crs2 = (RelativeLayout.LayoutParams) closeButton.getLayoutParams();

          // The close-button side is recomputed from the default top-left position. If that lands
          // left of or above 0, the button moves to the right or bottom edge, and the flag keeps
          // it there through the next drag.
          flipLeft = false;
          dirty2 = false;
          crs2.leftMargin = pm2.leftMargin - closeButtonOffsetX;
          crs2.topMargin = pm2.topMargin - closeButtonOffsetY + 10;

          if (crs2.leftMargin < 0) {
            flipLeft = true;
            crs2.leftMargin = pm2.leftMargin + pm2.width - 30;
          }

          if (crs2.topMargin < 0) {
            dirty2 = true;
            crs2.topMargin = pm2.topMargin + pm2.height - 20;
          }

          closeButton.setLayoutParams(crs2);

          // Layout parameters for a delete button
          RelativeLayout.LayoutParams del2 = (RelativeLayout.LayoutParams) deleteButton
              .getLayoutParams();

          del2.leftMargin = pm2.leftMargin - (int) (textEditor.getPaddingLeft() * getScale())
              + ((int) (pm2.width * getScale() / 2)) - (pickerWidth / 4);

          del2.topMargin = (int) (pm2.topMargin - deleteButtonHeight - pickerHeight * getScale());

          del2.width = deleteButtonWidth;
          del2.height = deleteButtonHeight;

          int pickerPosition2 = 0;

          // This is the same placement as during a drag. These fallbacks truncate to int once at
          // the end rather than per term, so results can differ by a pixel from the drag values.
          if (del2.topMargin < 0) {
            del2.topMargin = (int) (pm2.topMargin - (textEditor.getPaddingTop() * getScale())
                + (pm2.height * getScale()) + (textEditor.getPaddingBottom() / getScale()) + pickerHeight);
            pickerPosition2 = 1;
          }
          if (del2.topMargin < getTop()) {
            del2.topMargin = (int) (pm2.topMargin - (textEditor.getPaddingTop() * getScale())
                + (pm2.height * getScale()) + (textEditor.getPaddingBottom() / getScale()) + pickerHeight);
            pickerPosition2 = 1;
          }
          if (del2.topMargin + del2.height > getBottom()) {
            del2.topMargin = (int) (pm2.topMargin - (textEditor.getPaddingTop() * getScale())
                + (pm2.height * getScale()) - (textEditor.getPaddingBottom() * getScale()) - deleteButtonHeight);
            pickerPosition2 = 2;
          }

          try {
            deleteButton.setLayoutParams(del2);
          } catch (Exception e) {
            e.printStackTrace();
          }

          RelativeLayout.LayoutParams pl2 = (RelativeLayout.LayoutParams) popupArrow.getLayoutParams();

          pl2.leftMargin = del2.leftMargin
              + ((int) (deleteButtonWidth / 2)) - (pickerWidth / 2);
          if (pickerPosition2 == 2) {
            pl2.topMargin = del2.topMargin + deleteButtonHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
          } else if (pickerPosition2 == 1) {
            pl2.topMargin = del2.topMargin - pickerHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
          } else {
            pl2.topMargin = del2.topMargin + deleteButtonHeight;
            popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
          }

          pl2.width = pickerWidth;
          pl2.height = pickerHeight;

          try {
            popupArrow.setLayoutParams(pl2);
          } catch (Exception e3) {
            e3.printStackTrace();
          }

          break;
      }
      // Returning false leaves the event unconsumed, so the editor's own touch handling still
      // runs.
      return false;
    }

  };

  private View.OnTouchListener deleteTouchListener = new View.OnTouchListener() {

    @Override
    public boolean onTouch(View v, MotionEvent event) {
      PointF touchPoint = new PointF(event.getX(), event.getY());
      // The hit area is in the button's own coordinates, matching event.getX() and event.getY().
      Rect viewRect = new Rect(0, 0, deleteButton.getWidth(), deleteButton.getHeight());

      switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
          deleteButton.setImageBitmap(drawableLoader.loadBitmap("/ploating_popup_icon_delete_d.png"));
          deleteButton.setBackgroundDrawable(drawableLoader.loadDrawable("/ploating_popup_text_p.png"));
          // Pressing arms the delete. Leaving the button disarms it, and moving back in does not
          // re-arm it, so only a press released without leaving deletes.
          deleteArmed = true;
          break;

        case MotionEvent.ACTION_UP:
          deleteButton.setImageBitmap(drawableLoader.loadBitmap("/ploating_popup_icon_delete_n.png"));
          deleteButton.setBackgroundDrawable(drawableLoader.loadDrawable("/ploating_popup_text_n.png"));
          // deleteArmed is not reset here; the next ACTION_DOWN sets it again.
          if (deleteArmed) {
            deleteSelectedObject();
          }
          break;

        case MotionEvent.ACTION_MOVE:
          boolean inside = viewRect.contains((int) touchPoint.x, (int) touchPoint.y);

          if (!inside) {
            deleteButton.setImageBitmap(drawableLoader.loadBitmap("/ploating_popup_icon_delete_n.png"));
            deleteButton.setBackgroundDrawable(drawableLoader.loadDrawable("/ploating_popup_text_n.png"));
            deleteArmed = false;
          }
          break;
      }

      return false;
    }

  };

  /**
   * Text and image selections are reported through the same objectListener callback. Nothing
   * happens when it is unset.
   */
  private TextMode.OnTextSelectedListener textSelectListener = new TextMode.OnTextSelectedListener() {
    @Override
    public void onTextSelected(ObjectInfo info, boolean isSelect) {
      if (objectListener != null) {
        objectListener.onObjectSelected(info, isSelect);
      }
    }
  };

  private SelectMode.OnImageSelectedListener imageSelectListener = new SelectMode.OnImageSelectedListener() {
    @Override
    public void onImageSelected(ObjectInfo info, boolean isSelect) {
      if (objectListener != null) {
        objectListener.onObjectSelected(info, isSelect);
      }
    }
  };

  private OnSelectChangeListener selectChangeListener = null;
  private OnCanvasMatrixChangeListener matrixChangeListener = null;
  private boolean _isZoomEnabled = true;
  private boolean pendingCanvasSize = false;
  private int pendingWidth = 0;
  private int pendingHeight = 0;
  SharedPreferencesManager preferences;
  PenSettingInfo defaultPenSetting;
  private InitializeFinishListener initializeFinishListener;

  private ArrayList<StrokeSprite> committedStrokes;
  private ArrayList<StrokeSprite> pendingStrokes;
  private ArrayList<AbstractSprite> spriteBuffer;
  private ArrayList<ArrayList<Integer>> intListBuffer;
  // 1: strokes added, 2: strokes removed, 3: strokes changed
  private int currentMode = 0;
  private int spriteCount = 0;
  private boolean dirty = false;
  private long delayMillis = 1000;
  private boolean isTouchBusy = false;
  /**
   * The handler is created with no looper argument, so messages run on the thread that builds this
   * view.
   */
  private Handler uiHandler = new Handler() {

    @Override
    public void handleMessage(Message msg) {
      switch (msg.what) {
        case 1: {
          // When no strokeChangeListener is set, nothing is reported and pendingStrokes is left
          // untouched.
          if (strokeChangeListener != null) {
            setDrawable(false);

            LinkedList<StrokeInfo> changedList = new LinkedList<StrokeInfo>();
            if (currentMode == 2) {

              LinkedList<?> allSprite = modeContext.stage.getSprites();
              LinkedList<?> alterSprite = modeContext.stage.getUndoList();

              // This walks from index spriteCount up to the undo list's size, reading the same
              // indices from the sprite list. Entries that are not strokes are skipped.
              for (int i = spriteCount; i < alterSprite.size(); i++) {
                if (allSprite.get(i) instanceof StrokeSprite) {
                  StrokeSprite strokeSprite = (StrokeSprite) allSprite.get(i);
                  StrokeInfo strokeInfo = strokeSprite.toStrokeInfo();
                  changedList.add(strokeInfo);
                }
              }
            } else {
              for (int i = 0; i < pendingStrokes.size(); i++) {
                StrokeInfo strokeInfo = pendingStrokes.get(i).toStrokeInfo();
                changedList.add(strokeInfo);
              }

              // After a change report pendingStrokes is null, so it must be assigned again before
              // the next mode 1 or mode 3 message.
              if (currentMode == 3) {
                committedStrokes.addAll(pendingStrokes);
                pendingStrokes = null;
              }
            }

            if (currentMode == 1) {
              strokeChangeListener.onStrokesAdded(changedList);
            } else if (currentMode == 2) {
              strokeChangeListener.onStrokesRemoved(changedList);
            } else if (currentMode == 3) {
              strokeChangeListener.onStrokesChanged(changedList);
            }
          }
          break;
        }
        case 3: {
          // msg.obj must be a ComplexSprite. The sprite is added before the layer is cleared and
          // re-rendered, so it appears in the redrawn layer.
          modeContext.stage.addSprite((ComplexSprite) msg.obj, true);
          modeContext.stage.clearLayer(modeContext.mode.getLayerID(modeContext));
          modeContext.stage.renderSprites(modeContext.mode.getLayerID(modeContext));
          modeContext.invalidate();
          break;
        }
        case 2: {
          // isTouchBusy is only ever set here, never cleared, and only when multiTouchCancel is
          // false.
          if (!multiTouchCancel) {
            isTouchBusy = true;
          }
          break;
        }
      }

      super.handleMessage(msg);
    }

  };
  private StrokeListener strokeChangeListener = null;
  private OnSettingViewShowListener settingViewShowListener;
  private boolean flagC = false;
  private boolean flagD = false;

  private Stage.OnSpriteChangeListener spriteChangeListener = new Stage.OnSpriteChangeListener() {
    // Undo and redo availability changes are ignored here.
    @Override
    public void onSpriteChanged(boolean canUndo, boolean canRedo) {
    }

    @Override
    public void onObjectInserted(ObjectInfo info, boolean canUndo, boolean canRedo) {
      if (objectListener != null) {
        objectListener.onObjectInserted(info, canUndo, canRedo);
      }
    }

    @Override
    public boolean onStrokeInserting(StrokeInfo strokeInfo) {
      if (objectListener != null) {
        return objectListener.onStrokeInserting(strokeInfo);
      }
      return false;
    }

    @Override
    public void onObjectDeleted(ObjectInfo info, boolean canUndo, boolean canRedo, boolean canSpriteChanged) {
      if (objectListener != null) {
        objectListener.onObjectDeleted(info, canUndo, canRedo, canSpriteChanged);
      }
    }

    @Override
    public void onObjectChanged(ObjectInfo info, boolean canUndo, boolean canRedo) {
      if (objectListener != null) {
        objectListener.onObjectChanged(info, canUndo, canRedo);
      }
    }

    @Override
    public void onObjectClearAll(boolean recyclable) {
      if (objectListener != null) {
        objectListener.onObjectClearAll(recyclable);
      }
    }
  };
  private OnInitializeFinishListener onInitializeFinishListener;
  private OnObjectListener objectListener;
  private boolean fillSyncPending = false;

  // ====================================================================
  // Nested types
  // ====================================================================

  /**
   * Positions on a bounding box.
   */
  private enum HandleType {
    NONE,
    LEFT,
    TOP,
    RIGHT,
    BOTTOM,
    TOP_LEFT,
    TOP_RIGHT,
    BOTTOM_LEFT,
    BOTTOM_RIGHT,
    CENTER
  }

  /**
   * Forwards hover events to a listener that can be replaced at any time.
   */
  static class HoverDelegate {
    public View.OnHoverListener listener;
    public View.OnHoverListener dispatcher = new View.OnHoverListener() {
      @Override
      public boolean onHover(View v, MotionEvent event) {
        if (HoverDelegate.this.listener != null) {
          return HoverDelegate.this.listener.onHover(v, event);
        }
        return false;
      }
    };

    public void setListener(View.OnHoverListener listener) {
      this.listener = listener;
    }
  }

  /**
   * Listener notified when initialization has finished.
   */
  public interface InitializeFinishListener {
    void onFinish();
  }

  /**
   * Interface to listen to objects being inserted, selected, changed and deleted on the canvas.
   */
  public interface OnObjectListener {
    /**
     * Called when an object is inserted.
     *
     * @param info     Object information
     * @param bUndoing True if caused by an Undo operation
     * @param bRedoing True if caused by a Redo operation
     */
    public void onObjectInserted(ObjectInfo info, boolean bUndoing, boolean bRedoing);

    /**
     * Called when an object is changed.
     *
     * @param info     Object information
     * @param bUndoing True if caused by an Undo operation
     * @param bRedoing True if caused by a Redo operation
     */
    public void onObjectChanged(ObjectInfo info, boolean bUndoing, boolean bRedoing);

    /**
     * Called when an object is deleted.
     *
     * @param info        Object information
     * @param bUndoing    True if caused by an Undo operation
     * @param bRedoing    True if caused by a Redo operation
     * @param bFreeMemory True if the memory of the object is to be freed
     */
    public void onObjectDeleted(ObjectInfo info, boolean bUndoing, boolean bRedoing, boolean bFreeMemory);

    /**
     * Called when a stroke is being inserted.
     *
     * @param info Stroke information
     * @return the value handed back to the stage
     */
    public boolean onStrokeInserting(StrokeInfo info);

    public void onObjectClearAll(boolean bFreeMemory);

    /**
     * Called when an object is selected or deselected.
     *
     * @param info      Object information
     * @param bSelected true, when the object is selected. false, when deselected.
     */
    public void onObjectSelected(ObjectInfo info, boolean bSelected);
  }

  /**
   * Interface to listen stroke changes on the canvas.
   */
  private interface StrokeListener {
    /**
     * Called when strokes are added.
     *
     * @param array List of strokes
     */
    void onStrokesAdded(LinkedList<StrokeInfo> array);

    /**
     * Called when strokes are removed.
     *
     * @param array List of strokes
     */
    void onStrokesRemoved(LinkedList<StrokeInfo> array);

    /**
     * Called when strokes are changed.
     *
     * @param array List of strokes.
     */
    void onStrokesChanged(LinkedList<StrokeInfo> array);
  }

  /**
   * Interface to listen settings views events
   */
  public interface OnSettingViewShowListener {
    /**
     * Called when the text setting view is shown or hidden.
     *
     * @param isShowing true when the text setting view is shown. Otherwise false.
     */
    public void onTextSettingViewShow(boolean isShowing);

    /**
     * Called when the pen setting view is shown or hidden.
     *
     * @param isShowing true when the pen setting view is shown. Otherwise false.
     */
    public void onPenSettingViewShow(boolean isShowing);

    /**
     * Called when the eraser setting view is shown or hidden.
     *
     * @param isShowing true when the eraser setting view is shown. Otherwise false.
     */
    public void onEraserSettingViewShow(boolean isShowing);

    /**
     * Called when the filling setting view is shown or hidden.
     *
     * @param isShowing true when the filling setting view is shown. Otherwise false.
     */
    public void onFillingSettingViewShow(boolean isShowing);

  }

  /**
   * Interface for receiving canvas transform events.
   */
  public interface OnCanvasMatrixChangeListener {
    /**
     * Called when the matrix of the canvas changes.
     *
     * @param matrix
     *            Matrix applied to the canvas
     */
    public void onMatrixChanged(Matrix matrix);

    /**
     * Called when a matrix change of the canvas ends.
     */
    public void onMatrixChangeEnd();
  }

  /**
   * Listener notified when initialization has finished.
   */
  public interface OnInitializeFinishListener {
    /**
     * Called when initialization has finished.
     */
    void onFinish();
  }

  /**
   * Interface for listening to the selection change
   */
  public interface OnSelectChangeListener {
    /**
     * Called when the selection changes.
     */
    public void onSelectChanged();
  }

}
