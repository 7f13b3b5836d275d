/*
 * Links a stylus hover pointer to the current drawing tool and to listeners supplied by the app.
 * Public setters check device support and store the mode, icon and listeners, then
 * applyHoverListener installs a pair of hover listeners on the host. The main listener shows the
 * pointer on hover enter and removes it on exit, and both listeners turn side-button presses and
 * releases into callbacks. hoverMode chooses what is shown: mode 1 uses a fixed icon id or a
 * custom drawable, while modes 2 and 3 use currentDrawable. The update methods rebuild that
 * drawable from tool state through the renderer and an optional setting listener. initialize must
 * run first, because the update path needs the tool state provider.
 */
package com.samsung.spen.hover;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;

import com.samsung.spen.internal.tool.SettingStateProvider;
import com.samsung.spen.internal.view.HoverListenerHost;
import com.samsung.spen.lib.input.SPenEventLibrary;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;

import java.lang.reflect.InvocationTargetException;

public class HoverPointerManager {

	private Context context = null;
	/**
	 * Source of the stroke, text and filling settings read by the update methods; set by
	 * initialize.
	 */
	private HoverPointerSettings controller = null;
	/**
	 * Supplies the tool type and the picker and system-pointer state; while it is null
	 * updateHoverPointer does nothing.
	 */
	private SettingStateProvider toolController = null;
	/**
	 * Receives the installed hover listeners; while it is null applyHoverListener and dispose
	 * install or detach nothing.
	 */
	private HoverListenerHost hoverListenerHost = null;

	private SPenHoverListener hoverListener = null;
	private CustomHoverPointerSettingListener settingListener = null;
	/**
	 * Created in the constructor; every create*Drawable method delegates to it.
	 */
	private HoverPointerCanvas renderer = null;

	/**
	 * Id returned by addCustomIcon for the custom drawable now shown, which removePointer later
	 * passes to removeIcon; it is -1 when adding failed.
	 */
	private int currentIconId = -1;
	/**
	 * Fixed icon id for mode 1. It is 1 to 9 when set through setHoverIconId and -1 when unset.
	 */
	private int hoverIconType = -1;
	/**
	 * Built-in icon used in modes 2 and 3 when there is no drawable; resetPointer sets it to 5.
	 */
	private int defaultIconId = -1;

	private Drawable customDrawable = null; // Used by HOVER_ICON
	private Drawable currentDrawable = null; // Used by HOVER_POINTER

	// 0 disables hover handling, 1 shows a fixed icon, 2 and 3 derive the pointer from the current tool
	private int hoverMode = 0;

	/* Public Methods ----------------------------------------------------------------------------------- */

	public HoverPointerManager(Context context) {
		this.context = context;
		renderer = new HoverPointerCanvas(this.context);
	}

	/**
	 * Must be called before updateHoverPointer can do anything.
	 */
	public void initialize(HoverPointerSettings controller, SettingStateProvider toolController, HoverListenerHost hoverListenerHost) {
		this.controller = controller;
		this.toolController = toolController;
		this.hoverListenerHost = hoverListenerHost;
	}

	/**
	 * Releases the renderer only if it has drawn, removes the pointer of the current mode and
	 * detaches both hover listeners from the host.
	 */
	public void dispose() {
		if (renderer != null) {
			renderer.disposeIfDrawn();
		}
		removePointer();
		if (hoverListenerHost != null) {
			hoverListenerHost.onSetOnHoverListener(null, null);
		}
	}

	/**
	 * The checks run in order: the system-pointer check comes before picker mode, which comes
	 * before the tool type. With apply false the new drawable is only stored, and it appears on
	 * the next hover enter.
	 */
	void updateHoverPointer(boolean apply) {
		if (toolController == null) {
			return;
		}

		if (toolController.usesSystemPointer()) {
			resetPointer(apply);
			return;
		} else if (toolController.isColorPickerMode()) {
			updatePickerPointer(apply);
			return;
		}

		// Types 10 and 11 share the stroke pointer, 12 uses the text pointer, 14 the filling
		// pointer and every other type the default ring.
		switch (toolController.getToolType()) {
		case 10:
		case 11:
			updateStrokePointer(apply);
			break;
		case 12:
			updateTextPointer(apply);
			break;
		case 14:
			updateFillingPointer(apply);
			break;
		default:
			updateDefaultPointer(apply);
			break;
		}
	}

