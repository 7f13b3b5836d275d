/*
 * A preset list adapter that hands its context, row resource, preset list and asset path unchanged
 * to PresetListAdapter.
 */
package com.samsung.sdraw;

import android.content.Context;

import java.util.ArrayList;

/**
 * The preset list adapter the setting view picks at 160 dpi.
 */
class TabletPresetListAdapter extends PresetListAdapter {
    TabletPresetListAdapter(Context context, int textViewResourceId, ArrayList<PresetItem> presets, String assetPath) {
        super(context, textViewResourceId, presets, assetPath);
    }
}
