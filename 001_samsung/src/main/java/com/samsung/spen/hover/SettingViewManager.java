package com.samsung.spen.hover;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.samsung.spen.internal.view.HoverListenerHost;
import com.samsung.spen.internal.tool.SettingStateProvider;
import com.samsung.spen.lib.input.SPenEvent;
import com.samsung.spen.lib.input.SPenLibrary;
import com.samsung.spen.lib.input.core.SPenDetachmentReceiver;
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

public class SettingViewManager implements HoverPointerSettings{
	private Context context = null;
	private ViewGroup parentView = null;
	private HashMap<String, Integer> resourceIds = new HashMap<String, Integer>();
	private HashMap<String, String> resourcePaths = new HashMap<String, String>();
	private boolean isDefaultSize = true;
	private SPenTouchListener touchListener = null;
	private HoverPointerManager helper = null;
	private ViewGroup settingView = null;

	/**
	 * The hover pointer manager is created here so that every later delegation has a target, even
	 * before initialize is called.
	 */
	public SettingViewManager(Context context, boolean useDefaultSize) {
		this.context = context;
		isDefaultSize = useDefaultSize;

		helper = new HoverPointerManager(this.context);
	}

	@Override
	public boolean initialize(ViewGroup parentView,
			ViewGroup settingView,
			HashMap<String, Integer> resourceIds,
			HashMap<String, String> resourcePaths) {
		// The caller's maps replace the defaults. A null resourcePaths is allowed and only skips
		// setting the resource path.
		this.resourceIds = resourceIds;
		this.resourcePaths = resourcePaths;

		this.parentView = parentView;
		this.settingView = settingView;

		return initSettingView();
	}
	/*
	 * SettingView Initialization
	 */
	public boolean initSettingView() {
		// helper is set in the constructor and never cleared here, so this initialize always runs.
		if(helper != null){
			helper.initialize(this, stateProvider, settingViewCallback);
		}

		if (resourcePaths != null) {
			HoverPointerCanvas.setResourcePath(resourcePaths
					.get("R.string.sdk_resource_path"));
		}

		if (parentView != null) {
			// Without a view from the caller, the host has to build one. If onCreateSettingView
			// returns false, settingView stays null.
			if (settingView == null) {
				if (settingViewCallback.onCreateSettingView(context, resourceIds, resourcePaths)) {
					settingView = settingViewCallback.onGetSettingView();
				}
			} else {
				settingViewCallback.onSetSettingView(settingView);
			}

			// Only pen type 2 gets a size option here: 0 with the default size, 1 otherwise.
			if (isDefaultSize) {
				setSettingViewSizeOption(2, 0);
			} else {
				setSettingViewSizeOption(2, 1);
			}

			// Skipped when there is no view, or when it is already a direct child, so calling this
			// again does not add it twice.
			if (settingView != null && !containsView(parentView, settingView)) {
				parentView.addView(settingView);
			}
		}
		
		// When the caller supplied the view and a parent exists, the host receives it twice, once
		// at the earlier branch and once here.
		if(settingView != null){
			settingViewCallback.onSetSettingView(settingView);
		}
		return true;
	}
	
	/**
	 * Compares only direct children, using equals. A null target is never found.
	 */
	boolean containsView(ViewGroup viewGroup, View targetView){
		boolean found = false;
		int count = viewGroup.getChildCount();
		for(int no=0; no<count; no++){
			View childView = viewGroup.getChildAt(no);
			if(childView != null && childView.equals(targetView)){
				found = true;
				break;
			}
		}
		
		return found;
	}

	/*
	 * Main Internal operation methods
	 */
	/**
	 * Returns whether the SettingView of the given pen type is visible.
	 *
	 * @param penType
	 *            pen type, 1 to 4
	 * @return false for an invalid pen type
	 */
	@Override
	public boolean isSettingViewVisible(int penType) {
		if (!isValidSettingViewId(penType)) {
			return false;
		}
		return settingViewCallback.onIsSettingViewVisible(penType);
	}

	/**
	 * Only ids 1 to 4 are accepted. 0, 5 and negative values return false.
	 */
	public static boolean isValidSettingViewId(int settingViewId){
		if(settingViewId != 1
				&& settingViewId != 2
				&& settingViewId != 3
				&& settingViewId != 4){
			return false;
		}
		
		return true;
	}
	