	/**
	 * Acts only in modes 2 and 3, and mode 3 passes hasButton true to the renderer. When a setting
	 * listener exists, it receives the built drawable, and whatever it returns, even null, becomes
	 * currentDrawable.
	 */
	void updateStrokePointer(boolean apply) {
		if (hoverMode != 2 && hoverMode != 3) {
			return;
		}
		boolean hoverRulerEnabled = (hoverMode == 3);

		if (controller == null) {
			return;
		}
		SettingStrokeInfo strokeInfo = controller.getStrokeSettings();

		if (settingListener != null) {
			Drawable drawable = createStrokeDrawable(strokeInfo, hoverRulerEnabled);
			currentDrawable = settingListener.onHoverPointerForStroke(strokeInfo,  drawable);
		} else {
			currentDrawable = createStrokeDrawable(strokeInfo, hoverRulerEnabled);
		}

		if (apply) {
			applyPointer();
		}
	}

	/**
	 * In mode 3 the renderer returns null for text, so only a setting listener can supply a
	 * drawable there.
	 */
	void updateTextPointer(boolean apply) {
		if (hoverMode != 2 && hoverMode != 3) {
			return;
		}
		boolean hoverRulerEnabled = (hoverMode == 3);

		if (controller == null) {
			return;
		}
		SettingTextInfo textInfo = controller.getTextSettings();

		if (settingListener != null) {
			Drawable drawable = createTextDrawable(textInfo, hoverRulerEnabled);
			currentDrawable = settingListener.onHoverPointerForText(textInfo, drawable);
		} else {
			currentDrawable = createTextDrawable(textInfo, hoverRulerEnabled);
		}

		if (apply) {
			applyPointer();
		}
	}

	void updateFillingPointer(boolean apply) {
		if (hoverMode != 2 && hoverMode != 3) {
			return;
		}
		boolean hoverRulerEnabled = (hoverMode == 3);

		if (controller == null) {
			return;
		}
		SettingFillingInfo fillingInfo = controller.getFillingSettings();

		if (settingListener != null) {
			Drawable drawable = createFillingDrawable(fillingInfo, hoverRulerEnabled);
			currentDrawable = settingListener.onHoverPointerForFilling(fillingInfo, drawable);
		} else {
			currentDrawable = createFillingDrawable(fillingInfo, hoverRulerEnabled);
		}

		if (apply) {
			applyPointer();
		}
	}

	/**
	 * Does not read the settings controller, so it works even while controller is null.
	 */
	void updatePickerPointer(boolean apply) {
		if (hoverMode != 2 && hoverMode != 3) {
			return;
		}

		boolean hoverRulerEnabled = (hoverMode == 3);

		if (settingListener != null) {
			Drawable drawable = createPickerDrawable(hoverRulerEnabled);
			currentDrawable = settingListener.onHoverPointerForPicker(drawable);
		} else {
			currentDrawable = createPickerDrawable(hoverRulerEnabled);
		}

		if (apply) {
			applyPointer();
		}
	}

	/**
	 * Also reports through onHoverPointerForPicker, passing the picker image recoloured to color.
	 */
	void updateColorPointer(boolean apply, int color) {
		if (hoverMode != 2 && hoverMode != 3) {
			return;
		}
		boolean hoverRulerEnabled = (hoverMode == 3);

		if (settingListener != null) {
			Drawable drawable = createColorDrawable(color, hoverRulerEnabled);
			currentDrawable = settingListener.onHoverPointerForPicker(drawable);
		} else {
			currentDrawable = createColorDrawable(color, hoverRulerEnabled);
		}

		if (apply) {
			applyPointer();
		}
	}

	/**
	 * Clearing the drawable makes applyPointer fall back to built-in icon 5.
	 */
	void resetPointer(boolean apply) {
		if (hoverMode != 2 && hoverMode != 3) {
			return;
		}
		currentDrawable = null;
		defaultIconId = 5;
		if (apply) {
			applyPointer();
		}
	}

	void updateDefaultPointer(boolean apply) {
		if (hoverMode != 2 && hoverMode != 3) {
			return;
		}
		boolean hoverRulerEnabled = (hoverMode == 3);

		if (settingListener != null) {
			Drawable drawable = createDefaultDrawable(hoverRulerEnabled);
			currentDrawable = settingListener.onHoverPointerDefault(drawable);
		} else {
			currentDrawable = createDefaultDrawable(hoverRulerEnabled);
		}

		if (apply) {
			applyPointer();
		}
	}

	/**
	 * Each create method returns null while renderer is null; otherwise it returns the renderer's
	 * result.
	 */
	Drawable createStrokeDrawable(SettingStrokeInfo info, boolean hoverRulerEnabled) {
		if (renderer == null) {
			return null;
		}

		return renderer.createStrokeDrawable(info, hoverRulerEnabled);
	}

