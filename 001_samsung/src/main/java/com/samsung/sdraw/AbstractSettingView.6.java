package com.samsung.sdraw;

import android.content.Context;
import android.text.Layout;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.Toast;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * The Class AbstractSettingView.
 */
public abstract class AbstractSettingView extends FrameLayout {

    OnSettingChangedListener settingChangedListener;
    OnSettingChangedListener onSettingChangedListener;
    private SettingChangeListener settingChangeListener;
    private CanvasView canvasView;

    String resourcePath = "";

    ArrayList<String> presetNames = new ArrayList<String>();
    ArrayList<String> presetLabels = new ArrayList<String>();
    ArrayList<String> sizeLabels = new ArrayList<String>();

    HashMap<String, Integer> resourceIdMap = new HashMap<String, Integer>();
    HashMap<String, String> fontPaths = new HashMap<String, String>();

    private View panelView;
    private View eraserPanelButton;
    private View clearAllTextButton;
    private View penPanelButton;
    private View fillingPanel;
    private ColorPickerBar colorPickerBar;
    private PenSettingPreView penSettingPreView;
    private SeekBar penWidthSeekBar;
    private SeekBar penAlphaSeekBar;
    private ColorPaletteView penColorPalette;
    private ColorPreviewView penColorPicker;
    private SeekBar eraserWidthSeekBar;
    private ColorPaletteView textColorPalette;
    private ColorPaletteView fillingColorPalette;
    private ColorPreviewView fillingColorPicker;
    private Spinner fontSpinner;
    private View[] spinnerViews;


    private int[] penSizeLevels = new int[] {
            0, 1, 3, 4, 6, 2};
    private ListView presetListView;
    private PresetDataManager presetDataManager;
    private PresetListAdapter presetListAdapter;

