package com.samsung.sdraw;
import android.graphics.LightingColorFilter;
import android.text.Layout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Holds the pen, eraser, text and filling setting panels; showView keeps at most one of them
 * visible.
 */
public abstract class AbstractSettingView extends FrameLayout {
    /**
     * Offset between a text size and its spinner position: size 5 is position 0 and size 12 is
     * position 7.
     */
    private static final int FONT_SIZE_MIN = 5; //min size of spinner

    /**
     * Pen Setting Information
     */
    PenSettingInfo penSettingInfo;
    /**
     * Text Setting Information
     */
    TextSettingInfo textSettingInfo;
    /**
     * Filling Setting Information
     */
    FillingSettingInfo fillingSettingInfo;

    // settings panels
    private View penSettingsPanelView;
    private View eraserSettingsPanelView;
    private View textSettingsPanelView;
    private View fillingSettingsPanelView;

    private ModeContext modeContext;
    private CanvasView canvasView;
    // live settings preview view
    private PenSettingPreView penSettingPreView;

    // text setting controllers
    private ColorPickerBar colorPickerBar;

    private View[] penTypeButtons;
    private View[] spinnerViews;

    private SeekBar penWidthSeekBar;
    private SeekBar penAlphaSeekBar;

    private ColorPaletteView penColorPalette;
    private ColorPreviewView penColorPicker;

    private ColorPaletteView textColorPalette;

    private ColorPreviewView textColorPicker;

    private ColorPaletteView fillingColorPalette;
    private ColorPreviewView fillingColorPicker;
    private SeekBar eraserWidthSeekBar;
    private View clearAllButton;

    // root views of the setting views
    private View penRootView;
    private View eraserRootView;
    private View textRootView;
    private View fillingRootView;

    private boolean penViewEnabled = false;
    private boolean eraserViewEnabled = false;

    private boolean textViewEnabled = false;
    private boolean fillingViewEnabled = false;

    private Spinner fontSpinner;

    // when set, the text setting view is never shown
    private static boolean textSettingHidden = false;

    // Internal variables
    String resourcePath = "";

    ArrayList<String> presetNames = new ArrayList<String>();
    ArrayList<String> presetLabels = new ArrayList<String>();

    ArrayList<String> sizeLabels = new ArrayList<String>();

    HashMap<String, Integer> resourceIdMap = new HashMap<String, Integer>();
    HashMap<String, String> fontPaths = new HashMap<String, String>();

    // maps a pen type to the index of its button
    private int[] penTypeButtonIndexes;

    private PresetListAdapter presetListAdapter;

    /**
     * Receives true when a panel is opened and false when it is closed.
     */
    interface PanelVisibilityListener {

        void onPenPanelToggled(boolean isPenPanelOpened); // Pen Panel

        void onEraserPanelToggled(boolean isEraserPanelOpened); // Eraser Panel

        void onTextPanelToggled(boolean isTextPanelOpened); // Text Panel

        void onFillingPanelToggled(boolean isFillingPanelOpened); // Filling Panel
    }

    /**
     * Public listener; applyPenType notifies it before the package-level OnSettingChangedListener.
     */
    public interface SettingChangeListener {
        void onPenTypeChanged(int type);

        void onColorChanged(int color);

        void onPenWidthChanged(int width);

        void onPenAlphaChanged(int alpha);

        void onEraserWidthChanged(int width);

        void onClearAll();
    }

    String presetExistsMessage;

    private View.OnClickListener alignmentClickListener;
    private View.OnClickListener textTypeClickListener;
    private View.OnClickListener textAlignClickListener;

    // layout width of the pen setting root view
    int penSettingWidth;

    String deleteButtonText;

    /* Different layout definitions */
    PenPanelLayout penPanel;
    EraserPanel eraserPanel;
    TextPreviewView textPanel;
    FillingPanel fillingPanel;
    private PenSettingRootView penSettingRootView;

    private PanelVisibilityListener panelVisibilityListener;

    OnSettingChangedListener settingChangedListener;

    private SettingChangeListener settingChangeListener;

    // Touch handler for the pen panel
    private View.OnTouchListener penTouchListener;
    // Event handler for scroll change
    private PenSettingScrollView.ScrollListener scrollListener;
    // Pallet layout event handler
    private PalletView.PalletChangeListener palletListener;

    void updateStageState(boolean enable) {
        if (modeContext == null) {
            return;
        }
        if (modeContext.stage == null) {
            return;
        }
        if (penSettingInfo == null) {
            return;
        }

    }