	Drawable createTextDrawable(SettingTextInfo info, boolean hoverRulerEnabled) {
		if (renderer == null) {
			return null;
		}

		return renderer.createTextDrawable(info, hoverRulerEnabled);
	}

	Drawable createFillingDrawable(SettingFillingInfo info, boolean hoverRulerEnabled) {
		if (renderer == null) {
			return null;
		}

		return renderer.createFillingDrawable(info, hoverRulerEnabled);
	}

	Drawable createPickerDrawable(boolean hoverRulerEnabled) {
		if (renderer == null) {
			return null;
		}

		return renderer.createPickerDrawable(hoverRulerEnabled);
	}

	Drawable createColorDrawable(int color, boolean hoverRulerEnabled) {
		if (renderer == null) {
			return null;
		}

		return renderer.createColorDrawable(color, hoverRulerEnabled);
	}

	Drawable createDefaultDrawable(boolean hoverRulerEnabled) {
		if (renderer == null) {
			return null;
		}

		return renderer.createDefaultDrawable(hoverRulerEnabled);
	}

	/* Public APIs of SPen Hover Listener ------------------------------------------------------ */
	public void setHoverListener(SPenHoverListener listener) {
		// On unsupported platforms the listener is not stored at all.
		if(!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e("HoverPointerManager", "S Pen Hover Listener cannot be supported under android ICS");
			return;
		}

		this.hoverListener = listener;
		applyHoverListener();
	}

	/**
	 * The mode is stored and the drawable rebuilt without being shown. The listener pair is
	 * installed only for a nonzero mode, so setting 0 here leaves any existing listeners in place.
	 */
	public void setHoverMode(int mode) {
		if(!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e("HoverPointerManager", "S Pen Hover Event is not supported under android ICS");
			return;
		}

		if(!SPenEventLibrary.isHoverIconSupport(context))
		{
			Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
			return ;
		}

		this.hoverMode = mode;
		updateHoverPointer(false);
		if (hoverMode != 0) {
			applyHoverListener();
		}
	}

	public boolean setHoverIconId(int hoverIconId) {
		if(!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e("HoverPointerManager", "S Pen Hover Event is not supported under android ICS");
			return false;
		}

		if(!SPenEventLibrary.isHoverIconSupport(context))
		{
			Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
			return false;
		}

		// Accepts 1 to 9; 0 or 10, for example, logs an error and returns false without changing
		// state.
		boolean isValidIcon = hoverIconId >= 1 && hoverIconId <= 9;

		if (!isValidIcon) {
			Log.e("HoverPointerManager", "S Pen Hover Icon is invalid : " + hoverIconId);
			return false;
		}
		this.hoverIconType = hoverIconId;
		// Dropping the custom drawable makes applyPointer use the icon id in mode 1.
		this.customDrawable = null;
		applyHoverListener();
		return true;
	}

	public boolean setCustomHoverIcon(Drawable hoverIcon) {

		if(!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e("HoverPointerManager", "S Pen Hover Event is not supported under android ICS");
			return false;
		}
		if(!SPenEventLibrary.isHoverIconSupport(context))
		{
			Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
			return false;
		}
		// The icon id is cleared so that only the drawable describes the mode 1 pointer.
		this.hoverIconType = -1;
		this.customDrawable = hoverIcon;
		applyHoverListener();
		return true;
	}

	public void setSettingListener(CustomHoverPointerSettingListener list) {
		if(!SPenEventLibrary.isHoverListenerSupport()) {
			Log.e("HoverPointerManager", "S Pen Hover Listener cannot be supported under android ICS");
			return;
		}
		if(!SPenEventLibrary.isHoverIconSupport(context))
		{
			Log.e("HoverPointerManager", "S Pen Hover Icon is not supported in this device");
			return ;
		}
		this.hoverIconType = -1;
		this.customDrawable = null;
		// The drawable is rebuilt after the listener is stored, so the new listener's callback
		// receives it at once.
		this.settingListener =list;
		applyHoverListener();
		updateHoverPointer(false);
	}

	/**
	 * Stores all five values directly without support checks and does not rebuild currentDrawable;
	 * only applyHoverListener checks support.
	 */
	public void configure(SPenHoverListener hoverListener, int hoverMode, int hoverIconType, Drawable customHoverIcon, CustomHoverPointerSettingListener settingListener) {
		this.hoverListener = hoverListener;
		this.settingListener = settingListener;
		this.hoverIconType = hoverIconType;
		this.customDrawable = customHoverIcon;
		this.hoverMode = hoverMode;
		applyHoverListener();
	}