    String presetExistsMessage = "Already exists same pen setting";
    String maxPresetMessage = "Maximum number of Preset pens(12) reached";
    SharedPreferencesManager preferencesManager;
    SettingLayout penPanel;
    EraserPanel eraserPanel;
    TextPreviewView textPanel;
    FillingPanel fillingPanel2;
    /**
     * Instantiates a new abstract setting view.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public AbstractSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The listener fields of this class are already assigned when this runs, because instance
        // initializers run right after super(). Fields declared in a subclass are not yet
        // initialized at this point.
        initView();
    }

    private AdapterView.OnItemSelectedListener fontSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            String itemLabel = (String)fontSpinner.getSelectedItem();
            // presetLabels and presetNames are parallel lists: a label at index i selects the font
            // name at the same index. Matching ignores case. With no match the font is left
            // unchanged; if several labels match, each is applied in turn and the last one wins.
            for(int i=0; i<presetLabels.size(); i++) {
                if(presetLabels.get(i).equalsIgnoreCase(itemLabel)) {
                    setTextFont(presetNames.get(i));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {

        }
    };

    private OnClickListener penClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            selectPenType(view);
            // Compact holders skip the width bar update that reads the pen scroll view's position.
            if (penPanel instanceof CompactPenSettingHolder) {
                return;
            }
            updateWidthBarLayout(penPanel.penScrollView.getScrollY());
        }
    };

    private OnClickListener panelClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            toggleTextType(view);
        }
    };

    private OnClickListener hidePanelClickListener = new OnClickListener() {

        @Override
        public void onClick(View view) {
            // The close buttons are told apart by identity. fillingPanel serves as the filling
            // panel's close control. A view matching none of the four does nothing.
            if (view.equals(penPanelButton)) {
                getPenSettingView().setVisibility(GONE);
                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onPenPanelToggled(false);
                }
            } else if (view.equals(eraserPanelButton)) {
                getEraserSettingView().setVisibility(GONE);
                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onEraserPanelToggled(false);
                }
            } else if (view.equals(clearAllTextButton)) {
                getTextSettingView().setVisibility(GONE);
                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onTextPanelToggled(false);
                }
            } else if (view.equals(fillingPanel)) {
                getFillingSettingView().setVisibility(GONE);
                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onFillingPanelToggled(false);
                }
            }

        }
    };

    private SeekBar.OnSeekBarChangeListener penWidthListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // During a drag, previews and the mode setting are updated on every progress change.
            // Both listeners and the canvas are told only once the touch ends.
            if (settingChangeListener != null) {
                settingChangeListener.onPenWidthChanged(penSettingInfo.getPenWidth());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onPenWidthChanged(penSettingInfo.getPenWidth());
            }

            if (canvasView != null) {
                canvasView.applyPenSettingInfo(penSettingInfo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // The seek bar is zero-based but a pen width is at least 1, so every progress value is
            // shifted up by one. Progress 0 gives width 1, and progress 9 gives width 10.
            progress = progress + 1;

            if (penSettingPreView != null) {
                penSettingPreView.setPenWidth(progress);
            }
            if (penSettingInfo != null) {
                penSettingInfo.setPenWidth(progress);

                if (penPanel != null) {
                    penPanel.updatePenPreview(
                            penSettingInfo.getPenType(),
                            penSettingInfo.getPenColor(),
                            penSettingInfo.getPenAlpha(),
                            penSettingInfo.getPenWidth());
                }
                if (modeContext != null && modeContext.stage != null) {
                    modeContext.setting.setStrokeWidth(penSettingInfo.getPenWidth());
                }
            }          
        }
    };

    private SeekBar.OnSeekBarChangeListener penAlphaListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (settingChangeListener != null) {
                settingChangeListener.onPenAlphaChanged(penSettingInfo.getPenAlpha());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onPenAlphaChanged(penSettingInfo.getPenAlpha());
            }
            if (canvasView != null) {
                canvasView.applyPenSettingInfo(penSettingInfo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Unlike width, the progress value is used as the alpha directly, so progress 0 gives
            // alpha 0.
            if (penSettingPreView != null) {
                penSettingPreView.setPenAlpha(progress);
            }

            if (penSettingInfo != null) {
                penSettingInfo.setPenAlpha(progress);

                if (penPanel != null) {
                    penPanel.updatePenPreview(
                            penSettingInfo.getPenType(),
                            penSettingInfo.getPenColor(),
                            penSettingInfo.getPenAlpha(),
                            penSettingInfo.getPenWidth());
                }
                if (modeContext != null && modeContext.setting != null) {
                    modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
                }
                if (penPanel != null && penPanel.penAlphaIndicator != null) {
                    penPanel.penAlphaIndicator.setColor(penSettingInfo.getPenAlphaColor());
                }
            }
        }
    };
    private SeekBar.OnSeekBarChangeListener eraserWidthListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (settingChangeListener != null) {
                settingChangeListener.onEraserWidthChanged(penSettingInfo.getEraserWidth());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onEraserWidthChanged(penSettingInfo.getEraserWidth());
            }
            // Only the eraser width is copied into the canvas's own settings, not the whole
            // settings object as the pen listeners do.
            if (canvasView != null && canvasView.penSettingInfo != null) {
                canvasView.penSettingInfo.setEraserWidth(penSettingInfo.getEraserWidth());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            if (penSettingInfo != null) {
                penSettingInfo.setEraserWidth(progress);
                // The stroke width follows the eraser only while the current stroke type is
                // Eraser, so a pen stroke keeps its own width.
                if (modeContext != null && modeContext.setting != null
                        && modeContext.setting.getStrokeType() == StrokeSprite.Type.Eraser) {
                    modeContext.setting.setStrokeWidth(penSettingInfo.getEraserWidth());
                }
                if (eraserPanel != null) {
                    eraserPanel.setEraserWidth(progress);
                }
            }


        }
    };
    private AdapterView.OnItemSelectedListener textSizeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            int textSize = 0;
            for(int i=0; i<sizeLabels.size(); i++) {
                // The selection is read from spinnerViews[0], not from the parent passed to this
                // callback. The loop stops at the first label equal to that selection.
                if(spinnerViews[0] != null) {
                    Object spinnerIndex = ((Spinner) spinnerViews[0]).getSelectedItem();
                    if(spinnerIndex != null && spinnerIndex.equals(sizeLabels.get(i))) {
                        // A size label's position maps to a text size five higher. Label 0 gives
                        // size 5, and label 3 gives size 8. If no label matches the current
                        // selection, textSize stays 0, and 0 is what gets passed on to the colour
                        // bar and to textSettingInfo.
                        textSize = i + 5;
                        break;
                    }
                }
            }
            if (colorPickerBar != null) { colorPickerBar.selectSize(textSize); }
            if (textSettingInfo != null) {
                textSettingInfo.setTextSize(textSize);
                if (textPanel != null) {
                    textPanel.updatePreview(
                            textSettingInfo.getTextType(),
                            textSettingInfo.getTextColor(),
                            textSettingInfo.getTextSize());
                }
                if (modeContext != null && modeContext.stage != null) {
                    modeContext.setting.setTextSize(textSettingInfo.getTextSize());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    };

    private ColorPreviewView.OnColorPickListener textColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int color, int offsetX, int offsetY) {
            if (textSettingInfo == null) {
                return;
            }
            textSettingInfo.setOffset(offsetX, offsetY);
            textSettingInfo.setTextColor(color);
            if (colorPickerBar != null) {
                colorPickerBar.selectColor(color);
            }
            if (textColorPalette != null) {
                textColorPalette.setColor(color);
            }
            if (textPanel != null) {
                if (textPanel.textColorIndicator != null) {
                    // Indicators always show the colour fully opaque: 0x40112233 is shown as
                    // 0xFF112233.
                    textPanel.textColorIndicator.setColor(color | 0xFF000000);
                }
                textPanel.updatePreview(
                        textSettingInfo.getTextType(),
                        textSettingInfo.getTextColor(),
                        textSettingInfo.getTextSize()
                );
            }
            if (modeContext != null
                    && modeContext.setting != null) {
                modeContext.setting.setTextColor(textSettingInfo.getTextColor());
            }
        }
    };
    private ColorPreviewView.OnColorPickListener fillingColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int color, int offsetX, int offsetY) {
            if (fillingSettingInfo == null) {
                return;
            }

            fillingSettingInfo.setOffset(offsetX, offsetY);
            // A colour taken from the picker always gets 0xFE as its alpha byte in the ARGB value,
            // whatever alpha it arrived with. 0x12345678 becomes 0xFE345678. Palette colours other
            // than the no-colour entry get 0xFF, so the two sources stay distinct in the stored
            // ARGB.
            fillingSettingInfo.setArgbColor(0xFE000000 | (color & 0x00FFFFFF));
            fillingSettingInfo.setFillingColor(color);
            if (fillingColorPalette != null) {
                fillingColorPalette.setColor(color);
            }

            if (modeContext != null
                    && modeContext.setting != null) {
                modeContext.setting.setFillingColor(
                        fillingSettingInfo.getFillingColor());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(
                        fillingSettingInfo.getFillingColor());
            }
        }
    };
    private ColorPaletteView.OnColorSelectListener textColorGridListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // Picking the last palette slot, or index -1, while the custom colour panel is hidden
            // only opens that panel and applies no colour. If the panel is already visible, the
            // colour is applied like any other.
            if ((index == (textColorPalette.getColorCount() - 1) || index == -1)
                    && textPanel != null
                    && textPanel.textColorPanel.getVisibility() == View.GONE) {
                textPanel.setPanelVisible(true);
                return;
            }

            if (textSettingInfo == null) {
                return;
            }
            if (colorPickerBar != null) {
                colorPickerBar.selectColor(color);
            }
            if (textPanel != null) {
                if (textPanel.textColorIndicator != null) {
                    textPanel.textColorIndicator.setColor(color | 0xFF000000);
                }
                // The preview uses the new colour before textSettingInfo is updated below, so it
                // does not read the old stored value.
                textPanel.updatePreview(
                        textSettingInfo.getTextType(),
                        color,
                        textSettingInfo.getTextSize()
                );
            }
            textSettingInfo.setTextColor(color);
            if (modeContext != null
                    && modeContext.setting != null) {
                modeContext.setting.setTextColor(textSettingInfo.getTextColor());
            }
        }
    };

    private ColorPaletteView.OnColorSelectListener fillingPaletteListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // The same rule as the text palette applies here: the last slot or -1 opens the
            // filling panel when it is hidden, instead of changing the colour.
            if ((index == (fillingColorPalette.getColorCount() - 1) || index == -1)
                    && fillingPanel2.fillingPanelView.getVisibility() == View.GONE) {
                fillingPanel2.setPanelVisible(true);
                return;
            }
            if (fillingSettingInfo == null) {
                return;
            }

            if (modeContext != null
                    && modeContext.setting != null) {
                modeContext.setting.setFillingColor(
                        fillingSettingInfo.getFillingColor());
            }
            // The no-colour entry is stored with a 0xFE alpha byte. Every other palette colour is
            // stored fully opaque with 0xFF, and only its RGB bits are kept.
            if (color == fillingColorPalette.getNoColor()) {
                // no color
                fillingSettingInfo.setArgbColor(0xFE000000 | (color & 0x00FFFFFF));
            } else {
                fillingSettingInfo.setArgbColor(0xFF000000 | (color & 0x00FFFFFF));
            }
            fillingSettingInfo.setFillingColor(color);
            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(
                        fillingSettingInfo.getFillingColor());
            }
        }
    };

    private ColorPreviewView.OnColorPickListener penColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int color, int offsetX, int offsetY) {
            if (penSettingInfo == null) {
                return;
            }

            penSettingInfo.setOffset(offsetX, offsetY);
            // The picker colour is stored with a 0xFE alpha byte, matching the no-colour palette
            // entry. 0x00AABBCC becomes 0xFEAABBCC.
            penSettingInfo.setPenAlphaColor(0xFE000000 | (color & 0x00FFFFFF));
            penSettingInfo.setPenColor(color);
            if (penSettingPreView != null) {
                penSettingPreView.setPenColor(color);
            }
            if (penColorPalette != null) {
                penColorPalette.setColor(penSettingInfo.getArgbColor());
            }
            if (penPanel != null) {
                if (penPanel.penColorIndicator != null) {
                    penPanel.penColorIndicator.setColor(color | 0xFF000000);
                }
                if (penPanel.penAlphaIndicator != null) {
                    penPanel.penAlphaIndicator.setColor(penSettingInfo.getPenAlphaColor());
                }
                penPanel.updatePenPreview(
                        penSettingInfo.getPenType(),
                        penSettingInfo.getPenColor(),
                        penSettingInfo.getPenAlpha(),
                        penSettingInfo.getPenWidth()
                );
            }
            if (modeContext != null
                    && modeContext.setting != null) {
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            }
            if (settingChangeListener != null) {
                // Listeners receive the pen alpha in the top byte ORed with the stored pen colour.
                // The mask drops any alpha bits above 8. With alpha 0x80 and colour 0x00112233 the
                // value is 0x80112233.
                settingChangeListener.onColorChanged(
                        (penSettingInfo.getPenAlpha() << 24) & 0xFF000000
                                | penSettingInfo.getPenColor());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onPenColorChanged(
                        (penSettingInfo.getPenAlpha() << 24) & 0xFF000000
                                | penSettingInfo.getPenColor());
            }

            if (canvasView != null) {
                canvasView.applyPenSettingInfo(penSettingInfo);
            }
        }
    };

    private ColorPaletteView.OnColorSelectListener penPaletteListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // The last slot or -1 opens the pen settings panel while it is hidden, then recomputes
            // panel layout for the current orientation, and returns without changing the colour.
            if ((index == (penColorPalette.getColorCount() - 1) || index == -1)
                    && penPanel != null
                    && penPanel.penSettingsPanel.getVisibility() == View.GONE) {
                penPanel.setPenSettingsVisible(true, penSettingInfo.getPenType());

                // Portrait means strictly narrower than tall, so a square display counts as
                // landscape.
                boolean isPortrait = getContext().getResources().getDisplayMetrics().widthPixels
                        < getResources().getDisplayMetrics().heightPixels;
                updatePenSettingVisibility(isPortrait, false);
                return;
            }
            if (penSettingInfo == null) {
                return;
            }
            if (penSettingPreView != null) {
                penSettingPreView.setPenColor(color);
            }
            if (penPanel != null) {
                if (penPanel.penColorIndicator != null) {
                    penPanel.penColorIndicator.setColor(color | 0xFF000000);
                }
                if (penPanel.penAlphaIndicator != null) {
                    penPanel.penAlphaIndicator.setColor(penSettingInfo.getPenAlphaColor());
                }
                penPanel.updatePenPreview(
                        penSettingInfo.getPenType(),
                        color,
                        penSettingInfo.getPenAlpha(),
                        penSettingInfo.getPenWidth()
                );
            }
            // The pen follows the same alpha rule as filling: 0xFE for the palette's no-colour
            // entry and 0xFF for every other entry.
            if (color == penColorPalette.getNoColor()) {
                // no color
                penSettingInfo.setPenAlphaColor(0xFE000000 | (color & 0x00FFFFFF));
            } else {
                penSettingInfo.setPenAlphaColor(0xFF000000 | (color & 0x00FFFFFF));
            }
            penSettingInfo.setPenColor(color);
            if (modeContext != null
                    && modeContext.setting != null) {
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            }
            if (penPanel != null && penPanel.penAlphaIndicator != null) {
                penPanel.penAlphaIndicator.setColor(penSettingInfo.getPenAlphaColor());
            }
            if (settingChangeListener != null) {
                settingChangeListener.onColorChanged(
                        (penSettingInfo.getPenAlpha() << 24) & 0xFF000000
                                | penSettingInfo.getPenColor());
            }
            if (settingChangedListener != null) {
                settingChangedListener.onPenColorChanged(
                        (penSettingInfo.getPenAlpha() << 24) & 0xFF000000
                                | penSettingInfo.getPenColor());
            }
            if (canvasView != null) {
                canvasView.applyPenSettingInfo(penSettingInfo);
            }
        }
    };

    private OnClickListener clearAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // onClearAll(false) is always sent first, even when clearing is disabled.
            // onClearAll(true) follows only after the canvas has actually been cleared.
            if (settingChangedListener != null) {
                settingChangedListener.onClearAll(false);
            }

            if (!clearAllDisabled) {
                if (modeContext != null) {
                    ((CanvasView) modeContext.view).clearAll(true);
                }
                if (settingChangedListener != null) {
                    settingChangedListener.onClearAll(true);
                }
            }

            // This listener is told about the click whether or not clearing is disabled.
            if (settingChangeListener != null) {
                settingChangeListener.onClearAll();
            }
        }
    };

    private OnClickListener alignmentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (penPanel != null
                    && penPanel.penSettingsPanel != null) {
                // The button's selected state is the inverse of the panel's visibility: selected
                // while the panel is hidden. When both panels exist, the filling panel's state
                // decides the final selection.
                if (penPanel.penSettingsPanel.getVisibility() == View.GONE) {
                    penPanel.setPenSettingsVisible(true, penSettingInfo.getPenType());
                    v.setSelected(false);
                } else {
                    penPanel.setPenSettingsVisible(false, penSettingInfo.getPenType());
                    v.setSelected(true);
                }
            }
            if (fillingPanel2 != null
                    && fillingPanel2.fillingPanelView != null) {
                if (fillingPanel2.fillingPanelView.getVisibility() == View.GONE) {
                    fillingPanel2.setPanelVisible(true);
                    v.setSelected(false);
                } else {
                    fillingPanel2.setPanelVisible(false);
                    v.setSelected(true);
                }
            }
        }
    };

    private OnClickListener textTypeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Exactly one text type button is selected at a time, at index 0 or 1. Any other view
            // is ignored.
            if (v.equals(textPanel.textTypeButtonFirst)) {
                textPanel.textTypeButtonFirst.setSelected(true);
                textPanel.textTypeButtonSecond.setSelected(false);
                textPanel.setTextTypeIndex(0);
            } else if (v.equals(textPanel.textTypeButtonSecond)) {
                textPanel.textTypeButtonFirst.setSelected(false);
                textPanel.textTypeButtonSecond.setSelected(true);
                textPanel.setTextTypeIndex(1);
            }
        }
    };

    private OnClickListener textAlignClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (textPanel == null
                    || textPanel.alignLeftButton == null
                    || textPanel.alignCenterButton == null
                    || textPanel.alignRightButton == null) {
                return;
            }
            // NORMAL and OPPOSITE follow the text direction, so they mean left and right only for
            // left-to-right text. Exactly one of the three buttons is left selected.
            if (v.equals(textPanel.alignLeftButton)) {
                textPanel.alignLeftButton.setSelected(true);
                textPanel.alignCenterButton.setSelected(false);
                textPanel.alignRightButton.setSelected(false);
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            } else if (v.equals(textPanel.alignCenterButton)) {
                textPanel.alignLeftButton.setSelected(false);
                textPanel.alignCenterButton.setSelected(true);
                textPanel.alignRightButton.setSelected(false);
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
            } else if (v.equals(textPanel.alignRightButton)) {
                textPanel.alignLeftButton.setSelected(false);
                textPanel.alignCenterButton.setSelected(false);
                textPanel.alignRightButton.setSelected(true);
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            }
        }
    };

    /**
     * Each callback refreshes the preview and then passes a fixed field index to the canvas: 0
     * type, 1 colour, 2 size, 3 font, 4 alignment.
     */
    private TextSettingInfo.TextSettingListener textSettingListener = new TextSettingInfo.TextSettingListener() {
        @Override
        public void onTextTypeChanged(int type) {
            refreshTextView();
            if (modeContext != null) {
                ((CanvasView)modeContext.view).applyTextSettingField(
                        textSettingInfo, 0);
            }
            if (settingChangedListener != null) {
                settingChangedListener.onTextTypeChanged(type);
            }
        }

        @Override
        public void onTextColorChanged(int color) {
            refreshTextView();
            if (modeContext != null) {
                ((CanvasView)modeContext.view).applyTextSettingField(
                        textSettingInfo, 1);
            }
            if (textColorPalette != null) {
                textColorPalette.setColor(color);
            }
            if (settingChangedListener != null) {
                settingChangedListener.onTextColorChanged(color);
            }
        }

        @Override
        public void onTextSizeChanged(int size) {
            refreshTextView();
            if (modeContext != null) {
                ((CanvasView)modeContext.view).applyTextSettingField(
                        textSettingInfo, 2);
            }
            if (settingChangedListener != null) {
                settingChangedListener.onTextSizeChanged(size);
            }
        }

        @Override
        public void onTextFontChanged(String font) {
            refreshTextView();
            if (modeContext != null) {
                ((CanvasView)modeContext.view).applyTextSettingField(
                        textSettingInfo, 3);
            }

            if (settingChangedListener != null) {
                settingChangedListener.onTextFontChanged(font);
            }
        }

        @Override
        public void onTextAlignmentChanged(Layout.Alignment alignment) {
            refreshTextView();
            if (modeContext != null) {
                ((CanvasView)modeContext.view).applyTextSettingField(
                        textSettingInfo, 4);
            }
            if (settingChangedListener != null) {
                settingChangedListener.onTextAlignmentChanged(alignment);
            }
        }
    };

