package com.samsung.sdraw;
import android.content.Context;
import android.text.Layout;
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

public abstract class AbstractSettingView extends FrameLayout {

    String resourcePath = "";
    ArrayList<String> presetNames = new ArrayList<String>();
    ArrayList<String> presetLabels = new ArrayList<String>();
    ArrayList<String> sizeLabels = new ArrayList<String>();
    HashMap<String, Integer> resourceIdMap = new HashMap<String, Integer>();
    HashMap<String, String> fontPaths = new HashMap<String, String>();

    private int[] penSizeLevels = new int[] { 0, 1, 3, 4, 6, 2 };

    private CanvasView canvasView;
    private SettingChangeListener settingChangeListener;

    String presetExistsMessage = "Already exists same pen setting";
    String maxPresetMessage = "Maximum number of Preset pens(12) reached";

    private ModeContext modeContext;

    PenSettingInfo penSettingInfo;
    TextSettingInfo textSettingInfo;
    FillingSettingInfo fillingSettingInfo;

    OnSettingChangedListener settingChangedListener;

    private PenSettingPreView penSettingPreView;
    private TextSettingPreView textSettingPreView;

    private View settingPanelView;
    private View penCloseButton;
    private View eraserCloseButton;
    private View textCloseButton;
    private View fillingCloseButton;

    private SeekBar penWidthSeekBar;
    private SeekBar penAlphaSeekBar;
    private ColorPaletteView penColorPalette;
    private ColorPreviewView penColorPicker;

    private SeekBar eraserWidthSeekBar;
    private ColorPaletteView textColorPalette;

    private ColorPaletteView fillingColorPalette;
    private ColorPreviewView fillingColorPicker;

    PenPanelLayout penPanel;
    EraserPanel eraserPanel;
    TextSettingPanel textPanel;
    FillingPanel fillingPanel;

    private Spinner fontSpinner;

    private View[] spinnerViews;    // 0: text size spinner

    private PresetDataManager presetDataManager;
    private PresetListAdapter presetListAdapter;
    private ListView presetListView;

    SharedPreferencesManager preferencesManager;

    private AdapterView.OnItemSelectedListener fontSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            String selectedFontLabel = (String) fontSpinner.getSelectedItem();

            // presetLabels and presetNames are parallel lists matched by index, and labels are
            // compared case-insensitively. There is no break, so if several labels match,
            // setTextFont runs for each and the last one wins.
            for (int i = 0; i < presetLabels.size(); i++) {
                if (presetLabels.get(i).equalsIgnoreCase(selectedFontLabel)) {
                    setTextFont(presetNames.get(i));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private View.OnClickListener penClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            selectPenType(v);
            // The compact panel skips the width bar re-layout after a pen type change.
            if(!(penPanel instanceof CompactPenPanelLayout)) {
                updateWidthBarLayout(penPanel.scrollView.getScrollY());
            }
        }
    };

