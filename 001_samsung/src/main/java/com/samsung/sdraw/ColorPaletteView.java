/*
 * Draws a 16-cell color grid in two rows of eight and keeps a selected index that D-pad keys or
 * touches can move, reporting picks to an OnColorSelectListener. onSizeChanged builds the cell
 * rectangles from the padded width, and onDraw depends on them, so it must run first. onDraw
 * resizes the view's layout height, draws the cells and then the selection frame on top. The last
 * cell starts as the marker value 0xFEFFFFFF, drawn with a no-color bitmap, and setColor can
 * overwrite it with a custom color.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SoundEffectConstants;
import android.view.View;
import android.view.ViewGroup;

class ColorPaletteView extends View {

    /**
     * Receives the chosen color and its cell index; the touch path passes -1 as the index when the
     * already-selected last cell is touched again.
     */
    interface OnColorSelectListener {

        void onColorSelected(int color, int index);
    }

    /**
     * Index into colors of the highlighted cell, kept in 0..15; its row is index / 8 and its
     * column index % 8.
     */
    private int selectedIndex = 0;

    // Palette colors
    private int[] colors = new int[] { 
        Color.rgb(0xFF, 0xFF, 0xFF), // #ffffff
        Color.rgb(0xFD, 0xFF, 0x2D), // #fdff2d 
        Color.rgb(0xFF, 0x83, 0x5D), // #ff835d 
        Color.rgb(0xFF, 0x00, 0x00), // #ff0000
            
        Color.rgb(0xFF, 0x49, 0xC9), // #ff49c9 
        Color.rgb(0xCA, 0x85, 0xFF), // #ca85ff 
        Color.rgb(0x38, 0xA8, 0xFF), // #38a8ff 
        Color.rgb(0x00, 0x00, 0xFF), // #0000ff
            
        Color.rgb(0x16, 0xCC, 0x79), // #16cc79 
        Color.rgb(0x01, 0x94, 0x2E), // #01942e 
        Color.rgb(0x04, 0x67, 0x2E), // #04672e 
        Color.rgb(0xA5, 0XA5, 0XA5), // #a5a5a5
            
        Color.rgb(0x72, 0x72, 0x72), // #727272 
        Color.rgb(0x30, 0x30, 0x30), // #303030 
        BORDER_COLOR, // #131313 
        0xFEFFFFFF // "no color" cell, replaced by a custom color
    };
    
    /**
     * Static, so it is set when the class loads, before the instance array colors, which lists it
     * as its fifteenth entry, is built.
     */
    protected static final int BORDER_COLOR = Color.rgb(0x13, 0x13, 0x13);
    
    private Paint borderPaint;
    private Paint fillPaint;
    /**
     * Content area in parent coordinates; drawColors only checks it for null, as a sign that
     * onSizeChanged has run.
     */
    private Rect paletteRect;
    /**
     * One square cell at the origin; every drawn cell and the selection frame are offsets of it.
     */
    private Rect cellRect;
    private Rect selectionRect;
    private OnColorSelectListener listener = null;

    /**
     * The three bitmaps are decoded from byte arrays in DrawableResources each time a view is
     * constructed.
     */
    private BitmapDrawable selectionBitmap = new BitmapDrawable(BitmapFactory.decodeByteArray(DrawableResources.paletteSelection, 0, DrawableResources.paletteSelection.length));
    private BitmapDrawable colorBitmap = new BitmapDrawable(BitmapFactory.decodeByteArray(DrawableResources.paletteCell, 0, DrawableResources.paletteCell.length));
    private BitmapDrawable noColorBitmap = new BitmapDrawable(BitmapFactory.decodeByteArray(DrawableResources.noColorCell, 0, DrawableResources.noColorCell.length));
    
    public ColorPaletteView(Context context) {
        super(context);
        
        initPaints();
    }
    
    private void initPaints() {
        borderPaint = new Paint();
        borderPaint.setColor(Color.BLACK);
        borderPaint.setStrokeWidth(0);
        borderPaint.setStyle(Paint.Style.STROKE);
        
        fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    }
    
    /**
     * Sets a listener for color-selection events. Sets the
     * currently-selected color.
     *
     * @param listener
     *            The listener for the selection event.
     * @param color
     *            The initial color, as an RGB hex-formatted integer.
     */
    public void setListener(OnColorSelectListener listener, int color) {
        this.listener = listener;
        // Moves the selection only if color exactly equals an entry; otherwise the previous
        // selection stays.
        selectColor(color);
    }
    
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        
        int paddingLeft = getPaddingLeft();
        int paddingRight = getPaddingRight();
        int paddingTop = getPaddingTop();
        int paddingBottom = getPaddingBottom();
        
        paletteRect = new Rect(getLeft() + paddingLeft, getTop() + paddingTop, getRight() - paddingRight, getBottom() - paddingBottom);
        
        // A 400 px palette width gives 400 / 8 = 50, minus 1, so 49 px square cells.
        int cellWidth = (int)((paletteRect.width() - 0) / 8.0f) - 1;
        
        cellRect = new Rect(0, 0, cellWidth, cellWidth);
        // drawSelection rebuilds this from cellRect on every draw.
        selectionRect = new Rect(cellRect.left - 1, cellRect.top - 1, cellRect.right + 1, cellRect.bottom + 1);
        
        colorBitmap.setBounds(cellRect);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Up and down step by 8 (one row), left and right by 1, and each move is accepted only if
        // the result stays within 0..15.
        switch (keyCode) {
        case KeyEvent.KEYCODE_DPAD_UP:
            // From index 3, UP gives -5 and is rejected; DOWN gives 11 and is accepted.
            if ((selectedIndex - 8) >= 0 && (selectedIndex - 8) < 16) {
                selectedIndex -= 8;
                invalidate();
            } else {
                // Breaking out of the switch leaves the key unconsumed, so super.onKeyDown handles
                // it.
                break;
            }
            return true;
        case KeyEvent.KEYCODE_DPAD_DOWN:
            if ((selectedIndex + 8) >= 0 && (selectedIndex + 8) < 16) {
                selectedIndex += 8;
                invalidate();
            } else {
                break;
            }
            return true;
        case KeyEvent.KEYCODE_DPAD_LEFT:
            // Only the 0..15 range is checked, so LEFT from 8 lands on 7, the end of the first
            // row.
            if ((selectedIndex - 1) >= 0 && (selectedIndex - 1) < 16) {
                selectedIndex--;
                invalidate();
            } else {
                break;
            }
            return true;
        case KeyEvent.KEYCODE_DPAD_RIGHT:
            if ((selectedIndex + 1) >= 0 && (selectedIndex + 1) < 16) {
                selectedIndex++;
                invalidate();
            } else {
                break;
            }
            return true;
        case KeyEvent.KEYCODE_ENTER:
            // Enter is the only key that notifies the listener; arrow moves only repaint.
            if (listener != null)
                listener.onColorSelected(colors[selectedIndex], selectedIndex);
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
 
    protected void onDraw(Canvas canvas) {
        canvas.save();
        // Shifts the canvas by the padding so the cells are drawn from the content origin.
        canvas.translate(getPaddingLeft() + 0, getPaddingTop() + 0);

        ViewGroup.LayoutParams params = this.getLayoutParams();
        // Sets the layout height from the cell width on every draw: a 400 px width gives 50 px
        // cells and 2 rows, so 100 px plus the bottom padding.
        int colorCellWidth = (this.getWidth() - 0) / 8;
        float heightRatio = (float) colors.length / 8;
        int rowCount = colors.length / 8;

        // Rounds the row count up when colors.length is not a multiple of 8; with 16 entries the
        // ratio 2.0 equals 2 and no row is added.
        if (heightRatio > rowCount) {
            rowCount += 1;
        }

        params.height = (colorCellWidth * rowCount) + getPaddingBottom();
        this.setLayoutParams(params);

        drawColors(canvas);
        // Drawn after the cells so the frame stays on top.
        drawSelection(canvas);

        canvas.restore();
    }

    private void drawColors(Canvas canvas) {
        // Skips drawing until onSizeChanged has created the rectangles.
        if (paletteRect == null)
            return;

        Rect colorRect = new Rect(cellRect);
        for (int row = 0; row < 2; ++row) {
            for (int col = 0; col < 8; ++col) {
                int color = colors[row * 8 + col];
                
                fillPaint.setColor(color);
                // Only the exact marker value gets the no-color bitmap; a custom color stored by
                // setColor is drawn as a normal filled cell.
                if (color == getNoColor()) {
                    noColorBitmap.setBounds(colorRect);
                    noColorBitmap.draw(canvas);
                }
                else {
                    // Fills the cell with the color, then lays the cell bitmap over it.
                    canvas.drawRect(colorRect, fillPaint);
                    colorBitmap.setBounds(colorRect);
                    colorBitmap.draw(canvas);
                }
                
                // Each next column starts cell width + 2 further right; with 49 px cells the
                // columns sit at x = 0, 51, 102 and so on.
                colorRect.offset(colorRect.width() + 2, 0); // Adjust padding between colors
            }
            
            // Subtracting left returns the rectangle to x = 0, keeping its width, and it moves
            // down by cell height + 3 for the next row.
            colorRect.offset(-colorRect.left, colorRect.height() + 3); // Adjust padding between colors
        }
    }

    private void drawSelection(Canvas canvas) {
        int x = selectedIndex % 8;
        int y = selectedIndex / 8;

        selectionRect.set(cellRect);
        // Uses the same 2 px column and 3 px row gaps as drawColors; index 10 with 49 px cells
        // gives column 2 and row 1, so an offset of (102, 52).
        selectionRect.offset(x * (selectionRect.width() + 2), y * (selectionRect.height() + 3)); // Adjust padding between colors

        // Grows the rectangle by one pixel on each side so the frame surrounds the cell.
        selectionRect.left -= 1; // Adjust selection border margin
        selectionRect.top -= 1; // Adjust selection border margin
        selectionRect.right += 1; // Adjust selection border margin
        selectionRect.bottom += 1; // Adjust selection border margin

        selectionBitmap.setBounds(selectionRect);
        selectionBitmap.draw(canvas);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int savedSelectedIndex = selectedIndex;

        // During a drag, stops the parent from taking over the gesture.
        if (event.getAction() == MotionEvent.ACTION_MOVE && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }

        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
        case MotionEvent.ACTION_MOVE:
            // Down and move pick the cell under the finger; up only plays the click sound.
            selectedIndex = pointToIndex(event.getX(), event.getY());
            break;
        case MotionEvent.ACTION_UP:
            this.playSoundEffect(SoundEffectConstants.CLICK);
            break;
        }
        
        // The listener is normally called only when the index changed.
        if (selectedIndex != savedSelectedIndex) {
            // The last cell is only selected by a fresh press, not by moving onto it
            if (selectedIndex == 15) {
                if (event.getAction() != MotionEvent.ACTION_DOWN) {
                    // After this revert the listener below still receives the restored previous
                    // cell.
                    selectedIndex = savedSelectedIndex;
                }
            }
            
            if (this.listener != null)
                listener.onColorSelected(colors[selectedIndex], selectedIndex);

            invalidate();
        }
        else if (selectedIndex == getColorCount() - 1) {
            if (listener != null)
                listener.onColorSelected(colors[selectedIndex], -1);
        }
            
        // Always consumes the event, so the view keeps receiving the rest of the gesture.
        return true;
    }

    private int pointToIndex(float x, float y) {
        int index;

        // Finds the first 1-based column whose right edge, index * (cell width + 2), lies past x;
        // a negative x gives column 1.
        for (index = 1; index <= 8; ++index) {
            if (x < (index) * (cellRect.width() + 2)) { // Adjust padding between colors
                break;
            }
        }

        int index_y;
        for (index_y = 1; index_y <= 2; ++index_y) {
            // Rows use only the cell height, without the 3 px gap used when drawing.
            if (y < index_y * cellRect.height()) { 
                break;
            }
        }

        // A point past the last edge leaves the loop at 9 (or 3 for rows), so it is clamped to the
        // last column or row.
        if (index > 8 ) {
            index = 8;
        }

        if (index_y > 2) {
            index_y = 2;
        }

        // Same as index = index + (row-1) * 8;
        index += (index_y - 1) * 8;

        // With 49 px cells, the point (110, 60) gives column 3 and row 2, so 3 + 8 - 1 = index 10.
        index -= 1; // To index zero base

        return index;
    }

    /**
     * Selects a color that's already been added to the palette.
     *
     * @param color The RGB hex value of the color to select.
     */
    private void selectColor(int color) {
        // Forces the alpha byte to opaque before comparing, so any alpha with RGB 0x676767 maps to
        // black.
        if ((0xFF000000 | color) == 0xFF676767)
            color = Color.BLACK;

        // Takes the first exact match, alpha included; the palette entries are opaque except the
        // last.
        for (int i = 0; i < colors.length; ++i) {
            if (color == colors[i]) {
                selectedIndex = i;
                break;
            }
        }
        
        invalidate();
    }
    
    /**
     * Sets and selects a color for the palette.
     */
    public void setColor(int color) {
        // A color with alpha byte 0xFE, the form ColorPreviewView reports, always replaces and
        // selects the last cell.
        if ((color & 0xFF000000) == 0xFE000000) {
            selectedIndex = colors.length - 1;
            colors[selectedIndex] = color;
        }
        else {
            // Here only an exact opaque 0xFF676767 maps to black, unlike selectColor, which
            // ignores alpha.
            if (color == 0xFF676767)
                color = Color.BLACK;
            
            int index;
            for (index = 0; index < colors.length; ++index) {
                if (color == colors[index]) {
                    selectedIndex = index;
                    break;
                }
            }
            
            // The loop ran to the end without a match, so the color overwrites slot 15, the last
            // cell.
            if (index == colors.length) {
                selectedIndex = 15;
                colors[selectedIndex] = color;
            }
        }
        
        invalidate();
    }
    
    /**
     * Returns the live array, so callers see later setColor changes.
     */
    public int[] getColors() {
        return colors;
    }

    public int getColorCount() {
        return colors.length;
    }
    
    /**
     * The marker stored in the last cell at construction; drawColors compares against it.
     */
    public int getNoColor() {
        return 0xFEFFFFFF;
    }
}
