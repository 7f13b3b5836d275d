package com.samsung.sdraw;

import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Base view for the pen, eraser, text and filling setting panels. It wires widget listeners and
 * pushes the stored setting info into the widgets.
 */
public abstract class AbstractSettingView extends FrameLayout {
	SharedPreferencesManager preferencesManager;
	
	// Maps a pen type to the index of its button in penTypeButtons
	private int[] penTypeIndexes;
	
	private View[] penTypeButtons;
	
	private Spinner fontSpinner;
	private View eraserPanelButton;
	private View textPanelButton;
	private View fillingPanelButton;
	/**
	 * Entry 0 is the text size spinner. Entries 1 to 3 are the bold, italic and underline toggles
	 * used by the text type bit set.
	 */
	private View[] spinnerViews;
	private View penPanelButton;
	private View clearAllButton;
	private SeekBar penWidthSeekBar;
	private SeekBar penAlphaSeekBar;
	private SeekBar eraserWidthSeekBar;
	
	private ColorPalette penColorPalette;
	private ValueSlider penColorPicker;
	private PenSettingPreView penSettingPreView;
	
	private ImageButton presetButton;
	private ListView presetListView;
	private TextView emptyPresetView;
	private PresetListAdapter presetListAdapter;
	
	private ColorPalette textColorPalette;
	private TextSettingView colorPickerBar;
	private ValueSlider fillingListener;
	
	ArrayList<String> sizeLabels = new ArrayList<String>();
	
	String maxPresetMessage;
	String deletePresetMessage;
	String deleteButtonText;
	private PresetDataManager presetDataManager;
	String resourcePath = "";
	
	/**
	 * presetNames and presetLabels are always appended together, so an index into presetNames is
	 * also a font spinner position.
	 */
	ArrayList<String> presetNames = new ArrayList<String>();
	ArrayList<String> presetLabels = new ArrayList<String>();
	
	/**
	 * Keys are resource name strings such as "R.layout.mspinnertext" or "fontname<n>". A missing
	 * key falls back to a platform default.
	 */
	HashMap<String, Integer> resourceIdMap = new HashMap<String, Integer>();
	
	/**
	 * Keys "fontpath0" to "fontpath9" map to asset paths that copyFontAssets copies out.
	 */
	HashMap<String, String> fontPaths = new HashMap<String, String>();
	
	private ColorPalette fillingColorPalette;
	private ValueSlider fillingColorPicker;
	
	private CanvasView canvasView;
	private ModeContext modeContext;
	
	PenSettingInfo penSettingInfo;
	TextSettingInfo textSettingInfo;
	FillingSettingInfo fillingSettingInfo;
	
	int alignment;
	
	private SettingChangeListener settingChangeListener;
	OnSettingChangedListener settingChangedListener;
	
	OnSettingChangedListener externalSettingListener;
	
	private AdapterView.OnItemSelectedListener fontSelectedListener;
	private View.OnClickListener penClickListener;
	private View.OnClickListener panelClickListener;
	private View.OnClickListener hidePanelClickListener;
	private SeekBar.OnSeekBarChangeListener penWidthListener;
	private SeekBar.OnSeekBarChangeListener penAlphaListener;
	private SeekBar.OnSeekBarChangeListener eraserWidthListener;
	private AdapterView.OnItemSelectedListener textSizeListener;
	private ValueSlider.OnValueChangedListener fillingColorListener;
	private ValueSlider.OnValueChangedListener fillingSliderListener;
	private ColorPalette.OnColorChangedListener textColorGridListener;
	private ColorPalette.OnColorChangedListener fillingPaletteListener;
	private ValueSlider.OnValueChangedListener penColorListener;
	private ColorPalette.OnColorChangedListener penPaletteListener;
	private View.OnClickListener clearAllClickListener;
	private View.OnClickListener presetAddClickListener;
	private PresetListAdapter.OnClickPresetItemListener presetItemListener;
	private PresetDataManager.NotifyListener presetNotifyListener;
	
	interface PanelVisibilityListener {
		void onPenPanelToggled(boolean isVisible);
		void onTextPanelToggled(boolean isVisible);
		void onFillingPanelToggled(boolean isVisible);
		void onEraserPanelToggled(boolean isVisible);
	}

	
	SettingLayout penPanel;
	PenPreviewPanel eraserPanel;
	TextPreviewPanel textPanel;
	FillingPreviewPanel fillingPanel;
	