	/**
	 * Shows or hides the SettingView of the given pen type.
	 * 
	 * @param penType
	 *            pen type, 1 to 4
	 * @param isEnable
	 *            true to show, false to hide
	 * @return false for an invalid pen type
	 */
	@Override
	public boolean showSettingView(int penType, boolean isEnable) {
		if (!isValidSettingViewId(penType)) {
			return false;
		}
		return settingViewCallback.onShowSettingView(penType, isEnable);
	}

	/**
	 * Get the size option of the SettingView of the given pen type
	 * 
	 * @param penType
	 *            pen type, 1 to 4
	 * @return -1 for an invalid pen type
	 */
	@Override
	public int getSettingViewSizeOption(int penType) {
		// -1 marks an invalid pen type. With the placeholder host, a valid type returns 0.
		if (!isValidSettingViewId(penType)) {
			return -1;
		}
		return settingViewCallback.onGetSettingViewSizeOption(penType);
	}

	/**
	 * Set the size option of the SettingView of the given pen type
	 * 
	 * @param penType
	 *            pen type, 1 to 4
	 * @param selNumber
	 *            size option
	 * @return false for an invalid pen type
	 */
	@Override
	public boolean setSettingViewSizeOption(int penType, int selNumber) {
		if (!isValidSettingViewId(penType)) {
			return false;
		}
		return settingViewCallback.onSetSettingViewSizeOption(penType, selNumber);
	}

	/**
	 * Closes the SettingView and returns the result of the callback.
	 */
	@Override
	public boolean closeSettingView() {
		return settingViewCallback.onCloseSettingView();
	}

	/**
	 * Get SettingStrokeInfo values
	 * 
	 * @return @see com.samsung.spen.settings.SettingStrokeInfo
	 */
	@Override
	public SettingStrokeInfo getStrokeSettings() {
		return settingViewCallback.onGetSettingViewStrokeInfo();
	}

	/**
	 * Set SettingStrokeInfo values of the SettingView
	 * 
	 * @param info
	 *            : A SettingStrokeInfo instance
	 */
	@Override
	public boolean setStrokeSettings(SettingStrokeInfo info) {
		return settingViewCallback.onSetSettingViewStrokeInfo(info);
	}

	/**
	 * Get SettingTextInfo values
	 * 
	 * @return @see com.samsung.spen.settings.SettingTextInfo
	 */
	@Override
	public SettingTextInfo getTextSettings() {
		return settingViewCallback.onGetSettingViewTextInfo();
	}

	/**
	 * Set SettingTextInfo values of the SettingView
	 * 
	 * @param info
	 *            : SettingTextInfo type parameter containing each value for
	 *            Text Style and Font
	 */
	@Override
	public boolean setTextSettings(SettingTextInfo info) {
		return settingViewCallback.onSetSettingViewTextInfo(info);
	}

	/**
	 * Get SettingFillingInfo values
	 * 
	 * @return SettingFillingInfo
	 */
	@Override
	public SettingFillingInfo getFillingSettings() {
		return settingViewCallback.onGetSettingViewFillingInfo();
	}

	/**
	 * Set SettingFillingInfo values of the SettingView
	 * 
	 * @param info
	 *            : SettingFillingInfo type parameter containing value for color
	 */
	@Override
	public boolean setFillingSettings(SettingFillingInfo info) {
		return settingViewCallback.onSetSettingViewFillingInfo(info);
	}
	
	
	/**
	 * Set HoverPointer visible
	 * @param apply true, false
	 */
	@Override
	public void updateHoverPointer(boolean apply){
		if(helper != null){
			helper.updateHoverPointer(apply);
		}
	}
	
	/**
	 * Set display status and display mode of the color HoverPointer
	 * 
	 * @param apply
	 *            true or false
	 * @param color
	 *            color of the color pointer
	 */
	@Override
	public void updateColorPointer(boolean apply, int color){
		if(helper != null){
			helper.updateColorPointer(apply, color);
		}
	}
	
	/**
	 * Get the next SettingStrokeInfo from the SettingView.
	 * 
	 * @param changePen
	 *            true: corresponding pen will be changed, false: corresponding
	 *            value will only be returned.
	 * @param selectTop
	 *            whether to select from the top
	 * @param isForward
	 *            search direction
	 * @return the found SettingStrokeInfo
	 */
	@Override
	public SettingStrokeInfo findStrokeSettings(boolean changePen, boolean selectTop, boolean isForward){
		return settingViewCallback.onGetNextSettingViewStrokeInfo(changePen, selectTop, isForward);
	}
	
