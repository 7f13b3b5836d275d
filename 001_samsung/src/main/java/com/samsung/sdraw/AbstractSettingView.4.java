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
 * Frame layout holding the pen, eraser, text and filling setting panels. Its listeners keep the
 * setting info objects, the panel previews, the mode context's stroke setting and the canvas in
 * step. Both change listener types are notified where set.
 */
public abstract class AbstractSettingView extends FrameLayout {
    private ModeContext modeContext;
    PenSettingInfo penSettingInfo;
    TextSettingInfo textSettingInfo;
    FillingSettingInfo fillingSettingInfo;
    private CanvasView canvasView;

    String resourcePath = "";

    ArrayList<String> presetNames = new ArrayList<String>();
    ArrayList<String> presetLabels = new ArrayList<String>();
    ArrayList<String> sizeLabels = new ArrayList<String>();

    HashMap<String, Integer> resourceIdMap = new HashMap<String, Integer>();
    HashMap<String,String> fontPaths = new HashMap<String,String>();

    private int[] penTypeOrder = {0, 1, 3, 4, 6, 2};

    private PresetDataManager presetDataManager;
    private ListView presetListView;
    private PresetListAdapter presetListAdapter;

    String presetExistsMessage = "Already exists same pen setting";
    String maxPresetMessage = "Maximum number of Preset pens(12) reached";

    SharedPreferencesManager preferencesManager;

    private Spinner fontSpinner;
    private AdapterView.OnItemSelectedListener fontSelectedListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            String selected = (String) fontSpinner.getSelectedItem();