	private void applyHoverListener() {
		if (!SPenEventLibrary.isHoverListenerSupport()) {
			return;
		}
		// Without a custom drawable, removeIcon is called with id -1, which also resets the
		// pointer to icon 1.
		if(SPenEventLibrary.isHoverIconSupport(context))
		{
			if( customDrawable==null)
			{
				removeIcon(-1);
			}
		}

		// The listeners are removed only when the mode is 0, no app or setting listener is set and
		// the fixed-icon test holds. Otherwise a new pair of listeners is built and replaces the
		// old pair.
		if (hoverMode == 0
				&& (hoverIconType == -1 || customDrawable == null)
				&& hoverListener == null
				&& settingListener == null) {
			// Remove OnHoverListener
			if (hoverListenerHost != null) {
				hoverListenerHost.onSetOnHoverListener(null);
			}
		} else {
			View.OnHoverListener hoverL = new View.OnHoverListener() {
				// Each listener instance keeps its own last button state, so replacing the
				// listeners starts both states back at 0.
				public int previousButtonState = 0;
				@Override
				public boolean onHover(View view, MotionEvent event) {
					handleHoverAction(event);
					previousButtonState = dispatchHoverButton(view, event, previousButtonState, true);
					// Returns the app listener's answer, or else the view's default hover
					// handling.
					return hoverListener != null ? hoverListener.onHover(view, event) : view.onHoverEvent(event);
				}

			};

			View.OnHoverListener preHoverL =  new View.OnHoverListener() {
				public int previousButtonState = 0;
				@Override
				public boolean onHover(View view, MotionEvent event) {
					// Reports button changes without re-applying the pointer and always consumes
					// the event.
					previousButtonState = dispatchHoverButton(view, event, previousButtonState, false);
					return true;
				}
			};
			if (hoverListenerHost != null) {
				hoverListenerHost.onSetOnHoverListener(hoverL, preHoverL);
			}
		}
	}

	/**
	 * Enter shows and exit removes the pointer of the current mode, and other hover actions change
	 * nothing. The result is false only for a null event.
	 */
	private boolean handleHoverAction(MotionEvent event) {
		if (event != null) {
			if (event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
				applyPointer();
			} else if (event.getAction() == MotionEvent.ACTION_HOVER_EXIT) {
				removePointer();
			}
			return true;
		}
		return false;
	}

	private int dispatchHoverButton(View view, MotionEvent event, int previousButtonState, boolean apply) {
		if (event == null) {
			return previousButtonState;
		}

		// Only a state exactly equal to BUTTON_STYLUS_PRIMARY is mapped. A mask with other bits
		// set passes unchanged and so matches neither transition below.
		int currentButtonState = event.getButtonState() == MotionEvent.BUTTON_STYLUS_PRIMARY ? MotionEvent.BUTTON_SECONDARY : event.getButtonState();

		Log.e("HoverPointerManager", "Test Hover Cur=" + currentButtonState + "Pre=" + previousButtonState);
		// Only the change from no button to BUTTON_SECONDARY and the change back fire callbacks
		// (Android 6 and later report the stylus side button as BUTTON_STYLUS_PRIMARY, taken as BUTTON_SECONDARY).
		// Any other combination only updates the stored state.
		if (previousButtonState == 0
				&& currentButtonState == MotionEvent.BUTTON_SECONDARY) {

			if (hoverListener != null) {
				hoverListener.onHoverButtonDown(view, event);
			}

		} else if (previousButtonState == MotionEvent.BUTTON_SECONDARY
				&& currentButtonState == 0) {

			if (hoverListener != null) {
				hoverListener.onHoverButtonUp(view, event);
			}

			// Only the main listener path re-applies the pointer after release, in place of the
			// one shown before.
			if (apply) {
				removePointer();
				applyPointer();
			}
		}

		// The caller stores this value as the new previous state.
		return currentButtonState;
	}

	/* Private Methods ---------------------------------------------------------------------------------- */
	private void applyPointer() {
		// In mode 1 a custom drawable takes precedence over the icon id, and in modes 2 and 3
		// currentDrawable takes precedence over defaultIconId. setIcon leaves currentIconId
		// unchanged.
		if (hoverMode == 1) {
			if (customDrawable != null) {
				currentIconId = addCustomIcon(customDrawable);
			} else if (hoverIconType != -1) {
				setIcon(hoverIconType);
			}
		} else if (hoverMode == 2 || hoverMode == 3) {
			if (currentDrawable != null) {
				currentIconId = addCustomIcon(currentDrawable);
			} else if (defaultIconId != -1) {
				setIcon(defaultIconId);
			}
		}
	}

