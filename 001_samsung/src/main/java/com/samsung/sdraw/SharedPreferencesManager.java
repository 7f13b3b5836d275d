/*
 * Persists drawing settings in one private preferences file named "setting_view". Pen slots and
 * presets are stored as comma-joined four-number strings, while text and filling settings each get
 * their own keys. Writers fill an editor and call apply, so they return before the disk write.
 * Readers parse with toInts and return null, or null entries, for anything never stored.
 * savePreset appends to the id list it is handed, so the caller must pass the list as currently
 * stored. removePreset drops only the preset string and leaves the id list to saveIdList.
 */
package com.samsung.sdraw;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Keeps the pen, text and filling settings, the current pen type and the presets in the app's
 * shared preferences. A pen slot or preset is one string "a,b,c,d"; the preset ids are a comma list.
 */
class SharedPreferencesManager {
    /**
     * Key of the comma-separated preset id list, whose order loadPresets follows.
     */
    private static final String PRESET_IDS = "preset_ids";

    private final SharedPreferences preferences;

    public SharedPreferencesManager(Context context) {
        preferences = context.getSharedPreferences("setting_view", Context.MODE_PRIVATE);
    }

    /**
     * Slot i goes to key "pen"+i as type, colour, size, alpha, the order getPenDatas reads back;
     * type 1, colour 255, size 10, alpha 128 becomes "1,255,10,128".
     */
    public void savePenData(PenData[] datas) {
        SharedPreferences.Editor editor = preferences.edit();

        for (int i = 0; i < datas.length; i++)
            editor.putString("pen" + i, datas[i].getPenType() + "," + datas[i].getColor() + "," + datas[i].getPenSize() + "," + datas[i].getAlpha());

        // One apply commits all slots together.
        editor.apply();
    }

    /**
     * Six slots; a slot never saved is null.
     */
    public PenData[] getPenDatas() {
        // Always six slots whatever length savePenData was given; keys past "pen5" are never read.
        PenData[] datas = new PenData[6];

        for (int i = 0; i < datas.length; i++) {
            // A missing key makes toInts return null, which leaves the slot null.
            int[] values = toInts(preferences.getString("pen" + i, null));
            if (values == null)
                continue;

            datas[i] = new PenData();
            datas[i].setPenType(values[0]);
            datas[i].setColor(values[1]);
            datas[i].setPenSize(values[2]);
            datas[i].setAlpha(values[3]);
        }

        return datas;
    }

    public void saveCurrentPenType(int penType) {
        preferences.edit().putInt("pen_type", penType).apply();
    }

    public int getPenType() {
        return preferences.getInt("pen_type", 0);
    }

    public void saveTextData(TextData data) {
        preferences.edit().putInt("text_size", data.getSize()).putInt("text_color", data.getColor())
                .putInt("text_type", data.getType()).putString("text_font", data.getFont())
                .putString("text_alignment", data.getAlignment()).apply();
    }

    /**
     * Null when no text settings were saved.
     */
    public TextData getTextData() {
        // text_size serves as the marker for the whole group, since saveTextData always writes all
        // five keys together.
        if (!preferences.contains("text_size"))
            return null;

        TextData data = new TextData();
        data.setSize(preferences.getInt("text_size", 0));
        data.setColor(preferences.getInt("text_color", 0));
        data.setType(preferences.getInt("text_type", 0));
        // A missing font reads as null but a missing alignment reads as "", so callers must handle
        // both.
        data.setFont(preferences.getString("text_font", null));
        data.setAlignment(preferences.getString("text_alignment", ""));
        return data;
    }

    public void saveFillingData(FillingData data) {
        preferences.edit().putInt("filling_color", data.getFillingColor()).apply();
    }

    /**
     * Null when no filling setting was saved.
     */
    public FillingData getFillingData() {
        if (!preferences.contains("filling_color"))
            return null;

        FillingData data = new FillingData();
        data.setFillingColor(preferences.getInt("filling_color", 0));
        return data;
    }

    /**
     * ids is the stored id list without the new id, which is appended here.
     */
    public void savePreset(PresetItem item, int id, String ids) {
        // The new id is joined with a comma unless ids is empty: "" with id 7 stores "7", and
        // "3,5" stores "3,5,7".
        preferences.edit()
                .putString("preset" + id, item.getPenType() + "," + item.getPenWidth() + "," + item.getPenColor() + "," + item.getPenAlpha())
                .putString(PRESET_IDS, ids.length() == 0 ? String.valueOf(id) : ids + "," + id).apply();
    }

    public void removePreset(int id) {
        // The id stays listed, so loadPresets finds no string for it and leaves that entry null
        // until saveIdList rewrites the list.
        preferences.edit().remove("preset" + id).apply();
    }

    public void saveIdList(String ids) {
        preferences.edit().putString(PRESET_IDS, ids).apply();
    }

    /**
     * The presets in id-list order, or null when there are none.
     */
    public PresetItem[] loadPresets() {
        // A missing or empty id list means no presets at all.
        int[] ids = toInts(preferences.getString(PRESET_IDS, null));
        if (ids == null)
            return null;

        // One entry per listed id, so a listed id with no stored preset leaves a null at its
        // position.
        PresetItem[] items = new PresetItem[ids.length];
        for (int i = 0; i < ids.length; i++) {
            int[] values = toInts(preferences.getString("preset" + ids[i], null));
            if (values == null)
                continue;

            items[i] = new PresetItem();
            items[i].setId(ids[i]);
            items[i].setPenType(values[0]);
            items[i].setPenWidth(values[1]);
            items[i].setPenColor(values[2]);
            items[i].setPenAlpha(values[3]);
        }

        return items;
    }

    /**
     * Null or empty input gives null; otherwise every comma part is parsed, and a part that is not
     * a decimal int makes parseInt throw NumberFormatException. Callers index 0 to 3, so stored
     * slot strings must hold four numbers.
     */
    private static int[] toInts(String list) {
        if (list == null || list.length() == 0)
            return null;

        String[] parts = list.split(",");
        int[] values = new int[parts.length];
        for (int i = 0; i < parts.length; i++)
            values[i] = Integer.parseInt(parts[i]);

        return values;
    }
}