            int nSize = presetLabels.size();
            for(int i = 0; i < nSize; i++){
                // presetLabels and presetNames are parallel lists. Matching ignores case, and
                // every matching label applies its font, so with duplicate labels the last one
                // wins. With no match the font is unchanged.
                if(presetLabels.get(i).equalsIgnoreCase(selected)){
                    setTextFont(presetNames.get(i));
                }
            }
        }

        @Override
        public void onNothingSelected(AdapterView<?> arg0) {
        }
    };

    /**
     * Interface definition for a callback to be invoked when panel is shown or hidden
     */
    interface PanelVisibilityListener {
        void onPenPanelToggled(boolean isShown);
        void onEraserPanelToggled(boolean isShown);
        void onTextPanelToggled(boolean isShown);
        void onFillingPanelToggled(boolean isShown);
    }

    /**
     * AbstractSettingView Constructor
     * @param resourceIds Key-constant value mapping of resource ids
     */
    public AbstractSettingView(Context context, HashMap<String,Integer> resourceIds, HashMap<String,String> fontpath) {
        super(context);
        // A null map keeps the empty default. A non-null map is stored by reference, so later
        // changes by the caller are seen here.
        if(resourceIds != null)
            resourceIdMap = resourceIds;

        if(fontpath != null)
            fontPaths = fontpath;

        // Views are built before the optional strings are read. Each string keeps its English
        // default unless its key is present.
        initView();

        if(resourceIdMap.containsKey("R.string.textbox_hint")){
            insertTextLabel = getContext().getResources().getString(resourceIdMap.get("R.string.textbox_hint"));
        }
        if(resourceIdMap.containsKey("R.string.preset_exists")){
            presetExistsMessage = getContext().getResources().getString(resourceIdMap.get("R.string.preset_exists"));
        }
        if(resourceIdMap.containsKey("R.string.preset_maximum_msg")){
            maxPresetMessage = getContext().getResources().getString(resourceIdMap.get("R.string.preset_maximum_msg"));
        }

        // The resource path is read from the font path map, not from the resource id map.
        if(fontPaths.containsKey("R.string.sdk_resource_path")){
            resourcePath = fontPaths.get("R.string.sdk_resource_path");
        }
    }

    /**
     * Field initializers run before the constructor body, so this default is already set when the
     * constructor may replace it from resources.
     */
    private String insertTextLabel = "Insert Text"; // default text if resource is missing

    private OnClickListener penClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            selectPenType(v);
            // The compact pen holder has no width bar to reposition.
            if (!(penPanel instanceof CompactPenSettingHolder)) {
                updateWidthBarLayout(penPanel.scrollView.getScrollY());
            }
        }
    };

    private OnClickListener panelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleTextType(v);
        }
    };

    private OnClickListener hidePanelClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // Each close button hides only its own panel, and the visibility listener is told only
            // if one is set.
            if (((Object) v).equals(penCloseButton)) {
                getPenSettingView().setVisibility(GONE);
                if(panelVisibilityListener != null)
                    panelVisibilityListener.onPenPanelToggled(false);
            } else if (((Object) v).equals(eraserCloseButton)) {
                getEraserSettingView().setVisibility(GONE);
                if(panelVisibilityListener != null)
                    panelVisibilityListener.onEraserPanelToggled(false);
            } else if (((Object) v).equals(textCloseButton)) {
                getTextSettingView().setVisibility(GONE);
                if(panelVisibilityListener != null)
                    panelVisibilityListener.onTextPanelToggled(false);
            } else if (((Object) v).equals(fillingCloseButton)) {
                getFillingSettingView().setVisibility(GONE);
                if(panelVisibilityListener != null)
                    panelVisibilityListener.onFillingPanelToggled(false);
            }
        }
    };

    /**
     * SeekBar for pen width controller of PenSettingView
     */
    private SeekBar.OnSeekBarChangeListener penWidthListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            // Listeners and the canvas hear about the width only when the drag ends. Per-step
            // changes go just to the preview and the live stroke setting.
            if (settingChangeListener != null) {
                settingChangeListener.onPenWidthChanged(penSettingInfo.getPenWidth());
            }

            if(settingChangedListener != null){
                settingChangedListener.onPenWidthChanged(penSettingInfo.getPenWidth());
            }

            if(canvasView != null){
                canvasView.applyPenSetting(penSettingInfo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // SeekBar progress starts at 0 but a pen width of 0 is not used, so the width is
            // always progress plus one: progress 0 gives width 1 and progress 9 gives width 10.
            progress++;
            if (penSettingPreView != null) {
                penSettingPreView.setPenWidth(progress);
            }
            if (penSettingInfo != null) {
                penSettingInfo.setPenWidth(progress);
                if (penPanel != null) {
                    penPanel.updatePreview(penSettingInfo.getPenType(), penSettingInfo.getPenColor(), penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth());
                }
                if (modeContext != null && modeContext.stage != null) {
                    modeContext.setting.setStrokeWidth(penSettingInfo.getPenWidth());
                }
            }
        }
    };

    /**
     * Alpha SeekBar Listener
     */
    private SeekBar.OnSeekBarChangeListener penAlphaListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (settingChangeListener != null) {
                settingChangeListener.onPenAlphaChanged(penSettingInfo.getPenAlpha());
            }
            if(settingChangedListener != null){
                settingChangedListener.onPenAlphaChanged(penSettingInfo.getPenAlpha());
            }

            if(canvasView != null){
                canvasView.applyPenSetting(penSettingInfo);
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            // Alpha uses the raw progress with no offset, unlike pen width.
            if (penSettingPreView != null) {
                penSettingPreView.setPenAlpha(progress);
            }
            if (penSettingInfo != null) {
                penSettingInfo.setPenAlpha(progress);
                if (penPanel != null) {
                    penPanel.updatePreview(penSettingInfo.getPenType(), penSettingInfo.getPenColor(), penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth());
                }
                if (modeContext != null && modeContext.setting != null) {
                    modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
                }
                if (penPanel != null && penPanel.alphaColorView != null) {
                    penPanel.alphaColorView.setColor(penSettingInfo.getPenAlphaColor());
                }
            }
        }
    };

    /**
     * Eraser width SeekBar Listener
     */
    private SeekBar.OnSeekBarChangeListener eraserWidthListener = new SeekBar.OnSeekBarChangeListener() {

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {
            if (settingChangeListener != null) {
                settingChangeListener.onEraserWidthChanged(penSettingInfo.getEraserWidth());
            }

            if(settingChangedListener != null){
                settingChangedListener.onEraserWidthChanged(penSettingInfo.getEraserWidth());
            }

            // Only the eraser width is copied into the canvas's pen settings; the pen setting is
            // not reapplied.
            if(canvasView != null && canvasView.penSettingInfo != null) {
                canvasView.penSettingInfo.setEraserWidth(penSettingInfo.getEraserWidth());
            }
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {

        }

        @Override
        public void onProgressChanged(SeekBar seekBar, int leveln, boolean fromUser) {
            // Eraser width also uses the raw level with no offset.
            if (penSettingInfo != null) {
                penSettingInfo.setEraserWidth(leveln);

                // The live stroke width is changed only while the eraser is the active stroke
                // type, so a pen width in use is not overwritten.
                if (modeContext != null && modeContext.setting != null && modeContext.setting.getStrokeType() == StrokeSprite.Type.Eraser) {
                    modeContext.setting.setStrokeWidth(penSettingInfo.getEraserWidth());
                }

                if (eraserPanel != null) {
                    eraserPanel.setEraserWidth(leveln);
                }
            }
        }
    };

    /**
     * Text size Spinner select Listener
     */
    private AdapterView.OnItemSelectedListener textSizeListener = new AdapterView.OnItemSelectedListener() {

        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            int selected = 0;
            for(int i = 0; i < sizeLabels.size(); i++){
                if((Spinner) spinnerViews[0] != null){
                    Spinner sizeSpinner = (Spinner) spinnerViews[0];
                    Object spinnerSelected = sizeSpinner.getSelectedItem();
                    if(spinnerSelected != null && spinnerSelected.equals((sizeLabels.get(i)))){
                        // Size labels map to text sizes starting at 5, so label index 0 gives size
                        // 5 and index 3 gives size 8. If no label matches the spinner item,
                        // selected stays 0 and size 0 is applied.
                        selected = 5+i;
                        break;
                    }
                }
            }

            if (colorPickerBar != null) {
                colorPickerBar.setTextSize(selected);
            }

            if (textSettingInfo != null) {
                textSettingInfo.setTextSize(selected);
                if (textPanel != null) {
                    textPanel.updatePreview(textSettingInfo.getTextType(), textSettingInfo.getTextColor(), textSettingInfo.getTextSize());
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
        public void onColorPicked(int argb, int x, int y) {
            if (textSettingInfo == null) {
                return;
            }

            // The picker position is stored with the color, before the color is applied.
            textSettingInfo.setPickerPosition(x, y);

            textSettingInfo.setTextColor(argb);

            if (colorPickerBar != null) {
                colorPickerBar.setTextColor(argb);
            }

            if (textColorPalette != null) {
                textColorPalette.setSelectedColor(argb);
            }

            if (textPanel != null) {
                if (textPanel.colorView != null) {
                    // & binds tighter than |, so this keeps only the RGB and forces full opacity;
                    // 0x40abcdef shows as 0xffabcdef.
                    textPanel.colorView.setColor(0xff000000 | argb & 0xffffff);
                }
                textPanel.updatePreview(textSettingInfo.getTextType(), textSettingInfo.getTextColor(), textSettingInfo.getTextSize());
            }

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setTextColor(textSettingInfo.getTextColor());
            }
        }
    };

    private ColorPreviewView.OnColorPickListener fillingColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int argb, int x, int y) {
            if (fillingSettingInfo == null) {
                return;
            }

            fillingSettingInfo.setPickerPosition(x, y);

            // This evaluates to 0xfe000000 | (argb & 0x00ffffff), so a picked color keeps its RGB
            // and gets alpha byte 0xfe, the same marking the palette listener gives the custom
            // color: 0x80123456 becomes 0xfe123456.
            fillingSettingInfo.setPaletteColor(0xff000000 & 0xfe000000 | 0x00ffffff & argb);
            fillingSettingInfo.setFillingColor(argb);

            if (fillingColorPalette != null) {
                fillingColorPalette.setSelectedColor(argb);
            }

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setFillingColor(fillingSettingInfo.getFillingColor());
            }

            if(settingChangedListener != null){
                settingChangedListener.onFillingColorChanged(fillingSettingInfo.getFillingColor());
            }
        }
    };

    private ColorPaletteView.OnColorSelectListener textColorGridListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // Picking the last palette entry, or index -1, opens the color picker instead of
            // selecting a color, but only while the picker is hidden. With the picker already open
            // the click falls through and is applied as a color.
            if ((index == textColorPalette.getColorCount() - 1 || index == -1) &&
                    textPanel != null && textPanel.colorPickerLayout.getVisibility() == View.GONE) {
                textPanel.showColorPicker(true);
                return;
            }

            if (textSettingInfo == null) {
                return;
            }

            if (colorPickerBar != null) {
                colorPickerBar.setTextColor(color);
            }

            if (textPanel != null) {
                if (textPanel.colorView != null) {
                    // The swatch is always drawn opaque whatever alpha the palette color carries.
                    textPanel.colorView.setColor(color | 0xff000000);
                }
                textPanel.updatePreview(textSettingInfo.getTextType(), color, textSettingInfo.getTextSize());
            }

            textSettingInfo.setTextColor(color);

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setTextColor(textSettingInfo.getTextColor());
            }
        }
    };

    private ColorPaletteView.OnColorSelectListener fillingPaletteListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // Same rule as the text palette: the last entry or -1 opens the picker while it is
            // hidden. fillingPanel2 must be non-null here.
            if ((index == fillingColorPalette.getColorCount() - 1 || index == -1)
                    && fillingPanel2.colorPickerLayout.getVisibility() == View.GONE) {
                fillingPanel2.showColorPicker(true);
                return;
            }

            if (fillingSettingInfo == null) {
                return;
            }

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setFillingColor(fillingSettingInfo.getFillingColor());
            }

            if (color == fillingColorPalette.getCustomColor()) {
                // The mask expression evaluates to 0xfe000000, so the custom palette color is
                // stored with alpha byte 0xfe and other palette colors with 0xff. Only that byte
                // tells the two apart; 0x00123456 becomes 0xfe123456 here and 0xff123456 below.
                fillingSettingInfo.setPaletteColor(0xfe000000 & 0xff000000 | 0x00ffffff & color);
            } else {
                fillingSettingInfo.setPaletteColor(0xff000000 & 0xff000000 | 0x00ffffff & color);
            }

            fillingSettingInfo.setFillingColor(color);

            if(settingChangedListener != null){
                settingChangedListener.onFillingColorChanged(fillingSettingInfo.getFillingColor());
            }
        }
    };

    private ColorPreviewView.OnColorPickListener penColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int argb, int x, int y) {
            if (penSettingInfo == null) {
                return;
            }

            penSettingInfo.setPickerPosition(x, y);

            // Same 0xfe marking as the filling picker, so the palette below can be selected by
            // this value rather than by the raw argb.
            penSettingInfo.setPaletteColor(0xff000000 & 0xfe000000 | 0x00ffffff & argb);
            penSettingInfo.setPenColor(argb);

            if(penSettingPreView != null){
                penSettingPreView.setPenColor(argb);
            }

            if (penColorPalette != null) {
                penColorPalette.setSelectedColor(penSettingInfo.getPaletteColor());
            }

            if (penPanel != null) {
                if(penPanel.colorView != null){
                    penPanel.colorView.setColor(0xff000000 | argb & 0xffffff);
                }

                if(penPanel.alphaColorView != null){
                    penPanel.alphaColorView.setColor(penSettingInfo.getPenAlphaColor());
                }

                penPanel.updatePreview(penSettingInfo.getPenType(), penSettingInfo.getPenColor(), penSettingInfo.getPenAlpha(),
                        penSettingInfo.getPenWidth());
            }

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            }

            if (settingChangeListener != null) {
                // Shift binds tighter than the mask, so alpha 128 becomes 0x80000000 and is ORed
                // onto the pen color. The top byte equals the alpha only when the pen color's own
                // top byte is zero.
                settingChangeListener.onColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24 & 0xff000000));
            }

            if(settingChangedListener != null){
                settingChangedListener.onPenColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24 & 0xff000000));
            }

            if(canvasView != null){
                canvasView.applyPenSetting(penSettingInfo);
            }
        }
    };

    private ColorPaletteView.OnColorSelectListener penPaletteListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // The last entry or -1 opens the picker while it is hidden, and the pen panel is then
            // laid out again for the current orientation (width less than height means portrait).
            if ((index == penColorPalette.getColorCount() - 1 || index == -1)
                    && penPanel != null && penPanel.colorPickerLayout.getVisibility() == GONE) {
                penPanel.showColorPicker(true, penSettingInfo.getPenType());
                updatePenSettingVisibility(getContext().getResources().getDisplayMetrics().widthPixels
                        < getResources().getDisplayMetrics().heightPixels, false);
                return;
            }

            if (penSettingInfo == null) {
                return;
            }

            if (penSettingPreView != null) {
                penSettingPreView.setPenColor(color);
            }

            if (penPanel != null) {
                if(penPanel.colorView != null){
                    penPanel.colorView.setColor(0xff000000 | color);
                }

                if(penPanel.alphaColorView != null){
                    penPanel.alphaColorView.setColor(penSettingInfo.getPenAlphaColor());
                }
                penPanel.updatePreview(penSettingInfo.getPenType(), color, penSettingInfo.getPenAlpha(),
                        penSettingInfo.getPenWidth());
            }

            if (color == penColorPalette.getCustomColor()) {
                // Evaluates to 0xfe000000 | RGB, marking the custom entry; non-custom entries get
                // 0xff on the next branch.
                penSettingInfo.setPaletteColor(0xff000000 & 0xfe000000 | 0x00ffffff & color);
            } else {
                penSettingInfo.setPaletteColor(0xff000000 & 0xff000000 | 0x00ffffff & color);
            }

            penSettingInfo.setPenColor(color);

            if (modeContext != null && modeContext.setting != null) {
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            }

            if (penPanel != null && penPanel.alphaColorView != null) {
                penPanel.alphaColorView.setColor(penSettingInfo.getPenAlphaColor());
            }

            if (settingChangeListener != null) {
                settingChangeListener.onColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24 & 0xff000000));
            }

            if(settingChangedListener != null){
                settingChangedListener.onPenColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24 & 0xff000000));
            }

            if(canvasView != null){
                canvasView.applyPenSetting(penSettingInfo);
            }
        }
    };

    private OnClickListener clearAllClickListener = new OnClickListener() {
        @Override
        public void onClick(View arg0) {
            // onClearAll(false) is always sent before clearing. onClearAll(true) follows only when
            // clearing is enabled and actually runs, so a receiver can tell a request from a done
            // clear.
            if (settingChangedListener != null) {
                settingChangedListener.onClearAll(false);
            }

            if(!clearAllDisabled){
                if (modeContext != null) {
                    ((CanvasView) (modeContext.view)).clearAll(true);
                }

                if (settingChangedListener != null) {
                    settingChangedListener.onClearAll(true);
                }
            }

            // The older listener is told on every click, even when clearing is disabled.
            if (settingChangeListener != null) {
                settingChangeListener.onClearAll();
            }
        }
    };

    private OnClickListener alignmentClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null != penPanel && null != penPanel.colorPickerLayout) {
                // Toggles the pen color picker. The button ends up selected when the picker is
                // hidden and unselected when it is shown.
                if (penPanel.colorPickerLayout.getVisibility() == GONE) {
                    penPanel.showColorPicker(true, penSettingInfo.getPenType());
                    v.setSelected(false);
                } else {
                    penPanel.showColorPicker(false, penSettingInfo.getPenType());
                    v.setSelected(true);
                }
            }

            // The filling picker is toggled in the same way. If both panels exist, both toggle and
            // the filling panel sets the final selected state.
            if (null != fillingPanel2 && null != fillingPanel2.colorPickerLayout) {
                if (fillingPanel2.colorPickerLayout.getVisibility() == GONE) {
                    fillingPanel2.showColorPicker(true);
                    v.setSelected(false);
                } else {
                    fillingPanel2.showColorPicker(false);
                    v.setSelected(true);
                }
            }
        }
    };

    private OnClickListener textTypeClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (((Object) v).equals(textPanel.firstTypeButton)) {
                textPanel.firstTypeButton.setSelected(true);
                textPanel.secondTypeButton.setSelected(false);
                // Text type 0 belongs to the first button and type 1 to the second.
                textPanel.setTextType(0);
            } else if (((Object) v).equals(textPanel.secondTypeButton)) {
                textPanel.firstTypeButton.setSelected(false);
                textPanel.secondTypeButton.setSelected(true);
                textPanel.setTextType(1);
            }
        }
    };

    private OnClickListener textAlignClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (null == textPanel) {
                return;
            }
            // All three alignment buttons must exist, or the click is ignored.
            if (null == textPanel.alignLeftButton || null == textPanel.alignCenterButton || null == textPanel.alignRightButton) {
                return;
            }
            if (((Object) v).equals(textPanel.alignLeftButton)) {
                textPanel.alignLeftButton.setSelected(true);
                textPanel.alignCenterButton.setSelected(false);
                textPanel.alignRightButton.setSelected(false);
                // Left maps to ALIGN_NORMAL and right to ALIGN_OPPOSITE, which Android resolves
                // against the text direction.
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
            } else if (((Object) v).equals(textPanel.alignCenterButton)) {
                textPanel.alignLeftButton.setSelected(false);
                textPanel.alignCenterButton.setSelected(true);
                textPanel.alignRightButton.setSelected(false);
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
            } else if (((Object) v).equals(textPanel.alignRightButton)) {
                textPanel.alignLeftButton.setSelected(false);
                textPanel.alignCenterButton.setSelected(false);
                textPanel.alignRightButton.setSelected(true);
                textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
            } else {
                return;
            }
        }
    };

    private TextSettingInfo.TextSettingListener textSettingListener = new TextSettingInfo.TextSettingListener() {
        @Override
        public void onTextTypeChanged(int textType) {
            refreshTextView();

            if (modeContext != null) {
                ((CanvasView) (modeContext.view)).applyTextSetting(textSettingInfo, 0);
            }

            if(settingChangedListener != null){
                settingChangedListener.onTextTypeChanged(textType);
            }
        }

        @Override
        public void onTextColorChanged(int textColor) {
            refreshTextView();

            if (modeContext != null) {
                ((CanvasView) (modeContext.view)).applyTextSetting(textSettingInfo, 1);
            }

            if (textColorPalette != null) {
                textColorPalette.setSelectedColor(textColor);
            }

            if (settingChangedListener != null) {
                settingChangedListener.onTextColorChanged(textColor);
            }
        }

        @Override
        public void onTextSizeChanged(int textSize) {
            refreshTextView();

            if (modeContext != null) {
                ((CanvasView) (modeContext.view)).applyTextSetting(textSettingInfo, 2);
            }

            if(settingChangedListener != null){
                settingChangedListener.onTextSizeChanged(textSize);
            }
        }

        @Override
        public void onTextFontChanged(String font) {
            refreshTextView();

            if (modeContext != null) {
                ((CanvasView) (modeContext.view)).applyTextSetting(textSettingInfo, 3);
            }

            if(settingChangedListener != null){
                settingChangedListener.onTextFontChanged(font);
            }
        }

        @Override
        public void onTextAlignmentChanged(Layout.Alignment alignment) {
            refreshTextView();

            if (modeContext != null) {
                ((CanvasView) (modeContext.view)).applyTextSetting(textSettingInfo, 4);
            }

            if(settingChangedListener != null){
                settingChangedListener.onTextAlignmentChanged(alignment);
            }
        }
    };

    private FillingSettingInfo.AlphaListener fillingSettingListener = new FillingSettingInfo.AlphaListener() {
        @Override
        public void onAlphaChanged(int alpha) {
            refreshFillingView();

            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(alpha);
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
            // A preset equal to an existing one is not added; a toast is shown instead. A new
            // preset is added and the list scrolls to its last row.
            if(presetDataManager.contains(presetItem)) {
                showPresetToast();
            } else {
                presetDataManager.add(presetItem);
                presetListView.setSelection(presetListView.getCount()-1);
            }

            // The maximum message is shown whenever 12 or more presets exist after the click. This
            // includes the click that reaches 12 and duplicate clicks once full.
            if (presetDataManager.getPresets().size() >= 12) {
                Toast.makeText(getContext(), maxPresetMessage, Toast.LENGTH_SHORT).show();
            }
        }
    };

    private PresetListAdapter.OnClickPresetItemListener presetItemClickListener = new PresetListAdapter.OnClickPresetItemListener() {
        @Override
        public void selectPresetItem(int index) {
            applyPreset(index);
        }

        @Override
        public void deletePresetItem(int index) {
            showPresetDeleteDialog(index);
        }
    };

    String presetDeleteMessage = "Selected pen preset will be permanently erased";
    String deleteLabel = "Delete";

    private PresetDataManager.NotifyListener presetNotifyListener = new PresetDataManager.NotifyListener() {
        @Override
        public void dataChanged(int presetCount) {
            // The adapter may not exist yet, but the list visibility is updated on every change.
            if (presetListAdapter != null) {
                presetListAdapter.notifyDataSetChanged();
            }
            updatePresetListVisibility();
        }
    };

    /**
     * Moves the width bar handle while it is pressed or dragged
     */
    private OnTouchListener handleTouchListener = new OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent event) {
            int action = event.getAction();
            // DOWN and MOVE press the handle and make it follow the finger; UP and CANCEL release
            // it. Other actions leave the state as it is.
            if (action != MotionEvent.ACTION_DOWN && action != MotionEvent.ACTION_MOVE) {
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    penPanel.setHandleState(PenPanelLayout.HandleState.NOR);
                }
            } else {
                penPanel.setHandleState(PenPanelLayout.HandleState.PRE);
                // Centers the handle on the finger: a touch at y 200 with a 40 pixel handle puts
                // its top at 180.
                float handleY = event.getY() - penPanel.scrollHandle.getHeight() / 2.0F;
                setHandlePosition(handleY, true);
            }
            // Every event is consumed so this view keeps receiving the rest of the gesture.
            return true;
        }
    };

    private PenSettingScrollView.OnScrollListener scrollChangeListener = new PenSettingScrollView.OnScrollListener() {
        @Override
        public void onScrollChanged(int scrollY) {
            updateWidthBarLayout(scrollY);
        }
    };

    private View[] spinnerViews;

    private int panelMode = 0;

    private int lastPenType = 0;
    private int lastTextType = 0;
    private int lastFillingType = 0;

    PenPanelLayout penPanel;
    private SeekBar penWidthSeekBar;
    private SeekBar penAlphaSeekBar;
    private ColorPaletteView penColorPalette;
    private ColorPreviewView penColorPicker;

    EraserPanel eraserPanel;
    private SeekBar eraserWidthSeekBar;

    TextPreviewView textPanel;
    private ColorPaletteView textColorPalette;
    private ColorPickerBar colorPickerBar;

    FillingPanel fillingPanel2;
    private ColorPaletteView fillingColorPalette;
    private ColorPreviewView fillingColorPicker;

    private View panelView;
    private View penCloseButton;
    private View eraserCloseButton;
    private View textCloseButton;
    private View fillingCloseButton;

    private PanelVisibilityListener panelVisibilityListener;
    private PenSettingPreView penSettingPreView;
    private PalletView.PalletChangeListener palletListener = new PalletView.PalletChangeListener() {

        @Override
        public void onPalletChanged(boolean visible, int width, int height, int screenWidth, int screenHeight) {
            int scrollRange = getScrollRange();

            if (penPanel != null && penPanel.scrollBar != null) {

                // Acts only when the scroll bar's visibility disagrees with the scroll range. That
                // is a bar shown with nothing to scroll, or hidden when there is.
                if ((scrollRange <= 0 && penPanel.scrollBar.getVisibility() == View.VISIBLE)
                    || (scrollRange > 0 && penPanel.scrollBar.getVisibility() == View.GONE)) {

                    updatePenSettingVisibility(DisplayUtils.isPortrait(getContext()), false);
                    updateWidthBarLayout(penPanel.scrollView.getScrollY());

                    // The flag is set only when the bar's visibility actually flips, and it is
                    // passed on to the width update.
                    boolean falgForSanimation = false;

                    if (scrollRange <= 0) {
                        if (penPanel.scrollBar.getVisibility() == View.VISIBLE) {
                            falgForSanimation = true;
                        }
                        penPanel.scrollBar.setVisibility(View.GONE);
                    } else {
                        // In panel mode 1, or when the setting layout is not visible, the bar
                        // stays hidden even if the content can scroll.
                        if(panelMode != 1 && penPanel.settingLayout.getVisibility() == View.VISIBLE) {
                            if (penPanel.scrollBar.getVisibility() == View.GONE) {
                                falgForSanimation = true;
                            }
                            penPanel.scrollBar.setVisibility(View.VISIBLE);
                        } else {
                            if (penPanel.scrollBar.getVisibility() == View.VISIBLE) {
                                falgForSanimation = true;
                            }
                            penPanel.scrollBar.setVisibility(View.GONE);
                        }
                    }

                    updatePenViewWidth(1, falgForSanimation);

                    // Layout is requested again 100 ms later, after the visibility and width
                    // changes above have been applied.
                    penPanel.scrollBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            penPanel.scrollBar.requestLayout();
                            penPanel.scrollBar.invalidate();
                        }
                    }, 100L);
                }
            }
        }
    };

    private boolean clearAllDisabled = false;
    private SettingChangeListener settingChangeListener;
    OnSettingChangedListener settingChangedListener;
    OnSettingChangedListener onSettingChangedListener;
}