	/**
	 * In modes 2 and 3 only a custom icon is removed here, not a built-in icon set through
	 * setIcon.
	 */
	private void removePointer() {
		if (hoverMode == 1) {
			if (customDrawable != null) {
				removeIcon(currentIconId);
			} else if (hoverIconType != -1) {
				removeIcon(currentIconId);
			}
		} else if (hoverMode == 2 || hoverMode == 3) {
			if (currentDrawable != null) {
				removeIcon(currentIconId);
			}
		}
	}

	/**
	 * Returns -1 on devices without hover-icon support, for a null icon, or when the call throws
	 * one of the caught exceptions, which are logged.
	 */
	private int addCustomIcon(Drawable icon) {
		if(!SPenEventLibrary.isHoverIconSupport(context))
		{
			return -1 ;
		}

		int iconId = -1;
		try {
			if (icon != null) {
				iconId = com.samsung.spen.lib.input.core.PointerIconManager.getInstance().addCustomPointerIcon(0, icon);
			}
		} catch (IllegalArgumentException e) {
			Log.e("HoverPointerManager", "setCustomHoveringIcon() IllegalArgumentException");
			e.printStackTrace();
		} catch (Resources.NotFoundException e) {
			Log.e("HoverPointerManager", "setCustomHoveringIcon() NotFoundException");
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			Log.e("HoverPointerManager", "setCustomHoveringIcon() ClassNotFoundException");
			e.printStackTrace();
		} catch (NoSuchMethodException e) {
			Log.e("HoverPointerManager", "setCustomHoveringIcon() NoSuchMethodException");
			e.printStackTrace();
		} catch (java.lang.IllegalAccessException e) {
			Log.e("HoverPointerManager", "setCustomHoveringIcon() IllegalAccessException");
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			Log.e("HoverPointerManager", "setCustomHoveringIcon() InvocationTargetException");
			e.printStackTrace();
		}

		return iconId;
	}

	/**
	 * Returns false when hover icons are unsupported or on any caught exception; applyPointer
	 * ignores the result.
	 */
	private boolean setIcon(int iconId)
	{
		if(!SPenEventLibrary.isHoverIconSupport(context))
		{
			return false ;
		}

		try {
			com.samsung.spen.lib.input.core.PointerIconManager.getInstance().setPointerIcon(iconId);
		} catch (IllegalArgumentException e) {
			Log.e("HoverPointerManager", "setHoveringIcon() IllegalArgumentException");
			e.printStackTrace();
			return false;
		} catch (Resources.NotFoundException e) {
			Log.e("HoverPointerManager", "setHoveringIcon() NotFoundException");
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException e) {
			Log.e("HoverPointerManager", "setHoveringIcon() ClassNotFoundException");
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			Log.e("HoverPointerManager", "setHoveringIcon() NoSuchMethodException");
			e.printStackTrace();
			return false;
		} catch (java.lang.IllegalAccessException e) {
			Log.e("HoverPointerManager", "setHoveringIcon() IllegalAccessException");
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			Log.e("HoverPointerManager", "setHoveringIcon() InvocationTargetException");
			e.printStackTrace();
			return false;
		}
		return true;
	}

	private boolean removeIcon(int iconId) {

		if(!SPenEventLibrary.isHoverIconSupport(context))
		{
			return false ;
		}
		try {
			// The pointer is reset to icon 1 before the custom icon id is removed; an exception
			// from either call returns false.
			com.samsung.spen.lib.input.core.PointerIconManager.getInstance().setPointerIcon(1);
			com.samsung.spen.lib.input.core.PointerIconManager.getInstance().removeCustomPointerIcon(iconId);
		} catch (IllegalArgumentException e) {
			Log.e("HoverPointerManager", "removeCustomHoveringIcon() IllegalArgumentException");
			e.printStackTrace();
			return false;
		} catch (ClassNotFoundException e) {
			Log.e("HoverPointerManager", "removeCustomHoveringIcon() ClassNotFoundException");
			e.printStackTrace();
			return false;
		} catch (NoSuchMethodException e) {
			Log.e("HoverPointerManager", "removeCustomHoveringIcon() NoSuchMethodException");
			e.printStackTrace();
			return false;
		} catch (java.lang.IllegalAccessException e) {
			Log.e("HoverPointerManager", "removeCustomHoveringIcon() IllegalAccessException");
			e.printStackTrace();
			return false;
		} catch (InvocationTargetException e) {
			Log.e("HoverPointerManager", "removeCustomHoveringIcon() IllegalAccessException");
			e.printStackTrace();
			return false;
		}
		return true;
	}
}
