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

/**
 * HoverPointerManager reads the current stroke, text and filling settings through this interface.
 * A null from any of those getters leaves the matching pointer without a drawable.
 */
public interface HoverPointerSettings {

	public boolean initialize(ViewGroup parent, ViewGroup settingViewsParent,
			HashMap<String, Integer> settingViewKeys,
			HashMap<String, String> settingViewPath);

	public boolean setPenType(int penType);

	public boolean setPenTypeEnabled(int penType, boolean penEnabled);

	public boolean setToolValue(int toolType, int value);

	public int getToolValue(int toolType);

	public boolean isActive();

	public SettingStrokeInfo getStrokeSettings();

	public boolean setStrokeSettings(SettingStrokeInfo strokeInfo);

	public SettingStrokeInfo findStrokeSettings(boolean penType,
			boolean strokeWidth, boolean strokeColor);

	public SettingTextInfo getTextSettings();

	public boolean setTextSettings(SettingTextInfo textInfo);

	public SettingFillingInfo getFillingSettings();

	public boolean setFillingSettings(SettingFillingInfo fillingInfo);

	public void setVisible(boolean visible);

	public void setHoverVisible(boolean visible, int type);

	public void reset();

	public void resume();

	public void close();

	public void setTextBoxDefaultSize(int width, int height);

	public void setHoverListenerHost(HoverListenerHost listener);

	public void setStateProvider(SettingStateProvider listener);

	public void setViewShowListener(SettingViewShowListener listener);

	public void setStrokeChangeListener(SettingStrokeChangeListener listener);

	public void setTextChangeListener(SettingTextChangeListener listener);

	public void setFillingChangeListener(SettingFillingChangeListener listener);

	public void setTouchListener(SPenTouchListener touchListener);

	public void setHoverListener(SPenHoverListener hoverListener);

	/**
	 * Takes the same arguments, in the same order, as HoverPointerManager.configure.
	 */
	public void configure(SPenHoverListener hoverListener, int hoverMode, int hoverIconType, Drawable customHoverIcon, CustomHoverPointerSettingListener settingListener);

	public void setHoverMode(int mode);

	/**
	 * HoverPointerManager's own version accepts only ids 1 through 9 and returns false for any
	 * other id.
	 */
	public boolean setHoverIconId(int hoverIconId);

	public boolean setCustomHoverIcon(Drawable customHoverIcon);

	public void setSettingListener(CustomHoverPointerSettingListener list);
}
