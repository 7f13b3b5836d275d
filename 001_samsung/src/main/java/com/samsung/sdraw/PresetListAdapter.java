/*
 * Feeds preset items to an Android list view. Each row shows a pen-type icon and a select button
 * whose image is a sample stroke drawn with that preset's settings. Rows are reused when possible.
 * Each button is tagged with its row position, so one shared select listener and one shared delete
 * listener can report which index was tapped to an optional OnClickPresetItemListener. Sample
 * strokes are drawn lazily into each item's own bitmap, and each item's iconDrawn flag keeps the
 * drawing from being repeated.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.samsung.sdraw.StrokeSprite.InputMethod;
import com.samsung.sdraw.StrokeSprite.ThicknessParameter;
import com.samsung.sdraw.StrokeSprite.Type;

import java.util.List;

class PresetListAdapter extends ArrayAdapter<PresetItem> {

    protected Context context;
    protected List<PresetItem> presets;
    /**
     * Indexed directly by each item's pen type in getView, so every pen type must be within this
     * array's length.
     */
    protected Drawable[] iconDrawables;
    protected StrokeSprite strokeSprite;
    protected PresetIconLoader iconLoader;
    protected String assetPath;

    /**
     * Constructor
     * 
     * @param context
     *            application specific Context: allows access to application-specific resources and classes, etc
     * @param textViewResourceId
     *            ID of the TextView resource
     * @param presets
     *            The list of presets
     * @param assetPath
     *            Asset path to icons
     */
    public PresetListAdapter(Context context, int textViewResourceId, List<PresetItem> presets, String assetPath) {
        super(context, textViewResourceId, presets);

        this.assetPath = assetPath;
        this.context = context;
        this.presets = presets;

        iconLoader = new PresetIconLoader(context, assetPath);
        iconDrawables = iconLoader.loadIcons();
    }

    /**
     * Listener when select items
     */
 public interface OnClickPresetItemListener {
        void selectPresetItem(int index);

        void deletePresetItem(int index);
    }

    protected OnClickPresetItemListener presetItemListener;

    /**
     * Set listener
     * 
     * @param listener
     *            The on click preset item listener
     */
    public void setOnClickPresetItemListener(OnClickPresetItemListener listener) {
        presetItemListener = listener;
    }

    /**
     * @see android.widget.ArrayAdapter#getView(int, View, ViewGroup)
     */
    @Override
    public View getView(int position, View convertView, android.view.ViewGroup parent) {
        View row = convertView;

        // A recycled row already has its child views, so only new rows are inflated; the binding
        // below runs for both cases.
        if (row == null) {
            PresetListItem view = new PresetListItem(context, assetPath);
            row = view.getPenPresetListRow();
        }
        // select button of the row layout
        ImageButton button = (ImageButton) row.findViewById(12070501);
        // The tag is refreshed on every bind because a recycled row may now stand at a different
        // position.
        button.setTag(position);
        button.setOnClickListener(selectListener);

        // delete button of the row layout
        ImageButton deleteButton = (ImageButton) row.findViewById(12070502);
        deleteButton.setTag(position);
        deleteButton.setOnClickListener(deleteListener);

        if (presets != null) {
            PresetItem item = presets.get(position);

            // pen type icon of the row layout
            ImageView icon = (ImageView) row.findViewById(12070601);
            icon.setImageDrawable(iconDrawables[item.getPenType()]);

            // Draws once per item; after that, the bitmap stored in the item is reused on every
            // bind.
            if (item.isIconDrawn() == false) {
                drawPresetIcon(item);
                item.setIconDrawn(true);
            }

            button.setImageBitmap(item.getIconBitmap());
        }

        return row;
    }

    /**
     * Draw preset icon
     * 
     * @param presetItem
     *            The preset item
     */
    protected void drawPresetIcon(PresetItem presetItem) {
        if (presetItem == null)
            return;

        Bitmap bitmap = presetItem.getIconBitmap();
        // Clears to fully transparent so a redraw does not layer over an earlier stroke.
        bitmap.eraseColor(0);

        Type type = Type.Solid;

        // Pen type 4 and any other unlisted value keep the Solid default.
        switch (presetItem.getPenType()) {
        case 0:
            type = Type.Solid;
            break;

        case 1:
            type = Type.Brush;
            break;

        case 2:
            type = Type.Pencil;
            break;

        case 3:
            type = Type.Hightlighter;
            break;

        case 5:
            type = Type.Zenbrush;
            break;

        default:
            break;
        }

        int color = presetItem.getPenColor();

        // A highlighter takes the preset alpha, e.g. alpha 0x40 with color 0x12345678 gives
        // 0x40345678; other types are forced opaque, e.g. 0x80FF0000 becomes 0xFFFF0000.
        if (type == Type.Hightlighter)
            color = (presetItem.getPenAlpha() << 24) | (color & 0xFFFFFF);
        else
            color = Color.BLACK | (color & 0xFFFFFF);

        Setting setting = new Setting(context);
        // A fresh sprite is built for each icon with constant thickness and hand input; its
        // composite mode and stroke cap come from Setting.
        strokeSprite = new SpriteFactoryImpl(context).createStrokeSprite(
                type,
                StrokeSprite.ThicknessParameter.lookup(ThicknessParameter.Constant.name()), 
                StrokeSprite.InputMethod.lookup(InputMethod.Hand.name()),
                presetItem.getPenWidth(), 
                color
            );
        strokeSprite.setCompositeMode(setting.getCompositeMode());
        strokeSprite.setStrokeCap(setting.getStrokeCap());

        Canvas canvas = new Canvas(bitmap);
        RectF dstRect = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());

        // Fixed sample path, a short nearly level curve in bitmap coordinates.
        PointF[] points = {
            new PointF(30f, 48f),
            new PointF(47f, 47f),
            new PointF(52f, 46f),
            new PointF(56f, 47f),
            new PointF(60f, 48f),
        };

        // Highlighter strokes are spread wider, from x 16 to x 70 instead of 30 to 60, and raised
        // by 3.
        if (strokeSprite.getType() == StrokeSprite.Type.Hightlighter) {
            points[0].offset(-14f, -3f);
            points[1].offset(-7f, -3f);
            points[2].offset(0f, -3f);
            points[3].offset(3f, -3f);
            points[4].offset(10f, -3f);
        }

        for (int i = 0; i < points.length; i++) {
            // Only points that addPoint accepts are committed.
            if (strokeSprite.addPoint(points[i].x, points[i].y, 255, 1))
                strokeSprite.commitPoint(true);
        }

        strokeSprite.finish();
        strokeSprite.setFinished(true);

        // The sprite is finished before rendering over the whole bitmap, then disposed, so it is
        // not reused after this call.
        strokeSprite.render(canvas, dstRect);
        strokeSprite.dispose();
    }

    /**
     * Select preset item listener
     */
    protected OnClickListener selectListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The tag set in getView gives the row index; with no listener set, the tap does
            // nothing.
            int index = (Integer) v.getTag();
            if (presetItemListener != null)
                presetItemListener.selectPresetItem(index);
        }
    };

    /**
     * Delete preset item listener
     */
    protected OnClickListener deleteListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            int index = (Integer) v.getTag();
            if (presetItemListener != null)
                presetItemListener.deletePresetItem(index);
        }
    };
}