    private void applyPenType(int type) {
        StrokeSprite.Type strokeType = PenSettingInfo.toStrokeType(type);

        StrokeSprite.ThicknessParameter strokeParameter = getThicknessParameter(type);

        // Before initPenView has built the panel, only the stage and the listeners are updated.
        if (penAlphaSeekBar == null || penPanel == null) {
            // nothing to update while the pen panel is not created
        } else if (strokeType != StrokeSprite.Type.Hightlighter) {
            // Types other than the highlighter get no alpha sample.
            if (penPanel.alphaSample != null) {
                penPanel.alphaSample.setAlpha(0);
            }
            // The flag passed on tells the panel whether its preview is currently shown.
            if (penPanel.preView.getVisibility() == View.GONE) {
                penPanel.updatePenType(false, type);
            } else {
                penPanel.updatePenType(true, type);
            }
        } else {
            if (penPanel.alphaSample != null) {
                penPanel.alphaSample.setAlpha(penSettingInfo.getPenAlpha());
            }
            if (penPanel.alphaSeekBar != null) {
                penPanel.alphaSeekBarBackground.setAlpha(255);
            }
            if (penPanel.preView.getVisibility() == View.GONE) {
                penPanel.updatePenType(false, type);
            } else {
                penPanel.updatePenType(true, type);
            }
        }

        // When a stage exists, modeContext.setting is expected to be non-null.
        if (modeContext != null && modeContext.stage != null) {
            modeContext.setting.setStrokeType(strokeType);
            // For pen type 4 the stroke color and width are left as they were; only type and
            // thickness change.
            if (penSettingInfo != null && penSettingInfo.getPenType() != 4) {
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
                modeContext.setting.setStrokeWidth(penSettingInfo.getPenWidth());
            }
            modeContext.setting.setStrokeParameter(strokeParameter);
        }

        if (penSettingInfo == null || penSettingInfo.getPenType() == 4) {
            // nothing to update without pen settings or for pen type 4
        } else {
            if (penWidthSeekBar != null) {
                penWidthSeekBar.setProgress(penSettingInfo.getPenWidth() - 1); // If the value is 0 then it is out of range
            }

            if (penAlphaSeekBar != null) {
                penAlphaSeekBar.setProgress(penSettingInfo.getPenAlpha());
            }

            if (penColorPalette != null) {
                penColorPalette.setColor(penSettingInfo.getArgbColor());
            }
        }

        // Listeners are told last, after the stage and the controls already hold the new type.
        if (settingChangeListener != null) {
            settingChangeListener.onPenTypeChanged(type);
        }

        // Both listener kinds are notified, each only when set.
        if (settingChangedListener != null) {
            settingChangedListener.onPenTypeChanged(type);
        }
    }

    private void applyTextType(int type) {
        if (modeContext != null && modeContext.stage != null) {
            modeContext.setting.setTextType(type);
            if (textSettingInfo != null) {
                modeContext.setting.setTextColor(textSettingInfo.getTextColor());
            }
        }

        if (textSettingInfo != null) {
            // spinnerViews must have been filled by initTextView; the null check covers only the
            // slot, not the array.
            if ((Spinner) spinnerViews[0] != null) {
                ((Spinner) spinnerViews[0]).setSelection(textSettingInfo.getTextSize() - FONT_SIZE_MIN); // If the value is 0 then it is out of range
            }

            if (textColorPalette != null) {
                textColorPalette.setColor(textSettingInfo.getTextColor());
            }
        }
    }

    /**
     * Types 0, 2 and 5 use speed and pressure, 1 uses pressure, and 3, 4 and any other value keep
     * a constant thickness.
     */
    static StrokeSprite.ThicknessParameter getThicknessParameter(int type) {
        StrokeSprite.ThicknessParameter strokeParameter = StrokeSprite.ThicknessParameter.Constant;
        switch (type) {
            case 0:
                strokeParameter = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                break;
            case 1:
                strokeParameter = StrokeSprite.ThicknessParameter.Pressure;
                break;
            case 2:
                strokeParameter = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                break;
            case 3:
                strokeParameter = StrokeSprite.ThicknessParameter.Constant;
                break;
            case 5:
                strokeParameter = StrokeSprite.ThicknessParameter.SpeedAndPressure;
                break;
            default:
                break;
        }

        return strokeParameter;
    }

