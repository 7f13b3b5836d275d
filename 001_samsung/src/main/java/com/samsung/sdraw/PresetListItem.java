/*
 * Builds one preset row in code: the pen type icon, the select button (which takes up the spare
 * width) and a delete button using the platform delete icon. The fixed ids let the code that owns
 * the row find each view in it and fill in the icon, the sample stroke and the click handlers.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * One preset row: the pen type icon (id 12070601), the select button showing the sample stroke
 * (id 12070501) and the delete button (id 12070502).
 */
class PresetListItem {
    private final LinearLayout row;

    PresetListItem(Context context, String assetPath) {
        row = new LinearLayout(context);
        row.setGravity(Gravity.CENTER_VERTICAL);

        ImageView icon = new ImageView(context);
        // Stays empty here; the code using the row looks it up by this id to set the pen type
        // icon.
        icon.setId(12070601);
        row.addView(icon);

        ImageButton selectButton = new ImageButton(context);
        selectButton.setId(12070501);
        // A width of 0 with weight 1 makes the select button take all the width left between the
        // icon and the delete button.
        row.addView(selectButton, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));

        ImageButton deleteButton = new ImageButton(context);
        deleteButton.setId(12070502);
        deleteButton.setImageResource(android.R.drawable.ic_delete);
        row.addView(deleteButton);
    }

    View getPenPresetListRow() {
        return row;
    }
}
