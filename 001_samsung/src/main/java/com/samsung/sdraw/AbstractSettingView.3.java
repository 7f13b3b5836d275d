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

/**
 * Frame layout hosting the pen, eraser, text and filling setting panels. Each control change is
 * routed to the matching setting info object, the mode context's active setting, the canvas view
 * and the registered change listeners.
 */
public abstract class AbstractSettingView extends FrameLayout {
    /**
     * Reports panel visibility changes. The close buttons in this class always report false.
     */
    interface PanelVisibilityListener {
        void onPenPanelToggled(boolean state);

        void onEraserPanelToggled(boolean state);

        void onTextPanelToggled(boolean state);

        void onFillingPanelToggled(boolean state);
    }

    private CanvasView canvasView;
    String resourcePath;
    ArrayList<String> fontNames;
    ArrayList<String> fontLabels;
    ArrayList<String> sizeLabels;
    HashMap<String, Integer> resourceIdMap;
    HashMap<String, String> fontPaths;
    private int[] penSizeLevels;
    private PresetDataManager presetDataManager;
    private ListView presetListView;
    private PresetListAdapter presetListAdapter;
    String presetExistsMessage;
    String maxPresetMessage;
    SharedPreferencesManager preferencesManager;
    private AdapterView.OnItemSelectedListener fontSelectedListener;
    private View.OnClickListener penClickListener;
    private View.OnClickListener panelClickListener;
    private View.OnClickListener hidePanelClickListener;
    private SeekBar.OnSeekBarChangeListener penWidthListener;
    private SeekBar.OnSeekBarChangeListener penAlphaListener;
    private SeekBar.OnSeekBarChangeListener eraserWidthListener;
    private AdapterView.OnItemSelectedListener textSizeListener;
    private ColorPreviewView.OnColorPickListener textColorListener;
    private ColorPreviewView.OnColorPickListener fillingColorListener;
    private ColorPaletteView.OnColorSelectListener textColorGridListener;
    private ColorPaletteView.OnColorSelectListener fillingPaletteListener;
    private ColorPreviewView.OnColorPickListener penColorListener;
    private ColorPaletteView.OnColorSelectListener penPaletteListener;
    private View.OnClickListener clearAllClickListener;
    private View.OnClickListener colorPickerClickListener;
    private View.OnClickListener textTypeClickListener;
    private View.OnClickListener textAlignClickListener;
    PenPanelLayout penPanel;
    EraserPanel eraserPanel;
    TextPreviewView textPanel;
    FillingPanel fillingPanel;
    private TextSettingInfo.TextSettingListener textSettingListener;
    private FillingSettingInfo.AlphaListener fillingSettingListener;
    private PanelVisibilityListener panelVisibilityListener;
    private String insertTextLabel;
    PenSettingInfo penSettingInfo;
    TextSettingInfo textSettingInfo;
    FillingSettingInfo fillingSettingInfo;
    OnSettingChangedListener externalSettingListener;
    private ModeContext modeContext;
    private int panelMode;
    private int lastPenType;
    private int lastTextType;
    private int lastFillingType;
    private View[] spinnerViews;
    OnSettingChangedListener settingChangedListener;
    private View.OnClickListener presetAddClickListener;
    private PresetListAdapter.OnClickPresetItemListener presetItemListener;
    String deletePresetMessage;
    String deleteButtonText;
    private PresetDataManager.NotifyListener presetNotifyListener;
    private PenSettingPreView penSettingPreView;
    private ColorPickerBar colorPickerBar;
    private View penCloseButton;
    private View.OnTouchListener penTouchListener;
    private PenSettingScrollView.ScrollListener scrollListener;
    private PalletView.PalletChangeListener palletListener;
    private SeekBar penWidthSeekBar;
    private SeekBar penAlphaSeekBar;
    private SeekBar eraserWidthSeekBar;
    private ColorPaletteView penColorPalette;
    private ColorPaletteView textColorPalette;
    private ColorPaletteView fillingColorPalette;
    private ColorPreviewView penColorPicker;
    private ColorPreviewView fillingColorPicker;
    private View textCloseButton;
    private View eraserCloseButton;
    private View fillingCloseButton;
    private View settingLayout;
    private SettingChangeListener settingChangeListener;
    private Spinner fontSpinner;
    private boolean clearAllDisabled;

