/*
 * Declares what a setting-panel controller must offer: setting views per pen type, reading and
 * writing of stroke, text and filling settings, and methods that take listeners and hover-pointer
 * configuration. HoverPointerManager holds one as its controller and reads its get methods when it
 * builds pointer drawables.
 */
package com.samsung.spen.hover;

import android.graphics.drawable.Drawable;
import android.view.ViewGroup;

import com.samsung.spen.internal.tool.SettingStateProvider;
import com.samsung.spen.internal.view.HoverListenerHost;
import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.CustomHoverPointerSettingListener;
import com.samsung.spensdk.applistener.SPenHoverListener;
import com.samsung.spensdk.applistener.SPenTouchListener;
import com.samsung.spensdk.applistener.SettingFillingChangeListener;
import com.samsung.spensdk.applistener.SettingStrokeChangeListener;
import com.samsung.spensdk.applistener.SettingTextChangeListener;
import com.samsung.spensdk.applistener.SettingViewShowListener;

import java.util.HashMap;

public interface HoverPointerSettings {

	/**
	 * Takes the parent views and two string-keyed maps, and reports its outcome as a boolean.
	 */
	public boolean initialize(ViewGroup parent, ViewGroup settingViewsParent,
			HashMap<String, Integer> settingViewKeys,
			HashMap<String, String> settingViewPath);

	public boolean isSettingViewVisible(int penType);

	public boolean showSettingView(int penType, boolean show);

	public boolean setSettingViewSizeOption(int penType, int sizeOption);

	public int getSettingViewSizeOption(int penType);

	public boolean closeSettingView();

	/**
	 * HoverPointerManager.updateStrokePointer passes this result, even null, to the renderer,
	 * which returns no drawable for null.
	 */
	public SettingStrokeInfo getStrokeSettings();

	public boolean setStrokeSettings(SettingStrokeInfo strokeInfo);

	/**
	 * The three flags select which stroke settings are returned.
	 */
	public SettingStrokeInfo findStrokeSettings(boolean changePen,
			boolean selectTop, boolean isForward);

	/**
	 * Read by HoverPointerManager.updateTextPointer in the same way as the stroke settings.
	 */
	public SettingTextInfo getTextSettings();

	public boolean setTextSettings(SettingTextInfo textInfo);

	/**
	 * Read by HoverPointerManager.updateFillingPointer; its filling colour recolours the white
	 * pixels of the filling pointer.
	 */
	public SettingFillingInfo getFillingSettings();

	public boolean setFillingSettings(SettingFillingInfo fillingInfo);

	/**
	 * Same parameters as the manager method of the same name, where apply false only stores the
	 * rebuilt pointer.
	 */
	public void updateHoverPointer(boolean apply);

	public void updateColorPointer(boolean apply, int color);

	public void hideIME();

	public void readyToFileLoad();

	public void dispose();

	public void setTextBoxDefaultSize(int width, int height);

	public void setHoverListenerHost(HoverListenerHost listener);

	public void setStateProvider(SettingStateProvider stateProvider);

	public void setViewShowListener(SettingViewShowListener listener);

	public void setStrokeChangeListener(SettingStrokeChangeListener listener);

	public void setTextChangeListener(SettingTextChangeListener listener);

	public void setFillingChangeListener(SettingFillingChangeListener listener);

	public void setTouchListener(SPenTouchListener touchListener);

	public void setHoverListener(SPenHoverListener hoverListener);

	/**
	 * Takes the same five values as HoverPointerManager.configure.
	 */
	public void configure(SPenHoverListener hoverListener, int hoverMode, int hoverIconType, Drawable customHoverIcon, CustomHoverPointerSettingListener settingListener);

	public void setHoverMode(int mode);

	/**
	 * Mirrors HoverPointerManager.setHoverIconId, which accepts only ids 1 to 9.
	 */
	public boolean setHoverIconId(int hoverIconId);

	public boolean setCustomHoverIcon(Drawable customHoverIcon);

	public void setSettingListener(CustomHoverPointerSettingListener list);
}