	/**
	 * Hides the input method of the SettingView.
	 */
	@Override
	public void hideIME(){
		settingViewCallback.onHideIME();
	}
	
	/**
	 * Notifies the SettingView that a file is about to be loaded.
	 */
	@Override
	public void readyToFileLoad(){
		settingViewCallback.onReadyToFileLoad();
	}
	
	/**
	 * Disposes the SettingView and the hover pointer.
	 */
	@Override
	public void dispose(){
		settingViewCallback.onDispose();
		
		helper.dispose();
	}
	
	/**
	 * Set the default size of the text box.
	 * 
	 * @param iconWidth
	 *            Width of the text box
	 * @param iconHeight
	 *            Height of the text box
	 */
	@Override
	public void setTextBoxDefaultSize(int iconWidth, int iconHeight){
		settingViewCallback.onSetTextBoxDefaultSize(iconWidth, iconHeight);
	}
	
	@Override
	public void setViewShowListener(SettingViewShowListener listener){
		settingViewCallback.onSetOnSCanvasLayoutSettingViewListener(listener);
	}
	
	SettingStrokeChangeListener strokeListener = null;
	SettingTextChangeListener textListener = null;
	SettingFillingChangeListener fillingListener = null;

	// Wraps the listener so that the hover pointer is refreshed after each change
	@Override
	public void setStrokeChangeListener(SettingStrokeChangeListener listener){
		strokeListener = listener;
		if(strokeListener != null){
			settingViewCallback.onSetOnSCanvasLayoutPenEraserSettingListener(new SettingStrokeChangeListener(){
				@Override
				public void onStrokeColorChanged(int color){
					if(strokeListener != null){
						strokeListener.onStrokeColorChanged(color);
					}
					
					if(helper != null){
						helper.updateHoverPointer(false);
					}
				}
				@Override
				public void onStrokeAlphaChanged(int opacity){
					if(strokeListener != null){
						strokeListener.onStrokeAlphaChanged(opacity);
					}
					
					if(helper != null){
						helper.updateHoverPointer(false);
					}
				}
				@Override
				public void onStrokeStyleChanged(int style){
					if(strokeListener != null){
						strokeListener.onStrokeStyleChanged(style);
					}
					
					if(helper != null){
						helper.updateHoverPointer(false);
					}
				}
				@Override
				public void onStrokeWidthChanged(int width){
					if(strokeListener != null){
						strokeListener.onStrokeWidthChanged(width);
					}
					
					if(helper != null){
						helper.updateHoverPointer(false);
					}
				}
				@Override
				public void onEraserWidthChanged(int width){
					if(strokeListener != null){
						strokeListener.onEraserWidthChanged(width);
					}
					
					if(helper != null){
						helper.updateHoverPointer(false);
					}
				}
				@Override
				public void onClearAll(boolean isClearAll){
					if(strokeListener != null){
						strokeListener.onClearAll(isClearAll);
					}
				}
			});
		} else{
			// A null listener removes the wrapper from the host, so the pointer refresh also
			// stops.
			settingViewCallback.onSetOnSCanvasLayoutPenEraserSettingListener(null);
		}
	}

	@Override
	public void setTextChangeListener(SettingTextChangeListener listener){
		textListener = listener;
		if(textListener != null){
			settingViewCallback.onSetOnSCanvasLayoutTextSettingListener(new SettingTextChangeListener(){
				@Override
				public void onTextColorChanged(int color){
					if(textListener != null){
						textListener.onTextColorChanged(color);
					}
					
					if(helper != null){
						helper.updateTextPointer(false);
					}
				}
				@Override
				public void onTextStyleChanged(int style){
					if(textListener != null){
						textListener.onTextStyleChanged(style);
					}
					
					if(helper != null){
						helper.updateTextPointer(false);
					}
				}
				@Override
				public void onTextFontChanged(String font){
					if(textListener != null){
						textListener.onTextFontChanged(font);
					}
					
					if(helper != null){
						helper.updateTextPointer(false);
					}
				}
				@Override
				public void onTextSizeChanged(int size){
					if(textListener != null){
						textListener.onTextSizeChanged(size);
					}
					
					if(helper != null){
						helper.updateTextPointer(false);
					}
				}
				@Override
				public void onTextAlignmentChanged(int alignment){
					if(textListener != null){
						textListener.onTextAlignmentChanged(alignment);
					}
				}
			});
		} else{
			// listener is null here, so this clears the host's text listener.
			settingViewCallback.onSetOnSCanvasLayoutTextSettingListener(listener);
		}
	}

