package com.samsung.sdraw;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Layout;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractSettingView extends FrameLayout {
	OnSettingChangedListener settingChangedListener;

	private View eraserView;
	PenSettingHolder penPanel;
	private View alignmentView;

	private boolean eraserViewEnabled = false;

	private static boolean isSettingLoaded = false;
	private int panelMode;
	private ModeContext modeContext;
	private SeekBar penWidthSeekBar;

	private View[] penTypeButtons;
	private int lastPenType;
	private int lastTextType;
	private int lastFillingType;

	private boolean clearAllDisabled = false;
	private View clearAllButton;
	
	public static interface OnSettingChangedListener{
		public void onPenTypeChanged(int penType);
		public void onPenColorChanged(int penColor);
		public void onPenWidthChanged(int penWidth);
		public void onPenAlphaChanged(int penAlpha);
		public void onEraserWidthChanged(int eraserWidth);
		public void onTextTypeChanged(int textType);
		public void onTextColorChanged(int textColor);
		public void onTextSizeChanged(int textSize);
		public void onTextFontChanged(String textFont);
		public void onTextAlignmentChanged(Layout.Alignment textAlignment);
		public void onFillingColorChanged(int fillingColor);
		public void onClearAll(boolean b);
	}

	public static interface SettingChangeListener {
		public void onClearAll();
		public void onPenTypeChanged(int penType);
		public void onColorChanged(int color);
		public void onPenWidthChanged(int penWidth);
		public void onPenAlphaChanged(int penAlpha);
		public void onEraserWidthChanged(int eraserWidth);
	}

	TextPreviewPanel textPanel;
	FillingPreviewPanel fillingPanel2;
	EraserSettingPanel eraserPanel;
	private ListView presetListView;
	private TextView emptyPresetView;

	private PresetListAdapter presetListAdapter;
	private PresetDataManager presetDataManager;
	SharedPreferencesManager preferencesManager;

	private View fillingView;
	private boolean isFillingEnabled = false;
	private boolean fillingViewEnabled = false;
	private boolean isEraserEnabled = false;
	private CanvasView canvasView;
	private View eraserPanelRoot;

	PenSettingInfo penSettingInfo;
	TextSettingInfo textSettingInfo;
	FillingSettingInfo fillingSettingInfo;

	private SeekBar eraserWidthSeekBar;
	private int[] penSizeLevels;

	private ColorPalette penColorPalette;
	private ValueSlider penColorSlider;
	private ColorPalette textColorPalette;
	private ValueSlider textColorSlider;
	private ColorPalette fillingColorPalette;
	private ValueSlider fillingColorSlider;
	private PenSettingPreView penSettingPreView;
	private PreviewHolder previewHolder;
	private ImageButton presetButton;
	private View[] spinnerViews;
	private PanelVisibilityListener panelVisibilityListener;

	private TextSettingInfo.TextSettingListener textSettingListener;
	private FillingSettingInfo.AlphaListener fillingSettingListener;

	private String insertTextLabel;
	OnSettingChangedListener externalSettingListener;
	String resourcePath = "";
	ArrayList<String> presetNames = new ArrayList<String>();
	ArrayList<String> presetLabels = new ArrayList<String>();
	ArrayList<String> sizeLabels = new ArrayList<String>();
	HashMap<String, Integer> resourceIdMap = new HashMap<String, Integer>();
	HashMap<String, String> fontPaths = new HashMap<String, String>();
	int alignment;

	void applyPenSettingInfo(PenSettingInfo penSettingInfo) {
		if (this.penSettingInfo == null) {
			if (getContext() == null)
				return;

			this.penSettingInfo = new PenSettingInfo(getContext());
		}

		if (this.penSettingInfo == null)
			return;

		// Copies all six pen slots. setPenType(i) comes first so the colour, width and alpha that
		// follow are set with slot i current.
		for (int i = 0; i < 6; i++) {
			this.penSettingInfo.setPenType(i);
			this.penSettingInfo.setPenColor(penSettingInfo.getPenColor(i));
			this.penSettingInfo.setPenWidth(penSettingInfo.getPenWidth(i));
			this.penSettingInfo.setPenAlpha(penSettingInfo.getPenAlpha(i));
		}

		this.penSettingInfo.setEraserWidth(penSettingInfo.getEraserWidth());
		// The loop leaves slot 5 current, so the incoming current type is restored after it.
		this.penSettingInfo.setPenType(penSettingInfo.getPenType());

		// pen type 4 is the eraser
		if (penSettingInfo.getPenType() != 4) {
			selectPenType(penTypeButtons[penSizeLevels[penSettingInfo
					.getPenType()]]);
			this.penSettingInfo.setPenColor(this.penSettingInfo.getPenColor());
		}

		// A pending listener, stored by setOnSettingChangedListener while canvasView was null,
		// becomes the live listener and gets the current values once. It is then cleared, so only
		// the first apply*SettingInfo call that runs sends values to it.
		if (externalSettingListener != null) {
			settingChangedListener = externalSettingListener;
			settingChangedListener
					.onPenTypeChanged(this.penSettingInfo.getPenType());
			settingChangedListener.onPenColorChanged(this.penSettingInfo
					.getPenColor());
			settingChangedListener.onPenWidthChanged(this.penSettingInfo
					.getPenWidth());
			settingChangedListener.onPenAlphaChanged(this.penSettingInfo
					.getPenAlpha());
			externalSettingListener = null;
		}
	}

	void applyTextSettingInfo(TextSettingInfo textSettingInfo) {
		if (this.textSettingInfo == null) {
			if (getContext() == null)
				return;

			this.textSettingInfo = new TextSettingInfo(getContext());
			this.textSettingInfo.setSettingListener(textSettingListener);
		}

		if (this.textSettingInfo == null)
			return;

		this.textSettingInfo.setTextFont(textSettingInfo.getTextFont());
		this.textSettingInfo.setTextAlignment(textSettingInfo
				.getTextAlignment());
		this.textSettingInfo.setTextColor(textSettingInfo.getTextColor());
		this.textSettingInfo.setTextType(textSettingInfo.getTextType());
		this.textSettingInfo.setTextSize(textSettingInfo.getTextSize());
		this.textSettingInfo.setSettingListener(textSettingListener);

		if (externalSettingListener != null) {
			settingChangedListener = externalSettingListener;
			settingChangedListener.onTextFontChanged(this.textSettingInfo
					.getTextFont());
			settingChangedListener
					.onTextAlignmentChanged(this.textSettingInfo
							.getTextAlignment());
			settingChangedListener.onTextColorChanged(this.textSettingInfo
					.getTextColor());
			settingChangedListener.onTextTypeChanged(this.textSettingInfo
					.getTextType());
			settingChangedListener.onTextSizeChanged(this.textSettingInfo
					.getTextSize());
			externalSettingListener = null;
		}
	}

	void applyFillingSettingInfo(FillingSettingInfo fillingSettingInfo) {
		if (this.fillingSettingInfo == null) {
			if (getContext() == null)
				return;

			this.fillingSettingInfo = new FillingSettingInfo(getContext());
			this.fillingSettingInfo.setSettingListener(fillingSettingListener);
		}

		if (this.fillingSettingInfo == null)
			return;

		this.fillingSettingInfo.setFillingColor(fillingSettingInfo
				.getFillingColor());
		// Same one-time handover as in applyPenSettingInfo. Only the filling colour is reported.
		if (externalSettingListener != null) {
			settingChangedListener = externalSettingListener;
			settingChangedListener.onFillingColorChanged(this.fillingSettingInfo
					.getFillingColor());
			externalSettingListener = null;
		}
	}

	/**
	 * Writes only the fields that differ. Eraser width is synced only when the incoming pen type
	 * is 4. Does nothing until penSettingInfo exists.
	 */
	void syncPenSettingInfo(PenSettingInfo penSettingInfo) {
		if (this.penSettingInfo == null)
			return;

		if (this.penSettingInfo.getPenType() != penSettingInfo.getPenType())
			this.penSettingInfo.setPenType(penSettingInfo.getPenType());

		if (this.penSettingInfo.getPenColor() != penSettingInfo.getPenColor())
			this.penSettingInfo.setPenColor(penSettingInfo.getPenColor());

		if (this.penSettingInfo.getPenWidth() != penSettingInfo.getPenWidth())
			this.penSettingInfo.setPenWidth(penSettingInfo.getPenWidth());

		if (this.penSettingInfo.getPenAlpha() != penSettingInfo.getPenAlpha())
			this.penSettingInfo.setPenAlpha(penSettingInfo.getPenAlpha());

		if (penSettingInfo.getPenType() == 4
				&& this.penSettingInfo.getEraserWidth() != penSettingInfo
						.getEraserWidth())
			this.penSettingInfo.setEraserWidth(penSettingInfo.getEraserWidth());

		refreshPenView();
	}

	void syncTextSettingInfo(TextSettingInfo textSettingInfo) {
		if (this.textSettingInfo == null)
			return;

		// A null local font is always overwritten, and this also keeps equals() off a null
		// receiver.
		if ((this.textSettingInfo.getTextFont() == null)
				|| (!this.textSettingInfo.getTextFont().equals(textSettingInfo
						.getTextFont())))
			this.textSettingInfo.setTextFont(textSettingInfo.getTextFont());

		if (this.textSettingInfo.getTextColor() != textSettingInfo
				.getTextColor())
			this.textSettingInfo.setTextColor(textSettingInfo.getTextColor());

		if (this.textSettingInfo.getTextSize() != textSettingInfo.getTextSize())
			this.textSettingInfo.setTextSize(textSettingInfo.getTextSize());

		if (this.textSettingInfo.getTextType() != textSettingInfo.getTextType())
			this.textSettingInfo.setTextType(textSettingInfo.getTextType());

		// Layout.Alignment is an enum, so comparing by reference is enough.
		if (this.textSettingInfo.getTextAlignment() != textSettingInfo
				.getTextAlignment())
			this.textSettingInfo.setTextAlignment(textSettingInfo
					.getTextAlignment());

		this.textSettingInfo.setSettingListener(textSettingListener);
		applyTextSettings();
	}

	void syncFillingSettingInfo(FillingSettingInfo fillingSettingInfo) {
		if (this.fillingSettingInfo == null)
			return;

		if (this.fillingSettingInfo.getFillingColor() != fillingSettingInfo
				.getFillingColor())
			this.fillingSettingInfo.setFillingColor(fillingSettingInfo
					.getFillingColor());
		this.fillingSettingInfo.setSettingListener(fillingSettingListener);
		applyFillingSettings();
	}

	void setVisibilityListener(PanelVisibilityListener panelVisibilityListener2) {
		panelVisibilityListener = panelVisibilityListener2;
	}

	/**
	 * eraserPanel must already be set; unlike setEraserSettingViewSizeOption, there is no null
	 * check here. Visible stores 0 and hidden stores 1, the values getEraserSettingViewSizeOption
	 * returns.
	 */
	public void setEraserClearAllVisible(boolean visible) {
		if (visible) {
			lastFillingType = 0;
			eraserPanel.setExpanded(true);
		} else {
			lastFillingType = 1;
			eraserPanel.setExpanded(false);
		}

	}
	

	interface PanelVisibilityListener {
		public void onPenPanelToggled(boolean isOpen);

		public void onTextPanelToggled(boolean isOpen);

		public void onFillingPanelToggled(boolean isOpen);

		public void onEraserPanelToggled(boolean b);
	}

	String getSettingLabel() {
		return insertTextLabel;
	}

	/**
	 * Ignored while a listener is still pending. Without a canvasView the listener is held back
	 * until the next apply*SettingInfo call; otherwise it takes effect at once.
	 */
	public void setOnSettingChangedListener(OnSettingChangedListener listener) {
		if (externalSettingListener == null)
			if (canvasView == null) {
				externalSettingListener = listener;
			} else {
				settingChangedListener = listener;
			}
	}

	public int getPenSettingViewSizeOption() {
		return panelMode;
	}

	/**
	 * 0 is normal, 1 is wide and 2 is simple. differentSize is true only when isSimple flips,
	 * which is what lets updatePenViewWidth recompute. Any other value returns false and leaves
	 * panelMode unchanged.
	 */
	public boolean setPenSettingViewSizeOption(int penSettingViewOption) {
		boolean differentSize = false;

		if (penSettingViewOption == 0) {
			panelMode = penSettingViewOption;
			if (penPanel != null) {
				if (penPanel.isSimple) {
					differentSize = true;
				} else {
					differentSize = false;
				}

				penPanel.isSimple = false;

				if (penSettingInfo != null) {
					penPanel.setWideMode(false, penSettingInfo.getPenType());
				} else {
					penPanel.setWideMode(false, 0);
				}
			}
			updatePenViewWidth(1, differentSize);
			return true;
		} else if (penSettingViewOption == 1) {
			panelMode = penSettingViewOption;
			if (penPanel != null) {
				if (penSettingInfo != null) {
					penPanel.setWideMode(true, penSettingInfo.getPenType());
				} else {
					penPanel.setWideMode(true, 0);
				}
				if (penPanel.isSimple) {
					differentSize = true;
				} else {
					differentSize = false;
				}

				penPanel.isSimple = false;
			}
			updatePenViewWidth(1, differentSize);
			return true;
		} else if (penSettingViewOption == 2) {
			panelMode = penSettingViewOption;
			if (penPanel != null) {
				if (penPanel.isSimple) {
					differentSize = false;
				} else {
					differentSize = true;
				}

				penPanel.isSimple = true;

				if (penSettingInfo != null) {
					penPanel.setWideMode(false, penSettingInfo.getPenType());
				} else {
					penPanel.setWideMode(false, 0);
				}
			}
			updatePenViewWidth(1, differentSize);
			return true;
		} else {
			return false;
		}
	}

	public int getTextSettingViewSizeOption() {
		return lastPenType;
	}

	/**
	 * 0 and 2 both collapse the panel and 1 expands it. The value is stored even when textPanel is
	 * null, and getTextSettingView applies it later.
	 */
	public boolean setTextSettingViewSizeOption(int settingViewSizeOption) {
		if (settingViewSizeOption == 0
				|| settingViewSizeOption == 2) {
			lastPenType = settingViewSizeOption;
			if (textPanel != null)
				textPanel.setExpanded(false);
			return true;
		} else if (settingViewSizeOption == 1) {
			lastPenType = settingViewSizeOption;
			if (textPanel != null)
				textPanel.setExpanded(true);
			return true;
		}

		return false;
	}

	public int getEraserSettingViewSizeOption() {
		return lastFillingType;
	}

	/**
	 * Same rule as setTextSettingViewSizeOption: 0 or 2 collapse, 1 expands, and other values are
	 * rejected.
	 */
	public boolean setEraserSettingViewSizeOption(int settingViewSizeOption) {
		if (settingViewSizeOption == 0
				|| settingViewSizeOption == 2) {
			lastFillingType = settingViewSizeOption;
			if (eraserPanel != null)
				eraserPanel.setExpanded(false);
			return true;
		} else if(settingViewSizeOption == 1){
			lastFillingType = settingViewSizeOption;
			if (eraserPanel != null)
				eraserPanel.setExpanded(true);
			return true;
		}

		return false;
	}

	public int getFillingSettingViewSizeOption() {
		return lastTextType;
	}

	/**
	 * Same rule: 0 or 2 collapse, 1 expands, and other values are rejected without changing the
	 * stored option.
	 */
	public boolean setFillingSettingViewSizeOption(int settingViewSizeOption) {
		if (settingViewSizeOption == 0
				|| settingViewSizeOption == 2) {
			lastTextType = settingViewSizeOption;
			if (fillingPanel2 != null)
				fillingPanel2.setExpanded(false);
			return true;
		} else if (settingViewSizeOption == 1) {
			lastTextType = settingViewSizeOption;
			if (fillingPanel2 != null)
				fillingPanel2.setExpanded(true);
			return true;
		}

		return false;
	}

	private void updatePresetListVisibility() {
		if (presetListView == null)
			return;

		if (presetListView.getCount() <= 0) {
			emptyPresetView.setVisibility(View.VISIBLE);
			presetListView.setVisibility(View.GONE);
		} else {
			emptyPresetView.setVisibility(View.GONE);
			presetListView.setVisibility(View.VISIBLE);
		}

		if (presetButton == null)
			return;

		// At 12 or more presets the add button is hidden, which caps the list from the UI side.
		if (presetListView.getCount() >= 12) {
			presetButton.setVisibility(View.GONE);
		} else {
			presetButton.setVisibility(View.VISIBLE);
		}
	}

	private void showPresetToast() {
		Toast.makeText(getContext(), presetExistsMessage, Toast.LENGTH_SHORT)
				.show();
	}

	private void applyPreset(int presetIndex) {
		PresetItem preset = presetDataManager.getPreset(presetIndex);

		// An index with no preset leaves the pen settings untouched.
		if (preset == null)
			return;
		int penType = preset.getPenType();
		penSettingInfo.setPenType(penType);
		penSettingInfo.setPenColor(preset.getColor());
		penSettingInfo.setPenAlpha(preset.getAlpha());
		penSettingInfo.setPenWidth(preset.getWidth());
		selectPenType(penTypeButtons[penSizeLevels[penType]]);
	}
	String presetExistsMessage;
	String maxPresetMessage;
	String deletePresetMessage;
	String deleteButtonText;
	private SeekBar.OnSeekBarChangeListener eraserWidthListener;

	// 프리셋 삭제 다이얼로그
	private void showPresetDeleteDialog(final int i) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		// A mapped resource id is used in preference to the plain string field. The same applies
		// to the title below.
		if (resourceIdMap.containsKey("R.string.pen_settings_preset_delete_msg")) {
			builder.setMessage(resourceIdMap.get("R.string.pen_settings_preset_delete_msg").intValue());
		} else {
			builder.setMessage(deletePresetMessage);
		}

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
					// i is captured when the dialog is built, so the removal uses that index even
					// if the list changed in between.
					public void onClick(DialogInterface dialog, int id) {
						// User clicked OK button
						presetDataManager.removePreset(i);
					}
				});
		builder.setNegativeButton(android.R.string.cancel,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						// User cancelled the dialog
						dialog.cancel();
					}
				});

		AlertDialog dialog = builder.create();

		if (resourceIdMap.containsKey("R.string.pen_settings_preset_delete_title")) {
			dialog.setTitle(resourceIdMap.get("R.string.pen_settings_preset_delete_title").intValue());
		} else {
			dialog.setTitle(deleteButtonText);
		}
		dialog.show();
	}

	PresetDataManager getPresetDataManager() {
		if (presetDataManager == null) {
			initPresetManager();
		}
		return presetDataManager;
	}

	/**
	 * isSettingLoaded is static, so this affects every instance. While it is true,
	 * saveTextSettings writes nothing.
	 */
	static void setSuppressTextSave(boolean b) {
		isSettingLoaded = b;
	}

	private void savePenSettings() {
		if (penSettingInfo == null)
			return;
		PenData datas[] = new PenData[6];
		for (int i = 0; i < datas.length; i++) {
			datas[i] = new PenData();
			datas[i].setPenType(i);
			datas[i].setColor(penSettingInfo.getPenColor(i));
			datas[i].setPenSize(penSettingInfo.getPenWidth(i));
			datas[i].setAlpha(penSettingInfo.getPenAlpha(i));
			// Slot 4 stores the eraser width as its pen size in place of its pen width.
			if (i == 4)
				datas[i].setPenSize(penSettingInfo.getEraserWidth());
		}

		preferencesManager.savePenData(datas);

		// When type 4 is current, canvasView.currentLayer is saved in place of the type, so
		// canvasView must be set. Type 4 itself is never saved as the current type.
		if (penSettingInfo.getPenType() == 4)
			preferencesManager.saveCurrentPenType(canvasView.currentLayer);
		else
			preferencesManager.saveCurrentPenType(penSettingInfo.getPenType());
	}

	private void saveTextSettings() {
		if ((textSettingInfo == null) || isSettingLoaded) {
			return;
		}

		TextData data = new TextData();
		data.setSize(textSettingInfo.getTextSize());
		data.setColor(textSettingInfo.getTextColor());
		data.setType(textSettingInfo.getTextType());
		data.setFont(textSettingInfo.getTextFont());
		// getTextAlignment() must not be null. The enum is stored by its name.
		data.setAlignment(textSettingInfo.getTextAlignment().toString());
		preferencesManager.saveTextData(data);
	}

	private void saveFillingSettings() {
		if (fillingSettingInfo == null)
			return;

		FillingData data = new FillingData();
		data.setFillingColor(fillingSettingInfo.getFillingColor());
		preferencesManager.saveFillingData(data);
	}

	/**
	 * The one-time setup runs only while isEraserEnabled is false. The panel is attached hidden,
	 * and the listener hears about a close only if the panel was visible before.
	 */
	View getPenSettingView() {
		if (eraserView == null)
			initPenView();

		if ((eraserView != null) && (!isEraserEnabled)) {
			if (penSettingInfo == null && getContext() != null)
				penSettingInfo = new PenSettingInfo(getContext());

			if (penSettingInfo != null)
				applyPenSettings();

			if (eraserView.getParent() != this)
				addView(eraserView);

			boolean bVisible = eraserView.getVisibility() == View.VISIBLE;

			eraserView.setVisibility(View.GONE);

			if ((panelVisibilityListener != null) && (bVisible))
				panelVisibilityListener.onPenPanelToggled(false);

			initPresetManager();
			initPresetList();
			setPresetListeners();

			// Reapplies the stored size option now that penPanel exists.
			setPenSettingViewSizeOption(panelMode);

			isEraserEnabled = true;

			updatePenSettingVisibility(false, false);
		}
		return eraserView;
	}

	View getTextSettingView() {
		if (fillingView == null) {
			initTextView();
		}

		if ((fillingView != null) && (!isFillingEnabled)) {
			// On first setup this always replaces any TextSettingInfo built earlier by
			// applyTextSettingInfo.
			if (getContext() != null)
				textSettingInfo = new TextSettingInfo(getContext());

			if (textSettingInfo != null)
				textSettingInfo.setSettingListener(textSettingListener);

			if (fillingView.getParent() != this)
				addView(fillingView);

			boolean bVisible = fillingView.getVisibility() == View.VISIBLE;

			fillingView.setVisibility(View.GONE);

			if ((panelVisibilityListener != null) && (bVisible))
				panelVisibilityListener.onTextPanelToggled(false);

			setTextListeners();

			if (textSettingInfo != null)
				applyTextSettings();

			setTextSettingViewSizeOption(lastPenType);

			isFillingEnabled = true;
		}
		return fillingView;
	}

	View getFillingSettingView() {
		if (alignmentView == null) {
			initFillingView();
		}

		if ((alignmentView != null) && (!fillingViewEnabled)) {
			// On first setup this always replaces any FillingSettingInfo built earlier by
			// applyFillingSettingInfo.
			if (getContext() != null)
				fillingSettingInfo = new FillingSettingInfo(getContext());

			if (fillingSettingInfo != null)
				fillingSettingInfo.setSettingListener(fillingSettingListener);

			if (fillingSettingInfo != null)
				applyFillingSettings();

			if (alignmentView.getParent() != this) 
				addView(alignmentView);

			boolean bVisible = alignmentView.getVisibility() == View.VISIBLE;
			
			alignmentView.setVisibility(View.GONE);

			if ((panelVisibilityListener != null) && (bVisible))
				panelVisibilityListener.onFillingPanelToggled(false);

			setFillingListeners();
			setFillingSettingViewSizeOption(lastTextType);

			fillingViewEnabled = true;
		}
		return alignmentView;
	}

	View getEraserSettingView() {
		if (eraserPanelRoot == null) {
			initEraserView();
		}

		if ((eraserPanelRoot != null) && (!eraserViewEnabled)) {
			if (eraserPanelRoot.getParent() != this)
				addView(eraserPanelRoot);

			boolean bVisible = eraserPanelRoot.getVisibility() == View.VISIBLE;

			eraserPanelRoot.setVisibility(View.GONE);

			if ((panelVisibilityListener != null) && (bVisible))
				panelVisibilityListener.onEraserPanelToggled(false);

			setEraserListeners();
			setEraserSettingViewSizeOption(lastFillingType);

			eraserViewEnabled = true;
		}
		return eraserPanelRoot;
	}

	private void setHandlePosition(float position, boolean scroll) {
		if ((penPanel == null) || (penPanel.scrollBar == null)
			|| (penPanel.scrollHandle == null))
			return;

		int barHeight = penPanel.scrollBar.getHeight();
		int handleHeight = penPanel.scrollHandle.getHeight();

		// Before the first layout pass the heights are 0, so nothing is placed.
		if ((barHeight <= 0) || (handleHeight <= 0)) {
			return;
		}

		// The handle's travel distance. For example, a bar of 200 with padding 10 and a handle of
		// 40 gives 150.
		int barLength = barHeight - penPanel.getScrollBarPadding() - handleHeight;
		int scrollDist = 0;


		float scrollRange = getScrollRange();

		// Keeps the handle inside 0..barLength.
		if (position < 0)
			position = 0;
		else if (position > barLength)
			position = barLength;

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) penPanel.scrollHandle
				.getLayoutParams();
		params.topMargin = (int) position;
		penPanel.scrollHandle.setLayoutParams(params);

		// keep the scrolled content in step with the handle
		if (scroll) {
			// The handle position is mapped proportionally onto the content. For example,
			// scrollRange 300, barLength 150 and position 75 give 150, which is then clamped to
			// 0..scrollRange.
			scrollDist = (int) (scrollRange * (position / barLength));
			if (scrollDist < 0)
				scrollDist = 0;
			else if (scrollDist > scrollRange)
				scrollDist = (int) scrollRange;
			penPanel.scrollView.scrollTo(0, scrollDist);
		}
	}

	private void updateWidthBarLayout(int scrollY) {
		if ((penPanel == null) || (penPanel.scrollBar == null))
			return;

		int barHeight = penPanel.scrollBar.getHeight();
		int handleHeight = penPanel.scrollHandle.getHeight();
		int scrollRange = getScrollRange();
		boolean differentSize = false;

		// When the content fits, the bar is hidden. It is shown only outside mode 1 while
		// detailLayout is visible. differentSize marks a visibility flip so the width is
		// recomputed.
		if (scrollRange <= 0) {
			if (penPanel.scrollBar.getVisibility() == View.VISIBLE)
				differentSize = true;
			else
				differentSize = false;

			penPanel.scrollBar.setVisibility(View.GONE);
		}
		else {
			if ((panelMode != 1)
					&& (penPanel.detailLayout.getVisibility() == View.VISIBLE)) {
				if (penPanel.scrollBar.getVisibility() == View.GONE)
					differentSize = true;
				else
					differentSize = false;

				penPanel.scrollBar.setVisibility(View.VISIBLE);
			}
			else
			{
				if (penPanel.scrollBar.getVisibility() == View.VISIBLE)
					differentSize = true;
				else
					differentSize = false;

				penPanel.scrollBar.setVisibility(View.GONE);
			}
		}

		updatePenViewWidth(1, differentSize);

		// The bar is laid out and redrawn again 100 ms later, after its visibility change.
		penPanel.scrollBar.postDelayed(new Runnable() {
			public void run() {
				penPanel.scrollBar.requestLayout();
				penPanel.scrollBar.invalidate();
			}
		}, 100);

		if ((barHeight <= 0) || (handleHeight <= 0)) {
			return;
		}
		
		int barLength = barHeight - penPanel.getScrollBarPadding() - handleHeight;
		// This is the inverse of setHandlePosition's mapping. For example, barLength 150, scrollY
		// 100 and scrollRange 300 give 50, truncated to an int.
		float handlePos = (float) (int) (barLength * (((float) scrollY / scrollRange)));

		setHandlePosition(handlePos, false);
	}

	void requestAreaRelayout() {
		if (penPanel != null) {
			penPanel.rootLayout.postDelayed(new Runnable() {
				public void run() {
					penPanel.rootLayout.requestLayout();
					penPanel.rootLayout.invalidate();
				}
			}, 100);
		}
	}

	void updatePenSettingVisibility(boolean force, boolean size) {
		boolean differentSize = false;

		// The compact holder and a holder without a scroll bar are left as they are.
		if ((penPanel == null) || (penPanel instanceof CompactPenSettingHolder)
				|| (penPanel.scrollBar == null))
			return;

		// In mode 1 with details hidden, the bar is hidden and the method returns early without
		// touching upperLayout or headerView.
		if ((panelMode == 1)
				&& (penPanel.detailLayout.getVisibility() != View.VISIBLE)) {

			if (penPanel.scrollBar.getVisibility() == View.VISIBLE)
				differentSize = true;

			penPanel.scrollBar.setVisibility(View.GONE);

			penPanel.lowerLayout.setVisibility(View.VISIBLE);

			penPanel.scrollBar.postDelayed(new Runnable() {
				public void run() {
					penPanel.scrollBar.requestLayout();
					penPanel.scrollBar.invalidate();
				}
			}, 100);

			updatePenViewWidth(1, differentSize);
			return;
		}

		penPanel.upperLayout.setVisibility(View.VISIBLE);

		penPanel.lowerLayout.setVisibility(View.VISIBLE);

		penPanel.headerView.setClickable(true);

		// size inverts the rule. When the content fits, the bar shows only if size is true; when
		// it scrolls, only if size is false. differentSize is true whenever the visibility is
		// about to change.
		if (getScrollRange() <= 0) {
			if (((penPanel.scrollBar.getVisibility() == View.VISIBLE) && (!size))
					|| ((penPanel.scrollBar.getVisibility() == View.GONE) && (size)))
				differentSize = true;

	        penPanel.scrollBar.setVisibility(size ? View.VISIBLE : View.GONE);
		}
		else {
			if (((penPanel.scrollBar.getVisibility() == View.VISIBLE) && size)
					|| ((penPanel.scrollBar.getVisibility() == View.GONE) && (!size)))
				differentSize = true;

	        penPanel.scrollBar.setVisibility(size ? View.GONE : View.VISIBLE);
		}

		updatePenViewWidth(1, differentSize);

		penPanel.scrollBar.postDelayed(new Runnable() {
			public void run() {
				penPanel.scrollBar.requestLayout();
				penPanel.scrollBar.invalidate();
			}
		}, 100);

		invalidate();
	}

	private int getScrollRange() {
		if ((penPanel == null) || (penPanel.scrollView == null))
			return 0;

		int scrollHeight = penPanel.scrollView.getHeight();

		// This is the content height minus the viewport height. A value of 0 or less means nothing
		// to scroll.
		return penPanel.scrollView.computeVerticalScrollRange() - scrollHeight;
	}

	public boolean getCustomClearAll()
	{
		return clearAllDisabled;
	}
	
	public void setCustomClearAll(boolean bCustomClearAll)
	{
		clearAllDisabled = bCustomClearAll;
	}
	
	/**
	 * Acts only for option 1 and when a visibility flip was reported. The width is alignment plus
	 * each visible side part with its margins. For example, 300 plus a side layout of 60+5+5 plus
	 * a bar of 20+2+2 gives 394.
	 */
	private void updatePenViewWidth(int penSettingViewSizeOption,
			boolean differentSize) {
		if (!differentSize || (penSettingViewSizeOption != 1) || (penPanel == null))
			return;

		int penSettingViewWidth = alignment;

		if ((penPanel.sideLayout != null)
				&& (penPanel.sideLayout.getVisibility() == View.VISIBLE)) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) penPanel.sideLayout
					.getLayoutParams();

			penSettingViewWidth += penPanel.sideLayout.getLayoutParams().width
					+ params.leftMargin + params.rightMargin;
		}

		if ((penPanel.scrollBar != null)
				&& (penPanel.scrollBar.getVisibility() == View.VISIBLE)) {
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) penPanel.scrollBar
					.getLayoutParams();

			penSettingViewWidth += penPanel.scrollBar.getLayoutParams().width
					+ params.leftMargin + params.rightMargin;
		}

		// The width is changed in place on eraserView's existing layout params. eraserView is the
		// view getPenSettingView returns.
		eraserView.getLayoutParams().width = penSettingViewWidth;
	}

}
