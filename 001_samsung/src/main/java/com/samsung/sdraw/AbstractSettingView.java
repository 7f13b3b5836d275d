package com.samsung.sdraw;
import android.text.Layout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Abstract frame layout that holds the state, child views and listeners for the pen, eraser, text
 * and filling setting panels.
 */
public abstract class AbstractSettingView extends FrameLayout {
   /**
    * Pen type codes run 0 to 3. The panel ids below reuse 1 to 3, so a pen type must never be
    * compared with a panel id.
    */
   public static final int PEN_TYPE_SOLID = 0;
   public static final int PEN_TYPE_BRUSH = 1;
   public static final int PEN_TYPE_PENCIL = 2;
   public static final int PEN_TYPE_HILIGHTER = 3;
   /**
    * Panel ids start at 1, so 0 is not a valid panel.
    */
   public static final int PEN_SETTING_VIEW = 1;
   public static final int ERASER_SETTING_VIEW = 2;
   public static final int TEXT_SETTING_VIEW = 3;
   public static final int FILLING_SETTING_VIEW = 4;
   private CanvasView canvasView;
   private ModeContext modeContext;
   PenSettingInfo penSettingInfo;
   TextSettingInfo textSettingInfo;
   FillingSettingInfo fillingSettingInfo;
   private PenSettingPreView penSettingPreView;
   private ColorPickerBar colorPickerBar;
   private View[] penTypeButtons;
   private View[] spinnerViews;
   private SeekBar penWidthSeekBar;
   private SeekBar penAlphaSeekBar;
   private ColorPaletteView penColorPalette;
   private ColorPreviewView penColorPicker;
   private ColorPaletteView textColorPalette;
   /**
    * Typed as a ColorPreviewView, like fillingColorPicker, whatever its name suggests.
    */
   private ColorPreviewView fillingListener;
   private ColorPaletteView fillingColorPalette;
   private ColorPreviewView fillingColorPicker;
   private SeekBar eraserWidthSeekBar;
   private View clearAllButton;
   private View penPanelButton;
   private View eraserButton;
   private View fillingPanel;
   private View alignmentPanel;
   private SettingChangeListener settingChangeListener;
   /**
    * This and extraSettingChangedListener are two separate slots of the same type. Setting one
    * does not replace the other.
    */
   AbstractSettingView.OnSettingChangedListener settingChangedListener;
   private View eraserView;
   private View textView;
   private View fillingView;
   private View alignmentView;
   /**
    * All four enabled flags start false, so the eraser and filling panels begin disabled until
    * they are turned on.
    */
   private boolean isEraserEnabled = false;
   private boolean eraserViewEnabled = false;
   private boolean isFillingEnabled = false;
   private boolean fillingViewEnabled = false;
   private Spinner fontSpinner;
   /**
    * Static, so this one flag is shared by every instance in the process, not kept per view.
    */
   private static boolean isSettingLoaded = false;
   /**
    * Starts as an empty string rather than null.
    */
   String currentName = "";
   ArrayList<String> nameList = new ArrayList<>();
   ArrayList<String> valueList = new ArrayList<>();
   ArrayList<String> labelList = new ArrayList<>();
   HashMap<String, Integer> indexMap = new HashMap<>();
   HashMap<String, String> valueMap = new HashMap<>();
   private int[] penSizeLevels;
   private PresetDataManager presetDataManager;
   private ImageButton presetButton;
   private ListView presetListView;
   private TextView emptyPresetView;
   private PresetListAdapter presetListAdapter;
   String titleText;
   String messageText;
   SharedPreferencesManager preferencesManager;
   private AdapterView.OnItemSelectedListener fontSelectedListener;
   private OnClickListener penClickListener;
   private OnClickListener panelClickListener;
   private OnClickListener hidePanelClickListener;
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
   private OnClickListener clearAllClickListener;
   private OnClickListener alignmentClickListener;
   private OnClickListener textTypeClickListener;
   private OnClickListener textAlignClickListener;
   private PenSettingRootView penSettingRootView;
   PenPanelLayout penPanel;
   EraserPanel eraserPanel;
   TextPreviewView textPanel;
   /**
    * A separate field from the plain View fillingPanel above. Keep the two apart.
    */
   FillingPanel fillingPanel2;
   private TextSettingInfo.TextSettingListener textSettingListener;
   private FillingSettingInfo.AlphaListener fillingSettingListener;
   private AbstractSettingView.PanelVisibilityListener panelVisibilityListener;
   private String insertTextLabel;
   AbstractSettingView.OnSettingChangedListener extraSettingChangedListener;
   private int panelMode;
   private int lastPenType;
   private int lastTextType;
   private int lastFillingType;
   /**
    * Size options run 0 to 2 and are a third numbering, distinct from both pen types and panel
    * ids.
    */
   public static final int SETTINGVIEW_SIZE_OPTION_NORMAL = 0;
   public static final int SETTINGVIEW_SIZE_OPTION_MINI = 1;
   public static final int SETTINGVIEW_SIZE_OPTION_EXT = 2;
   private OnClickListener presetAddClickListener;
   private PresetListAdapter.OnClickPresetItemListener presetItemListener;
   String deletePresetMessage;
   String deleteButtonText;
   private PresetDataManager.NotifyListener presetNotifyListener;
   private OnTouchListener penTouchListener;
   private PenSettingScrollView.ScrollListener scrollListener;
   private PalletView.PalletChangeListener palletListener;
   private boolean clearAllDisabled;
   int alignment;

   /**
    * Public callback that reports changes from every panel, including text and filling.
    */
   public interface OnSettingChangedListener {
      void onPenTypeChanged(int penType);

      void onPenColorChanged(int color);

      void onPenWidthChanged(int width);

      void onPenAlphaChanged(int alpha);

      void onEraserWidthChanged(int width);

      void onTextTypeChanged(int textType);

      void onTextColorChanged(int color);

      void onTextSizeChanged(int size);

      void onTextFontChanged(String font);

      void onTextAlignmentChanged(Layout.Alignment alignment);

      void onFillingColorChanged(int color);

      /**
       * Unlike SettingChangeListener.onClearAll, this version carries a boolean argument.
       */
      void onClearAll(boolean value);
   }

   // Notified when one of the setting panels is shown or hidden.
   interface PanelVisibilityListener {
      void onPenPanelToggled(boolean visible);

      void onTextPanelToggled(boolean visible);

      void onFillingPanelToggled(boolean visible);

      void onEraserPanelToggled(boolean visible);
   }

   /**
    * Narrower callback that covers only pen and eraser settings. It has a single onColorChanged
    * and no text or filling events.
    */
   public interface SettingChangeListener {
      void onPenTypeChanged(int penType);

      void onColorChanged(int color);

      void onPenWidthChanged(int width);

      void onPenAlphaChanged(int alpha);

      void onEraserWidthChanged(int width);

      void onClearAll();
   }

}