	@Override
	public void setFillingChangeListener(SettingFillingChangeListener listener){
		fillingListener = listener;
		if(fillingListener != null){
			settingViewCallback.onSetOnSCanvasLayoutFillingSettingListener(new SettingFillingChangeListener(){
				@Override
				public void onFillingColorChanged(int color){
					if(fillingListener != null){
						fillingListener.onFillingColorChanged(color);
					}
					
					if(helper != null){
						helper.updateFillingPointer(false);
					}
				}
			});
		} else{
			settingViewCallback.onSetOnSCanvasLayoutFillingSettingListener(listener);
		}
	}

	@Override
	public void setTouchListener(SPenTouchListener listener){
		touchListener = listener;
		updateTouchListener();
	}
	
	/**
	 * Builds a new handler on every call, which resets the side button state to "up".
	 */
	void updateTouchListener(){
		if(touchListener != null){
			View.OnTouchListener onTouchListener = new View.OnTouchListener(){
				// Holds the side button state from the previous event, so only changes are
				// reported. For events pressed, pressed, released, only the first produces
				// onTouchButtonDown and the third onTouchButtonUp.
				public boolean sideButtonDown = false;
				
				@Override
				public boolean onTouch(View view, MotionEvent e){
					boolean result = false;
					
					if(touchListener != null) {
						SPenEvent event = SPenLibrary.getEvent(e);
						
						// Checked in the order finger, pen, eraser, and only the first match is
						// called. If none matches, the event is reported as not consumed.
						if(event.isFinger() == true){
							result = touchListener.onTouchFinger(view, e);
						} else if(event.isPen() == true){
							result = touchListener.onTouchPen(view, e);
						} else if(event.isEraserPen() == true){
							result = touchListener.onTouchPenEraser(view, e);
						}
						
						// Checked whatever the tool type, and it does not change the value
						// returned by onTouch.
						boolean buttonStatus = event.isSideButtonPressed();
						
						// Report side button transitions only
						if(sideButtonDown == false &&
								buttonStatus == true){
							touchListener.onTouchButtonDown(view, e);
						} else if(sideButtonDown == true &&
									buttonStatus == false){
							touchListener.onTouchButtonUp(view, e);
						}
						
						// Runs on every event, so the next one is compared against this one.
						sideButtonDown = buttonStatus;
					}
					
					return result;
				}
			};
			settingViewCallback.onSetOnTouchListener(onTouchListener);
		} else{
			settingViewCallback.onSetOnTouchListener(null);
		}
	}

	@Override
	public void setHoverListener(SPenHoverListener listener){
		if(helper != null){
			helper.setHoverListener(listener);
		}
	}

	/**
	 * 
	 * @param type
	 *            hover mode
	 */
	@Override
	public void setHoverMode(int type){
		if(helper != null){
			helper.setHoverMode(type);
		}
	}
	
	/**
	 * According to the ID that is input, a pre-defined hover icon will be set.
	 * @param modeId pre-defined mode ID
	 * @return false if the hover pointer manager is missing
	 */
	@Override
	public boolean setHoverIconId(int modeId){
		// Passes on the helper's answer. false only comes from here when there is no helper.
		if(helper != null){
			return helper.setHoverIconId(modeId);
		}
		return false;
	}
	/**
	 * 
	 * @param customIconDrawable Custom icon image.
	 * @return false if the hover pointer manager is missing
	 */
	@Override
	public boolean setCustomHoverIcon(Drawable customIconDrawable){
		if(helper != null){
			return helper.setCustomHoverIcon(customIconDrawable);
		}
		return false;
	}

