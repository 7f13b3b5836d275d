/*
 * Keeps, per process, a table of custom pointer drawables keyed by id and the id of the icon
 * currently chosen. getInstance makes the single instance lazily, without locking. Adding an icon
 * takes the next id from the counter, stores the drawable and makes it current. The getters only
 * read this state.
 */
package com.samsung.spen.lib.input.core;

import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import java.lang.reflect.InvocationTargetException;

/**
 * Stands in for the device's pointer-icon service, which only the maker's devices have: a plain
 * registry of custom icons and the id of the current icon. Ids 1 to 9 are the built-in icons
 * (1 the normal pointer, 5 the default pen pointer); custom icons get ids from 100 on. The
 * reflective exceptions are declared because callers of the device service must handle them.
 */
public class PointerIconManager {
	private static PointerIconManager instance = null;

	private SparseArray<Drawable> customIcons = new SparseArray<Drawable>();
	/**
	 * Ids are never reused, because removal does not lower this counter: after 100 and 101 are
	 * added and 100 is removed, the next id is 102.
	 */
	private int nextCustomId = 100;
	private int currentIconId = 1;

	public static PointerIconManager getInstance() {
		if (instance == null) {
			instance = new PointerIconManager();
		}
		return instance;
	}

	/**
	 * Registers the icon and shows it; returns its id.
	 */
	public int addCustomPointerIcon(int type, Drawable icon) throws ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		int id = nextCustomId++;
		customIcons.put(id, icon);
		currentIconId = id;
		return id;
	}

	public void setPointerIcon(int iconId) throws ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		// Any id is accepted, including ones never registered; customIcons is not checked.
		currentIconId = iconId;
	}

	/**
	 * Drops the icon; an unknown id is ignored. If it was shown, the normal pointer (1) is shown.
	 */
	public void removeCustomPointerIcon(int iconId) throws ClassNotFoundException,
			NoSuchMethodException, IllegalAccessException, InvocationTargetException {
		customIcons.remove(iconId);
		if (currentIconId == iconId) {
			currentIconId = 1;
		}
	}

	public int getPointerIcon() {
		return currentIconId;
	}

	public Drawable getCustomPointerIcon(int iconId) {
		// SparseArray.get gives null for built-in ids such as 1 or 5 and for removed ids.
		return customIcons.get(iconId);
	}
}