    /**
     * @param position position of the views that will be shown. (1, 2, 3 or 4)
     */
    public void showView(int position) {
        // Only 1 pen, 2 eraser, 3 text and 4 filling are accepted; any other value returns without
        // hiding anything.
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                return;
        }

        // Other panels are hidden first, so listeners get their close events before the open event
        // of the new panel.
        hideOtherViews(position);
        if (position == 1) {
            // The listener fires only when the panel actually changes from hidden to visible; a
            // repeat call does nothing.
            if (!(getPenSettingView().getVisibility() == View.VISIBLE)) {
                getPenSettingView().setVisibility(View.VISIBLE);
                refreshPenView();

                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onPenPanelToggled(true);
                }
            }
        } else if (position == 2) {
            if (!(getEraserSettingView().getVisibility() == View.VISIBLE)) {
                getEraserSettingView().setVisibility(View.VISIBLE);
                refreshEraserView();

                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onEraserPanelToggled(true);
                }
            }
        } else if (position == 3 && !textSettingHidden) {
            if (!(getTextSettingView().getVisibility() == View.VISIBLE)) {
                getTextSettingView().setVisibility(View.VISIBLE);
                refreshTextView();

                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onTextPanelToggled(true);
                }
            }
        } else if (position == 4) {
            if (!(getFillingSettingView().getVisibility() == View.VISIBLE)) {
                getFillingSettingView().setVisibility(View.VISIBLE);
                refreshFillingView();

                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onFillingPanelToggled(true);
                }
            }
        }
    }

    public void closeView() {
        // Each panel's getter runs only when that panel is enabled, and its listener gets false
        // only if it was visible.
        if (penViewEnabled && getPenSettingView().getVisibility() == View.VISIBLE) {
            getPenSettingView().setVisibility(View.GONE);
            if (panelVisibilityListener != null) {
                panelVisibilityListener.onPenPanelToggled(false);
            }
        }

        if (eraserViewEnabled && getEraserSettingView().getVisibility() == View.VISIBLE) {
            getEraserSettingView().setVisibility(View.GONE);
            if (panelVisibilityListener != null) {
                panelVisibilityListener.onEraserPanelToggled(false);
            }
        }

        if (fillingViewEnabled && getFillingSettingView().getVisibility() == View.VISIBLE) {
            getFillingSettingView().setVisibility(View.GONE);
            if (panelVisibilityListener != null) {
                panelVisibilityListener.onFillingPanelToggled(false);
            }
        }

        if (!textSettingHidden && textViewEnabled && getTextSettingView().getVisibility() == View.VISIBLE) {
            getTextSettingView().setVisibility(View.GONE);

            if (panelVisibilityListener != null) {
                panelVisibilityListener.onTextPanelToggled(false);
            }
        }
    }

    /**
     * Hides every setting view except the one at the given position
     *
     * @param position position of the view that stays visible
     */
    void hideOtherViews(int position) {

        // Same checks as closeView, except the panel at the given position is kept.
        if (penViewEnabled && position != 1 && getPenSettingView().getVisibility() == View.VISIBLE) {
            getPenSettingView().setVisibility(View.GONE);
            if (panelVisibilityListener != null) {
                panelVisibilityListener.onPenPanelToggled(false);
            }
        }
        if (eraserViewEnabled && position != 2 && getEraserSettingView().getVisibility() == View.VISIBLE) {
            getEraserSettingView().setVisibility(View.GONE);
            if (panelVisibilityListener != null) {
                panelVisibilityListener.onEraserPanelToggled(false);
            }
        }
        if (fillingViewEnabled && position != 4 && getFillingSettingView().getVisibility() == View.VISIBLE) {
            getFillingSettingView().setVisibility(View.GONE);
            if (panelVisibilityListener != null) {
                panelVisibilityListener.onFillingPanelToggled(false);
            }
        }
        if (!textSettingHidden && textViewEnabled && position != 3 && getTextSettingView().getVisibility() == View.VISIBLE) {
            getTextSettingView().setVisibility(View.GONE);

            if (panelVisibilityListener != null) {
                panelVisibilityListener.onTextPanelToggled(false);
            }
        }
    }

    /**
     * Replaces View.isShown(): true when at least one enabled setting panel is visible, false when
     * none are enabled.
     */
    public boolean isShown() {
        boolean retValue = false;

        if (penViewEnabled) {
            retValue |= (getPenSettingView().getVisibility() == View.VISIBLE);
        }

        if (eraserViewEnabled) {
            retValue |= (getEraserSettingView().getVisibility() == View.VISIBLE);
        }

        if (fillingViewEnabled) {
            retValue |= (getFillingSettingView().getVisibility() == View.VISIBLE);
        }

        if (!textSettingHidden && textViewEnabled) {
            retValue |= (getTextSettingView().getVisibility() == View.VISIBLE);
        }

        return retValue;
    }

    /**
     * Returns false for a disabled panel, for an unknown number, and for 3 while text settings are
     * hidden.
     */
    public boolean isShown(int view) {

        if (view == 1) {
            if (penViewEnabled) {
                if (getPenSettingView().getVisibility() == View.VISIBLE) {
                    return true;
                }
                return false;
            } else
                return false;
        } else if (view == 2) {
            if (eraserViewEnabled) {
                if (getEraserSettingView().getVisibility() == View.VISIBLE) {
                    return true;
                }
                return false;
            } else
                return false;
        } else if (view == 3 && !textSettingHidden) {
            if (textViewEnabled) {
                if (getTextSettingView().getVisibility() == View.VISIBLE) {
                    return true;
                }
                return false;
            } else
                return false;
        } else if (view == 4) {
            if (fillingViewEnabled) {
                if (getFillingSettingView().getVisibility() == View.VISIBLE) {
                    return true;
                }
                return false;
            } else
                return false;
        }

        return false;
    }

    /* Add a live settings view */
    private void setPenPreView(PenSettingPreView view) {
        penSettingPreView = view;
    }

    private void setTextSettingsController(ColorPickerBar view) {
        colorPickerBar = view;
    }

    /**
     * The array is rebuilt on every call and sized to the group's current child count.
     */
    private void setPenTypeButtons(ViewGroup group) {
        penTypeButtons = null;
        penTypeButtons = new View[group.getChildCount()];

        for (int j = 0; j < group.getChildCount(); j++) {
            penTypeButtons[j] = group.getChildAt(j);
        }
    }

    private void setPenWidthSeekBar(SeekBar view) {
        penWidthSeekBar = view;
    }

    private void setPenAlphaSeekBar(SeekBar view) {
        penAlphaSeekBar = view;
    }

    private void setPenColorSlider(ColorPaletteView view) {
        penColorPalette = view;
    }

    private void setPenColorSliderLinker(ColorPreviewView view) {
        penColorPicker = view;
    }

    private void setEraserWidthSeekBar(SeekBar view) {
        eraserWidthSeekBar = view;
    }

    private void setEraserPanelView(View view) {
        clearAllButton = view;
    }

    private void setTextViews(ViewGroup group) {
        spinnerViews = null;
        spinnerViews = new View[group.getChildCount()];

        for (int j = 0; j < group.getChildCount(); j++) {
            // Slot j holds child j + 1, so the group's first child is skipped and the last slot
            // gets null from getChildAt.
            spinnerViews[j] = group.getChildAt(j + 1);
        }
    }

    private void setTextSizeSpinner(Spinner view) {
        fontSpinner = view;
    }

    private void setTextColorSlider(ColorPaletteView view) {
        textColorPalette = view;
    }

    private void setTextColorSliderLinker(ColorPreviewView view) {
        textColorPicker = view;
    }

    private void setFillingColorSlider(ColorPaletteView view) {
        fillingColorPalette = view;
    }

    private void setFillingColorSliderLinker(ColorPreviewView view) {
        fillingColorPicker = view;
    }

    private void setPenRootView(View view) {
        penRootView = view;
    }

    private void setEraserRootView(View view) {
        eraserRootView = view;
    }

    private void setTextRootView(View view) {
        textRootView = view;
    }

    private void setFillingRootView(View view) {
        fillingRootView = view;
    }

    private void setPenSettingsPanel(View view) {
        this.penSettingsPanelView = view;
    }

    private void setEraserSettingsPanel(View view) {
        this.eraserSettingsPanelView = view;
    }

    private void setTextSettingsPanel(View view) {
        this.textSettingsPanelView = view;
    }

    private void setFillingSettingsPanel(View view) {
        this.fillingSettingsPanelView = view;
    }

    public void setOnSettingChangeListener(SettingChangeListener listener) {
        settingChangeListener = listener;
    }

    private void initEraserView() {
        if (getContext() != null && eraserPanel == null) {
            // Only a density of exactly 160 dpi selects the alternate panel class; every other
            // density uses the default one.
            if (getContext().getResources().getDisplayMetrics().densityDpi == 160) {
                eraserPanel = new LargeEraserSettingView(getContext(), resourcePath);
            } else {
                eraserPanel = new EraserPanel(getContext(), resourcePath);
            }
        }

        if (resourceIdMap.containsKey("R.string.eraser_settings") && eraserPanel != null) {
            eraserPanel.setTitleText(resourceIdMap.get("R.string.eraser_settings"));
        }

        // delete_all is preferred; clear_all is used only when delete_all is absent.
        if (resourceIdMap.containsKey("R.string.delete_all") && eraserPanel != null) {
            eraserPanel.setClearAllText(resourceIdMap.get("R.string.delete_all"));
        } else if (resourceIdMap.containsKey("R.string.clear_all") && eraserPanel != null) {
            eraserPanel.setClearAllText(resourceIdMap.get("R.string.clear_all"));
        }

        if (resourceIdMap.containsKey("R.string.settingview_close_btn_desc") && eraserPanel != null) {
            eraserPanel.setCloseButtonDescription(resourceIdMap.get("R.string.settingview_close_btn_desc"));
        }

        if (eraserPanel != null) {

            setEraserRootView(eraserPanel.getRootLayout());
            setEraserSettingsPanel(eraserPanel.settingsPanel);
            setEraserWidthSeekBar(eraserPanel.widthSeekBar);
            // The eraser bar uses the width directly, so eraser widths run 0..69.
            eraserPanel.widthSeekBar.setMax(69);
            setEraserPanelView(eraserPanel.clearAllButton);
        }
    }

    private void initPenView() {
        if (getContext() != null && penPanel == null) {
            if (getContext().getResources().getDisplayMetrics().densityDpi == 160) {
                penPanel = new CompactPenSettingHolder(getContext(), resourcePath);
            } else {
                penPanel = new PenPanelLayout(getContext(), resourcePath);
            }
        }

        if (resourceIdMap.containsKey("R.string.pen_settings") && penPanel != null) {
            penPanel.setTitleText(resourceIdMap.get("R.string.pen_settings"));
        }
        if (resourceIdMap.containsKey("R.string.pen_settings_preset_empty") && penPanel != null) {
            penPanel.setPresetEmptyText(resourceIdMap.get("R.string.pen_settings_preset_empty"));
        }
        if (resourceIdMap.containsKey("R.string.settingview_close_btn_desc") && penPanel != null) {
            penPanel.setCloseButtonDescription(resourceIdMap.get("R.string.settingview_close_btn_desc"));
        }

        if (penPanel != null) {

            penSettingRootView = penPanel.getRootLayout();
            setPenRootView(penSettingRootView);
            // The root layout must already carry layout params, as their width is read here.
            penSettingWidth = this.penSettingRootView.getLayoutParams().width;

            setPenSettingsPanel(penPanel.settingsPanel);
            setPenColorSlider(penPanel.colorPalette);
            setPenColorSliderLinker(penPanel.colorPreview);
            setPenWidthSeekBar(penPanel.widthSeekBar);
            // Progress 0..71 stands for pen widths 1..72, because width is written as progress +
            // 1.
            penPanel.widthSeekBar.setMax(71);
            setPenAlphaSeekBar(penPanel.alphaSeekBar);
            // Alpha covers the full byte range 0..255.
            penPanel.alphaSeekBar.setMax(255);
            setPenTypeButtons(penPanel.penTypeLayout);

            setPenPreView(penPanel.preView);

            // Only the left button is checked; the right one is expected whenever the left one
            // exists.
            if (penPanel.leftPositionButton != null) {
                penPanel.leftPositionButton.setOnClickListener(alignmentClickListener);
                penPanel.rightPositionButton.setOnClickListener(alignmentClickListener);
            }

            // The compact panel gets no touch, scroll or pallet listeners.
            if (penPanel.touchArea != null && !(penPanel instanceof CompactPenSettingHolder))
                penPanel.touchArea.setOnTouchListener(penTouchListener);
            if (penPanel.scrollView != null && !(penPanel instanceof CompactPenSettingHolder))
                penPanel.scrollView.setOnScrollChangedListener(scrollListener);
            if (penPanel.palletView != null && !(penPanel instanceof CompactPenSettingHolder))
                penPanel.palletView.setOnLayoutListener(palletListener);
        }
    }

    private void initTextView() {
        if (getContext() != null && textPanel == null) {
            if (getContext().getResources().getDisplayMetrics().densityDpi == 160) {
                textPanel = new LargeTextSettingView(getContext(), resourcePath);
            } else {
                textPanel = new TextPreviewView(getContext(), resourcePath);
            }
        }

        if (resourceIdMap.containsKey("R.layout.mspinner") && textPanel != null) {
            textPanel.setSpinnerLayout(resourceIdMap.get("R.layout.mspinner"));
        }

        if (resourceIdMap.containsKey("R.string.text_settings") && textPanel != null) {
            textPanel.setTitleText(resourceIdMap.get("R.string.text_settings"));
        }

        if (resourceIdMap.containsKey("R.string.tab_font") && textPanel != null) {
            textPanel.setFontTabText(resourceIdMap.get("R.string.tab_font"));
        }

        if (resourceIdMap.containsKey("R.string.tab_paragraph") && textPanel != null) {
            textPanel.setParagraphTabText(resourceIdMap.get("R.string.tab_paragraph"));
        }

        if (resourceIdMap.containsKey("R.string.tab_paragraph_align") && textPanel != null) {
            textPanel.setAlignTabText(resourceIdMap.get("R.string.tab_paragraph_align"));
        }

        if (resourceIdMap.containsKey("R.string.settingview_close_btn_desc") && textPanel != null) {
            textPanel.setCloseButtonDescription(resourceIdMap.get("R.string.settingview_close_btn_desc"));
        }

        if (textPanel != null) {
            setTextRootView(textPanel.getRootLayout());
            setTextSettingsPanel(textPanel.settingsPanel);
            setTextSizeSpinner(textPanel.sizeSpinner);
            setTextViews(textPanel.optionLayout);
            setTextSettingsController(textPanel.textPreview);
            setTextColorSlider(textPanel.colorPalette);
            setTextColorSliderLinker(textPanel.colorPreview);

            // The panel starts on the font tab.
            if (textPanel.fontTabButton != null && textPanel.paragraphTabButton != null) {
                textPanel.fontTabButton.setOnClickListener(textTypeClickListener);
                textPanel.paragraphTabButton.setOnClickListener(textTypeClickListener);
                (textPanel.fontTabButton).setSelected(true);
                (textPanel.paragraphTabButton).setSelected(false);
            }

            // Left alignment starts selected; refreshTextView later matches it to the saved
            // alignment.
            if (textPanel.alignLeftButton != null && textPanel.alignCenterButton != null && textPanel.alignRightButton != null) {
                textPanel.alignLeftButton.setOnClickListener(textAlignClickListener);
                textPanel.alignCenterButton.setOnClickListener(textAlignClickListener);
                textPanel.alignRightButton.setOnClickListener(textAlignClickListener);
                (textPanel.alignLeftButton).setSelected(true);
                (textPanel.alignCenterButton).setSelected(false);
                (textPanel.alignRightButton).setSelected(false);
            }
        }
    }

    private void initFillingView() {
        if (getContext() != null && fillingPanel == null) {
            if (getContext().getResources().getDisplayMetrics().densityDpi == 160) {
                fillingPanel = new LargeFillingSettingView(getContext(), resourcePath);
            } else {
                fillingPanel = new FillingPanel(getContext(), resourcePath);
            }
        }

        if (resourceIdMap.containsKey("R.string.filling_settings") && fillingPanel != null) {
            fillingPanel.setTitleText(resourceIdMap.get("R.string.filling_settings"));
        }

        if (resourceIdMap.containsKey("R.string.settingview_close_btn_desc") && fillingPanel != null) {
            fillingPanel.setCloseButtonDescription(resourceIdMap.get("R.string.settingview_close_btn_desc"));
        }

        if (fillingPanel != null) {
            setFillingRootView(fillingPanel.getRootLayout());
            setFillingSettingsPanel(fillingPanel.settingsPanel);
            setFillingColorSlider(fillingPanel.colorPalette);
            setFillingColorSliderLinker(fillingPanel.colorPreview);

            if (fillingPanel.leftPositionButton != null) {
                fillingPanel.leftPositionButton.setOnClickListener(alignmentClickListener);
                fillingPanel.rightPositionButton.setOnClickListener(alignmentClickListener);
            }
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // save the current settings
        if (penViewEnabled || eraserViewEnabled) {
            // The eraser width is kept in penSettingInfo, so pen settings are saved when either
            // the pen or the eraser panel is enabled.
            savePenSettings();
        }

        // Text settings are not saved while the text panel is hidden.
        if (textViewEnabled && !textSettingHidden) {
            saveTextSettings();
        }

        if (fillingViewEnabled) {
            saveFillingSettings();
        }

        // Panels are released only after all settings have been saved.
        if (penPanel != null) {
            penPanel.release();
        }
        if (eraserPanel != null) {
            eraserPanel.release();
        }
        if (textPanel != null) {
            textPanel.release();
        }
    }

    private void refreshPenView() {
        // isShown() here is true if any enabled setting panel is visible, not only the pen panel.
        if (penSettingInfo == null || !isShown()) {
            // nothing to refresh while no setting view is shown
        } else {
            if (penWidthSeekBar != null && penSettingInfo.getPenType() != 4 && penWidthSeekBar.getProgress() != penSettingInfo.getPenWidth()) {
                // Progress is width - 1, so width 1 maps to progress 0 and width 72 to the bar
                // maximum of 71.
                penWidthSeekBar.setProgress(penSettingInfo.getPenWidth() - 1); // If the value is 0 then it is out of range
            }
            if (penAlphaSeekBar != null && penSettingInfo.getPenType() != 4 && penAlphaSeekBar.getProgress() != penSettingInfo.getPenAlpha()) {
                // Alpha progress is only written back for pen type 3.
                if (penSettingInfo.getPenType() == 3)
                    penAlphaSeekBar.setProgress(penSettingInfo.getPenAlpha());
            }
            if (penColorPalette != null && penSettingInfo.getPenType() != 4) {
                penColorPalette.setColor(penSettingInfo.getArgbColor());
            }
            if (penColorPicker != null) {
                // Unlike the steps around it, this also runs for pen type 4.
                penColorPicker.setColor(penColorPalette, penSettingInfo.getPenColor());
            }

            // Update the preview
            if (penSettingPreView != null && penSettingInfo.getPenType() != 4) {
                penSettingPreView.setType(penSettingInfo.getPenType());
                // Example: alpha 0x80 with color 0x00ff0000 gives 0x80ff0000. The shift is applied
                // before the mask, so only the low 8 bits of the alpha reach the top byte.
                penSettingPreView.setPenColor((penSettingInfo.getPenAlpha() << 24 & 0xff000000) | penSettingInfo.getPenColor());
                penSettingPreView.setPenWidth(penSettingInfo.getPenWidth());
                penSettingPreView.setPenAlpha(penSettingInfo.getPenAlpha());
            }

            // select the button of the current pen type
            if (penPanel != null && penSettingInfo.getPenType() != 4) {
                // penTypeButtonIndexes needs at least 6 entries; an index above 5 is skipped, and
                // a null button is left alone.
                for (int i = 0; i < 6; i++) {
                    if (penTypeButtonIndexes[i] <= 5 && penTypeButtons[penTypeButtonIndexes[i]] != null)
                        penTypeButtons[penTypeButtonIndexes[i]].setSelected(false);
                }
                // Unlike the loop above, this lookup has no bound check, so the pen type must be a
                // valid index into penTypeButtonIndexes.
                if (penSettingInfo.getPenType() != 4)
                    penTypeButtons[penTypeButtonIndexes[penSettingInfo.getPenType()]].setSelected(true);

                // set up pen color
                int tmpColor = (penSettingInfo.getPenAlpha() << 24 & 0xff000000) | penSettingInfo.getPenColor();
                if (penPanel.colorSample != null) {
                    // The sample always shows the color fully opaque: 0x80ff0000 becomes
                    // 0xffff0000.
                    penPanel.colorSample.setColor(0xff000000 | (tmpColor & 0x00ffffff));
                }
                if (penPanel.alphaSample != null) {
                    penPanel.alphaSample.setColor(penSettingInfo.getPenAlphaColor());
                }
                if (penPanel.penColorIcon != null) {
                    // A multiply of 0 wipes the icon's own RGB and the add sets it to this color,
                    // so the icon is tinted a flat color while keeping its own alpha.
                    penPanel.penColorIcon.setColorFilter(new LightingColorFilter(0, tmpColor));
                }
                penPanel.updatePreview(penSettingInfo.getPenType(), penSettingInfo.getPenColor(), penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth());


                // The alpha controls are shown only for pen type 3; every other type hides them
                // and clears the alpha sample.
                if (penSettingInfo.getPenType() != 3) {
                    if (penPanel.alphaSample != null) {
                        penPanel.alphaSample.setAlpha(0);
                    }
                    // Alpha changes not available
                    penPanel.alphaLayout.setVisibility(View.GONE);
                } else {
                    if (penPanel.alphaSample != null) {
                        penPanel.alphaSample.setAlpha(penSettingInfo.getPenAlpha());
                    }
                    if (penPanel.alphaSeekBar != null) {
                        penPanel.alphaSeekBarBackground.setAlpha(255);
                    }
                    // Alpha changes available
                    penPanel.alphaLayout.setVisibility(View.VISIBLE);
                }
            }
        }
        invalidate();
    }

    /**
     * refresh eraser view
     */
    private void refreshEraserView() {
        // Unlike the pen width, the eraser progress equals the width itself.
        if (penSettingInfo != null && isShown()) {
            if (eraserWidthSeekBar != null && eraserWidthSeekBar.getProgress() != penSettingInfo.getEraserWidth()) {
                eraserWidthSeekBar.setProgress(penSettingInfo.getEraserWidth());
            }
        }
    }

    /**
     * refresh text view
     */
    private void refreshTextView() {
        // Unlike the other refresh methods, this one does not check isShown().
        if (textSettingInfo != null) {

            // Same offset as FONT_SIZE_MIN, written as a literal.
            if ((Spinner) spinnerViews[0] != null) {
                ((Spinner) spinnerViews[0]).setSelection(textSettingInfo.getTextSize() - 5); // If the value is 0 then it is out of range
            }
            if (colorPickerBar != null) {
                colorPickerBar.setTextColor(textSettingInfo.getTextColor());
                colorPickerBar.setTextSize(textSettingInfo.getTextSize());
                colorPickerBar.setTextFont(textSettingInfo.getTextFont());
            }

            if (textColorPalette != null) {
                textColorPalette.setColor(textSettingInfo.getTextColor());

                if (textColorPicker != null) {
                    // Only the RGB part is passed to the picker; the alpha byte is cleared.
                    textColorPicker.setColor(textColorPalette, textSettingInfo.getTextColor() & 0x00ffffff);
                }
            }

            if (textPanel != null) {
                int tempColor = textSettingInfo.getTextColor();

                if (textPanel.colorSample != null) {
                    textPanel.colorSample.setColor(0xff000000 | (tempColor & 0x00ffffff));
                }

                textPanel.updatePreview(textSettingInfo.getTextType(), textSettingInfo.getTextColor(), textSettingInfo.getTextSize());

                if (textPanel.alignLeftButton != null && textPanel.alignCenterButton != null && textPanel.alignRightButton != null) {
                    // NORMAL selects left, CENTER selects center and OPPOSITE selects right; any
                    // other value leaves the buttons as they are.
                    if (textSettingInfo.getTextAlignment() == Layout.Alignment.ALIGN_NORMAL) {
                        (textPanel.alignLeftButton).setSelected(true);
                        (textPanel.alignCenterButton).setSelected(false);
                        (textPanel.alignRightButton).setSelected(false);

                    } else if (textSettingInfo.getTextAlignment() == Layout.Alignment.ALIGN_CENTER) {
                        (textPanel.alignLeftButton).setSelected(false);
                        (textPanel.alignCenterButton).setSelected(true);
                        (textPanel.alignRightButton).setSelected(false);

                    } else if (textSettingInfo.getTextAlignment() == Layout.Alignment.ALIGN_OPPOSITE) {
                        (textPanel.alignLeftButton).setSelected(false);
                        (textPanel.alignCenterButton).setSelected(false);
                        (textPanel.alignRightButton).setSelected(true);
                    }
                }
            }
        }
        invalidate();
    }

    private void refreshFillingView() {
        if (fillingSettingInfo != null && isShown()) {
            if (fillingColorPalette != null) {
                fillingColorPalette.setColor(fillingSettingInfo.getArgbColor());
                if (fillingColorPicker != null) {
                    fillingColorPicker.setColor(fillingColorPalette, fillingSettingInfo.getFillingColor() & 0x00ffffff);
                }
            }

            // modeContext.view must be a CanvasView, or the cast throws.
            if (modeContext != null) {
                ((CanvasView) modeContext.view).applyFillingSetting(fillingSettingInfo);
            }
        }
        invalidate();
    }
}