	@Override
	public void setSettingListener(CustomHoverPointerSettingListener listener){
		if(helper != null) {
			helper.setSettingListener(listener);
		}
	}
	/**
	 * 
	 * @param hoverListener hover listener
	 * @param width icon width
	 * @param height icon height
	 * @param customIconDrawable custom icon image
	 * @param listener custom hover pointer setting listener
	 */
	@Override
	public void configure(SPenHoverListener hoverListener, int width, int height, Drawable customIconDrawable, CustomHoverPointerSettingListener listener){
		if(helper != null) {
			helper.configure(hoverListener, width, height, customIconDrawable, listener);
		}
	}
	
	/**
	 * Not used by any of the methods shown here.
	 */
	SPenDetachmentReceiver detachmentReceiver = null;

	/**
	 * Replaces the host and rebinds the helper to it. Listeners and the touch handler registered
	 * earlier went to the previous host and are not passed on again, so call this before the
	 * listener setters.
	 */
	@Override
	public void setHoverListenerHost(HoverListenerHost hoverListenerHost){
		settingViewCallback = hoverListenerHost;
		
		if(helper != null) {
			helper.initialize(this, stateProvider, settingViewCallback);
		}
	}
	/**
	 * Placeholder host that does nothing and answers false, null or 0, so every call below is
	 * harmless until setHoverListenerHost installs a real one. Field initializers run before the
	 * constructor body, so this placeholder and the one for stateProvider are already set when
	 * initSettingView first binds the helper.
	 */
	private HoverListenerHost settingViewCallback = new HoverListenerHost(){
		@Override
		public boolean onSetSettingView(ViewGroup rootView){return false;}
		@Override
        public boolean onCreateSettingView(Context context, HashMap<String, Integer> resourceIds, HashMap<String, String> resourcePaths){return false;}
		@Override
        public ViewGroup onGetSettingView(){return null;}
		@Override
        public boolean onShowSettingView(int penId, boolean isShow){return false;}
		@Override
        public boolean onIsSettingViewVisible(int penId){return false;}
		@Override
        public int onGetSettingViewSizeOption(int penId){return 0;}
		@Override
        public boolean onSetSettingViewSizeOption(int penId, int option){return false;}
		@Override
        public boolean onCloseSettingView(){return false;}
		@Override
        public SettingStrokeInfo onGetSettingViewStrokeInfo(){return null;}
		@Override
        public boolean onSetSettingViewStrokeInfo(SettingStrokeInfo info){return false;}
		@Override
        public SettingStrokeInfo onGetNextSettingViewStrokeInfo(boolean changePen, boolean selectTop, boolean isForward){return null;}
		@Override
        public SettingTextInfo onGetSettingViewTextInfo(){return null;}
		@Override
        public boolean onSetSettingViewTextInfo(SettingTextInfo info){return false;}
		@Override
        public SettingFillingInfo onGetSettingViewFillingInfo(){return null;}
		@Override
        public boolean onSetSettingViewFillingInfo(SettingFillingInfo info){return false;}
		@Override
        public void onHideIME(){}
		@Override
        public void onReadyToFileLoad(){}
		@Override
        public void onDispose(){}
		@Override
        public void onSetOnSCanvasLayoutSettingViewListener(SettingViewShowListener listener){}
		@Override
        public void onSetOnSCanvasLayoutPenEraserSettingListener(SettingStrokeChangeListener listener){}
		@Override
        public void onSetOnSCanvasLayoutTextSettingListener(SettingTextChangeListener listener){}
		@Override
        public void onSetOnSCanvasLayoutFillingSettingListener(SettingFillingChangeListener listener){}
		@Override
        public void onSetOnHoverListener(Object listener){}
		@Override
        public void onSetOnHoverListener(Object listener, Object resumeListener){}
		@Override
        public void onSetOnTouchListener(Object listener){}
		@Override
        public void onSetTextBoxDefaultSize(int width, int height){}
	};
	
	/**
	 * Rebinds the helper so it reads state from the new provider instead of the placeholder below.
	 */
	@Override
	public void setStateProvider(SettingStateProvider stateProvider){
		this.stateProvider = stateProvider;
		if(helper != null){
			helper.initialize(this, this.stateProvider, settingViewCallback);
		}
	}
	
	private SettingStateProvider stateProvider = new SettingStateProvider(){
		@Override
        public int getToolType(){return 0;}
		@Override
        public boolean usesSystemPointer(){return false;}
		@Override
        public boolean isColorPickerMode(){return false;}
	};
}