    private View.OnClickListener panelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleTextType(v);
        }
    };

    private View.OnClickListener hidePanelClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The close buttons hide their own panel and report false to the visibility listener.
            // A click from any other view does nothing.
            if (v.equals(penCloseButton)) {
                getPenSettingView().setVisibility(View.GONE);
                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onPenPanelToggled(false);
                }
            } else if (v.equals(eraserCloseButton)) {
                getEraserSettingView().setVisibility(View.GONE);
                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onEraserPanelToggled(false);
                }
            } else if (v.equals(textCloseButton)) {
                getTextSettingView().setVisibility(View.GONE);
                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onTextPanelToggled(false);
                }
            } else if (v.equals(fillingCloseButton)) {
                getFillingSettingView().setVisibility(View.GONE);
                if (panelVisibilityListener != null) {
                    panelVisibilityListener.onFillingPanelToggled(false);
                }
            }
            return;
        }
    };

    private SeekBar.OnSeekBarChangeListener penWidthListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

            // Outside listeners and the canvas pen data hear only once the drag ends. During the
            // drag, onProgressChanged updates just the previews and the live stroke setting.
            if (settingChangeListener != null) {
                settingChangeListener.onPenWidthChanged(penSettingInfo.getPenWidth());
            }

            if (settingChangedListener != null) {
                settingChangedListener.onPenWidthChanged(penSettingInfo.getPenWidth());
            }

            if(canvasView != null) {
                canvasView.updatePenData(penSettingInfo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // The seek bar starts at 0 but a pen width of 0 is not allowed here, so progress is
            // shifted by one. Progress 0 gives width 1, and progress 19 gives width 20. Every
            // consumer below reads the shifted value.
            progress += 1;
            if (penSettingPreView != null) {
                penSettingPreView.setPenWidth(progress);
            }
            if (penSettingInfo != null) {
                penSettingInfo.setPenWidth(progress);

                if (penPanel != null) {
                    penPanel.updatePreview(penSettingInfo.getPenType(), penSettingInfo.getPenColor(),
                            penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth());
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

            if(canvasView != null) {
                canvasView.updatePenData(penSettingInfo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            // Progress is used directly as the pen alpha value with no offset, unlike the width
            // bar.
            if (penSettingPreView != null)
                penSettingPreView.setPenAlpha(progress);
            if (penSettingInfo != null) {
                penSettingInfo.setPenAlpha(progress);
                if (penPanel != null) {
                    penPanel.updatePreview(penSettingInfo.getPenType(), penSettingInfo.getPenColor(),
                            penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth());
                }

                if (modeContext != null && modeContext.setting != null) {
                    modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
                }
                // The alpha swatch shows the pen color combined with the new alpha.
                if (penPanel != null && penPanel.alphaPreview != null) {
                    penPanel.alphaPreview.setColor(penSettingInfo.getPenAlphaColor());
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

            // Eraser width is written straight into the canvas's own pen settings. It does not go
            // through updatePenData as the pen listeners do.
            if (canvasView != null) {
                if (canvasView.penSettingInfo != null) {
                    canvasView.penSettingInfo.setEraserWidth(penSettingInfo.getEraserWidth());
                }
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {

            if (penSettingInfo != null) {
                penSettingInfo.setEraserWidth(progress);

                // The width is pushed to the live stroke only while the eraser is the active
                // stroke type, so dragging this bar never changes the pen's drawing width.
                if (modeContext != null && modeContext.setting != null
                        && modeContext.setting.getStrokeType() == StrokeSprite.Type.Eraser) {
                    modeContext.setting.setStrokeWidth(penSettingInfo.getEraserWidth());
                }

                if (eraserPanel != null) {
                    eraserPanel.setPreviewWidth(progress);
                }
            }
        }
    };

    private AdapterView.OnItemSelectedListener textSizeListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {

            int textSize = 0;
            // If no label matches the selected item, textSize stays 0 and is still applied below.
            for (int i = 0; i < sizeLabels.size(); i++) {
                if ((Spinner) spinnerViews[0] != null) {

                    Object font = ((Spinner) spinnerViews[0]).getSelectedItem();
                    if (font != null && font.equals(sizeLabels.get(i))) {
                        // the size list starts at 5
                        textSize = i + 5;
                        break;
                    }
                }
            }

            if (textSettingPreView != null) {
                textSettingPreView.setTextSize(textSize);
            }
            if (textSettingInfo != null) {
                textSettingInfo.setTextSize(textSize);

                if (textPanel != null) {
                    textPanel.updatePreview(textSettingInfo.getTextType(),
                            textSettingInfo.getTextColor(),
                            textSettingInfo.getTextSize());
                }

                if (modeContext != null && modeContext.stage != null) {
                    modeContext.setting.setTextSize(textSettingInfo.getTextSize());
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    private ColorPreviewView.OnColorPickListener textColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int color, int x, int y) {

            if (textSettingInfo == null)
                return;
            textSettingInfo.setOffset(x, y);
            textSettingInfo.setTextColor(color);
            if (textSettingPreView != null) {
                textSettingPreView.setTextColor(color);
            }

            if (textColorPalette != null) {
                textColorPalette.setSelectedColor(color);
            }

            if (textPanel != null) {

                if (textPanel.colorPreview != null) {
                    // Only the swatch is forced opaque, so 0x80FF0000 shows as 0xFFFF0000. The
                    // stored text color set above keeps its original alpha.
                    color = 0xFF000000 | (0xFFFFFF & color);
                    textPanel.colorPreview.setColor(color);
                }

                textPanel.updatePreview(textSettingInfo.getTextType(),
                        textSettingInfo.getTextColor(),
                        textSettingInfo.getTextSize());
            }

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setTextColor(textSettingInfo.getTextColor());
            }
        }
    };

    private ColorPreviewView.OnColorPickListener fillingColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int color, int x, int y) {

            if (fillingSettingInfo == null)
                return;
            fillingSettingInfo.setOffset(x, y);

            // Picker colors are stored with alpha 0xFE, the same rule the pen picker uses. The raw
            // picked color is kept separately as the filling color.
            int newColor = 0xfe000000 | (0x00ffffff & color);
            fillingSettingInfo.setArgbColor(newColor);
            fillingSettingInfo.setFillingColor(color);

            if (fillingColorPalette != null) {
                fillingColorPalette.setSelectedColor(color);
            }

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setFillingColor(fillingSettingInfo.getFillingColor());
            }

            if(settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(fillingSettingInfo.getFillingColor());
            }
        }
    };

    private ColorPaletteView.OnColorSelectListener textColorGridListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // the last palette cell (or none) opens the color picker
            if ((index == (textColorPalette.getColorCount() - 1) || index == -1)
                    && textPanel != null && textPanel.colorPickerView.getVisibility() == View.GONE) {
                textPanel.setColorPickerVisible(true);
            } else {
                if (textSettingInfo == null)
                    return;
                if (textSettingPreView != null) {
                    textSettingPreView.setTextColor(color);
                }

                if (textPanel != null) {
                    if (textPanel.colorPreview != null) {
                        textPanel.colorPreview.setColor(0xFF000000 | (0xFFFFFF & color));
                    }
                    textPanel.updatePreview(textSettingInfo.getTextType(), color,
                            textSettingInfo.getTextSize());
                }
                textSettingInfo.setTextColor(color);
                if (modeContext != null && modeContext.setting != null) {
                    modeContext.setting.setTextColor(textSettingInfo.getTextColor());
                }
            }
        }
    };

    private ColorPaletteView.OnColorSelectListener fillingPaletteListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            if ((index == (fillingColorPalette.getColorCount() - 1) || index == -1)
                    && fillingPanel.colorPickerView.getVisibility() == View.GONE) {
                fillingPanel.setColorPickerVisible(true);
            } else {
                if (fillingSettingInfo == null)
                    return;

                if (modeContext != null && modeContext.setting != null) {
                    modeContext.setting.setFillingColor(fillingSettingInfo.getFillingColor());
                }

                // The no-color entry keeps alpha 0xFE, and all other palette colors are stored
                // opaque.
                if (color == fillingColorPalette.getNoColor()) {
                    int newColor = 0xfe000000 | (0x00ffffff & color);
                    fillingSettingInfo.setArgbColor(newColor);
                } else {
                    int newColor = 0xff000000 | (0x00ffffff & color);
                    fillingSettingInfo.setArgbColor(newColor);
                }
                fillingSettingInfo.setFillingColor(color);

                if(settingChangedListener != null) {
                    settingChangedListener.onFillingColorChanged(fillingSettingInfo.getFillingColor());
                }
            }
        }
    };

    private ColorPreviewView.OnColorPickListener penColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int color, int x, int y) {

            if (penSettingInfo == null)
                return;
            penSettingInfo.setOffset(x, y);

            // Colors from the picker are stored with alpha 0xFE, while palette colors get 0xFF
            // (see the palette branch). For example, 0x12345678 becomes 0xFE345678. Keep both
            // listeners consistent if either mask changes.
            int newColor = 0xfe000000 | (0x00ffffff & color);
            penSettingInfo.setArgbColor(newColor);
            penSettingInfo.setPenColor(color);

            if (penSettingPreView != null)
                penSettingPreView.setPenColor(color);
            if (penColorPalette != null) {
                // The palette selection is matched against the stored ARGB color, which carries
                // alpha 0xFE, not against the raw picked color.
                penColorPalette.setSelectedColor(penSettingInfo.getArgbColor());
            }

            if (penPanel != null) {
                if (penPanel.colorPreview != null) {
                    penPanel.colorPreview.setColor((0xff000000 | (0x00ffffff & color)));
                }
                if (penPanel.alphaPreview != null) {
                    penPanel.alphaPreview.setColor(penSettingInfo.getPenAlphaColor());
                }
                penPanel.updatePreview(penSettingInfo.getPenType(), penSettingInfo.getPenColor(),
                        penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth());
            }

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            }

            if (settingChangeListener != null) {
                // The stored alpha (0–255) is shifted into the top byte and OR'd with the pen
                // color. Alpha 0x80 and color 0x00FF0000 give 0x80FF0000. Any alpha bits already
                // in the pen color are OR'd in, not replaced.
                settingChangeListener.onColorChanged((penSettingInfo.getPenAlpha() << 24) & 0xff000000 | penSettingInfo.getPenColor());
            }

            if (settingChangedListener != null) {
                settingChangedListener.onPenColorChanged((penSettingInfo.getPenAlpha() << 24) & 0xff000000 | penSettingInfo.getPenColor());
            }

            if (canvasView != null) {
                canvasView.updatePenData(penSettingInfo);
            }
        }
    };

    private ColorPaletteView.OnColorSelectListener penPaletteListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {

            // The picker opens only while it is hidden. Otherwise, even the last cell or index -1
            // is applied as a color below.
            if ((index == (penColorPalette.getColorCount() - 1) || index == -1)
                    && penPanel != null && penPanel.colorPickerView.getVisibility() == View.GONE) {
                penPanel.setColorPickerVisible(true, penSettingInfo.getPenType());
                // The first argument is true in portrait, meaning display width is less than
                // height.
                updatePenSettingVisibility(getContext().getResources().getDisplayMetrics().widthPixels < getResources().getDisplayMetrics().heightPixels, false);
            } else {
                if (penSettingInfo == null)
                    return;

                if (penSettingPreView != null) {
                    penSettingPreView.setPenColor(color);
                }

                if (penPanel != null) {
                    if (penPanel.colorPreview != null) {
                        penPanel.colorPreview.setColor((0xff000000 | (0x00ffffff & color)));
                    }
                    if (penPanel.alphaPreview != null) {
                        penPanel.alphaPreview.setColor(penSettingInfo.getPenAlphaColor());
                    }
                    penPanel.updatePreview(penSettingInfo.getPenType(), color,
                            penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth());
                }

                // The palette's no-color entry is the only palette color stored with alpha 0xFE.
                // Every other palette color is stored fully opaque with 0xFF.
                if (color == penColorPalette.getNoColor()) {
                    int newColor = 0xfe000000 | (0x00ffffff & color);
                    penSettingInfo.setArgbColor(newColor);
                } else {
                    int newColor = 0xff000000 | (0x00ffffff & color);
                    penSettingInfo.setArgbColor(newColor);
                }

                penSettingInfo.setPenColor(color);

                if (modeContext != null && modeContext.setting != null) {
                    modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
                }

                if (penPanel != null && penPanel.alphaPreview != null) {
                    penPanel.alphaPreview.setColor(penSettingInfo.getPenAlphaColor());
                }

                if (settingChangeListener != null) {
                    settingChangeListener.onColorChanged((penSettingInfo.getPenAlpha() << 24) & 0xff000000 | penSettingInfo.getPenColor());
                }

                if (settingChangedListener != null) {
                    settingChangedListener.onPenColorChanged((penSettingInfo.getPenAlpha() << 24) & 0xff000000 | penSettingInfo.getPenColor());
                }

                if (canvasView != null) {
                    canvasView.updatePenData(penSettingInfo);
                }
            }
        }
    };

    private View.OnClickListener clearAllClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View arg0) {
            if (settingChangedListener != null) {
                // onClearAll(false) always fires before any clearing. onClearAll(true) fires only
                // after the canvas was actually cleared, which is skipped while clearAllDisabled
                // is set.
                settingChangedListener.onClearAll(false);
            }

            if(!clearAllDisabled) {
                if (modeContext != null) {
                    CanvasView canvasView = (CanvasView) modeContext.view;
                    canvasView.clearAll(true);
                }

                if (settingChangedListener != null) {
                    settingChangedListener.onClearAll(true);
                }
            }

            // This older listener is told on every click, whether or not clearing happened.
            if (settingChangeListener != null) {
                settingChangeListener.onClearAll();
            }
        }
    };

    private View.OnClickListener alignmentClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Pen Panel
            if (penPanel != null && penPanel.colorPickerView != null) {
                // This toggles the picker, and the button's selected state is always the opposite
                // of the picker's visibility. If both panels exist, both are toggled by one click.
                if (penPanel.colorPickerView.getVisibility() == View.GONE) {
                    penPanel.setColorPickerVisible(true, penSettingInfo.getPenType());
                    v.setSelected(false);
                } else {
                    penPanel.setColorPickerVisible(false, penSettingInfo.getPenType());
                    v.setSelected(true);
                }
            }

            // Filling Panel
            if (fillingPanel != null && fillingPanel.colorPickerView != null) {
                if (fillingPanel.colorPickerView.getVisibility() == View.GONE) {
                    fillingPanel.setColorPickerVisible(true);
                    v.setSelected(false);
                } else {
                    fillingPanel.setColorPickerVisible(false);
                    v.setSelected(true);
                }
            }
        }
    };

    private View.OnClickListener textTypeClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The first button is text type 0 and the second is type 1. Exactly one of them stays
            // selected.
            if (v.equals(textPanel.firstTypeButton)) {
                textPanel.firstTypeButton.setSelected(true);
                textPanel.secondTypeButton.setSelected(false);
                textPanel.setTextType(0);
            } else if (v.equals(textPanel.secondTypeButton)) {
                textPanel.firstTypeButton.setSelected(false);
                textPanel.secondTypeButton.setSelected(true);
                textPanel.setTextType(1);
            }
        }
    };

    private View.OnClickListener textAlignClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Nothing changes unless all three alignment buttons exist, which keeps the selection
            // mutually exclusive.
            if (textPanel == null || textPanel.leftAlignButton == null
                    || textPanel.centerAlignButton == null || textPanel.rightAlignButton == null)
                return;

            if (v.equals(textPanel.leftAlignButton)) {
                textPanel.leftAlignButton.setSelected(true);
                textPanel.centerAlignButton.setSelected(false);
                textPanel.rightAlignButton.setSelected(false);
                // ALIGN_NORMAL and ALIGN_OPPOSITE follow text direction, so they are left and
                // right for left-to-right text.
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            } else if (v.equals(textPanel.centerAlignButton)) {
                textPanel.leftAlignButton.setSelected(false);
                textPanel.centerAlignButton.setSelected(true);
                textPanel.rightAlignButton.setSelected(false);
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
            } else if (v.equals(textPanel.rightAlignButton)) {
                textPanel.leftAlignButton.setSelected(false);
                textPanel.centerAlignButton.setSelected(false);
                textPanel.rightAlignButton.setSelected(true);
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            }
        }
    };

    private TextSettingInfo.TextSettingListener textSettingListener = new TextSettingInfo.TextSettingListener() {
        @Override
        public void onTextTypeChanged(int type) {
            refreshTextView();
            if (modeContext != null) {
                CanvasView canvasView = ((CanvasView)modeContext.view);
                // The field index matches this callback: 0 type, 1 color, 2 size, 3 font, 4
                // alignment.
                canvasView.applyTextSettingField(textSettingInfo, 0);
            }
            if(settingChangedListener != null) {
                settingChangedListener.onTextTypeChanged(type);
            }
        }

        @Override
        public void onTextColorChanged(int color) {
            refreshTextView();
            if (modeContext != null) {
                CanvasView canvasView = ((CanvasView)modeContext.view);
                canvasView.applyTextSettingField(textSettingInfo, 1);
            }

            if (textColorPalette != null) {
                textColorPalette.setSelectedColor(color);
            }

            if (settingChangedListener != null) {
                settingChangedListener.onTextColorChanged(color);
            }
        }

        @Override
        public void onTextSizeChanged(int size) {
            refreshTextView();
            if (modeContext != null) {
                CanvasView canvasView = ((CanvasView)modeContext.view);
                canvasView.applyTextSettingField(textSettingInfo, 2);
            }
            if (settingChangedListener != null) {
                settingChangedListener.onTextSizeChanged(size);
            }
        }

        @Override
        public void onTextFontChanged(String name) {
            refreshTextView();
            if (modeContext != null) {
                CanvasView canvasView = ((CanvasView)modeContext.view);
                canvasView.applyTextSettingField(textSettingInfo, 3);
            }
            if (settingChangedListener != null) {
                settingChangedListener.onTextFontChanged(name);
            }
        }

        @Override
        public void onTextAlignmentChanged(Layout.Alignment alignment) {
            refreshTextView();
            if (modeContext != null) {
                CanvasView canvasView = ((CanvasView)modeContext.view);
                canvasView.applyTextSettingField(textSettingInfo, 4);
            }
            if (settingChangedListener != null) {
                settingChangedListener.onTextAlignmentChanged(alignment);
            }
        }
    };

    private FillingSettingInfo.FillingSettingListener fillingSettingListener = new FillingSettingInfo.FillingSettingListener() {
        @Override
        public void onFillingColorChanged(int color) {
            refreshFillingView();
            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(color);
            }
        }
    };

    /**
     * If a subclass overrides initialize, it runs before that subclass's own field initializers.
     */
    public AbstractSettingView(Context context) {
        super(context);
        initialize();
    }

    /*
     * Panel Visibility Listener
     */
    interface PanelVisibilityListener {
        void onPenPanelToggled(boolean isVisible);
        void onEraserPanelToggled(boolean isVisible);
        void onTextPanelToggled(boolean isVisible);
        void onFillingPanelToggled(boolean isVisible);
    }

    private String insertTextLabel = "Insert Text";
    private PanelVisibilityListener panelVisibilityListener;
    OnSettingChangedListener externalSettingListener;
    private int panelMode = 0;
    private int lastPenType = 0;
    private int lastTextType = 0;
    private int lastFillingType = 0;

    private PalletView.PalletChangeListener palletListener = new PalletView.PalletChangeListener() {

        @Override
        public void onPalletChanged(boolean isPortrait, int palletWidth, int palletHeight, int pannelWidth, int pannelHeight) {
            // A range of 0 or less means the pen settings fit without scrolling.
            int scrollRange = getScrollRange();

            // only react when the scroll bar visibility no longer matches the scroll range
            if(penPanel != null && penPanel.scrollBar != null &&
                    ((scrollRange <= 0 && penPanel.scrollBar.getVisibility() == View.VISIBLE) || (scrollRange > 0 && penPanel.scrollBar.getVisibility() == View.GONE))) {
                updatePenSettingVisibility(DisplayUtils.isPortrait(getContext()), false);
                updateWidthBarLayout(penPanel.scrollView.getScrollY());

                boolean hasChanged = false;
                // The bar shows only when content can scroll, the panel is not in mode 1, and the
                // setting layout is visible. hasChanged records a real visibility flip, and it is
                // passed on to updatePenViewWidth.
                if(scrollRange <= 0) {
                    if (penPanel.scrollBar.getVisibility() == View.VISIBLE)
                        hasChanged = true;
                    penPanel.scrollBar.setVisibility(View.GONE);
                } else {
                    if(panelMode != 1 && penPanel.settingLayout.getVisibility() == View.VISIBLE) {
                        if (penPanel.scrollBar.getVisibility() == View.GONE)
                            hasChanged = true;
                        penPanel.scrollBar.setVisibility(View.VISIBLE);
                    } else {
                        if (penPanel.scrollBar.getVisibility() == View.VISIBLE)
                            hasChanged = true;
                        penPanel.scrollBar.setVisibility(View.GONE);
                    }
                }

                updatePenViewWidth(1, hasChanged);

                // The bar is re-laid out and redrawn 100 ms later, after the visibility and width
                // changes above have been posted.
                penPanel.scrollBar.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        penPanel.scrollBar.requestLayout();
                        penPanel.scrollBar.invalidate();
                    }
                }, 100);
            }
        }
    };

    private View.OnClickListener presetAddClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            PresetItem presetItem = new PresetItem();
            int penType = penSettingInfo.getPenType();
            presetItem.setPenType(penType);
            presetItem.setPenWidth(penSettingInfo.getPenWidth(penType));
            presetItem.setPenColor(penSettingInfo.getPenColor(penType));
            presetItem.setPenAlpha(penSettingInfo.getPenAlpha(penType));

            // An identical preset (same type, width, color and alpha) is not added again, and only
            // the toast is shown.
            if(presetDataManager.hasPreset(presetItem)) {
                showPresetToast();
            } else {
                presetDataManager.addPreset(presetItem);
                // The list scrolls to the last row, where the new preset is expected to appear.
                presetListView.setSelection(presetListView.getCount() - 1);
            }

            // This message appears whenever 12 or more presets exist after the click, including
            // after a duplicate was rejected.
            if(presetDataManager.getPresets().size() >= 12) {
                Toast.makeText(getContext(), maxPresetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private PresetListAdapter.OnClickPresetItemListener presetItemListener = new PresetListAdapter.OnClickPresetItemListener() {
        @Override
        public void selectPresetItem(int index) {
            applyPreset(index);
        }

        @Override
        public void deletePresetItem(int index) {
            showPresetDeleteDialog(index);
        }
    };

    String deletePresetMessage = "Selected pen preset will be permanently erased";
    String deleteButtonText = "Delete";

    private PresetDataManager.NotifyListener presetNotifyListener = new PresetDataManager.NotifyListener() {
        @Override
        public void dataChanged(int presetCount) {
            // The adapter refreshes first, so updatePresetListVisibility sees the new preset
            // count.
            if(presetListAdapter != null) {
                presetListAdapter.notifyDataSetChanged();
            }
            updatePresetListVisibility();
        }
    };

    private View.OnTouchListener penTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            switch(event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_MOVE:
                    penPanel.setHandleState(PenPanelLayout.PanelState.PRE);
                    // The handle is centered on the finger. A touch at y=200 with a 40 px handle
                    // places it at 180.
                    float y = event.getY() - penPanel.scrollHandle.getHeight() / 2f;
                    setHandlePosition(y, true);
                    break;
                case MotionEvent.ACTION_CANCEL:
                case MotionEvent.ACTION_UP:
                    penPanel.setHandleState(PenPanelLayout.PanelState.NOR);
                    break;
            }

            // Returning true consumes every event, so this view keeps receiving MOVE and UP for
            // the whole gesture.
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
}