    public AbstractSettingView(final Context context, final HashMap<String, Integer> map) {
        super(context);
        this.resourcePath = "";
        this.fontNames = new ArrayList<String>();
        this.fontLabels = new ArrayList<String>();
        this.sizeLabels = new ArrayList<String>();
        this.resourceIdMap = new HashMap<String, Integer>();
        this.fontPaths = new HashMap<String, String>();
        this.penSizeLevels = new int[]{0, 1, 3, 4, 6, 2};
        this.presetExistsMessage = "Already exists same pen setting";
        // The count in this message must match the preset limit checked in presetAddClickListener.
        this.maxPresetMessage = "Maximum number of Preset pens(12) reached";
        this.fontSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                final String s = (String) AbstractSettingView.this.fontSpinner.getSelectedItem();
                // fontLabels and fontNames are parallel lists, matched by index, with case
                // ignored. The loop does not break, so if several labels match, the last one wins.
                // No match leaves the font unchanged.
                for (int i = 0; i < AbstractSettingView.this.fontLabels.size(); ++i) {
                    if (AbstractSettingView.this.fontLabels.get(i).equalsIgnoreCase(s)) {
                        AbstractSettingView.this.setTextFont(AbstractSettingView.this.fontNames.get(i));
                    }
                }
            }

            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        };
        this.penClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                AbstractSettingView.this.selectPenType(view);
                // The scroll position is read only for panels that scroll. A
                // NonScrollingPenPanelLayout is left as it is.
                if (!(AbstractSettingView.this.penPanel instanceof NonScrollingPenPanelLayout)) {
                    AbstractSettingView.this.updateWidthBarLayout(AbstractSettingView.this.penPanel.scrollView.getScrollY());
                }
            }
        };
        this.panelClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                AbstractSettingView.this.toggleTextType(view);
            }
        };
        this.hidePanelClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                // Close buttons are matched by identity. Each one hides its own panel and reports
                // false to the visibility listener, if one is set.
                if (view.equals(AbstractSettingView.this.penCloseButton)) {
                    AbstractSettingView.this.getPenSettingView().setVisibility(View.GONE);
                    if (AbstractSettingView.this.panelVisibilityListener != null) {
                        AbstractSettingView.this.panelVisibilityListener.onPenPanelToggled(false);
                    }
                } else if (view.equals(AbstractSettingView.this.eraserCloseButton)) {
                    AbstractSettingView.this.getEraserSettingView().setVisibility(View.GONE);
                    if (AbstractSettingView.this.panelVisibilityListener != null) {
                        AbstractSettingView.this.panelVisibilityListener.onEraserPanelToggled(false);
                    }
                } else if (view.equals(AbstractSettingView.this.textCloseButton)) {
                    AbstractSettingView.this.getTextSettingView().setVisibility(View.GONE);
                    if (AbstractSettingView.this.panelVisibilityListener != null) {
                        AbstractSettingView.this.panelVisibilityListener.onTextPanelToggled(false);
                    }
                } else if (view.equals(AbstractSettingView.this.fillingCloseButton)) {
                    AbstractSettingView.this.getFillingSettingView().setVisibility(View.GONE);
                    if (AbstractSettingView.this.panelVisibilityListener != null) {
                        AbstractSettingView.this.panelVisibilityListener.onFillingPanelToggled(false);
                    }
                }
            }
        };
        this.penWidthListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                // SeekBar progress starts at 0, so one is added to keep the pen width at 1 or
                // more. Progress 0 gives width 1, and progress 9 gives width 10.
                final int n = progress + 1;
                if (AbstractSettingView.this.penSettingPreView != null) {
                    AbstractSettingView.this.penSettingPreView.setPenWidth(n);
                }
                if (AbstractSettingView.this.penSettingInfo != null) {
                    AbstractSettingView.this.penSettingInfo.setPenWidth(n);
                    if (AbstractSettingView.this.penPanel != null) {
                        AbstractSettingView.this.penPanel.updatePreview(AbstractSettingView.this.penSettingInfo.getPenType(), AbstractSettingView.this.penSettingInfo.getPenColor(), AbstractSettingView.this.penSettingInfo.getPenAlpha(), AbstractSettingView.this.penSettingInfo.getPenWidth());
                    }
                    if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.stage != null) {
                        AbstractSettingView.this.modeContext.setting.setStrokeWidth(AbstractSettingView.this.penSettingInfo.getPenWidth());
                    }
                }
            }

            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            // onProgressChanged only updates the live preview and stroke setting. The final width
            // reaches the external listeners and the canvas here, once per drag.
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (AbstractSettingView.this.settingChangeListener != null) {
                    AbstractSettingView.this.settingChangeListener.onPenWidthChanged(AbstractSettingView.this.penSettingInfo.getPenWidth());
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onPenWidthChanged(AbstractSettingView.this.penSettingInfo.getPenWidth());
                }
                if (AbstractSettingView.this.canvasView != null) {
                    AbstractSettingView.this.canvasView.updatePenData(AbstractSettingView.this.penSettingInfo);
                }
            }
        };
        this.penAlphaListener = new SeekBar.OnSeekBarChangeListener() {
            // As with width, the alpha is published to listeners and the canvas only when the drag
            // ends, not on every step.
            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (AbstractSettingView.this.settingChangeListener != null) {
                    AbstractSettingView.this.settingChangeListener.onPenAlphaChanged(AbstractSettingView.this.penSettingInfo.getPenAlpha());
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onPenAlphaChanged(AbstractSettingView.this.penSettingInfo.getPenAlpha());
                }
                if (AbstractSettingView.this.canvasView != null) {
                    AbstractSettingView.this.canvasView.updatePenData(AbstractSettingView.this.penSettingInfo);
                }
            }

            public void onProgressChanged(final SeekBar seekBar, final int progress, final boolean b) {
                if (AbstractSettingView.this.penSettingPreView != null) {
                    AbstractSettingView.this.penSettingPreView.setPenAlpha(progress);
                }
                if (AbstractSettingView.this.penSettingInfo != null) {
                    AbstractSettingView.this.penSettingInfo.setPenAlpha(progress);
                    if (AbstractSettingView.this.penPanel != null) {
                        AbstractSettingView.this.penPanel.updatePreview(AbstractSettingView.this.penSettingInfo.getPenType(), AbstractSettingView.this.penSettingInfo.getPenColor(), AbstractSettingView.this.penSettingInfo.getPenAlpha(), AbstractSettingView.this.penSettingInfo.getPenWidth());
                    }
                    if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                        AbstractSettingView.this.modeContext.setting.setStrokeColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                    }
                    if (AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.alphaColorPreview != null) {
                        AbstractSettingView.this.penPanel.alphaColorPreview.setColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                    }
                }
            }

            public void onStartTrackingTouch(final SeekBar seekBar) {
            }
        };
        this.eraserWidthListener = new SeekBar.OnSeekBarChangeListener() {
            public void onProgressChanged(final SeekBar seekBar, final int n, final boolean b) {
                if (AbstractSettingView.this.penSettingInfo == null) {
                    return;
                }
                AbstractSettingView.this.penSettingInfo.setEraserWidth(n);
                // The eraser width is pushed to the active stroke setting only while the current
                // stroke type is Eraser. Otherwise it is just stored for later.
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null && AbstractSettingView.this.modeContext.setting.getStrokeType() == StrokeSprite.Type.Eraser) {
                    AbstractSettingView.this.modeContext.setting.setStrokeWidth(AbstractSettingView.this.penSettingInfo.getEraserWidth());
                }
                if (AbstractSettingView.this.eraserPanel != null) {
                    AbstractSettingView.this.eraserPanel.setEraserWidth(n);
                }
            }

            public void onStartTrackingTouch(final SeekBar seekBar) {
            }

            public void onStopTrackingTouch(final SeekBar seekBar) {
                if (AbstractSettingView.this.settingChangeListener != null) {
                    AbstractSettingView.this.settingChangeListener.onEraserWidthChanged(AbstractSettingView.this.penSettingInfo.getEraserWidth());
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onEraserWidthChanged(AbstractSettingView.this.penSettingInfo.getEraserWidth());
                }
                // The canvas's own setting object gets only the eraser width here, not a full
                // updatePenData.
                if (AbstractSettingView.this.canvasView != null && AbstractSettingView.this.canvasView.penSettingInfo != null) {
                    AbstractSettingView.this.canvasView.penSettingInfo.setEraserWidth(AbstractSettingView.this.penSettingInfo.getEraserWidth());
                }
            }
        };
        this.textSizeListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                // Stays 0 when the spinner has no selection or no size label matches. In that case
                // a text size of 0 is applied below.
                int n3 = 0;
                for (int i = 0; i < AbstractSettingView.this.sizeLabels.size(); ++i) {
                    if ((Spinner) AbstractSettingView.this.spinnerViews[0] != null) {
                        final Object selectedItem = ((Spinner) AbstractSettingView.this.spinnerViews[0]).getSelectedItem();
                        if (selectedItem != null && selectedItem.equals(AbstractSettingView.this.sizeLabels.get(i))) {
                            // sizes in the list start at 5
                            n3 = i + 5;
                            break;
                        }
                    }
                }
                if (AbstractSettingView.this.colorPickerBar != null) {
                    AbstractSettingView.this.colorPickerBar.setTextSize(n3);
                }
                if (AbstractSettingView.this.textSettingInfo != null) {
                    AbstractSettingView.this.textSettingInfo.setTextSize(n3);
                    if (AbstractSettingView.this.textPanel != null) {
                        AbstractSettingView.this.textPanel.updatePreview(AbstractSettingView.this.textSettingInfo.getTextType(), AbstractSettingView.this.textSettingInfo.getTextColor(), AbstractSettingView.this.textSettingInfo.getTextSize());
                    }
                    if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.stage != null) {
                        AbstractSettingView.this.modeContext.setting.setTextSize(AbstractSettingView.this.textSettingInfo.getTextSize());
                    }
                }
            }

            public void onNothingSelected(final AdapterView<?> adapterView) {
            }
        };
        this.textColorListener = new ColorPreviewView.OnColorPickListener() {
            @Override
            public void onColorPicked(final int textColor, final int n, final int n2) {
                if (AbstractSettingView.this.textSettingInfo == null) {
                    return;
                }
                // The picker position (n, n2) is saved as the offset before the color is applied.
                AbstractSettingView.this.textSettingInfo.setOffset(n, n2);
                AbstractSettingView.this.textSettingInfo.setTextColor(textColor);
                if (AbstractSettingView.this.colorPickerBar != null) {
                    AbstractSettingView.this.colorPickerBar.setTextColor(textColor);
                }
                if (AbstractSettingView.this.textColorPalette != null) {
                    AbstractSettingView.this.textColorPalette.setColor(textColor);
                }
                if (AbstractSettingView.this.textPanel != null) {
                    if (AbstractSettingView.this.textPanel.colorPreview != null) {
                        // The solid preview drops the color's own alpha and forces 0xFF. For
                        // example, 0x80123456 is shown as 0xFF123456.
                        AbstractSettingView.this.textPanel.colorPreview.setColor((textColor & 0xFFFFFF) | 0xFF000000);
                    }
                    AbstractSettingView.this.textPanel.updatePreview(AbstractSettingView.this.textSettingInfo.getTextType(), AbstractSettingView.this.textSettingInfo.getTextColor(), AbstractSettingView.this.textSettingInfo.getTextSize());
                }
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setTextColor(AbstractSettingView.this.textSettingInfo.getTextColor());
                }
            }
        };
        this.fillingColorListener = new ColorPreviewView.OnColorPickListener() {
            @Override
            public void onColorPicked(final int fillingColor, final int n, final int n2) {
                if (AbstractSettingView.this.fillingSettingInfo == null) {
                    return;
                }
                AbstractSettingView.this.fillingSettingInfo.setOffset(n, n2);
                // Colors from the picker are always stored with alpha 0xFE, the same alpha the
                // palette gives its no-color entry. For example, 0x00ABCDEF becomes 0xFEABCDEF.
                AbstractSettingView.this.fillingSettingInfo.setArgbColor((fillingColor & 0xFFFFFF) | 0xFE000000);
                AbstractSettingView.this.fillingSettingInfo.setFillingColor(fillingColor);
                if (AbstractSettingView.this.fillingColorPalette != null) {
                    AbstractSettingView.this.fillingColorPalette.setColor(fillingColor);
                }
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setFillingColor(AbstractSettingView.this.fillingSettingInfo.getFillingColor());
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onFillingColorChanged(AbstractSettingView.this.fillingSettingInfo.getFillingColor());
                }
            }
        };
        this.textColorGridListener = new ColorPaletteView.OnColorSelectListener() {
            @Override
            public void onColorSelected(final int color, final int n) {
                // the last palette entry opens the color picker
                if ((n == AbstractSettingView.this.textColorPalette.getColorCount() - 1 || n == -1) && AbstractSettingView.this.textPanel != null && AbstractSettingView.this.textPanel.colorPickerLayout.getVisibility() == View.GONE) {
                    AbstractSettingView.this.textPanel.showColorPicker(true);
                    return;
                }
                // If the picker is already showing, index count-1 or -1 does not return above. It
                // falls through and is applied as an ordinary color.
                if (AbstractSettingView.this.textSettingInfo == null) {
                    return;
                }
                if (AbstractSettingView.this.colorPickerBar != null) {
                    AbstractSettingView.this.colorPickerBar.setTextColor(color);
                }
                if (AbstractSettingView.this.textPanel != null) {
                    if (AbstractSettingView.this.textPanel.colorPreview != null) {
                        AbstractSettingView.this.textPanel.colorPreview.setColor((color & 0xFFFFFF) | 0xFF000000);
                    }
                    AbstractSettingView.this.textPanel.updatePreview(AbstractSettingView.this.textSettingInfo.getTextType(), color, AbstractSettingView.this.textSettingInfo.getTextSize());
                }
                AbstractSettingView.this.textSettingInfo.setTextColor(color);
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setTextColor(AbstractSettingView.this.textSettingInfo.getTextColor());
                }
            }
        };
        this.fillingPaletteListener = new ColorPaletteView.OnColorSelectListener() {
            @Override
            public void onColorSelected(final int fillingColor, final int n) {
                if ((n == AbstractSettingView.this.fillingColorPalette.getColorCount() - 1 || n == -1) && AbstractSettingView.this.fillingPanel.colorPickerLayout.getVisibility() == View.GONE) {
                    AbstractSettingView.this.fillingPanel.showColorPicker(true);
                    return;
                }
                if (AbstractSettingView.this.fillingSettingInfo == null) {
                    return;
                }
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setFillingColor(AbstractSettingView.this.fillingSettingInfo.getFillingColor());
                }
                if (fillingColor == AbstractSettingView.this.fillingColorPalette.getNoColor()) {
                    AbstractSettingView.this.fillingSettingInfo.setArgbColor((fillingColor & 0xFFFFFF) | 0xFE000000);
                } else {
                    AbstractSettingView.this.fillingSettingInfo.setArgbColor((fillingColor & 0xFFFFFF) | 0xFF000000);
                }
                AbstractSettingView.this.fillingSettingInfo.setFillingColor(fillingColor);
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onFillingColorChanged(AbstractSettingView.this.fillingSettingInfo.getFillingColor());
                }
            }
        };
        this.penColorListener = new ColorPreviewView.OnColorPickListener() {
            @Override
            public void onColorPicked(final int penColor, final int n, final int n2) {
                if (AbstractSettingView.this.penSettingInfo == null) {
                    return;
                }
                AbstractSettingView.this.penSettingInfo.setOffset(n, n2);
                // The stored ARGB color gets alpha 0xFE, while the pen color itself is kept as
                // picked.
                AbstractSettingView.this.penSettingInfo.setArgbColor((0xFFFFFF & penColor) | 0xFE000000);
                AbstractSettingView.this.penSettingInfo.setPenColor(penColor);
                if (AbstractSettingView.this.penSettingPreView != null) {
                    AbstractSettingView.this.penSettingPreView.setPenColor(penColor);
                }
                if (AbstractSettingView.this.penColorPalette != null) {
                    // The palette is given the stored ARGB color, with its 0xFE alpha, rather than
                    // the raw picked color.
                    AbstractSettingView.this.penColorPalette.setColor(AbstractSettingView.this.penSettingInfo.getArgbColor());
                }
                if (AbstractSettingView.this.penPanel != null) {
                    if (AbstractSettingView.this.penPanel.colorPreview != null) {
                        AbstractSettingView.this.penPanel.colorPreview.setColor((penColor & 0xFFFFFF) | 0xFF000000);
                    }
                    if (AbstractSettingView.this.penPanel.alphaColorPreview != null) {
                        AbstractSettingView.this.penPanel.alphaColorPreview.setColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                    }
                    AbstractSettingView.this.penPanel.updatePreview(AbstractSettingView.this.penSettingInfo.getPenType(), AbstractSettingView.this.penSettingInfo.getPenColor(), AbstractSettingView.this.penSettingInfo.getPenAlpha(), AbstractSettingView.this.penSettingInfo.getPenWidth());
                }
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setStrokeColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                }
                if (AbstractSettingView.this.settingChangeListener != null) {
                    // Builds the reported color by shifting the pen alpha into the top byte and
                    // ORing it with the pen color. For example, alpha 0x80 with color 0x00112233
                    // gives 0x80112233. Bits of alpha above the low eight are shifted out.
                    AbstractSettingView.this.settingChangeListener.onColorChanged((AbstractSettingView.this.penSettingInfo.getPenAlpha() << 24) & 0xFF000000 | AbstractSettingView.this.penSettingInfo.getPenColor());
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onPenColorChanged((AbstractSettingView.this.penSettingInfo.getPenAlpha() << 24) & 0xFF000000 | AbstractSettingView.this.penSettingInfo.getPenColor());
                }
                if (AbstractSettingView.this.canvasView != null) {
                    AbstractSettingView.this.canvasView.updatePenData(AbstractSettingView.this.penSettingInfo);
                }
            }
        };
        this.penPaletteListener = new ColorPaletteView.OnColorSelectListener() {
            @Override
            public void onColorSelected(final int penColor, final int n) {
                if ((n == AbstractSettingView.this.penColorPalette.getColorCount() - 1 || n == -1) && AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.colorPickerLayout.getVisibility() == View.GONE) {
                    AbstractSettingView.this.penPanel.showColorPicker(true, AbstractSettingView.this.penSettingInfo.getPenType());
                    // The pen settings are laid out for portrait when the screen width is less
                    // than its height.
                    AbstractSettingView.this.setPenSettingsVisibility(AbstractSettingView.this.getContext().getResources().getDisplayMetrics().widthPixels < AbstractSettingView.this.getResources().getDisplayMetrics().heightPixels, false);
                    return;
                }
                if (AbstractSettingView.this.penSettingInfo == null) {
                    return;
                }
                if (AbstractSettingView.this.penSettingPreView != null) {
                    AbstractSettingView.this.penSettingPreView.setPenColor(penColor);
                }
                if (AbstractSettingView.this.penPanel != null) {
                    if (AbstractSettingView.this.penPanel.colorPreview != null) {
                        AbstractSettingView.this.penPanel.colorPreview.setColor((penColor & 0xFFFFFF) | 0xFF000000);
                    }
                    if (AbstractSettingView.this.penPanel.alphaColorPreview != null) {
                        AbstractSettingView.this.penPanel.alphaColorPreview.setColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                    }
                    AbstractSettingView.this.penPanel.updatePreview(AbstractSettingView.this.penSettingInfo.getPenType(), penColor, AbstractSettingView.this.penSettingInfo.getPenAlpha(), AbstractSettingView.this.penSettingInfo.getPenWidth());
                }
                // Only the palette's no-color entry gets alpha 0xFE. Every other palette color is
                // stored fully opaque (0xFF), which keeps it distinct from picker-chosen colors.
                if (penColor == AbstractSettingView.this.penColorPalette.getNoColor()) {
                    AbstractSettingView.this.penSettingInfo.setArgbColor((penColor & 0xFFFFFF) | 0xFE000000);
                } else {
                    AbstractSettingView.this.penSettingInfo.setArgbColor((penColor & 0xFFFFFF) | 0xFF000000);
                }
                AbstractSettingView.this.penSettingInfo.setPenColor(penColor);
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setStrokeColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                }
                if (AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.alphaColorPreview != null) {
                    AbstractSettingView.this.penPanel.alphaColorPreview.setColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                }
                if (AbstractSettingView.this.settingChangeListener != null) {
                    AbstractSettingView.this.settingChangeListener.onColorChanged((AbstractSettingView.this.penSettingInfo.getPenAlpha() << 24) & 0xFF000000 | AbstractSettingView.this.penSettingInfo.getPenColor());
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onPenColorChanged((AbstractSettingView.this.penSettingInfo.getPenAlpha() << 24) & 0xFF000000 | AbstractSettingView.this.penSettingInfo.getPenColor());
                }
                if (AbstractSettingView.this.canvasView != null) {
                    AbstractSettingView.this.canvasView.updatePenData(AbstractSettingView.this.penSettingInfo);
                }
            }
        };
        this.clearAllClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                if (AbstractSettingView.this.settingChangedListener != null) {
                    // onClearAll(false) always fires first. onClearAll(true) fires only if the
                    // canvas was actually cleared, which is skipped while clearAllDisabled is set.
                    AbstractSettingView.this.settingChangedListener.onClearAll(false);
                }
                if (!AbstractSettingView.this.clearAllDisabled) {
                    if (AbstractSettingView.this.modeContext != null) {
                        ((CanvasView) AbstractSettingView.this.modeContext.view).clearAll(true);
                    }
                    if (AbstractSettingView.this.settingChangedListener != null) {
                        AbstractSettingView.this.settingChangedListener.onClearAll(true);
                    }
                }
                // This listener is told about the press whether or not clearing was disabled.
                if (AbstractSettingView.this.settingChangeListener != null) {
                    AbstractSettingView.this.settingChangeListener.onClearAll();
                }
            }
        };
        this.colorPickerClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                if (AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.colorPickerLayout != null) {
                    // The button's selected state is the inverse of the picker's visibility: it is
                    // deselected while the picker is showing and selected while it is hidden.
                    if (AbstractSettingView.this.penPanel.colorPickerLayout.getVisibility() == View.GONE) {
                        AbstractSettingView.this.penPanel.showColorPicker(true, AbstractSettingView.this.penSettingInfo.getPenType());
                        view.setSelected(false);
                    } else {
                        AbstractSettingView.this.penPanel.showColorPicker(false, AbstractSettingView.this.penSettingInfo.getPenType());
                        view.setSelected(true);
                    }
                }
                // One click toggles the pen and filling pickers independently, whichever of the
                // two panels exist.
                if (AbstractSettingView.this.fillingPanel != null && AbstractSettingView.this.fillingPanel.colorPickerLayout != null) {
                    if (AbstractSettingView.this.fillingPanel.colorPickerLayout.getVisibility() == View.GONE) {
                        AbstractSettingView.this.fillingPanel.showColorPicker(true);
                        view.setSelected(false);
                    } else {
                        AbstractSettingView.this.fillingPanel.showColorPicker(false);
                        view.setSelected(true);
                    }
                }
            }
        };
        this.textTypeClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                // The first type button sets text type 0 and the second sets type 1. Exactly one
                // of the two stays selected.
                if (view.equals(AbstractSettingView.this.textPanel.firstTypeButton)) {
                    AbstractSettingView.this.textPanel.firstTypeButton.setSelected(true);
                    AbstractSettingView.this.textPanel.secondTypeButton.setSelected(false);
                    AbstractSettingView.this.textPanel.setTextType(0);
                } else if (view.equals(AbstractSettingView.this.textPanel.secondTypeButton)) {
                    AbstractSettingView.this.textPanel.firstTypeButton.setSelected(false);
                    AbstractSettingView.this.textPanel.secondTypeButton.setSelected(true);
                    AbstractSettingView.this.textPanel.setTextType(1);
                }
            }
        };
        this.textAlignClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                // Alignment does nothing unless all three alignment buttons exist. The three are
                // kept mutually exclusive.
                if (AbstractSettingView.this.textPanel == null || AbstractSettingView.this.textPanel.normalAlignButton == null || AbstractSettingView.this.textPanel.centerAlignButton == null || AbstractSettingView.this.textPanel.oppositeAlignButton == null) {
                    return;
                }
                if (view.equals(AbstractSettingView.this.textPanel.normalAlignButton)) {
                    AbstractSettingView.this.textPanel.normalAlignButton.setSelected(true);
                    AbstractSettingView.this.textPanel.centerAlignButton.setSelected(false);
                    AbstractSettingView.this.textPanel.oppositeAlignButton.setSelected(false);
                    AbstractSettingView.this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                } else if (view.equals(AbstractSettingView.this.textPanel.centerAlignButton)) {
                    AbstractSettingView.this.textPanel.normalAlignButton.setSelected(false);
                    AbstractSettingView.this.textPanel.centerAlignButton.setSelected(true);
                    AbstractSettingView.this.textPanel.oppositeAlignButton.setSelected(false);
                    AbstractSettingView.this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
                } else if (view.equals(AbstractSettingView.this.textPanel.oppositeAlignButton)) {
                    AbstractSettingView.this.textPanel.normalAlignButton.setSelected(false);
                    AbstractSettingView.this.textPanel.centerAlignButton.setSelected(false);
                    AbstractSettingView.this.textPanel.oppositeAlignButton.setSelected(true);
                    AbstractSettingView.this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                }
            }
        };
        this.textSettingListener = new TextSettingInfo.TextSettingListener() {
            @Override
            public void onTextTypeChanged(final int n) {
                // Each text callback passes its own field index to applyTextSettingField: 0 is
                // type, 1 is color, 2 is size, 3 is font and 4 is alignment. These numbers must
                // stay in step with what CanvasView expects.
                AbstractSettingView.this.refreshTextView();
                if (AbstractSettingView.this.modeContext != null) {
                    ((CanvasView) AbstractSettingView.this.modeContext.view).applyTextSettingField(AbstractSettingView.this.textSettingInfo, 0);
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onTextTypeChanged(n);
                }
            }

            @Override
            public void onTextColorChanged(final int textColor) {
                AbstractSettingView.this.refreshTextView();
                if (AbstractSettingView.this.modeContext != null) {
                    ((CanvasView) AbstractSettingView.this.modeContext.view).applyTextSettingField(AbstractSettingView.this.textSettingInfo, 1);
                }
                if (AbstractSettingView.this.textColorPalette != null) {
                    AbstractSettingView.this.textColorPalette.setColor(textColor);
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onTextColorChanged(textColor);
                }
            }

            @Override
            public void onTextSizeChanged(final int n) {
                AbstractSettingView.this.refreshTextView();
                if (AbstractSettingView.this.modeContext != null) {
                    ((CanvasView) AbstractSettingView.this.modeContext.view).applyTextSettingField(AbstractSettingView.this.textSettingInfo, 2);
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onTextSizeChanged(n);
                }
            }

            @Override
            public void onTextFontChanged(final String s) {
                AbstractSettingView.this.refreshTextView();
                if (AbstractSettingView.this.modeContext != null) {
                    ((CanvasView) AbstractSettingView.this.modeContext.view).applyTextSettingField(AbstractSettingView.this.textSettingInfo, 3);
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onTextFontChanged(s);
                }
            }

            @Override
            public void onTextAlignmentChanged(final Layout.Alignment alignment) {
                AbstractSettingView.this.refreshTextView();
                if (AbstractSettingView.this.modeContext != null) {
                    ((CanvasView) AbstractSettingView.this.modeContext.view).applyTextSettingField(AbstractSettingView.this.textSettingInfo, 4);
                }
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onTextAlignmentChanged(alignment);
                }
            }
        };
        // A change in filling alpha refreshes the filling view and forwards the new value to the
        // change listener.
        this.fillingSettingListener = new FillingSettingInfo.AlphaListener() {
            @Override
            public void onAlphaChanged(final int n) {
                AbstractSettingView.this.refreshFillingView();
                if (AbstractSettingView.this.settingChangedListener != null) {
                    AbstractSettingView.this.settingChangedListener.onFillingColorChanged(n);
                }
            }
        };
        this.insertTextLabel = "Insert Text";
        this.panelMode = 0;
        this.lastPenType = 0;
        this.lastTextType = 0;
        this.lastFillingType = 0;
        this.presetAddClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                final PresetItem presetItem = new PresetItem();
                final int penType = AbstractSettingView.this.penSettingInfo.getPenType();
                presetItem.setPenType(penType);
                presetItem.setPenWidth(AbstractSettingView.this.penSettingInfo.getPenWidth(penType));
                presetItem.setPenColor(AbstractSettingView.this.penSettingInfo.getPenColor(penType));
                presetItem.setPenAlpha(AbstractSettingView.this.penSettingInfo.getPenAlpha(penType));
                // A preset matches on pen type, width, color and alpha, each taken for the current
                // pen type. A duplicate is not added and triggers the toast instead.
                if (AbstractSettingView.this.presetDataManager.hasPreset(presetItem)) {
                    AbstractSettingView.this.showPresetToast();
                } else {
                    AbstractSettingView.this.presetDataManager.addPreset(presetItem);
                    // Scrolls the list to the newly appended preset, which is last.
                    AbstractSettingView.this.presetListView.setSelection(AbstractSettingView.this.presetListView.getCount() - 1);
                }
                // This check runs after the add or duplicate branch. The maximum message therefore
                // shows as soon as the 12th preset is added, and again on every later press,
                // including duplicates. The number must match the one in maxPresetMessage.
                if (AbstractSettingView.this.presetDataManager.getPresets().size() >= 12) {
                    Toast.makeText(AbstractSettingView.this.getContext(), AbstractSettingView.this.maxPresetMessage, 0).show();
                }
            }
        };
        this.presetItemListener = new PresetListAdapter.OnClickPresetItemListener() {
            @Override
            public void selectPresetItem(final int n) {
                AbstractSettingView.this.applyPreset(n);
            }

            @Override
            public void deletePresetItem(final int n) {
                // Deleting goes through the confirmation dialog, not directly to the data manager.
                AbstractSettingView.this.showPresetDeleteDialog(n);
            }
        };
        this.deletePresetMessage = "Selected pen preset will be permanently erased";
        this.deleteButtonText = "Delete";
        this.presetNotifyListener = new PresetDataManager.NotifyListener() {
            @Override
            public void dataChanged(final int n) {
                // After any preset data change, the adapter is refreshed first and then the list's
                // visibility is updated to match the new contents.
                if (AbstractSettingView.this.presetListAdapter != null) {
                    AbstractSettingView.this.presetListAdapter.notifyDataSetChanged();
                }
                AbstractSettingView.this.updatePresetListVisibility();
            }
        };
        this.penTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // MotionEvent action codes: 0 is DOWN, 2 is MOVE, 1 is UP and 3 is CANCEL.
                // Releasing or cancelling returns the handle to its normal state, and pressing or
                // dragging shows it pressed.
                switch (motionEvent.getAction()) {
                    case 1:
                    case 3: {
                        AbstractSettingView.this.penPanel.setHandleState(PenPanelLayout.PanelState.NOR);
                        break;
                    }
                    case 0:
                    case 2: {
                        AbstractSettingView.this.penPanel.setHandleState(PenPanelLayout.PanelState.PRE);
                        // Centers the handle on the finger. For example, a touch at y=200 with a
                        // 40 px handle places the handle top at 180.
                        final float n = motionEvent.getY() - AbstractSettingView.this.penPanel.scrollHandle.getHeight() / 2.0f;
                        AbstractSettingView.this.setHandlePosition(n, true);
                        break;
                    }
                }
                // Returning true consumes every event, including DOWN, so the MOVE events of the
                // same gesture keep arriving here.
                return true;
            }
        };
        this.scrollListener = new PenSettingScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(final int n) {
                // The width bar layout follows the pen panel's scroll offset.
                AbstractSettingView.this.updateWidthBarLayout(n);
            }
        };
        this.palletListener = new PalletView.PalletChangeListener() {
            @Override
            public void onPalletChanged(final boolean visible, final int n, final int n2, final int n3, final int n4) {
                final int scrollRange = AbstractSettingView.this.getScrollRange();
                // only react when the scroll bar visibility no longer matches the scroll range
                if (AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.scrollBar != null
                        && (scrollRange <= 0 && AbstractSettingView.this.penPanel.scrollBar.getVisibility() == View.VISIBLE
                        || scrollRange > 0 && AbstractSettingView.this.penPanel.scrollBar.getVisibility() == View.GONE)) {
                    AbstractSettingView.this.setPenSettingsVisibility(DisplayUtils.isPortrait(AbstractSettingView.this.getContext()), false);
                    AbstractSettingView.this.updateWidthBarLayout(AbstractSettingView.this.penPanel.scrollView.getScrollY());
                    boolean changed = false;
                    // Exactly one of three cases sets the scroll bar. changed is true only when
                    // its visibility actually flips, and updatePenViewWidth relies on that.
                    if (scrollRange <= 0) {
                        if (AbstractSettingView.this.penPanel.scrollBar.getVisibility() == View.VISIBLE) {
                            changed = true;
                        }
                        AbstractSettingView.this.penPanel.scrollBar.setVisibility(View.GONE);
                    } else if (AbstractSettingView.this.panelMode != 1 && AbstractSettingView.this.penPanel.contentLayout.getVisibility() == View.VISIBLE) {
                        if (AbstractSettingView.this.penPanel.scrollBar.getVisibility() == View.GONE) {
                            changed = true;
                        }
                        AbstractSettingView.this.penPanel.scrollBar.setVisibility(View.VISIBLE);
                    } else {
                        if (AbstractSettingView.this.penPanel.scrollBar.getVisibility() == View.VISIBLE) {
                            changed = true;
                        }
                        AbstractSettingView.this.penPanel.scrollBar.setVisibility(View.GONE);
                    }
                    AbstractSettingView.this.updatePenViewWidth(1, changed);
                    // Layout is requested again 100 ms later so the scroll bar picks up its new
                    // visibility after the current layout pass.
                    AbstractSettingView.this.penPanel.scrollBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            AbstractSettingView.this.penPanel.scrollBar.requestLayout();
                            AbstractSettingView.this.penPanel.scrollBar.invalidate();
                        }
                    }, 100L);
                }
            }
        };
        this.clearAllDisabled = false;
        // A null map keeps the empty default, so none of the resource keys below are found and the
        // English defaults stay.
        if (map != null) {
            this.resourceIdMap = map;
        }
        // Every listener field above must be assigned before initView runs, since the views built
        // there are wired to these fields. The resource strings below are read only after
        // initView, so anything initView shows uses the built-in English defaults.
        this.initView();
        if (this.resourceIdMap.containsKey("R.string.textbox_hint")) {
            this.insertTextLabel = this.getContext().getResources().getString(this.resourceIdMap.get("R.string.textbox_hint"));
        }
        if (this.resourceIdMap.containsKey("R.string.preset_exists")) {
            this.presetExistsMessage = this.getContext().getResources().getString(this.resourceIdMap.get("R.string.preset_exists"));
        }
        if (this.resourceIdMap.containsKey("R.string.preset_maximum_msg")) {
            this.maxPresetMessage = this.getContext().getResources().getString(this.resourceIdMap.get("R.string.preset_maximum_msg"));
        }
    }
}
