/*
 * Lists the calls through which SettingViewManager works a canvas's setting view: building and
 * attaching it, showing and closing it, its size options, its stroke, text and filling settings,
 * and the listeners that report changes. SCanvasView implements it and registers itself with
 * setHoverListenerHost, so each manager call lands in the canvas. The hover and touch installers
 * take plain Objects, which the implementation casts to the matching View listener types.
 */
package com.samsung.spen.internal.view;

import android.content.Context;
import android.view.ViewGroup;

import com.samsung.spen.settings.SettingFillingInfo;
import com.samsung.spen.settings.SettingStrokeInfo;
import com.samsung.spen.settings.SettingTextInfo;
import com.samsung.spensdk.applistener.SettingFillingChangeListener;
import com.samsung.spensdk.applistener.SettingStrokeChangeListener;
import com.samsung.spensdk.applistener.SettingTextChangeListener;
import com.samsung.spensdk.applistener.SettingViewShowListener;

import java.util.HashMap;

/**
 * The canvas that owns the setting view. SettingViewManager passes every setting-view call and
 * every listener to it; setting-view ids are 1 pen, 2 eraser, 3 text, 4 filling.
 */
public interface HoverListenerHost {
	public boolean onSetSettingView(ViewGroup rootView);

	/**
	 * In SCanvasView this only builds the view; the canvas is not given it until onSetSettingView
	 * receives it.
	 */
	public boolean onCreateSettingView(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourcePaths);

	public ViewGroup onGetSettingView();

	/**
	 * In SCanvasView, showing opens the panel for the id, while hiding closes the whole view
	 * whatever the id.
	 */
	public boolean onShowSettingView(int settingViewId, boolean isShow);

	public boolean onIsSettingViewVisible(int settingViewId);

	/**
	 * SCanvasView returns -1 when no setting view exists, and ids other than 1 to 3 read the
	 * filling panel.
	 */
	public int onGetSettingViewSizeOption(int settingViewId);

	public boolean onSetSettingViewSizeOption(int settingViewId, int option);

	public boolean onCloseSettingView();

	public SettingStrokeInfo onGetSettingViewStrokeInfo();

	public boolean onSetSettingViewStrokeInfo(SettingStrokeInfo info);

	/**
	 * In SCanvasView, the three flags go to the canvas's changeNextPenSetting and its result comes
	 * back converted, or null.
	 */
	public SettingStrokeInfo onGetNextSettingViewStrokeInfo(boolean changePen, boolean selectTop, boolean isForward);

	public SettingTextInfo onGetSettingViewTextInfo();

	public boolean onSetSettingViewTextInfo(SettingTextInfo info);

	public SettingFillingInfo onGetSettingViewFillingInfo();

	public boolean onSetSettingViewFillingInfo(SettingFillingInfo info);

	public void onHideIME();

	public void onReadyToFileLoad();

	public void onDispose();

	public void onSetOnSCanvasLayoutSettingViewListener(SettingViewShowListener listener);

	public void onSetOnSCanvasLayoutPenEraserSettingListener(SettingStrokeChangeListener listener);

	public void onSetOnSCanvasLayoutTextSettingListener(SettingTextChangeListener listener);

	public void onSetOnSCanvasLayoutFillingSettingListener(SettingFillingChangeListener listener);

	/**
	 * A View.OnHoverListener for the canvas, or null to remove it.
	 */
	public void onSetOnHoverListener(Object listener);

	/**
	 * Two View.OnHoverListeners: one for the canvas and one that only tracks the side button
	 * (for views laid over the canvas, such as the text box).
	 */
	public void onSetOnHoverListener(Object listener, Object textViewHoverListener);

	/**
	 * A View.OnTouchListener for the canvas, or null to remove it.
	 */
	public void onSetOnTouchListener(Object listener);

	public void onSetTextBoxDefaultSize(int width, int height);
}
