package com.samsung.sdraw;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.text.DynamicLayout;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;

public class CanvasView extends View implements CanvasHost {
  boolean isTextFiltered = false;
  String currentText = "";
  private boolean flagY = false;
  private boolean flagV;
  // Last raw touch position, used to compute drag deltas
  private int     canvasWidth;
  private int     canvasHeight;
  /**
   * True only while a tap is being replayed into the editor at ACTION_UP.
   */
  private boolean forwardingTouch = false;
  /**
   * Set on an edge press or once a middle drag passes the 5 px slop. ACTION_UP reads it to tell a
   * tap from a move.
   */
  private boolean dragging = false;

  private DrawableLoader2 drawableLoader;
  private TextSettingInfo textSettingInfo;
  private ModeContext     modeContext;
  private SettingView     settingView;

  private ImageButton closeButton;
  private int         closeButtonOffsetX;
  private int         closeButtonOffsetY;
  /**
   * Gates both moving from the middle and tap-to-edit. The close button is laid out only while
   * this is false.
   */
  private boolean     closeButtonVisible = true;

  private ExEditText        textEditor;
  private ImageButton       deleteButton;
  private int               deleteButtonWidth;
  private int               deleteButtonHeight;
  private ImageView         popupArrow;
  private int               pickerWidth;
  private int               pickerHeight;

  private ResizeHandle      resizeHandle;
  private Drawable          borderDrawable;
  private RectF             canvasBounds = new RectF(0, 0, 800f, 480f);

  /**
   * Compared against scene-mapped points, not against view margins.
   */
  private Rect      canvasBounds2;
  private boolean   dirty = false;