    private FillingSettingInfo.FillingSettingListener fillingSettingListener = new FillingSettingInfo.FillingSettingListener(){
        @Override
        public void onAlphaChanged(int alpha) {
            refreshFillingView();
            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(alpha);
            }
        }
    };

    /**
     * Receives the closing of the setting panels.
     */
    interface PanelVisibilityListener {

        /**
         * On pen panel toggled.
         *
         * @param open the open
         */
        void onPenPanelToggled(boolean open);

        /**
         * On eraser panel toggled.
         *
         * @param open the open
         */
        void onEraserPanelToggled(boolean open);

        /**
         * On text panel toggled.
         *
         * @param open the open
         */
        void onTextPanelToggled(boolean open);

        /**
         * On filling panel toggled.
         *
         * @param open the open
         */
        void onFillingPanelToggled(boolean open);
    }


    private PanelVisibilityListener panelVisibilityListener;
    private ModeContext modeContext;
    PenSettingInfo penSettingInfo;
    TextSettingInfo textSettingInfo;
    FillingSettingInfo fillingSettingInfo;
    private String insertTextLabel = "Insert Text";

    private int panelMode = 0;
    private int lastPenType = 0;
    private int lastTextType = 0;
    private int lastFillingType = 0;

    private View.OnClickListener presetAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            PresetItem newPreset = new PresetItem();

            int penType = penSettingInfo.getPenType();
            newPreset.setPenType(penType);
            newPreset.setPenWidth(penSettingInfo.getPenWidth(penType));
            newPreset.setPenColor(penSettingInfo.getPenColor(penType));
            newPreset.setPenAlpha(penSettingInfo.getPenAlpha(penType));

            // A preset identical to an existing one is not added; only the toast is shown.
            if(presetDataManager.hasPreset(newPreset))
                showPresetToast();
            else {
                presetDataManager.addPreset(newPreset);
                // The list moves to its last row after a successful add.
                presetListView.setSelection(presetListView.getCount() - 1);
            }

            // The limit message appears whenever 12 or more presets exist after this click,
            // including when the click was a duplicate. Twelve is also the number quoted in
            // maxPresetMessage.
            if(presetDataManager.getPresets().size() >= 12) {
                Toast.makeText(getContext(), maxPresetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private PresetListAdapter.OnClickPresetItemListener presetItemListener = new PresetListAdapter.OnClickPresetItemListener() {
        @Override
        public void selectPresetItem(int position) {
            applyPreset(position);
        }

        @Override
        public void deletePresetItem(int position) {
            showPresetDeleteDialog(position);
        }
    };

    String deletePresetMessage = "Selected pen preset will be permanently erased";
    String deleteButtonText = "Delete";

    private PresetDataManager.NotifyListener presetNotifyListener = new PresetDataManager.NotifyListener() {
        @Override
        public void dataChanged(int result) {
            if (presetListAdapter != null) {
                presetListAdapter.notifyDataSetChanged();
            }
            updatePresetListVisibility();
        }
    };

    private OnTouchListener penTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            int action = event.getAction();
            switch(action) {
                case MotionEvent.ACTION_DOWN :
                case MotionEvent.ACTION_MOVE :
                    penPanel.setPanelState(SettingLayout.PanelState.PRE);
                    // The handle is placed so that the touch point sits at the middle of the pen
                    // type area. With an area 80 px high and a touch at y = 100, the handle goes
                    // to 60.
                    float y = event.getY() - (penPanel.penTypeArea.getHeight() / 2.0f);
                    setHandlePosition(y, true);
                break;
                case MotionEvent.ACTION_UP :
                case MotionEvent.ACTION_CANCEL :
                    penPanel.setPanelState(SettingLayout.PanelState.NOR);
                break;
            }

            // Every event is consumed, so MOVE and UP keep arriving here after DOWN. The panel
            // state returns to NOR on UP or CANCEL.
            return true;
        }
    };

    private PenSettingScrollView.ScrollListener scrollListener = new PenSettingScrollView.ScrollListener() {
        @Override
        public void onScrollChanged(int scrollY) {
            updateWidthBarLayout(scrollY);
        }
    };

    private boolean clearAllDisabled = false;

    private PalletView.PalletChangeListener palletListener = new PalletView.PalletChangeListener() {
        @Override
        public void onPalletChanged(boolean hidden, int left, int top, int right, int bottom) {
            int scrollRange = getScrollRange();
            if (penPanel == null || penPanel.palletView == null) {
                return;
            }
            // This acts only when the scroll range and the pallet's visibility disagree: there is
            // no room to scroll but the pallet is shown, or there is room but it is hidden. In
            // every other case nothing is relaid out.
            if (scrollRange <= 0 && penPanel.palletView.getVisibility() == View.VISIBLE ||
                    scrollRange > 0 && penPanel.palletView.getVisibility() == View.GONE) {
                boolean isPortrait = DisplayUtils.isPortrait(getContext());
                updatePenSettingVisibility(isPortrait, false);
                updateWidthBarLayout(penPanel.penScrollView.getScrollY());
                boolean updateOnly = false;
                // updateOnly becomes true exactly when this step flips the pallet's visibility,
                // and it is then passed to updatePenViewWidth. With scroll room, the pallet is
                // shown only when panelMode is not 1 and the options panel is visible; otherwise
                // it is hidden.
                if (scrollRange <= 0) {
                    if (penPanel.palletView.getVisibility() == View.VISIBLE) {
                        updateOnly = true;
                    }
                    penPanel.palletView.setVisibility(View.GONE);
                } else if (panelMode != 1 && penPanel.penOptionsPanel.getVisibility() == View.VISIBLE) {
                    if (penPanel.palletView.getVisibility() == View.GONE) {
                        updateOnly = true;
                    }
                    penPanel.palletView.setVisibility(View.VISIBLE);
                } else {
                    if (penPanel.palletView.getVisibility() == View.VISIBLE) {
                        updateOnly = true;
                    }
                    penPanel.palletView.setVisibility(View.GONE);
                }
                updatePenViewWidth(1, updateOnly);

                // The pallet is re-laid out and redrawn 100 ms later, so this runs after the
                // visibility and width changes above have been queued.
                penPanel.palletView.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        penPanel.palletView.requestLayout();
                        penPanel.palletView.invalidate();
                    }
                }, 100L);
            }
        }
    };
}