	void setCanvasView(CanvasView canvasView)
	{
		this.canvasView = canvasView;
		// canvasView must be non-null, since its mode context is read immediately.
		modeContext = canvasView.getModeContext();
	}
	
	void initView()
	{
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		// initPresetManager depends on this manager, so initView must run before presets are
		// loaded.
		preferencesManager = new SharedPreferencesManager(getContext());
	}
	
	private void initPresetManager()
	{
		// Presets are loaded only once, and later calls reuse the same manager.
		if (presetDataManager == null)
		{
			presetDataManager = new PresetDataManager();
			presetDataManager.setPreferences(preferencesManager);
			presetDataManager.loadPresets();
		}
	}

	/**
	 * Requires penPanel and an initialized presetDataManager. The adapter is built even when the
	 * list view is absent.
	 */
	private void initPresetList() {
		presetButton = (ImageButton) penPanel.getPresetAddButton();
		presetListView = penPanel.getPresetListView();
		emptyPresetView = penPanel.getPresetEmptyView();

		if (getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM)
			presetListAdapter = new TabletPresetListAdapter(getContext(), 0, presetDataManager.getPresets(), resourcePath);
		else
			presetListAdapter = new PresetListAdapter(getContext(), 0, presetDataManager.getPresets(), resourcePath);

		if (presetListView != null) {
			presetListView.setAdapter(presetListAdapter);
		}

		updatePresetListVisibility();
	}

	private void setPresetListeners() {
		if (penPanelButton != null) {
			penPanelButton.setOnClickListener(hidePanelClickListener);
		}
		if (penTypeButtons != null) {
			// Six pen types are wired. An index above 5 means that type has no button and is
			// skipped.
			for (int i = 0; i < 6; i++) {
				if (penTypeIndexes[i] <= 5 && penTypeButtons[penTypeIndexes[i]] != null) {
					penTypeButtons[penTypeIndexes[i]].setOnClickListener(penClickListener);
				}
			}
		}
		if (penWidthSeekBar != null) {
			penWidthSeekBar.setOnSeekBarChangeListener(penWidthListener);
		}
		if (penAlphaSeekBar != null) {
			penAlphaSeekBar.setOnSeekBarChangeListener(penAlphaListener);
		}
		if (penColorPicker != null) {
			penColorPicker.setListener(penColorListener);
		}
		if (presetButton != null) {
			presetButton.setOnClickListener(presetAddClickListener);
		}
		if (presetListAdapter != null) {
			presetListAdapter.setOnClickPresetItemListener(presetItemListener);
		}
		if (presetDataManager != null) {
			presetDataManager.setListener(presetNotifyListener);
		}
	}