  private View.OnTouchListener externalTouchListener;
  // Moves or resizes the text box depending on where the touch starts, and keeps the buttons beside it
  private View.OnTouchListener touchListener = new View.OnTouchListener() {
      public boolean onTouch(View view, MotionEvent event) {
        // The external listener is skipped while forwardingTouch is set, which is only during the
        // replayed tap at ACTION_UP.
        if (!forwardingTouch && externalTouchListener != null)
          externalTouchListener.onTouch(view, event);

        boolean paddingLeft = false;
        boolean paddingRight = false;
        boolean paddingTop = false;
        boolean paddingBottom = false;
        int touchLimit = 5;
        switch (event.getAction()) {
          case MotionEvent.ACTION_DOWN:
            // canvasBoundsX comes from the height and is tested against y. canvasBoundsY comes
            // from the width and is tested against x. A touch within touchLimit of the padding
            // counts as an edge. For example, with height 200 and padding 40, any y above 150 is
            // the bottom band.
            int canvasBoundsX = view.getHeight() - view.getPaddingTop();
            int canvasBoundsY = view.getWidth() - view.getPaddingLeft();
            canvasWidth = (int) event.getRawX();
            canvasHeight = (int) event.getRawY();
            if (view.getPaddingTop() + touchLimit > event.getY())
              paddingTop = true;
            if (view.getPaddingLeft() + touchLimit > event.getX())
              paddingLeft = true;
            if (canvasBoundsX - touchLimit < event.getY() + touchLimit)
              paddingBottom = true;
            if (canvasBoundsY - touchLimit < event.getX() + touchLimit)
              paddingRight = true;

            textEditor.setVisibility(View.VISIBLE);
            resizeHandle = ResizeHandle.NONE;
            dragging = true;
            // Edge and corner handles exist only while the editor is not focusable in touch mode.
            // In edit mode the handle stays NONE, and the event is left unconsumed for the editor.
            if (!textEditor.isFocusableInTouchMode()) {
              if (paddingLeft) {
                if (paddingTop) {
                  resizeHandle = ResizeHandle.TOP_LEFT;
                }
                else if (paddingBottom) {
                  resizeHandle = ResizeHandle.BOTTOM_LEFT;
                }
                else
                  resizeHandle = ResizeHandle.LEFT;
              }
              else if (paddingRight) {
                if (paddingTop) {
                  resizeHandle = ResizeHandle.TOP_RIGHT;
                }
                else if (paddingBottom) {
                  resizeHandle = ResizeHandle.BOTTOM_RIGHT;
                }
                else
                  resizeHandle = ResizeHandle.RIGHT;
              }
              else if (paddingTop)
                resizeHandle = ResizeHandle.TOP;
              else if (paddingBottom)
                resizeHandle = ResizeHandle.BOTTOM;
              else {
                // An interior touch clears dragging so that ACTION_UP can tell a tap from a move.
                // It becomes a move (CENTER) only when closeButtonVisible is set.
                dragging = false;
                if (closeButtonVisible) {
                  if (textEditor.isFocusableInTouchMode() == true)
                    break;
                  resizeHandle = ResizeHandle.CENTER;
                }
              }
            }
            // Claiming the touch cancels any pending long press, and the rest of the gesture then
            // goes to the handle logic.
            if (resizeHandle != ResizeHandle.NONE) {
              view.cancelLongPress();
              return true;
            }
            break;
          case MotionEvent.ACTION_UP: {
            RelativeLayout.LayoutParams editorParams = (RelativeLayout.LayoutParams) textEditor
                .getLayoutParams();
            // bounds.right and bounds.bottom hold the editor's width and height here, not edge
            // coordinates. Every check below and fitTextBoxToBounds treat them as sizes.
            Rect bounds = new Rect(editorParams.leftMargin, editorParams.topMargin,
                editorParams.width, editorParams.height);
            // The content corner (inside the padding) is mapped to scene coordinates, and then the
            // padding is subtracted and the result rounded. This gives the box's outer corner to
            // compare with canvasBounds2.
            PointF scenePoint = modeContext.stage.mapToScene(new PointF(bounds.left
                + textEditor.getPaddingLeft(), bounds.top + textEditor.getPaddingTop()));

            scenePoint.x = Math.round(scenePoint.x - textEditor.getPaddingLeft());
            scenePoint.y = Math.round(scenePoint.y - textEditor.getPaddingTop());
            if (fitTextBoxToBounds(bounds, true)) {
              editorParams.width = bounds.right;
              editorParams.height = bounds.bottom;
            }
            // For example, leftMargin 30 with width 200 becomes leftMargin 0 with width 230.
            if (scenePoint.x < 0.0F) {
              editorParams.width += editorParams.leftMargin;
              editorParams.leftMargin = 0;
            }
            if (scenePoint.y < 0.0F) {
              editorParams.height += editorParams.topMargin;
              editorParams.topMargin = 0;
            }
            // The width is cut so the right edge meets canvasBounds2.right. For example, a right
            // edge of 800 with leftMargin 650 gives width 150.
            if (scenePoint.x + editorParams.width > canvasBounds2.right) {
              editorParams.width = (canvasBounds2.right - editorParams.leftMargin);
            }
            if (scenePoint.y + editorParams.height > canvasBounds2.bottom)
              editorParams.height = (canvasBounds2.bottom - editorParams.topMargin);
            textEditor.setLayoutParams(editorParams);
            // The close button is repositioned only when closeButtonVisible is false. If its
            // offset position goes negative, it moves 30 px and 20 px in from the box's
            // bottom-right corner.
            if (!closeButtonVisible) {
              RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton
                  .getLayoutParams();

              closeParams.leftMargin = (editorParams.leftMargin - closeButtonOffsetX);
              closeParams.topMargin = (editorParams.topMargin - closeButtonOffsetY + 10);
              // -2 is RelativeLayout.LayoutParams.WRAP_CONTENT.
              closeParams.width = -2;
              closeParams.height = -2;
              if (closeParams.leftMargin < 0)
                closeParams.leftMargin = (editorParams.leftMargin + editorParams.width - 30);
              if (closeParams.topMargin < 0)
                closeParams.topMargin = (editorParams.topMargin + editorParams.height - 20);
              if (closeParams.leftMargin < canvasBounds.left) {
                closeParams.leftMargin = (int) canvasBounds.left;
              }
              if (closeParams.leftMargin + closeParams.width > canvasBounds.right)
                closeParams.leftMargin = (int) (canvasBounds.right - closeButtonOffsetX);
              if (closeParams.topMargin < canvasBounds.top) {
                closeParams.topMargin = (int) canvasBounds.top;
              }
              if (closeParams.topMargin + closeParams.height > getBottom())
                closeParams.topMargin = (int) (canvasBounds.bottom - closeButtonOffsetY);
              // A failing setLayoutParams is printed and swallowed, so the delete button and arrow
              // are still placed.
              try {
                closeButton.setLayoutParams(closeParams);
              } catch (Exception e) {
                e.printStackTrace();
              }
            }

            RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton
                .getLayoutParams();

            // The delete button is centred over the box. For example, with leftMargin 100,
            // paddingLeft 40, scale 1, width 200 and pickerWidth 40, the left margin is 100 - 40 +
            // 100 - 10 = 150. With topMargin 200, button height 50 and pickerHeight 20, the top
            // margin is 130.
            deleteParams.leftMargin = (int) (editorParams.leftMargin
                - textEditor.getPaddingLeft() * getScale() + editorParams.width * getScale() / 2.0F - pickerWidth / 4.0f);
            deleteParams.topMargin = (int) (editorParams.topMargin
                - deleteButtonHeight - pickerHeight * getScale());
            deleteParams.width = deleteButtonWidth;
            deleteParams.height = deleteButtonHeight;

            // displayFlag values: 0 puts the button above the box with the arrow below it pointing
            // down. 1 puts it below the box with the arrow above it pointing up. 2 puts it inside
            // the box's bottom edge with the arrow pointing down. The checks run in order and
            // later ones override earlier ones, so a below-box placement that runs past
            // getBottom() falls back to 2.
            int displayFlag = 0;
            if (deleteParams.topMargin < 0) {
              deleteParams.topMargin = (int) (editorParams.topMargin
                  - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                  + textEditor.getPaddingBottom() / getScale() + pickerHeight);
              displayFlag = 1;
            }
            if (deleteParams.topMargin < getTop()) {
              deleteParams.topMargin = (int) (editorParams.topMargin
                  - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                  + textEditor.getPaddingBottom() / getScale() + pickerHeight);
              displayFlag = 1;
            }
            if (deleteParams.topMargin + deleteParams.height > getBottom()) {
              deleteParams.topMargin = (int) (editorParams.topMargin
                  - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                  - textEditor.getPaddingBottom() * getScale() - deleteButtonHeight);
              displayFlag = 2;
            }
            try {
              deleteButton.setLayoutParams(deleteParams);
            } catch (Exception e) {
              e.printStackTrace();
            }

            RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) popupArrow
                .getLayoutParams();

            // The arrow is centred horizontally on the delete button.
            arrowParams.leftMargin = (deleteParams.leftMargin + deleteButtonWidth / 2 - pickerWidth / 2);
            if (displayFlag == 2) {
              arrowParams.topMargin = (deleteParams.topMargin + deleteButtonHeight);
              popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
            } else if (displayFlag == 1) {
              arrowParams.topMargin = (deleteParams.topMargin - pickerHeight);
              popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
            } else {
              arrowParams.topMargin = (deleteParams.topMargin + deleteButtonHeight);
              popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
            }
            arrowParams.width = pickerWidth;
            arrowParams.height = pickerHeight;
            try {
              popupArrow.setLayoutParams(arrowParams);
            } catch (Exception e) {
              e.printStackTrace();
            }
            if (closeButtonVisible) {
              // A tap inside the box with no drag switches it to edit mode. The 40 px padding set
              // here is the band that the edge checks on ACTION_DOWN measure from (padding + 5).
              if ((!dragging) && (!textEditor.isFocusableInTouchMode())) {
                textEditor.setBackgroundDrawable(borderDrawable);
                textEditor.setPadding(40, 40, 40, 40);
                textEditor.setFocusableInTouchMode(true);
                // Replay a full tap on the editor so it takes focus
                forwardingTouch = true;
                // The incoming event is reused with its action rewritten. It ends as ACTION_UP,
                // which matches the action it arrived with.
                event.setAction(MotionEvent.ACTION_DOWN);
                textEditor.onTouchEvent(event);
                event.setAction(MotionEvent.ACTION_UP);
                textEditor.onTouchEvent(event);
                forwardingTouch = false;
              }
              dragging = false;
            }
            // Clearing the handle means stray moves after ACTION_UP are ignored until the next
            // ACTION_DOWN.
            resizeHandle = ResizeHandle.NONE;
            view.setLongClickable(true);
            break;
          }
          case MotionEvent.ACTION_MOVE:
            if (resizeHandle != ResizeHandle.NONE) {
              RelativeLayout.LayoutParams editorParams  = (RelativeLayout.LayoutParams) textEditor.getLayoutParams();
              Rect bounds = new Rect(editorParams.leftMargin, editorParams.topMargin,
                  editorParams.width, editorParams.height);
              int i;
              int j;
              // Left-edge drag. i is the new left edge in parent coordinates and j the width
              // gained, which is positive when dragging outward. After the add at 264, the add at
              // 269 and the subtract at 271, bounds.right ends at width + j if the move was
              // accepted and at the old width if not. Both cases are then floored at padding + 4 *
              // text size. For example, with 80 px of padding and text size 30, the width never
              // drops below 200.
              if ((resizeHandle == ResizeHandle.LEFT) || (resizeHandle == ResizeHandle.TOP_LEFT) || (resizeHandle == ResizeHandle.BOTTOM_LEFT)) {

                i = (int) (editorParams.leftMargin + event.getX());
                j = Math.round((bounds.left - i) / getScale());
                int k = textEditor.getPaddingLeft() + textEditor.getPaddingRight();
                bounds.right += j;
                if (bounds.right > k + textSettingInfo.getTextSize() * 4) {
                  bounds.left = editorParams.leftMargin;
                  editorParams.leftMargin = i;
                  editorParams.width += j;
                  bounds.right += j;
                }
                bounds.right -= j;
                if (bounds.right < k + textSettingInfo.getTextSize() * 4) {
                  bounds.right =(k + textSettingInfo.getTextSize() * 4);
                }
              }

              // Right-edge drag: the width follows the local x and uses the same minimum as the
              // left edge.
              if ((resizeHandle == ResizeHandle.RIGHT) || (resizeHandle == ResizeHandle.TOP_RIGHT) || (resizeHandle == ResizeHandle.BOTTOM_RIGHT)) {

                bounds.right = (int) event.getX();
                j = textEditor.getPaddingLeft() + textEditor.getPaddingRight();
                if (bounds.right < j + textSettingInfo.getTextSize() * 4) {
                  bounds.right = (j + textSettingInfo.getTextSize() * 4);
                }
              }
              // The top edge only moves if the content area (height + j minus vertical padding)
              // stays taller than the text laid out at the current width. Empty text is measured
              // with the hint, so even an empty box keeps at least one line of height.
              if ((resizeHandle == ResizeHandle.TOP) || (resizeHandle == ResizeHandle.TOP_LEFT) || (resizeHandle == ResizeHandle.TOP_RIGHT)) {

                i = (int) (editorParams.topMargin + event.getY());
                j = Math.round((bounds.top - i) / getScale());
                TextPaint paint = new TextPaint();
                SpannableStringBuilder builder = new SpannableStringBuilder(
                    textEditor.getText());

                if (builder.length() <= 0) {
                  if (settingView != null)
                    builder.append(settingView.getHintText());
                  else {
                    builder.append("Insert Text");
                  }
                }

                DynamicLayout layout = new DynamicLayout(
                    builder,
                    paint,
                    bounds.right
                        - (textEditor.getPaddingLeft() + textEditor.getPaddingRight()),
                    textEditor.getLayout() == null ? null : textEditor.getLayout()
                        .getAlignment(), 1.0F, 0.0F, false);

                if (editorParams.height + j
                    - (textEditor.getPaddingTop() + textEditor.getPaddingBottom()) > layout
                    .getHeight()) {
                  editorParams.topMargin = i;
                  bounds.top = i;
                  bounds.bottom += j;
                  editorParams.height += j;
                  // If the top passes canvasBounds.top, the overshoot divided by the scale is
                  // taken back off the height and the top is pinned. For example, with topMargin
                  // -10, top 0 and scale 1, the height shrinks by 10 and topMargin becomes 0.
                  if (editorParams.topMargin < canvasBounds.top) {
                    bounds.bottom -= Math.round((canvasBounds.top - editorParams.topMargin)
                        / getScale());
                    editorParams.height -= Math.round((canvasBounds.top - editorParams.topMargin)
                        / getScale());
                    editorParams.topMargin = (int) canvasBounds.top;
                    bounds.top = (int) canvasBounds.top;
                  }
                }
              }
              // The bottom edge follows the local y, with a 100 px floor on the height and no
              // text-height check.
              if ((resizeHandle == ResizeHandle.BOTTOM) || (resizeHandle == ResizeHandle.BOTTOM_LEFT) || (resizeHandle == ResizeHandle.BOTTOM_RIGHT)) {

                bounds.bottom = (int) event.getY();
                if (bounds.bottom < 100) {
                  bounds.bottom = 100;
                }
              }
              PointF scenePoint = modeContext.stage.mapToScene(new PointF(bounds.left
                  + textEditor.getPaddingLeft(), bounds.top + textEditor.getPaddingTop()));

              scenePoint.x = Math.round(scenePoint.x - textEditor.getPaddingLeft());
              scenePoint.y = Math.round(scenePoint.y - textEditor.getPaddingTop());
              // These are the raw screen movements since the last anchor. They are used only for
              // the CENTER move.
              float fv1 = event.getRawX() - canvasWidth;
              float fv2 = event.getRawY() - canvasHeight;
              if (resizeHandle == ResizeHandle.CENTER) {
                if ((closeButtonVisible) && (!dragging)) {
                  // A drag from the middle only starts after the raw pointer has moved more than 5
                  // px on either axis. Until then the move is not consumed and dragging stays
                  // false, so the following ACTION_UP is treated as a tap.
                  if ((fv1 <= 5.0F) && (fv1 >= -5.0F) && (fv2 <= 5.0F) && (fv2 >= -5.0F)) {

                    return false;
                  }
                  dragging = true;
                }
                // canvasBounds2 is shifted into this view's coordinates and then offset by twice
                // its own left and top. For example, (10,20,810,500) with the view at 0,0 becomes
                // (-10,-20,790,460).
                RectF limits = new RectF(canvasBounds2);
                limits.left -= getLeft();
                limits.top -= getTop();
                limits.right -= getLeft();
                limits.bottom -= getTop();
                limits.offset(-limits.left * 2.0F, -limits.top * 2.0F);
                // The box is kept paddingLeft / 6 * scale inside the left limit (about 6.7 px for
                // padding 40 at scale 1). An overrun pushes the margin back instead of applying
                // the delta.
                if (scenePoint.x + fv1 < limits.left + textEditor.getPaddingLeft() / 6.0F * getScale()) {
                  editorParams.leftMargin += (int) (limits.left + textEditor.getPaddingLeft() / 6.0F * getScale() - scenePoint.x);
                  editorParams.rightMargin = 0;
                } else if (fv1 + scenePoint.x + editorParams.width > limits.right) {
                  editorParams.rightMargin = ((int) (scenePoint.x + editorParams.width * getScale()));
                } else {
                  editorParams.leftMargin = (int) (editorParams.leftMargin + fv1);
                  if ((int) scenePoint.x + editorParams.width > limits.right)
                    editorParams.rightMargin = ((int) (scenePoint.x + editorParams.width * getScale()));
                  else
                    editorParams.rightMargin = (-(int) scenePoint.x - editorParams.width);
                }
                if (scenePoint.y + fv2 < limits.top + textEditor.getPaddingTop() / 6.0F * getScale()) {
                  editorParams.topMargin = (int) (editorParams.topMargin + (limits.top
                      + textEditor.getPaddingTop() / 6.0F * getScale() - scenePoint.y));
                  editorParams.bottomMargin = 0;
                } else if (fv2 + scenePoint.y + editorParams.height > limits.bottom) {
                  editorParams.bottomMargin = ((int) (editorParams.topMargin
                      + editorParams.height * getScale() - 1.0F));
                } else {
                  editorParams.topMargin = (int) (editorParams.topMargin + fv2);
                  if (editorParams.topMargin + editorParams.height > limits.bottom)
                    editorParams.bottomMargin = ((int) (editorParams.topMargin + editorParams.height * getScale()));
                  else
                    editorParams.bottomMargin = (-(int) scenePoint.y - editorParams.height);
                }
                // The anchor advances only after a CENTER move, so each move applies only the new
                // delta.
                canvasWidth = (int) event.getRawX();
                canvasHeight = (int) event.getRawY();
              } else {
                // When fitTextBoxToBounds returns true, its right and bottom become the size and
                // its left and top become the margins.
                if (fitTextBoxToBounds(bounds, false)) {
                  editorParams.width = bounds.right;
                  editorParams.height = bounds.bottom;
                  editorParams.leftMargin = bounds.left;
                  editorParams.topMargin = bounds.top;
                }
                PointF resizedPoint = modeContext.stage.mapToScene(new PointF(bounds.left + textEditor.getPaddingLeft(), bounds.top + textEditor.getPaddingTop()));

                resizedPoint.x = Math.round(resizedPoint.x - textEditor.getPaddingLeft());
                resizedPoint.y = Math.round(resizedPoint.y - textEditor.getPaddingTop());

                if (resizedPoint.x < canvasBounds2.left) {
                  editorParams.width = bounds.right;
                  editorParams.leftMargin = canvasBounds2.left;
                }
                if (resizedPoint.y < canvasBounds2.top) {
                  editorParams.height = bounds.bottom;
                  editorParams.topMargin = canvasBounds2.top;
                }
                if (resizedPoint.x + editorParams.width > canvasBounds2.right) {
                  editorParams.width = ((int) (canvasBounds2.right - resizedPoint.x));
                }
                if (resizedPoint.y + editorParams.height > canvasBounds2.bottom) {
                  editorParams.height = ((int) (canvasBounds2.bottom - resizedPoint.y));

                }
                // The right and bottom margins are set so that margin + size + margin equals this
                // view's size. For example, width 800, leftMargin 100 and box width 300 give a
                // rightMargin of 400.
                editorParams.rightMargin = (getWidth() - (editorParams.leftMargin + editorParams.width));

                editorParams.bottomMargin = (getHeight() - (editorParams.topMargin + editorParams.height));
              }

              textEditor.setLayoutParams(editorParams);
              if (!closeButtonVisible) {
                RelativeLayout.LayoutParams closeParams = (RelativeLayout.LayoutParams) closeButton
                    .getLayoutParams();
                closeParams.leftMargin = (editorParams.leftMargin - closeButtonOffsetX);
                closeParams.topMargin = (editorParams.topMargin - closeButtonOffsetY + 10);

                closeParams.width = -2;
                closeParams.height = -2;
                if (closeParams.leftMargin < 0)
                  closeParams.leftMargin = (editorParams.leftMargin + editorParams.width - 30);
                if (closeParams.topMargin < 0)
                  closeParams.topMargin = (editorParams.topMargin + editorParams.height - 20);
                if (closeParams.leftMargin < canvasBounds.left) {
                  closeParams.leftMargin = (int) canvasBounds.left;
                }
                if (closeParams.leftMargin + closeParams.width > canvasBounds.right)
                  closeParams.leftMargin = (int) (canvasBounds.right - closeButtonOffsetX);
                if (closeParams.topMargin < canvasBounds.top) {
                  closeParams.topMargin = (int) canvasBounds.top;
                }
                if (closeParams.topMargin + closeParams.height > getBottom())
                  closeParams.topMargin = (int) (canvasBounds.bottom - closeButtonOffsetY);
                try {
                  closeButton.setLayoutParams(closeParams);
                } catch (Exception e) {
                  e.printStackTrace();
                }
              }
              RelativeLayout.LayoutParams deleteParams = (RelativeLayout.LayoutParams) deleteButton
                  .getLayoutParams();
              deleteParams.leftMargin = (int) (editorParams.leftMargin
                  - textEditor.getPaddingLeft() * getScale() + editorParams.width * getScale() / 2.0F -  pickerWidth / 4.0f);
              deleteParams.topMargin = (int) (editorParams.topMargin
                  - deleteButtonHeight - pickerHeight * getScale());

              deleteParams.width = deleteButtonWidth;
              deleteParams.height = deleteButtonHeight;
              int f = 0;
              if (deleteParams.topMargin < 0) {
                deleteParams.topMargin = (int) (editorParams.topMargin
                   - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                    + textEditor.getPaddingBottom() / getScale() + pickerHeight);

                f = 1;

              }
              if (deleteParams.topMargin < getTop()) {
                deleteParams.topMargin = (int) (editorParams.topMargin
                   - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                    + textEditor.getPaddingBottom() / getScale() + pickerHeight);
                f = 1;
              }
              if (deleteParams.topMargin + deleteParams.height > getBottom()) {
                deleteParams.topMargin = (int) (editorParams.topMargin
                   - textEditor.getPaddingTop() * getScale() + editorParams.height * getScale()
                    - textEditor.getPaddingBottom() * getScale() - deleteButtonHeight);
                f = 2;

              }

              // For example, getRight() 800 with leftMargin 780 gives a rightMargin of 820.
              // ACTION_UP does not apply this step.
              if (deleteParams.leftMargin + deleteParams.width > getRight())
                deleteParams.rightMargin = (getRight() + (getRight() - deleteParams.leftMargin));
              else {
                deleteParams.rightMargin = 0;
              }
              try {
                deleteButton.setLayoutParams(deleteParams);
              } catch (Exception e) {
                e.printStackTrace();
              }
              RelativeLayout.LayoutParams arrowParams = (RelativeLayout.LayoutParams) popupArrow
                  .getLayoutParams();
              arrowParams.leftMargin = (deleteParams.leftMargin + deleteButtonWidth / 2 - pickerWidth / 2);
              if (f == 2) {
                arrowParams.topMargin = (deleteParams.topMargin + deleteButtonHeight);
                popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
              } else if (f == 1) {
                arrowParams.topMargin = (deleteParams.topMargin - pickerHeight);
                popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_up.png"));
              } else {
                arrowParams.topMargin = (deleteParams.topMargin + deleteButtonHeight);
                popupArrow.setImageDrawable(drawableLoader.loadDrawable("/ploating_popup_picker_down.png"));
              }
              arrowParams.width = pickerWidth;
              arrowParams.height = pickerHeight;
              if (arrowParams.leftMargin + arrowParams.width > getRight())
                arrowParams.rightMargin = (getRight() + (getRight() - arrowParams.leftMargin));
              else {
                arrowParams.rightMargin = 0;
              }
              try {
                popupArrow.setLayoutParams(arrowParams);
              } catch (Exception e) {
                e.printStackTrace();
              }
              // Every move is consumed while a handle is active.
              return true;
            }
            break;
        }

        return false;
      }
    };

  // Which edge, corner or the middle of the text box a drag started on
  private static enum ResizeHandle {
    NONE, LEFT, TOP, RIGHT, BOTTOM, TOP_LEFT, TOP_RIGHT, BOTTOM_LEFT, BOTTOM_RIGHT, CENTER;
  }
}
