/*
 * Keeps the in-memory list of pen presets together with their numeric ids, and mirrors each change
 * to a SharedPreferencesManager, which must be set before presets are added, removed or loaded.
 * Adding a preset gives it the next id, registers it and saves it. Removing a preset drops its id
 * and rewrites the stored id list as comma-separated text. A wrapping cursor lets callers step
 * through the presets, and an optional listener is told the new count after each add or remove.
 */
package com.samsung.sdraw;

import java.util.ArrayList;

class PresetDataManager {
    private ArrayList<PresetItem> presetItems = new ArrayList<PresetItem>();
    private ArrayList<Integer> presetIds = new ArrayList<Integer>();
    private boolean dirty = false;
    /**
     * Cursor for hasNext/nextPreset; -1 means no preset has been returned yet since the last
     * reset.
     */
    private int currentIndex = -1;

    private SharedPreferencesManager preferences;

    public void setPreferences(SharedPreferencesManager preferences) {
        this.preferences = preferences;
    }

    public void addPreset(PresetItem item) {
        if (presetItems == null || item == null)
            return;

        // Computed before the item is registered, so the new id is one past the last id in the
        // list.
        int id = nextId();
        // Built before the new id is registered, so this string lists only the earlier ids.
        String ids = buildIdString();

        item.setId(id);

        registerPreset(item);
        persistPreset(item, id, ids);

        if (listener != null)
            listener.dataChanged(presetItems.size());
    }

    public boolean hasPreset(PresetItem item) {
        return presetItems.contains(item);
    }

    /**
     * Joins ids in list order without a trailing comma, e.g. [0, 1, 2] gives "0,1,2", and an empty
     * list gives an empty string.
     */
    private String buildIdString() {
        StringBuilder builder = new StringBuilder();

        if (presetIds == null)
            return builder.toString();

        for (int i = 0; i < presetIds.size(); i++) {
            builder.append(presetIds.get(i));

            if (i != (presetIds.size() - 1))
                builder.append(",");
        }

        return builder.toString();
    }

    /**
     * Uses the last id in the list, not the largest: ids [0, 1, 2] give 3, and an empty list gives
     * 0.
     */
    private int nextId() {
        int nextId = 0;

        if (presetIds != null && !presetIds.isEmpty()) {
            nextId = presetIds.get(presetIds.size() - 1);
            nextId++;
        }

        return nextId;
    }

    private void persistPreset(PresetItem item, int id, String ids) {
        preferences.savePreset(item, id, ids);
    }

    public PresetItem getPreset(int index) {
        if (index < 0 || index >= presetItems.size())
            return null;

        return presetItems.get(index);
    }

    public void removePreset(int index) {
        if (index < 0 || index >= presetItems.size())
            return;

        PresetItem item = presetItems.remove(index);

        // Keeps the cursor on the same item when an earlier one is removed, or pulls it back
        // inside the list: with 3 items and cursor 2, removing index 2 leaves count 2, so the
        // cursor becomes 1.
        if (index < currentIndex || currentIndex >= getPresetCount())
            currentIndex--;

        // The Integer cast selects remove(Object), so the id value is removed rather than the
        // element at that position.
        if (presetIds.contains(item.getId()))
            presetIds.remove((Integer) item.getId());

        removeStoredId(item.getId());

        item.release();

        if (listener != null)
            listener.dataChanged(presetItems.size());
    }

    private void removeStoredId(int id) {
        preferences.removePreset(id);
        preferences.saveIdList(buildIdString());
    }

    public ArrayList<PresetItem> getPresets() {
        return presetItems;
    }

    /**
     * Loaded presets are registered without being saved again or reported to the listener.
     */
    public void loadPresets() {
        PresetItem[] presets = preferences.loadPresets();

        if (presets == null)
            return;

        for (int i = 0; i < presets.length; i++)
            registerPreset(presets[i]);
    }

    /**
     * Skips duplicates, so adding or loading the same item twice keeps one entry and one id.
     */
    private void registerPreset(PresetItem item) {
        if (item == null || presetItems == null)
            return;

        if (!presetItems.contains(item))
            presetItems.add(item);

        if (!presetIds.contains(item.getId()))
            presetIds.add(item.getId());
    }

    public interface NotifyListener {
        void dataChanged(int count);
    }

    NotifyListener listener = null;

    public void setListener(NotifyListener listener)
    {
        this.listener = listener;
    }

    public int getPresetCount() {
        return presetItems.size();
    }

    public void resetIterator() {
        currentIndex = -1;
    }

    public boolean hasNext() {
        if ((currentIndex + 1) >= getPresetCount())
            return false;

        return true;
    }

    /**
     * Wraps to index 0 once past the end, unlike hasNext, and returns null when the list is empty.
     */
    public PresetItem nextPreset() {
        currentIndex++;

        if (currentIndex >= getPresetCount())
            currentIndex = 0;

        return getPreset(currentIndex);
    }
}