	private void setTextListeners() {
		if (textPanelButton != null) {
			textPanelButton.setOnClickListener(hidePanelClickListener);
		}
		if (spinnerViews != null) {
			for (int i = 0; i < 4; i++) {
				if (spinnerViews[i] != null) {
					// ImageButton entries act as style toggles. Any other non-null entry is
					// treated as the size Spinner.
					if (!(spinnerViews[i] instanceof ImageButton)) {
						// Labels run from "5" to "20" (16 entries), matching the size-minus-5
						// position rule used in applyTextSettings.
						for(int k = 5; k < 21; k++) { sizeLabels.add(Integer.toString(k)); }
						
						ArrayAdapter<String> adapter;
						
						// Medium density uses the tablet spinner layout when it is mapped in
						// resourceIdMap, otherwise the platform simple_spinner_item.
						if (getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
							if(resourceIdMap.containsKey("R.layout.mspinnertext_tablet")) {
								adapter = new ArrayAdapter<String>(getContext(), resourceIdMap.get("R.layout.mspinnertext_tablet").intValue(), sizeLabels);
								adapter.setDropDownViewResource(resourceIdMap.get("R.layout.mspinnertext_tablet").intValue());
							} else {
								adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, sizeLabels);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
							}
						} else {
							if(resourceIdMap.containsKey("R.layout.mspinnertext")) {
								adapter = new ArrayAdapter<String>(getContext(), resourceIdMap.get("R.layout.mspinnertext").intValue(), sizeLabels);
								adapter.setDropDownViewResource(resourceIdMap.get("R.layout.mspinnertext").intValue());
							} else {
								adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, sizeLabels);
								adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
							}
						}
						((Spinner) spinnerViews[i]).setAdapter(adapter);
						
						((Spinner) spinnerViews[i]).setOnItemSelectedListener(textSizeListener);
					} else {
						spinnerViews[i].setOnClickListener(panelClickListener);
					}
				}
			}
		}
		if (fontSpinner != null) {
			ArrayAdapter<String> adapter;
			
			if (getContext().getResources().getDisplayMetrics().densityDpi == DisplayMetrics.DENSITY_MEDIUM) {
				if(resourceIdMap.containsKey("R.layout.mspinnertext_tablet")) {
					adapter = new ArrayAdapter<String>(getContext(), resourceIdMap.get("R.layout.mspinnertext_tablet").intValue(), presetLabels);
					adapter.setDropDownViewResource(resourceIdMap.get("R.layout.mspinnertext_tablet").intValue());
				} else {
					adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, presetLabels);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
				}
			} else {
				if(resourceIdMap.containsKey("R.layout.mspinnertext")) {
					adapter = new ArrayAdapter<String>(getContext(), resourceIdMap.get("R.layout.mspinnertext").intValue(), presetLabels);
					adapter.setDropDownViewResource(resourceIdMap.get("R.layout.mspinnertext").intValue());
				} else {
					adapter = new ArrayAdapter<String>(getContext(), android.R.layout.simple_spinner_item, presetLabels);
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_item);
				}
			}
			
			// The font spinner lists presetLabels, so fonts must be loaded first or the list is
			// empty.
			fontSpinner.setAdapter(adapter);
			fontSpinner.setOnItemSelectedListener(fontSelectedListener);
		}
		if (fillingListener != null) {
			fillingListener.setListener(fillingColorListener);
		}
	}
	
	protected void loadSystemFonts()
	{
		File systemFonts = new File("/system/fonts/");
		File[] systemFontsFiles = systemFonts.listFiles();

		// listFiles returns null when the folder is missing or unreadable. Then only asset fonts
		// get registered.
		if (systemFontsFiles != null) {
			// Only the three Droid fonts are picked up, and their order follows listFiles, which
			// guarantees no order.
			for (File f : systemFontsFiles) {
				if (f.getName().endsWith("DroidSans.ttf")) {
					FontRegistry.fontPaths
							.put("Sans serif",	"/system/fonts/DroidSans.ttf");
					presetLabels.add("Sans serif");
					presetNames.add("Sans serif");
				} else if (f.getName().endsWith("DroidSerif-Regular.ttf")) {
					FontRegistry.fontPaths.put("Serif", "/system/fonts/DroidSerif-Regular.ttf");
					presetLabels.add("Serif");
					presetNames.add("Serif");
				} else if (f.getName().endsWith("DroidSansMono.ttf")) {
					FontRegistry.fontPaths.put("Monospace", "/system/fonts/DroidSansMono.ttf");
					presetLabels.add("Monospace");
					presetNames.add("Monospace");
				}
			}
		}

		// Asset fonts must be copied before the snapshot below, or they would be missing from
		// FontRegistry.fontNames.
		copyFontAssets();
		
		// This is a snapshot copy, so labels added to presetLabels after this call never reach
		// FontRegistry.fontNames.
		FontRegistry.fontNames = new ArrayList<String>(presetLabels);
	}
	
	private void setEraserListeners() {
		if (eraserPanelButton != null) {
			eraserPanelButton.setOnClickListener(hidePanelClickListener);
		}
		if (eraserWidthSeekBar != null) {
			eraserWidthSeekBar.setOnSeekBarChangeListener(eraserWidthListener);
		}
		if (clearAllButton != null) {
			clearAllButton.setOnClickListener(clearAllClickListener);
		}
	}

	private void setFillingListeners() {
		if (fillingPanelButton != null) {
			fillingPanelButton.setOnClickListener(hidePanelClickListener);
		}
		if (fillingColorPicker != null) {
			fillingColorPicker.setListener(fillingSliderListener);
		}
	}
	
	// Copies the configured font assets into the app's private fonts folder and registers them
	private void copyFontAssets()
	{
		String[] fontpathArray = null;

		final Resources res = getContext().getResources();

		// Only keys "fontpath0" to "fontpath9" are read. Missing keys are skipped, so gaps in the
		// numbering are allowed.
		for(int index = 0; index < 10; index ++)
		{
			String key = "fontpath" + index;
			String fontname = "fontname" + index;
			String path;
			if(fontPaths.containsKey(key))
			{
				path = fontPaths.get(key);
				fontpathArray = path.split("/");
			}
			else
			{
				continue;
			}
			String filename = null;

			// The last path segment ending in ".ttf" or ".otf" becomes the output file name.
			for(String s : fontpathArray)
			{
				if(s.endsWith(".ttf") || s.endsWith(".otf"))
				{
					filename = s;
				}
			}
			String outPath = "/data/data/" + getContext().getPackageName() + "/fonts/";

			File fontDir = new File(outPath);
			if(!fontDir.exists())
			{
				if(!fontDir.mkdirs())
				{
					// If the fonts folder cannot be created, the loop stops, so this font and
					// every later index are neither copied nor registered.
					break;
				}
			}

			outPath = outPath + filename;

			InputStream in = null;
			FileOutputStream out = null;

			File outFontFile = new File(outPath);
			if(!outFontFile.exists())
			{
				try
				{
					in = getContext().getAssets().open(path);
					byte[] buffer = new byte[1024];
					out = new FileOutputStream(outFontFile);
					int read = in.read(buffer);
					while(read != -1)
					{
						out.write(buffer, 0, read);
						read = in.read(buffer);
					}
				}
				catch(IOException e)
				{
					// A failed copy is only logged, and the font is still registered below with
					// its output path.
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if(out != null)out.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					try
					{
						if(in != null)in.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}
			else
			{
				try
				{
					in = getContext().getAssets().open(path);
					int size = in.available();
					// The existing copy is rewritten only when its length differs from what
					// available() reports for the asset stream. Equal lengths keep the old file
					// even if its content differs.
					if(outFontFile.length() != size)
					{
						byte[] buffer = new byte[1024];
						out = new FileOutputStream(outFontFile);
						int read = in.read(buffer);
						while(read != -1)
						{
							out.write(buffer, 0, read);
							read = in.read(buffer);
						}
					}
				}
				catch(IOException e)
				{
					e.printStackTrace();
				}
				finally
				{
					try
					{
						if(out != null)out.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
					try
					{
						if(in != null)in.close();
					}
					catch(IOException e)
					{
						e.printStackTrace();
					}
				}
			}

			// The display name comes from the "fontname<n>" string resource when it is mapped.
			// Otherwise it is the file name with ".ttf" removed: "fonts/Foo.ttf" gives "Foo",
			// while an ".otf" name keeps its extension.
			if(resourceIdMap.containsKey(fontname))
			{
				presetLabels.add(res.getString(resourceIdMap.get(fontname)));
				presetNames.add(res.getString(resourceIdMap.get(fontname)));
				FontRegistry.fontPaths.put(res.getString(resourceIdMap.get(fontname)), outPath);
			}
			else
			{
				if(filename != null)
				{
					String name = filename.replace(".ttf", "");
					presetLabels.add(name);
					presetNames.add(name);
					FontRegistry.fontPaths.put(name, outPath);
				}
			}
		}
	}
	
	protected void applyPenSettings() {
		if (penSettingInfo == null)
			return;
		
		// Pen type 4 skips the color, width and alpha controls and only switches the stage state
		// below.
		if (penSettingInfo.getPenType() != 4) {
			if (penColorPalette != null)
				penColorPalette.setListener(penPaletteListener, penSettingInfo.getPenColor());
			if (penWidthSeekBar != null)
				penWidthSeekBar.setProgress(penSettingInfo.getPenWidth() - 1);
			if (penAlphaSeekBar != null)
				penAlphaSeekBar.setProgress(penSettingInfo.getPenAlpha());
			if (penColorPalette != null)
				penColorPalette.setColor(penSettingInfo.getPaletteColor());
			if (penSettingPreView != null)
				penSettingPreView.setPenColor(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
			if (eraserWidthSeekBar != null)
				eraserWidthSeekBar.setProgress(penSettingInfo.getEraserWidth());
		}
		if (penTypeButtons != null) {
			if (penSettingInfo.getPenType() == 4) {
				updateStageState(true);
			} else {
				updateStageState(false);
				
				// The current pen type must map through penTypeIndexes to an existing button. A
				// type whose index exceeds 5 would go out of bounds here.
				selectPenType(penTypeButtons[penTypeIndexes[penSettingInfo.getPenType()]]);
			}
		}
		if (penPanel != null && penSettingInfo.getPenType() != 4) {
			if (penPanel.penColorView != null)
				penPanel.penColorView.setColor(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
			if (penPanel.penAlphaView != null)
				penPanel.penAlphaView.setColor(penSettingInfo.getPenAlphaColor());
		}
		if (settingChangeListener != null)
			settingChangeListener.onColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
		if (settingChangedListener != null)
			settingChangedListener.onPenColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));

	}
	
	protected void applyTextSettings() {
		if (textSettingInfo == null)
			return;
		if (textColorPalette != null)
			textColorPalette.setListener(textColorGridListener, textSettingInfo.getTextColor());
		if (spinnerViews != null && (Spinner) spinnerViews[0] != null)
			((Spinner) spinnerViews[0]).setSelection(textSettingInfo.getTextSize() - 5);
		if (textColorPalette != null)
			textColorPalette.setColor(textSettingInfo.getTextColor());
		if (colorPickerBar != null)
			colorPickerBar.setTextColor(textSettingInfo.getTextColor());
		// Refreshes the style toggles and the font spinner only when the text views are present.
		if (spinnerViews != null) {
			updateStageState(false);
			updateTextTypeButtons();
			if (fontSpinner != null)
				updateFontSpinner();
		}
		if (textPanel != null)
			if (textPanel.textColorView != null)
				textPanel.textColorView.setColor(textSettingInfo.getTextColor());
		
		if (fillingListener != null) {
			fillingListener.setPalette(textColorPalette, textSettingInfo.getTextColor());
		}
	}
	
	private void applyFillingSettings() {
		if (fillingSettingInfo == null)
			return;
		if (fillingColorPalette != null) {
			fillingColorPalette.setListener(fillingPaletteListener, fillingSettingInfo.getFillingColor());
			fillingColorPalette.setColor(fillingSettingInfo.getFillingColor());
		}
		if (fillingColorPicker != null)
			fillingColorPicker.setPalette(fillingColorPalette, fillingSettingInfo.getFillingColor());
		
		if (settingChangedListener != null)
			settingChangedListener.onFillingColorChanged(fillingSettingInfo.getFillingColor());
	}
	
	private void selectPenType(View v) {
		if (penSettingInfo == null)
			return;
		
		for (int i = 0; i < 6; i++) {
			if (penTypeIndexes[i] <= 5 && penTypeButtons[penTypeIndexes[i]] != null) {
				penTypeButtons[penTypeIndexes[i]].setSelected(false);
				if (v.equals(penTypeButtons[penTypeIndexes[i]])) {
					// The pen type stored is the loop index i, not the button index.
					// penTypeIndexes only maps a type to its button.
					penSettingInfo.setPenType(i);
					applyPenType(i);
					if (penSettingPreView != null) {
						penSettingPreView.setType(penSettingInfo.getPenType());
						penSettingPreView.setPenWidth(penSettingInfo.getPenWidth());
						penSettingPreView.setPenColor(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
					}
					if (penPanel != null && penSettingInfo.getPenType() != 4) {
						if (penPanel.penColorView != null)
							penPanel.penColorView.setColor(penSettingInfo.getPenColor() | 0xFF000000);
						if (penPanel.penAlphaView != null)
							penPanel.penAlphaView.setColor(penSettingInfo.getPenAlphaColor());
					}
					if (settingChangeListener != null)
						settingChangeListener.onColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
					if (settingChangedListener != null)
						settingChangedListener.onPenColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
					if (canvasView != null)
						canvasView.updatePenData(penSettingInfo);
				}
			}
		}
		
		// v is marked selected even when it matches none of the pen type buttons, and in that case
		// the settings stay unchanged.
		v.setSelected(true);
		
		refreshPenView();
	}
	
	private void updateFontSpinner()
	{
		if (textSettingInfo == null)
			return;
		
		if(presetNames != null)
		{
			String font = textSettingInfo.getTextFont();
			for(int i = 0; i < presetNames.size(); i ++)
			{
				// The first matching name wins. A null font or an unknown name leaves the current
				// spinner selection unchanged.
				if(font != null && font.equals(presetNames.get(i)))
				{
					fontSpinner.setSelection(i);
					break;
				}
			}
		}
		if (colorPickerBar != null) {
			colorPickerBar.setTextType(textSettingInfo.getTextType());
			colorPickerBar.setTextSize(textSettingInfo.getTextSize());
			colorPickerBar.setTextColor(textSettingInfo.getTextColor());
			colorPickerBar.setTextFont(textSettingInfo.getTextFont());
		}
		if (textPanel != null)
			if (textPanel.textColorView != null)
				textPanel.textColorView.setColor(textSettingInfo.getTextColor() | 0xFF000000);
	}
	
	private void updateTextTypeButtons() {
		if (textSettingInfo == null)
			return;
		
		// These indexes are read without null checks, so entries 1 to 3 of spinnerViews must exist
		// whenever this runs.
		for (int i = 1; i < 4; i++) {
			spinnerViews[i].setSelected(false);
		}

		// Text type is a bit set: 1 = bold, 2 = italic, 4 = underline
		switch (textSettingInfo.getTextType()) {
			case 1:
				spinnerViews[1].setSelected(true);
				break;
			case 2:
				spinnerViews[2].setSelected(true);
				break;
			case 3:
				spinnerViews[1].setSelected(true);
				spinnerViews[2].setSelected(true);
				break;
			case 4:
				spinnerViews[3].setSelected(true);
				break;
			case 5:
				spinnerViews[1].setSelected(true);
				spinnerViews[3].setSelected(true);
				break;
			case 6:
				spinnerViews[2].setSelected(true);
				spinnerViews[3].setSelected(true);
				break;
			case 7:
				spinnerViews[1].setSelected(true);
				spinnerViews[2].setSelected(true);
				spinnerViews[3].setSelected(true);
				break;
		}
		
		int type = textSettingInfo.getTextType();
		applyTextType(type);
		if (colorPickerBar != null) {
			colorPickerBar.setTextType(type);
			colorPickerBar.setTextSize(textSettingInfo.getTextSize());
			colorPickerBar.setTextColor(textSettingInfo.getTextColor());
			colorPickerBar.setTextFont(textSettingInfo.getTextFont());
		}
		if (textPanel != null)
			if (textPanel.textColorView != null)
				textPanel.textColorView.setColor(textSettingInfo.getTextColor() | 0xFF000000);
	}
	
	private void setTextFont(String font) {
		if (textSettingInfo == null)
			return;
		if (modeContext != null && modeContext.setting != null)
			modeContext.setting.setTextFont(font);
		
		textSettingInfo.setTextFont(font);
		
		if (colorPickerBar != null) {
			colorPickerBar.setTextType(textSettingInfo.getTextType());
			colorPickerBar.setTextSize(textSettingInfo.getTextSize());
			colorPickerBar.setTextColor(textSettingInfo.getTextColor());
			colorPickerBar.setTextFont(font);
		}
		if (textPanel != null)
			if (textPanel.textColorView != null)
				textPanel.textColorView.setColor(textSettingInfo.getTextColor() | 0xFF000000);
	}
	
	private void toggleTextType(View v) {
		if (textSettingInfo == null)
			return;
		
		int type = 0;
		for (int i = 1; i < 4; i++) {
			if (v.equals(spinnerViews[i])) {
				if (spinnerViews[i].isSelected()) {
					spinnerViews[i].setSelected(false);
					v.setSelected(false);
				} else {
					spinnerViews[i].setSelected(true);
					v.setSelected(true);
				}
			}

			// The type is rebuilt from all three button states after the tapped one flips. Bold
			// plus underline gives 1 | 4 = 5.
			if (spinnerViews[i].isSelected()) {
				if (i == 1) {
					type |= 1;
				} else if (i == 2) {
					type |= 2;
				} else if (i == 3) {
					type |= 4;
				}
			}
		}
		
		textSettingInfo.setTextType(type);
		applyTextType(type);
		if (colorPickerBar != null) {
			colorPickerBar.setTextType(type);
			colorPickerBar.setTextSize(textSettingInfo.getTextSize());
			colorPickerBar.setTextColor(textSettingInfo.getTextColor());
			colorPickerBar.setTextFont(textSettingInfo.getTextFont());
		}
		if (textPanel != null)
			if (textPanel.textColorView != null)
				textPanel.textColorView.setColor(textSettingInfo.getTextColor() | 0xFF000000);
	}
	
}
