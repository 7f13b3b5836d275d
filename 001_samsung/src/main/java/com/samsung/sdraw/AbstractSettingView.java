/*
 * Hosts four lazily built setting panels (pen, eraser, text and filling) inside one FrameLayout,
 * and keeps the setting info objects, the panel widgets, the canvas's mode setting and outside
 * listeners in step. A panel is created, attached hidden and wired to the listener fields the
 * first time its get*SettingView method runs; showView then shows one panel and hides the rest,
 * and closeView hides them all. Widget listeners write into penSettingInfo, textSettingInfo or
 * fillingSettingInfo, refresh previews, push values into modeContext.setting and the canvas view,
 * and notify SettingChangeListener and OnSettingChangedListener. setCanvasView must run before any
 * canvas update can happen, and a full listener registered earlier is parked and replayed by the
 * first apply*SettingInfo call. Pen presets, whose add button hides at 12, and the current
 * settings on detach are stored through the shared preferences manager.
 */
package com.samsung.sdraw;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.graphics.LightingColorFilter;
import android.text.Layout;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;

/**
 * Every constructor ends in initView, which only sets wrap-content layout params and creates the
 * preferences manager. No panel exists until a get*SettingView call, so penPanel, textPanel, the
 * widget references and the setting info objects stay null until then, which is why nearly every
 * method and listener null-checks them first.
 */
public abstract class AbstractSettingView extends FrameLayout {
   /**
    * Pen types are plain ints used as array indexes. These constants name 0 to 3, but the code
    * also handles type 4, which skips colour, width and preview updates everywhere, and type 5:
    * six types in all, as the 0..5 loops over penTypeIndexes and savePenSettings show.
    */
   public static final int PEN_TYPE_SOLID = 0;
   public static final int PEN_TYPE_BRUSH = 1;
   public static final int PEN_TYPE_PENCIL = 2;
   public static final int PEN_TYPE_HILIGHTER = 3;
   /**
    * These four codes are the positions accepted by showView, hideOtherViews and isShown(int); any
    * other value is ignored by all three.
    */
   public static final int PEN_SETTING_VIEW = 1;
   public static final int ERASER_SETTING_VIEW = 2;
   public static final int TEXT_SETTING_VIEW = 3;
   public static final int FILLING_SETTING_VIEW = 4;
    /**
     * The size spinner's index is the text size minus this value, so size 12 sits at index 7;
     * several listeners and refresh methods subtract a literal 5 for the same mapping.
     */
    private static final int FONT_SIZE_MIN = 5; //min size of spinner
   /**
    * Both are set only by setCanvasView. Until then every listener skips the canvas and
    * mode-setting updates behind its null checks, and setOnSettingChangedListener parks a listener
    * in externalSettingListener instead of activating it.
    */
   private CanvasView canvasView;
   private ModeContext modeContext;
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
   private PenSettingPreView penSettingPreView;
   private ColorPickerBar colorPickerBar;
   /**
    * Holds every child of the pen panel's penTypeLayout in child order, filled by
    * setPenTypeButtons. It is always indexed through penTypeIndexes, never directly by pen type.
    */
   private View[] penTypeButtons;
	/**
	 * Slot 0 is the text size spinner and slots 1 to 3 are the toggle buttons whose selected
	 * states make up the text type bits. setTextViews fills it from the text panel's option
	 * layout; setTextListeners, updateTextTypeButtons and toggleTextType expect at least four
	 * slots.
	 */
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
    private View penCloseButton;
    private View eraserCloseButton;
    private View textCloseButton;
    private View fillingCloseButton;
   /**
    * Pen-only listener set by setOnSettingChangeListener. It receives colours with the alpha
    * merged into the top byte through onColorChanged and, unlike the full listener, an
    * argument-free onClearAll.
    */
   private SettingChangeListener settingChangeListener;
   /**
    * The full listener that the UI handlers actually call. It is set directly by
    * setOnSettingChangedListener once a canvas is attached, or promoted from
    * externalSettingListener by the first apply*SettingInfo call.
    */
   AbstractSettingView.OnSettingChangedListener settingChangedListener;
    /**
     * Holds a listener registered before setCanvasView. Whichever of applyPenSettingInfo,
     * applyTextSettingInfo or applyFillingSettingInfo runs first copies it into
     * settingChangedListener, replays its own current values to it and clears this field, so only
     * that first call replays anything.
     */
    OnSettingChangedListener externalSettingListener;
    // root views of the setting views
    private View penRootView;
    private View eraserPanelRoot;
    private View textRootView;
    private View fillingRootView;
    /**
     * Each flag turns true at the end of the matching get*SettingView setup and never goes back.
     * closeView, hideOtherViews and both isShown methods test it before calling the getter, so
     * checking or hiding a panel never builds one.
     */
    private boolean penViewEnabled = false;
    private boolean eraserViewEnabled = false;

    private boolean textViewEnabled = false;
    private boolean fillingViewEnabled = false;
   private Spinner fontSpinner;
   /**
    * Static, so this one flag is shared by every instance in the process, not kept per view.
    */
    // when set, the text setting view is never shown
    private static boolean textSettingHidden = false;
	/**
	 * Passed to every panel constructor and preset adapter. The three-argument constructor sets it
	 * after initView, which is early enough because panels are only built later, on demand.
	 */
	String resourcePath = "";
	/**
	 * Parallel lists: index i of presetLabels is what the font spinner shows and index i of
	 * presetNames is the font name applied for it. loadSystemFonts and copyFontAssets always add
	 * the same string to both, so a label and its name share an index.
	 */
	ArrayList<String> presetNames = new ArrayList<String>();
	ArrayList<String> presetLabels = new ArrayList<String>();
	/**
	 * Text size labels "5" to "20", appended by setTextListeners; a label's index plus 5 is the
	 * size it stands for.
	 */
	ArrayList<String> sizeLabels = new ArrayList<String>();
	/**
	 * Maps keys spelled like resource names, such as "R.string.pen_settings", to resource ids
	 * supplied by the host. Every lookup checks containsKey first and falls back to a built-in
	 * string or a platform layout when a key is missing.
	 */
	HashMap<String, Integer> resourceIdMap = new HashMap<String, Integer>();
	
	/**
	 * Holds asset paths under the keys "fontpath0" to "fontpath9", read by copyFontAssets, plus
	 * the resource path under "R.string.sdk_resource_path", read by the three-argument
	 * constructor.
	 */
	HashMap<String, String> fontPaths = new HashMap<String, String>();
	// Maps a pen type to the index of its button in penTypeButtons
	private int[] penTypeIndexes = new int[] { 0, 1, 3, 4, 6, 2 };
   private PresetDataManager presetDataManager;
   private ImageButton presetButton;
   private ListView presetListView;
   private TextView emptyPresetView;
   private PresetListAdapter presetListAdapter;
    /**
     * Default toast texts. The map-taking constructors replace them with the
     * "R.string.preset_exists" and "R.string.preset_maximum_msg" strings when those keys are
     * present.
     */
    String presetExistsMessage = "Already exists same pen setting";
    String maxPresetMessage = "Maximum number of Preset pens(12) reached";
   SharedPreferencesManager preferencesManager;
   private PenSettingRootView penSettingRootView;
   PenPanelLayout penPanel;
   EraserPanel eraserPanel;
   TextPreviewView textPanel;
    FillingPanel fillingPanel;
   private AbstractSettingView.PanelVisibilityListener panelVisibilityListener;
    /**
     * Returned by getSettingLabel; the map-taking constructors replace it with the
     * "R.string.textbox_hint" string when that key is mapped.
     */
    private String insertTextLabel = "Insert Text";
    /**
     * Pen panel size option last passed to setPenSettingViewSizeOption (0, 1 or 2). With value 1
     * the scroll bar stays hidden in updateWidthBarLayout and the pallet listener, and
     * updatePenSettingVisibility may collapse the panel to its lower layout.
     */
    private int panelMode = 0;
    /**
     * Size options of the other three panels. Their setters store them even before a panel exists,
     * and each get*SettingView setup reapplies the stored value once the panel is built.
     */
    private int textSizeOption = 0;
    private int fillingSizeOption = 0;
    private int eraserSizeOption = 0;
   public static final int SETTINGVIEW_SIZE_OPTION_NORMAL = 0;
   public static final int SETTINGVIEW_SIZE_OPTION_MINI = 1;
   public static final int SETTINGVIEW_SIZE_OPTION_EXT = 2;
    /**
     * Fallback dialog message and title used by showPresetDeleteDialog when the host maps no
     * resource for them.
     */
    String deletePresetMessage = "Selected pen preset will be permanently erased";
    String deleteButtonText = "Delete";
    // layout width of the pen setting root view
    int penSettingWidth;
	/**
	 * When true, the clear-all button still notifies listeners but leaves the canvas untouched;
	 * set through setCustomClearAll.
	 */
	private boolean clearAllDisabled = false;

    /**
     * Maps the chosen spinner label back to a font name by its index in the parallel lists and
     * applies it through setTextFont. The map constructor replaces this instance before anything
     * registers it, because registration happens only in setTextListeners.
     */
    private AdapterView.OnItemSelectedListener fontSelectedListener = new AdapterView.OnItemSelectedListener() {
        @Override
        public void onItemSelected(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
            String selectedFontLabel = (String) fontSpinner.getSelectedItem();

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

	/**
	 * Shared by every pen type button. After selectPenType it recomputes the scroll bar
	 * visibility, the pen view width and the handle position from the panel's current scroll
	 * offset through updateWidthBarLayout; the compact holder has no scroll view and is skipped.
	 */
	private View.OnClickListener penClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPenType(v);
					if (!(penPanel instanceof CompactPenSettingHolder)) {
						updateWidthBarLayout(penPanel.scrollView.getScrollY());
					}
				}
			};
	/**
	 * Registered on the ImageButton entries of spinnerViews, where each click flips one text style
	 * toggle and rebuilds the text type.
	 */
	private View.OnClickListener panelClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleTextType(v);
				}
			};
	/**
	 * One handler serves all four close buttons: it finds the panel by comparing the clicked view,
	 * hides that panel and reports false to the visibility listener. The get*SettingView calls
	 * just return the built root here, since a close button only exists once its panel was set up.
	 */
	private View.OnClickListener hidePanelClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.equals(penCloseButton)) {
						getPenSettingView().setVisibility(GONE);
						if (panelVisibilityListener != null) {
							panelVisibilityListener.onPenPanelToggled(false);
						}
					} else if (v.equals(eraserCloseButton)) {
						getEraserSettingView().setVisibility(GONE);
						if (panelVisibilityListener != null) {
							panelVisibilityListener.onEraserPanelToggled(false);
						}
					} else if (v.equals(textCloseButton)) {
						getTextSettingView().setVisibility(GONE);
						if (panelVisibilityListener != null) {
							panelVisibilityListener.onTextPanelToggled(false);
						}
					} else if (v.equals(fillingCloseButton)) {
						getFillingSettingView().setVisibility(GONE);
						if (panelVisibilityListener != null) {
							panelVisibilityListener.onFillingPanelToggled(false);
						}
					}
				}
			};

	/**
	 * Live updates (preview, panel preview and mode setting) happen on every progress step, while
	 * outside listeners and the canvas are told only once, when the finger leaves the bar, so one
	 * drag yields a single listener event.
	 */
	private SeekBar.OnSeekBarChangeListener penWidthListener =
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (settingChangeListener != null) {
						settingChangeListener.onPenWidthChanged(
								penSettingInfo.getPenWidth());
					}
					if (settingChangedListener != null) {
						settingChangedListener
								.onPenWidthChanged(
										penSettingInfo.getPenWidth());
					}
					if (canvasView != null) {
						canvasView.updatePenData(penSettingInfo);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					// seek bar progress starts at 0, pen width at 1
					progress++;
					// With the maximum of 71 set in initPenView, widths run from 1 to 72. The code
					// that writes the bar back (applyPenSettings, applyPenType, refreshPenView)
					// subtracts 1 so the progress and the stored width stay in step.
					if (penSettingPreView != null) {
						penSettingPreView.setPenWidth(progress);
					}
					if (penSettingInfo != null) {
						penSettingInfo.setPenWidth(progress);
						if (penPanel != null) {
							penPanel.updatePreview(
									penSettingInfo.getPenType(),
									penSettingInfo.getPenColor(),
									penSettingInfo.getPenAlpha(),
									penSettingInfo.getPenWidth());
						}

						// The stroke width reaches the mode setting only once the mode context has
						// a stage.
						if (modeContext != null
								&& modeContext.stage != null) {
							modeContext.setting.setStrokeWidth(
									penSettingInfo.getPenWidth());
						}

					}
				}
			};

	/**
	 * Progress is used as the alpha directly, 0 to 255 given the maximum set in initPenView. As
	 * with the width bar, outside listeners and the canvas hear about it only when tracking stops.
	 */
	private SeekBar.OnSeekBarChangeListener penAlphaListener =
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {

					if (settingChangeListener != null) {
						settingChangeListener.onPenAlphaChanged(
								penSettingInfo.getPenAlpha());
					}

					if (settingChangedListener != null) {
						settingChangedListener
								.onPenAlphaChanged(
										penSettingInfo.getPenAlpha());
					}

					if (canvasView != null) {
						canvasView.updatePenData(penSettingInfo);
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					if (penSettingPreView != null) {
						penSettingPreView.setPenAlpha(progress);
					}

					if (penSettingInfo != null) {
						penSettingInfo.setPenAlpha(progress);
						if (penPanel != null) {
							penPanel.updatePreview(
									penSettingInfo.getPenType(),
									penSettingInfo.getPenColor(),
									penSettingInfo.getPenAlpha(),
									penSettingInfo.getPenWidth());
						}

						// The mode setting receives the colour combined with the new alpha, and
						// the alpha sample below is repainted with the same value, so the sample
						// and the stroke match the bar.
						if (modeContext != null
								&& modeContext.setting != null) {
							modeContext.setting.setStrokeColor(
									penSettingInfo.getPenAlphaColor());
						}

						if (penPanel != null && penPanel.alphaSample != null) {
							penPanel.alphaSample.setColor(penSettingInfo
									.getPenAlphaColor());
						}
					}
				}
			};

	/**
	 * Progress is stored as the eraser width unchanged, 0 to 69 given the maximum set in
	 * initEraserView; listeners and the canvas are told on release only.
	 */
	private SeekBar.OnSeekBarChangeListener eraserWidthListener =
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					if (settingChangeListener != null) {
						settingChangeListener
								.onEraserWidthChanged(
										penSettingInfo.getEraserWidth());
					}
					if (settingChangedListener != null) {
						settingChangedListener
								.onEraserWidthChanged(
										penSettingInfo.getEraserWidth());
					}
					// On release the width is also copied into the pen setting object the canvas
					// view holds, so the canvas's eraser uses it.
					if (canvasView != null) {
						if (canvasView.penSettingInfo != null)
							canvasView.penSettingInfo
									.setEraserWidth(penSettingInfo
											.getEraserWidth());
					}
				}

				@Override
				public void onStartTrackingTouch(SeekBar seekBar) {
				}

				@Override
				public void onProgressChanged(SeekBar seekBar, int progress,
											  boolean fromUser) {
					if (penSettingInfo != null) {
						penSettingInfo.setEraserWidth(progress);
						if (modeContext != null
								&& modeContext.setting != null) {
							// The stroke width changes only while the active stroke type is
							// Eraser, so moving this bar while a pen is active leaves the pen's
							// stroke width alone; the value is still stored for later.
							if (modeContext.setting.getStrokeType() == StrokeSprite.Type.Eraser) {
								modeContext.setting
										.setStrokeWidth(penSettingInfo
												.getEraserWidth());
							}
						}

						if (eraserPanel != null) {
							eraserPanel.setEraserWidth(progress);
						}
					}
				}
			};

	/**
	 * Finds the selected label in sizeLabels and turns its index into a size: label "12" sits at
	 * index 7, giving 7 + 5 = 12. If nothing matches, the size stays 0 and is still applied to the
	 * controller and the setting.
	 */
	private AdapterView.OnItemSelectedListener textSizeListener =
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
						AdapterView<?> parent, View view, int position, long id) {
					int textSize = 0;
					// size entries start at text size 5
					for (int i = 0; i < sizeLabels.size(); i++) {
						if (spinnerViews[0] != null
								&& ((Spinner) spinnerViews[0])
								.getSelectedItem() != null
								&& ((Spinner) spinnerViews[0]).getSelectedItem()
								.equals(sizeLabels.get(i))) {
							textSize = i + 5;
							break;
						}
					}

					if (colorPickerBar != null) {
						colorPickerBar.setTextSize(textSize);
					}

					// The size lands in textSettingInfo, the panel preview and, once a stage
					// exists, the mode setting.
					if (textSettingInfo != null) {
						textSettingInfo.setTextSize(textSize);

						if (textPanel != null) {
							textPanel.updatePreview(
									textSettingInfo.getTextType(),
									textSettingInfo.getTextColor(),
									textSettingInfo.getTextSize());
						}

						if (modeContext != null
								&& modeContext.stage != null) {
							modeContext.setting
									.setTextSize(
											textSettingInfo.getTextSize());
						}
					}
				}

				@Override
				public void onNothingSelected(AdapterView<?> parent) {
				}
			};

	/**
	 * The picker supplies a colour and the touch position. The position is kept in textSettingInfo
	 * through setOffset, and the colour goes to the info, the controller, the palette, the swatch,
	 * the preview and the mode setting, in that order.
	 */
	private ColorPreviewView.OnColorPickListener textColorListener =
			new ColorPreviewView.OnColorPickListener() {
				@Override
				public void onColorPicked(int color, int x, int y) {
					if (textSettingInfo == null) {
						return;
					}

					textSettingInfo.setOffset(x, y);
					textSettingInfo.setTextColor(color);

					if (colorPickerBar != null) {
						colorPickerBar.setTextColor(color);
					}

					if (textColorPalette != null) {
						textColorPalette.setColor(color);
					}

					if (textPanel != null) {
						if (textPanel.textColorView != null) {
							// The swatch is always drawn opaque: 0xFF << 24 is the int 0xFF000000,
							// so 0x40FF8800 is shown as 0xFFFF8800.
							textPanel.textColorView.setColor(0xFF << 24
									| (color & 0xFFFFFF));
						}

						textPanel.updatePreview(
								textSettingInfo.getTextType(),
								textSettingInfo.getTextColor(),
								textSettingInfo.getTextSize());
					}

					if (modeContext != null
							&& modeContext.setting != null) {
						modeContext.setting
								.setTextColor(textSettingInfo.getTextColor());
					}
				}
			};

    /**
     * A colour from the picker is stored as ARGB with its top byte forced to 0xFE, so 0xFF336699
     * becomes 0xFE336699, while setFillingColor receives the picked colour unchanged. The offset
     * records where the picker was touched.
     */
    private ColorPreviewView.OnColorPickListener fillingColorListener = new ColorPreviewView.OnColorPickListener() {
        @Override
        public void onColorPicked(int color, int offsetX, int offsetY) {
            if (fillingSettingInfo == null) {
                return;
            }

            fillingSettingInfo.setOffset(offsetX, offsetY);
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
            // Only the full listener hears about filling changes; SettingChangeListener has no
            // filling callback.
            if (settingChangedListener != null) {
                settingChangedListener.onFillingColorChanged(
                        fillingSettingInfo.getFillingColor());
            }
        }
    };
	/**
	 * The last palette slot, or index -1, acts as a button that opens the colour picker while it
	 * is hidden; the handler then returns without changing any colour.
	 */
	private ColorPaletteView.OnColorSelectListener textColorGridListener =
			new ColorPaletteView.OnColorSelectListener() {
				@Override
				public void onColorSelected(int color, int position) {
					if ((position == textColorPalette.getColorCount() - 1
							|| position == -1) && textPanel != null
							&& textPanel.colorPickerLayout.getVisibility() == View.GONE) {
						textPanel.showColorPicker(true);
						return;
					}

					if (textSettingInfo == null) {
						return;
					}

					if (colorPickerBar != null) {
						colorPickerBar.setTextColor(color);
					}

					// The preview is given the new colour directly because textSettingInfo is only
					// updated further down.
					if (textPanel != null) {
						if (textPanel.textColorView != null) {
							textPanel.textColorView.setColor(0xFF << 24
									| (color & 0xFFFFFF));
						}
						textPanel.updatePreview(
								textSettingInfo.getTextType(),
								color,
								textSettingInfo.getTextSize());
					}

					textSettingInfo.setTextColor(color);

					if (modeContext != null
							&& modeContext.setting != null) {
						modeContext.setting
								.setTextColor(textSettingInfo.getTextColor());
					}
				}
			};

    private ColorPaletteView.OnColorSelectListener fillingPaletteListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // The same rule as the text palette applies here: the last slot or -1 opens the
            // colour picker when it is hidden, instead of changing the colour.
            if ((index == (fillingColorPalette.getColorCount() - 1) || index == -1)
                    && fillingPanel.colorPickerLayout.getVisibility() == View.GONE) {
                fillingPanel.showColorPicker(true);
                return;
            }
            if (fillingSettingInfo == null) {
                return;
            }

            // Only the palette's no-colour entry gets the 0xFE top byte; any other entry is stored
            // opaque, so 0x00336699 becomes 0xFF336699.
            if (color == fillingColorPalette.getNoColor()) {
                // no color
                fillingSettingInfo.setArgbColor(0xFE000000 | (color & 0x00FFFFFF));
            } else {
                fillingSettingInfo.setArgbColor(0xFF000000 | (color & 0x00FFFFFF));
            }
            fillingSettingInfo.setFillingColor(color);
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

	/**
	 * Handles a pick from the pen colour picker: the touch offset and both colour forms are
	 * stored, then the preview, palette, samples, panel preview, mode setting, both listeners and
	 * the canvas are updated in that order.
	 */
	private ColorPreviewView.OnColorPickListener penColorListener =
			new ColorPreviewView.OnColorPickListener() {
				@Override
				public void onColorPicked(int color, int x, int y) {
					if (penSettingInfo == null) {
						return;
					}

					penSettingInfo.setOffset(x, y);
					// The ARGB form gets top byte 0xFE, as for filling: 0xFE << 24 is the int
					// 0xFE000000, so 0xFF00FF00 becomes 0xFE00FF00.
					penSettingInfo.setArgbColor(0xFE << 24 | (color &
							0xFFFFFF));
					penSettingInfo.setPenColor(color);

					if (penSettingPreView != null) {
						penSettingPreView.setPenColor(color);
					}

					if (penColorPalette != null) {
						penColorPalette.setColor(penSettingInfo.getArgbColor());
					}
					if (penPanel != null) {
						if (penPanel.colorSample != null) {
							penPanel.colorSample.setColor(
									0xFF << 24 | (color & 0xFFFFFF));
						}

						if (penPanel.alphaSample != null) {
							penPanel.alphaSample.setColor(penSettingInfo
									.getPenAlphaColor());
						}

						penPanel.updatePreview(
								penSettingInfo.getPenType(),
								penSettingInfo.getPenColor(),
								penSettingInfo.getPenAlpha(),
								penSettingInfo.getPenWidth());
					}

					if (modeContext != null
							&& modeContext.setting != null) {
						modeContext.setting.setStrokeColor(
								penSettingInfo.getPenAlphaColor());
					}

					// Listeners get the alpha in the top byte ORed with the pen colour: alpha 128
					// and colour 0x0000FF00 give 0x8000FF00. Bits already set in the colour's top
					// byte stay set by the OR.
					if (settingChangeListener != null) {
						settingChangeListener.onColorChanged(
								(penSettingInfo.getPenAlpha() << 24 &
										0xFF000000) |
										penSettingInfo.getPenColor());
					}

					if (settingChangedListener != null) {
						settingChangedListener.onPenColorChanged(
								(penSettingInfo.getPenAlpha() << 24 &
										0xFF000000) |
										penSettingInfo.getPenColor());
					}

					if (canvasView != null) {
						canvasView.updatePenData(penSettingInfo);
					}
				}
			};

    private ColorPaletteView.OnColorSelectListener penPaletteListener = new ColorPaletteView.OnColorSelectListener() {
        @Override
        public void onColorSelected(int color, int index) {
            // The last slot or -1 opens the colour picker while it is hidden, then recomputes
            // panel layout for the current orientation, and returns without changing the colour.
            if ((index == (penColorPalette.getColorCount() - 1) || index == -1)
                    && penPanel != null
                    && penPanel.colorPickerLayout.getVisibility() == View.GONE) {
                penPanel.showColorPicker(true, penSettingInfo.getPenType());

                // Portrait is judged by comparing the display's width and height in pixels, so
                // 1080 by 1920 counts as portrait.
                boolean isPortrait = getContext().getResources().getDisplayMetrics().widthPixels
                        < getResources().getDisplayMetrics().heightPixels;
                updatePenSettingVisibility(isPortrait, false);
                return;
            }
            if (penSettingInfo == null) {
                return;
            }
            // A palette selection carries an index rather than a touch position, so unlike the
            // picker handler no offset is stored here.
            if (penSettingPreView != null) {
                penSettingPreView.setPenColor(color);
            }
            if (penPanel != null) {
                if (penPanel.colorSample != null) {
                    penPanel.colorSample.setColor(color | 0xFF000000);
                }
                if (penPanel.alphaSample != null) {
                    penPanel.alphaSample.setColor(penSettingInfo.getPenAlphaColor());
                }
                penPanel.updatePreview(
                        penSettingInfo.getPenType(),
                        color,
                        penSettingInfo.getPenAlpha(),
                        penSettingInfo.getPenWidth()
                );
            }
            // Same rule as the filling palette: the no-colour entry gets top byte 0xFE and any
            // other colour is stored opaque.
            if (color == penColorPalette.getNoColor()) {
                // no color
                penSettingInfo.setArgbColor(0xFE000000 | (color & 0x00FFFFFF));
            } else {
                penSettingInfo.setArgbColor(0xFF000000 | (color & 0x00FFFFFF));
            }
            penSettingInfo.setPenColor(color);
            if (modeContext != null
                    && modeContext.setting != null) {
                modeContext.setting.setStrokeColor(penSettingInfo.getPenAlphaColor());
            }
            if (penPanel != null && penPanel.alphaSample != null) {
                penPanel.alphaSample.setColor(penSettingInfo.getPenAlphaColor());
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
                canvasView.updatePenData(penSettingInfo);
            }
        }
    };

	/**
	 * Listeners hear onClearAll(false) first. The canvas is cleared and onClearAll(true) follows
	 * only when clearAllDisabled is false, so a host using setCustomClearAll receives just the
	 * false call. The pen-only listener is told in every case.
	 */
	private View.OnClickListener clearAllClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					if (settingChangedListener != null) {
						settingChangedListener.onClearAll(false);
					}

					if (!clearAllDisabled) {
						// modeContext.view is cast to CanvasView, so the mode context must hold a
						// CanvasView when this runs.
						if (modeContext != null) {
							((CanvasView) modeContext.view).clearAll(true);
						}
						if (settingChangedListener != null) {
							settingChangedListener.onClearAll(true);
						}
					}

					if (settingChangeListener != null) {
						settingChangeListener.onClearAll();
					}
				}
			};

	/**
	 * Shared by the left and right position buttons of the pen and filling panels. It toggles the
	 * colour picker of every panel that exists and marks the clicked button selected exactly when
	 * that panel's picker ends up hidden.
	 */
	private View.OnClickListener alignmentClickListener =
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (penPanel != null &&
							penPanel.colorPickerLayout != null) {
						if (penPanel.colorPickerLayout.getVisibility() ==
								View.GONE) {
							penPanel.showColorPicker(true,
									penSettingInfo.getPenType());
							v.setSelected(false);
						} else {
							penPanel.showColorPicker(false,
									penSettingInfo.getPenType());
							v.setSelected(true);
						}
					}

					if (fillingPanel != null &&
							fillingPanel.colorPickerLayout != null) {
						if (fillingPanel.colorPickerLayout.getVisibility() ==
								View.GONE) {
							fillingPanel.showColorPicker(true);
							v.setSelected(false);
						} else {
							fillingPanel.showColorPicker(false);
							v.setSelected(true);
						}
					}
				}
			};

	/**
	 * Switches between the font tab (type 0) and the paragraph tab (type 1), keeping exactly one
	 * tab button selected. textPanel is used without a check, which holds because the tab buttons
	 * belong to it.
	 */
	private View.OnClickListener textTypeClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (v.equals(textPanel.fontTabButton)) {
						textPanel.fontTabButton.setSelected(true);
						textPanel.paragraphTabButton.setSelected(false);
						textPanel.setTextType(0);
					} else if (v.equals(textPanel.paragraphTabButton)) {
						textPanel.fontTabButton.setSelected(false);
						textPanel.paragraphTabButton.setSelected(true);
						textPanel.setTextType(1);
					}
				}
			};

	/**
	 * Radio behaviour over three buttons: the clicked one is selected, the other two cleared, and
	 * the matching Layout.Alignment is stored in textSettingInfo, with ALIGN_NORMAL for the left
	 * button and ALIGN_OPPOSITE for the right.
	 */
	private View.OnClickListener textAlignClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textPanel != null &&
							textPanel.alignLeftButton != null &&
							textPanel.alignCenterButton != null &&
							textPanel.alignRightButton != null) {
						if (v.equals(
								textPanel.alignLeftButton)) {
							textPanel.alignLeftButton
									.setSelected(true);
							textPanel.alignCenterButton.setSelected(
									false);
							textPanel.alignRightButton.setSelected(
									false);
							textSettingInfo
									.setTextAlignment(
											Layout.Alignment.ALIGN_NORMAL);
						} else if (v.equals(
								textPanel.alignCenterButton)) {
							textPanel.alignLeftButton
									.setSelected(false);
							textPanel.alignCenterButton
									.setSelected(true);
							textPanel.alignRightButton.setSelected(
									false);
							textSettingInfo
									.setTextAlignment(
											Layout.Alignment.ALIGN_CENTER);
						} else if (v.equals(
								textPanel.alignRightButton)) {
							textPanel.alignLeftButton
									.setSelected(false);
							textPanel.alignCenterButton.setSelected(
									false);
							textPanel.alignRightButton
									.setSelected(true);
							textSettingInfo
									.setTextAlignment(
											Layout.Alignment.ALIGN_OPPOSITE);
						}
					}
				}
			};

	// the second argument of applyTextSettingField tells which field changed:
	// 0 type, 1 color, 2 size, 3 font, 4 alignment
	private TextSettingInfo
			.TextSettingListener textSettingListener =
			new TextSettingInfo.TextSettingListener() {
				// Every callback follows the same three steps: refresh the text panel from
				// textSettingInfo, push just the changed field to the canvas, and forward the
				// value to settingChangedListener. The canvas step is skipped until setCanvasView
				// has run.
				@Override
				public void onTextTypeChanged(int type) {
					refreshTextView();

					if (modeContext != null) {
						((CanvasView) modeContext.view).applyTextSettingField(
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
						((CanvasView) modeContext.view)
								.applyTextSettingField(
										textSettingInfo, 1);
					}

					// A colour change also moves the palette highlight, which the other text
					// callbacks leave alone.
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
						((CanvasView) modeContext.view).applyTextSettingField(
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
						((CanvasView) modeContext.view).applyTextSettingField(
								textSettingInfo, 3);
					}

					if (settingChangedListener != null) {
						settingChangedListener.onTextFontChanged(font);
					}
				}

				@Override
				public void onTextAlignmentChanged(
						Layout.Alignment alignment) {
					refreshTextView();

					if (modeContext != null) {
						((CanvasView) modeContext.view).applyTextSettingField(
								textSettingInfo,
								4);
					}

					if (settingChangedListener != null) {
						settingChangedListener.onTextAlignmentChanged(
								alignment);
					}
				}
			};

	/**
	 * An alpha change refreshes the filling panel, which also pushes the whole filling setting to
	 * the canvas, and forwards the alpha value itself through onFillingColorChanged.
	 */
	private FillingSettingInfo.AlphaListener fillingSettingListener =
			new FillingSettingInfo.AlphaListener() {
				@Override
				public void onAlphaChanged(
						int alpha) {
					refreshFillingView();
					if (settingChangedListener != null) {
						settingChangedListener
								.onFillingColorChanged(alpha);
					}
				}
			};

	/**
	 * Builds a preset from the width, colour and alpha stored for the current pen type. A
	 * duplicate, as judged by hasPreset, only shows a toast; otherwise the preset is appended and
	 * the list scrolls to its last row.
	 */
	private View.OnClickListener presetAddClickListener =
			new View.OnClickListener()
			{
				@Override
				public void onClick(View v)
				{
					PresetItem item = new PresetItem();
					int penType = penSettingInfo.getPenType();
					item.setPenType(penType);
					item.setPenWidth(
							penSettingInfo.getPenWidth(
									penType)
					);
					item.setPenColor(
							penSettingInfo.getPenColor(
									penType)
					);
					item.setPenAlpha(
							penSettingInfo.getPenAlpha(
									penType)
					);

					if (presetDataManager.hasPreset(item))
					{
						showPresetToast();
					}
					else
					{
						presetDataManager.addPreset(item);
						presetListView.setSelection(
								presetListView.getCount() - 1
						);
					}

					// The limit warning is checked after adding, so going from 11 to 12 presets
					// shows it right away; updatePresetListVisibility hides the add button once
					// the list holds 12 rows.
					if (12 <=
							presetDataManager.getPresets().size())
					{
						Toast.makeText(
								getContext(), maxPresetMessage, Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
    /**
     * Selecting a row applies that preset to the pen; deleting asks for confirmation first through
     * a dialog.
     */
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

    /**
     * Called by the preset manager with the new count. The count itself is not used; the adapter
     * re-reads its data and the visibility check reads the list's row count.
     */
    private PresetDataManager.NotifyListener presetNotifyListener = new PresetDataManager.NotifyListener() {
        @Override
        public void dataChanged(int presetCount) {
            if(presetListAdapter != null) {
                presetListAdapter.notifyDataSetChanged();
            }
            updatePresetListVisibility();
        }
    };

    // Touch handler for the pen panel
	private View.OnTouchListener penTouchListener =
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Down and move put the handle in its pressed state and centre it on the
					// finger: a touch at y 200 with a 40-pixel handle asks for position 180, which
					// setHandlePosition clamps and turns into a scroll. Up and cancel restore the
					// normal state. Returning true consumes every event.
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN
							|| action == MotionEvent.ACTION_MOVE) {
						penPanel.setHandleState(PenPanelLayout
								.PanelState.PRE);

						float y = event.getY()
								- penPanel.scrollHandle.getHeight() / 2f;
						setHandlePosition(y, true);
					} else if (action == MotionEvent.ACTION_UP
							|| action == MotionEvent.ACTION_CANCEL) {
						penPanel.setHandleState(PenPanelLayout
								.PanelState.NOR);
					}
					return true;
				}
			};

    // Event handler for scroll change
    private PenSettingScrollView.ScrollListener scrollListener = new PenSettingScrollView.ScrollListener() {
        @Override
        public void onScrollChanged(int scrollY) {
            // Scrolling the content moves the handle; setHandlePosition is called with scroll
            // false on this path, so the handle does not scroll the content back.
            updateWidthBarLayout(scrollY);
        }
    };

    // Pallet layout event handler
	private PalletView.PalletChangeListener palletListener =
			new PalletView.PalletChangeListener() {
				@Override
				public void onPalletChanged(boolean isPortrait,
											int paddingLeft,
											int paddingTop,
											int paddingRight,
											int paddingBottom) {
					// only act when the scroll bar layout's visibility no longer fits the scroll range
					int offset = getScrollRange();
					// Returns unless the bar's visibility disagrees with the scroll range, for
					// example range 0 with the bar visible, or range 200 with the bar gone. This
					// keeps repeated layout callbacks from redoing the work when nothing needs to
					// change.
					if (penPanel == null || penPanel.scrollBar == null
							|| (offset <= 0
							&& penPanel.scrollBar.getVisibility() != View.VISIBLE)
							|| (offset > 0
							&& penPanel.scrollBar.getVisibility() != View.GONE)) {
						return;
					}

					updatePenSettingVisibility(DisplayUtils.isPortrait(getContext()), false);

					// update pen setting view layout
					updateWidthBarLayout(penPanel.scrollView.getScrollY());

					// show or hide the scroll bar layout
					boolean colorPickerPortrait = false;
					// colorPickerPortrait records whether the bar's visibility flipped in this
					// pass; it is handed to updatePenViewWidth as its differentSize flag.
					if (offset <= 0) {
						if (penPanel.scrollBar.getVisibility() == View.VISIBLE) {
							colorPickerPortrait =
									true;
						}

						penPanel.scrollBar.setVisibility(View.GONE);
					} else {
						// With a positive scroll range, the scroll bar is shown only when
						// panelMode is not 1 and the detail layout is visible.
						if (panelMode != 1 &&
								penPanel.detailLayout.getVisibility() == View.VISIBLE) {
							if (penPanel.scrollBar.getVisibility() == View.GONE) {
								colorPickerPortrait = true;
							}
							penPanel
									.scrollBar.setVisibility(View.VISIBLE);
						} else {
							if (penPanel.scrollBar.getVisibility() == View.VISIBLE) {
								colorPickerPortrait = true;
							}

							penPanel.scrollBar.setVisibility(View.GONE);
						}
					}

					updatePenViewWidth(1, colorPickerPortrait);

					// force a relayout of the scroll bar layout
					penPanel.scrollBar.postDelayed(new Runnable() {
						@Override
						public void run() {
							penPanel.scrollBar.requestLayout();
							penPanel.scrollBar.invalidate();
						}
					},	100);
				}
			};

   /**
    * Full listener interface, fed by the UI handlers, by applyPenSettings and selectPenType, and
    * by the one-time replay in the apply*SettingInfo methods.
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
    * Pen-only interface with a single colour callback that carries the alpha in the top byte; it
    * has no text or filling callbacks.
    */
   public interface SettingChangeListener {
      void onPenTypeChanged(int penType);

      void onColorChanged(int color);

      void onPenWidthChanged(int width);

      void onPenAlphaChanged(int alpha);

      void onEraserWidthChanged(int width);

      void onClearAll();
   }
    /**
     * If a subclass overrides initView, it runs before that subclass's own field initializers.
     */
    public AbstractSettingView(Context context) {
        super(context);
        initView();
    }

    public AbstractSettingView(final Context context, final HashMap<String, Integer> map) {
        super(context);
        // Sets again what the field initializers already set (the form this constructor was written in).
        this.resourcePath = "";
        this.presetNames = new ArrayList<String>();
        this.presetLabels = new ArrayList<String>();
        this.sizeLabels = new ArrayList<String>();
        this.resourceIdMap = new HashMap<String, Integer>();
        this.fontPaths = new HashMap<String, String>();
        this.penTypeIndexes = new int[]{0, 1, 3, 4, 6, 2};
        this.presetExistsMessage = "Already exists same pen setting";
        this.maxPresetMessage = "Maximum number of Preset pens(12) reached";
        // Field initializers have already run before this body, so each assignment here replaces a
        // listener object. Nothing has registered the earlier instances yet, because registration
        // happens only in the panel setup methods, so these copies are the ones the widgets end up
        // with.
        this.fontSelectedListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                final String s = (String) AbstractSettingView.this.fontSpinner.getSelectedItem();
                // presetLabels and presetNames are parallel lists, matched by index, with case
                // ignored. The loop does not break, so if several labels match, the last one wins.
                // No match leaves the font unchanged.
                for (int i = 0; i < AbstractSettingView.this.presetLabels.size(); ++i) {
                    if (AbstractSettingView.this.presetLabels.get(i).equalsIgnoreCase(s)) {
                        AbstractSettingView.this.setTextFont(AbstractSettingView.this.presetNames.get(i));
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
                // CompactPenSettingHolder is left as it is.
                if (!(AbstractSettingView.this.penPanel instanceof CompactPenSettingHolder)) {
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
                    if (AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.alphaSample != null) {
                        AbstractSettingView.this.penPanel.alphaSample.setColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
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
                if (AbstractSettingView.this.canvasView != null && AbstractSettingView.this.canvasView.penSettingInfo != null) {
                    AbstractSettingView.this.canvasView.penSettingInfo.setEraserWidth(AbstractSettingView.this.penSettingInfo.getEraserWidth());
                }
            }
        };
        this.textSizeListener = new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(final AdapterView<?> adapterView, final View view, final int n, final long n2) {
                int n3 = 0;
                for (int i = 0; i < AbstractSettingView.this.sizeLabels.size(); ++i) {
                    // This copy tests the spinner for null on each pass and stops at the first
                    // label equal to the selection; with no match the size stays 0.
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
                AbstractSettingView.this.textSettingInfo.setOffset(n, n2);
                AbstractSettingView.this.textSettingInfo.setTextColor(textColor);
                if (AbstractSettingView.this.colorPickerBar != null) {
                    AbstractSettingView.this.colorPickerBar.setTextColor(textColor);
                }
                if (AbstractSettingView.this.textColorPalette != null) {
                    AbstractSettingView.this.textColorPalette.setColor(textColor);
                }
                if (AbstractSettingView.this.textPanel != null) {
                    if (AbstractSettingView.this.textPanel.textColorView != null) {
                        AbstractSettingView.this.textPanel.textColorView.setColor((textColor & 0xFFFFFF) | 0xFF000000);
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
                if (AbstractSettingView.this.textSettingInfo == null) {
                    return;
                }
                if (AbstractSettingView.this.colorPickerBar != null) {
                    AbstractSettingView.this.colorPickerBar.setTextColor(color);
                }
                if (AbstractSettingView.this.textPanel != null) {
                    if (AbstractSettingView.this.textPanel.textColorView != null) {
                        AbstractSettingView.this.textPanel.textColorView.setColor((color & 0xFFFFFF) | 0xFF000000);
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
                if (fillingColor == AbstractSettingView.this.fillingColorPalette.getNoColor()) {
                    AbstractSettingView.this.fillingSettingInfo.setArgbColor((fillingColor & 0xFFFFFF) | 0xFE000000);
                } else {
                    AbstractSettingView.this.fillingSettingInfo.setArgbColor((fillingColor & 0xFFFFFF) | 0xFF000000);
                }
                AbstractSettingView.this.fillingSettingInfo.setFillingColor(fillingColor);
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setFillingColor(AbstractSettingView.this.fillingSettingInfo.getFillingColor());
                }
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
                AbstractSettingView.this.penSettingInfo.setArgbColor((0xFFFFFF & penColor) | 0xFE000000);
                AbstractSettingView.this.penSettingInfo.setPenColor(penColor);
                if (AbstractSettingView.this.penSettingPreView != null) {
                    AbstractSettingView.this.penSettingPreView.setPenColor(penColor);
                }
                if (AbstractSettingView.this.penColorPalette != null) {
                    AbstractSettingView.this.penColorPalette.setColor(AbstractSettingView.this.penSettingInfo.getArgbColor());
                }
                if (AbstractSettingView.this.penPanel != null) {
                    if (AbstractSettingView.this.penPanel.colorSample != null) {
                        AbstractSettingView.this.penPanel.colorSample.setColor((penColor & 0xFFFFFF) | 0xFF000000);
                    }
                    if (AbstractSettingView.this.penPanel.alphaSample != null) {
                        AbstractSettingView.this.penPanel.alphaSample.setColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                    }
                    AbstractSettingView.this.penPanel.updatePreview(AbstractSettingView.this.penSettingInfo.getPenType(), AbstractSettingView.this.penSettingInfo.getPenColor(), AbstractSettingView.this.penSettingInfo.getPenAlpha(), AbstractSettingView.this.penSettingInfo.getPenWidth());
                }
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setStrokeColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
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
        this.penPaletteListener = new ColorPaletteView.OnColorSelectListener() {
            @Override
            public void onColorSelected(final int penColor, final int n) {
                if ((n == AbstractSettingView.this.penColorPalette.getColorCount() - 1 || n == -1) && AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.colorPickerLayout.getVisibility() == View.GONE) {
                    AbstractSettingView.this.penPanel.showColorPicker(true, AbstractSettingView.this.penSettingInfo.getPenType());
                    AbstractSettingView.this.updatePenSettingVisibility(AbstractSettingView.this.getContext().getResources().getDisplayMetrics().widthPixels < AbstractSettingView.this.getResources().getDisplayMetrics().heightPixels, false);
                    return;
                }
                if (AbstractSettingView.this.penSettingInfo == null) {
                    return;
                }
                if (AbstractSettingView.this.penSettingPreView != null) {
                    AbstractSettingView.this.penSettingPreView.setPenColor(penColor);
                }
                if (AbstractSettingView.this.penPanel != null) {
                    if (AbstractSettingView.this.penPanel.colorSample != null) {
                        AbstractSettingView.this.penPanel.colorSample.setColor((penColor & 0xFFFFFF) | 0xFF000000);
                    }
                    if (AbstractSettingView.this.penPanel.alphaSample != null) {
                        AbstractSettingView.this.penPanel.alphaSample.setColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                    }
                    AbstractSettingView.this.penPanel.updatePreview(AbstractSettingView.this.penSettingInfo.getPenType(), penColor, AbstractSettingView.this.penSettingInfo.getPenAlpha(), AbstractSettingView.this.penSettingInfo.getPenWidth());
                }
                if (penColor == AbstractSettingView.this.penColorPalette.getNoColor()) {
                    AbstractSettingView.this.penSettingInfo.setArgbColor((penColor & 0xFFFFFF) | 0xFE000000);
                } else {
                    AbstractSettingView.this.penSettingInfo.setArgbColor((penColor & 0xFFFFFF) | 0xFF000000);
                }
                AbstractSettingView.this.penSettingInfo.setPenColor(penColor);
                if (AbstractSettingView.this.modeContext != null && AbstractSettingView.this.modeContext.setting != null) {
                    AbstractSettingView.this.modeContext.setting.setStrokeColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
                }
                if (AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.alphaSample != null) {
                    AbstractSettingView.this.penPanel.alphaSample.setColor(AbstractSettingView.this.penSettingInfo.getPenAlphaColor());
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
                if (AbstractSettingView.this.settingChangeListener != null) {
                    AbstractSettingView.this.settingChangeListener.onClearAll();
                }
            }
        };
        this.alignmentClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                if (AbstractSettingView.this.penPanel != null && AbstractSettingView.this.penPanel.colorPickerLayout != null) {
                    if (AbstractSettingView.this.penPanel.colorPickerLayout.getVisibility() == View.GONE) {
                        AbstractSettingView.this.penPanel.showColorPicker(true, AbstractSettingView.this.penSettingInfo.getPenType());
                        view.setSelected(false);
                    } else {
                        AbstractSettingView.this.penPanel.showColorPicker(false, AbstractSettingView.this.penSettingInfo.getPenType());
                        view.setSelected(true);
                    }
                }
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
                if (view.equals(AbstractSettingView.this.textPanel.fontTabButton)) {
                    AbstractSettingView.this.textPanel.fontTabButton.setSelected(true);
                    AbstractSettingView.this.textPanel.paragraphTabButton.setSelected(false);
                    AbstractSettingView.this.textPanel.setTextType(0);
                } else if (view.equals(AbstractSettingView.this.textPanel.paragraphTabButton)) {
                    AbstractSettingView.this.textPanel.fontTabButton.setSelected(false);
                    AbstractSettingView.this.textPanel.paragraphTabButton.setSelected(true);
                    AbstractSettingView.this.textPanel.setTextType(1);
                }
            }
        };
        this.textAlignClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                if (AbstractSettingView.this.textPanel == null || AbstractSettingView.this.textPanel.alignLeftButton == null || AbstractSettingView.this.textPanel.alignCenterButton == null || AbstractSettingView.this.textPanel.alignRightButton == null) {
                    return;
                }
                if (view.equals(AbstractSettingView.this.textPanel.alignLeftButton)) {
                    AbstractSettingView.this.textPanel.alignLeftButton.setSelected(true);
                    AbstractSettingView.this.textPanel.alignCenterButton.setSelected(false);
                    AbstractSettingView.this.textPanel.alignRightButton.setSelected(false);
                    AbstractSettingView.this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_NORMAL);
                } else if (view.equals(AbstractSettingView.this.textPanel.alignCenterButton)) {
                    AbstractSettingView.this.textPanel.alignLeftButton.setSelected(false);
                    AbstractSettingView.this.textPanel.alignCenterButton.setSelected(true);
                    AbstractSettingView.this.textPanel.alignRightButton.setSelected(false);
                    AbstractSettingView.this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_CENTER);
                } else if (view.equals(AbstractSettingView.this.textPanel.alignRightButton)) {
                    AbstractSettingView.this.textPanel.alignLeftButton.setSelected(false);
                    AbstractSettingView.this.textPanel.alignCenterButton.setSelected(false);
                    AbstractSettingView.this.textPanel.alignRightButton.setSelected(true);
                    AbstractSettingView.this.textSettingInfo.setTextAlignment(Layout.Alignment.ALIGN_OPPOSITE);
                }
            }
        };
        this.textSettingListener = new TextSettingInfo.TextSettingListener() {
            @Override
            public void onTextTypeChanged(final int n) {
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
        this.textSizeOption = 0;
        this.fillingSizeOption = 0;
        this.eraserSizeOption = 0;
        this.presetAddClickListener = new View.OnClickListener() {
            public void onClick(final View view) {
                final PresetItem presetItem = new PresetItem();
                final int penType = AbstractSettingView.this.penSettingInfo.getPenType();
                presetItem.setPenType(penType);
                presetItem.setPenWidth(AbstractSettingView.this.penSettingInfo.getPenWidth(penType));
                presetItem.setPenColor(AbstractSettingView.this.penSettingInfo.getPenColor(penType));
                presetItem.setPenAlpha(AbstractSettingView.this.penSettingInfo.getPenAlpha(penType));
                if (AbstractSettingView.this.presetDataManager.hasPreset(presetItem)) {
                    AbstractSettingView.this.showPresetToast();
                } else {
                    AbstractSettingView.this.presetDataManager.addPreset(presetItem);
                    AbstractSettingView.this.presetListView.setSelection(AbstractSettingView.this.presetListView.getCount() - 1);
                }
                if (AbstractSettingView.this.presetDataManager.getPresets().size() >= 12) {
                    // 0 is the value of Toast.LENGTH_SHORT.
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
                AbstractSettingView.this.showPresetDeleteDialog(n);
            }
        };
        this.deletePresetMessage = "Selected pen preset will be permanently erased";
        this.deleteButtonText = "Delete";
        this.presetNotifyListener = new PresetDataManager.NotifyListener() {
            @Override
            public void dataChanged(final int n) {
                if (AbstractSettingView.this.presetListAdapter != null) {
                    AbstractSettingView.this.presetListAdapter.notifyDataSetChanged();
                }
                AbstractSettingView.this.updatePresetListVisibility();
            }
        };
        this.penTouchListener = new View.OnTouchListener() {
            @Override
            public boolean onTouch(final View view, final MotionEvent motionEvent) {
                // The cases are MotionEvent action codes: 0 ACTION_DOWN, 1 ACTION_UP, 2
                // ACTION_MOVE and 3 ACTION_CANCEL. Other actions match no case and are still
                // consumed by the return below.
                switch (motionEvent.getAction()) {
                    case 1:
                    case 3: {
                        AbstractSettingView.this.penPanel.setHandleState(PenPanelLayout.PanelState.NOR);
                        break;
                    }
                    case 0:
                    case 2: {
                        AbstractSettingView.this.penPanel.setHandleState(PenPanelLayout.PanelState.PRE);
                        final float n = motionEvent.getY() - AbstractSettingView.this.penPanel.scrollHandle.getHeight() / 2.0f;
                        AbstractSettingView.this.setHandlePosition(n, true);
                        break;
                    }
                }
                return true;
            }
        };
        this.scrollListener = new PenSettingScrollView.ScrollListener() {
            @Override
            public void onScrollChanged(final int n) {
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
                    AbstractSettingView.this.updatePenSettingVisibility(DisplayUtils.isPortrait(AbstractSettingView.this.getContext()), false);
                    AbstractSettingView.this.updateWidthBarLayout(AbstractSettingView.this.penPanel.scrollView.getScrollY());
                    boolean changed = false;
                    if (scrollRange <= 0) {
                        if (AbstractSettingView.this.penPanel.scrollBar.getVisibility() == View.VISIBLE) {
                            changed = true;
                        }
                        AbstractSettingView.this.penPanel.scrollBar.setVisibility(View.GONE);
                    } else if (AbstractSettingView.this.panelMode != 1 && AbstractSettingView.this.penPanel.detailLayout.getVisibility() == View.VISIBLE) {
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
                    // The result matches the field version: the bar's visibility follows the
                    // scroll range and panel mode, and a flip widens or narrows the pen view.
                    AbstractSettingView.this.updatePenViewWidth(1, changed);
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
        // The map must be in place before initView and the string lookups below; a null map keeps
        // the empty default, so every lookup falls back. This constructor leaves fontPaths and
        // resourcePath at their defaults.
        if (map != null) {
            this.resourceIdMap = map;
        }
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

    /**
     * AbstractSettingView Constructor
     * @param resourceIds Key-constant value mapping of resource ids
     */
    public AbstractSettingView(Context context, HashMap<String,Integer> resourceIds, HashMap<String,String> fontpath) {
        super(context);
        // Null maps keep the empty defaults, and the string lookups below then fall back to the
        // built-in texts.
        if(resourceIds != null)
            resourceIdMap = resourceIds;

        if(fontpath != null)
            fontPaths = fontpath;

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

        // resourcePath is set after initView, which does not use it; the panels built later by the
        // get*SettingView methods receive this value.
        if(fontPaths.containsKey("R.string.sdk_resource_path")){
            resourcePath = fontPaths.get("R.string.sdk_resource_path");
        }
    }

	/**
	 * Layout inflation constructor. resourceIdMap and fontPaths stay empty, so every resource
	 * lookup falls back to the built-in strings and platform layouts.
	 */
	public AbstractSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView();
	}

    /**
     * Instantiates a new abstract setting view.
     *
     * @param context the context
     * @param attrs the attrs
     * @param defStyle the def style
     */
    public AbstractSettingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

	/**
	 * Connects the view to the canvas: it stores the canvas view and takes its mode context, which
	 * the listeners need before any canvas or stroke setting is updated. Passing null throws a
	 * NullPointerException at getModeContext.
	 */
	void setCanvasView(CanvasView canvasView)
	{
		this.canvasView = canvasView;
		modeContext = canvasView.getModeContext();
	}
	
	/**
	 * Called from every constructor. It touches only the layout params and the preferences
	 * manager, so it can run before any panel or setting info exists.
	 */
	void initView()
	{
		setLayoutParams(new FrameLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		
		preferencesManager = new SharedPreferencesManager(getContext());
	}
	
	/**
	 * Creates the preset manager once, connects it to the preferences manager and loads the stored
	 * presets; later calls keep the existing instance and its list.
	 */
	private void initPresetManager()
	{
		if (presetDataManager == null)
		{
			presetDataManager = new PresetDataManager();
			presetDataManager.setPreferences(preferencesManager);
			presetDataManager.loadPresets();
		}
	}

	/**
	 * Needs penPanel and presetDataManager to exist, which holds in getPenSettingView where
	 * initPresetManager runs first. Medium density (160 dpi) gets the tablet adapter. The adapter
	 * receives the list that getPresets returns, and the list view gets the adapter only if the
	 * panel provides one.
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

	/**
	 * Wires the pen panel controls and the preset callbacks. The loop visits pen types 0 to 5 and
	 * reaches their buttons through penTypeIndexes, skipping indexes above 5 and missing buttons.
	 */
	private void setPresetListeners() {
		if (penCloseButton != null) {
			penCloseButton.setOnClickListener(hidePanelClickListener);
		}
		if (penTypeButtons != null) {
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
			penColorPicker.setOnColorPickListener(penColorListener);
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

	/**
	 * Goes slot by slot: a non-ImageButton entry is treated as the size spinner and gets a label
	 * adapter plus textSizeListener, while an ImageButton entry gets the style toggle handler.
	 * spinnerViews needs at least four entries here.
	 */
	private void setTextListeners() {
		if (textCloseButton != null) {
			textCloseButton.setOnClickListener(hidePanelClickListener);
		}
		if (spinnerViews != null) {
			for (int i = 0; i < 4; i++) {
				if (spinnerViews[i] != null) {
					if (!(spinnerViews[i] instanceof ImageButton)) {
						// Appends sixteen labels, "5" through "20", to the shared list each time a
						// spinner slot is set up.
						for(int k = 5; k < 21; k++) { sizeLabels.add(Integer.toString(k)); }
						
						ArrayAdapter<String> adapter;
						
						// Both spinners choose their layout the same way: medium density (160 dpi)
						// uses the tablet spinner layout when mapped, other densities the normal
						// one, and the platform's simple_spinner_item is used when the key is
						// missing.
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
			
			// ArrayAdapter keeps the presetLabels list it was given, so fonts must already be in
			// it for the spinner to list them; labels added later show only after the adapter is
			// told of the change.
			fontSpinner.setAdapter(adapter);
			fontSpinner.setOnItemSelectedListener(fontSelectedListener);
		}
		if (textColorPicker != null) {
			textColorPicker.setOnColorPickListener(textColorListener);
		}
	}
	
	/**
	 * Protected hook that fills the font lists. It scans /system/fonts for three known files, adds
	 * the fonts copied by copyFontAssets and publishes a copy of presetLabels as
	 * FontRegistry.fontNames. The order follows File.listFiles, which guarantees none, and a
	 * missing or unreadable directory yields null and adds no system font.
	 */
	protected void loadSystemFonts()
	{
		File systemFonts = new File("/system/fonts/");
		File[] systemFontsFiles = systemFonts.listFiles();

		if (systemFontsFiles != null) {
			for (File f : systemFontsFiles) {
				if (f.getName().endsWith("DroidSans.ttf")) {
					// Label, name and FontRegistry key are the same string, so a spinner label
					// maps straight to a registered path.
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

		copyFontAssets();
		
		// A new list is built from presetLabels, so later edits to presetLabels do not reach
		// FontRegistry.fontNames.
		FontRegistry.fontNames = new ArrayList<String>(presetLabels);
	}
	
	/**
	 * Close, width and clear-all controls of the eraser panel; each is wired only if the panel
	 * provided it.
	 */
	private void setEraserListeners() {
		if (eraserCloseButton != null) {
			eraserCloseButton.setOnClickListener(hidePanelClickListener);
		}
		if (eraserWidthSeekBar != null) {
			eraserWidthSeekBar.setOnSeekBarChangeListener(eraserWidthListener);
		}
		if (clearAllButton != null) {
			clearAllButton.setOnClickListener(clearAllClickListener);
		}
	}

	private void setFillingListeners() {
		if (fillingCloseButton != null) {
			fillingCloseButton.setOnClickListener(hidePanelClickListener);
		}
		if (fillingColorPicker != null) {
			fillingColorPicker.setOnColorPickListener(fillingColorListener);
		}
	}
	
	// Copies the configured font assets into the app's private fonts folder and registers them
	private void copyFontAssets()
	{
		String[] fontpathArray = null;

		final Resources res = getContext().getResources();

		// Checks the keys fontpath0 to fontpath9. A missing key is skipped, so gaps are allowed,
		// but keys from fontpath10 on are never read.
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

			// The file name is the last path segment ending in .ttf or .otf, so
			// "fonts/extra/Foo.ttf" gives "Foo.ttf"; with no such segment it stays null.
			for(String s : fontpathArray)
			{
				if(s.endsWith(".ttf") || s.endsWith(".otf"))
				{
					filename = s;
				}
			}
			// Fonts go to a fonts folder under /data/data/ named after the context's package.
			String outPath = "/data/data/" + getContext().getPackageName() + "/fonts/";

			File fontDir = new File(outPath);
			if(!fontDir.exists())
			{
				// If the folder cannot be created, the whole loop ends, so no later font is copied
				// or registered either.
				if(!fontDir.mkdirs())
				{
					break;
				}
			}

			outPath = outPath + filename;

			InputStream in = null;
			FileOutputStream out = null;

			File outFontFile = new File(outPath);
			// First copy: the asset is streamed in 1 KiB chunks until read returns -1, and both
			// streams are closed in the finally block.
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
					// A failed copy is logged, and the font is not registered.
					e.printStackTrace();
					continue;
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
				// Existing file: the asset is opened again and rewritten only when the file's
				// length differs from what available() reports for it, so an unchanged font is not
				// copied again. A failure on this path is only logged, and the font is still
				// registered below.
				try
				{
					in = getContext().getAssets().open(path);
					int size = in.available();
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

			// The label comes from the host's "fontname<index>" string when mapped, else from the
			// file name without ".ttf", so "Foo.ttf" gives "Foo" while a ".otf" name keeps its
			// extension. With neither, nothing is registered.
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
	
	/**
	 * Pushes penSettingInfo into the pen widgets. For pen type 4 the bars, palette and preview are
	 * left alone and the stage state is updated with true instead of selecting a button.
	 */
	protected void applyPenSettings() {
		if (penSettingInfo == null)
			return;
		
		if (penSettingInfo.getPenType() != 4) {
			// setListener also hands the palette its starting colour.
			if (penColorPalette != null)
				penColorPalette.setListener(penPaletteListener, penSettingInfo.getPenColor());
			// Width 1 maps to progress 0, matching penWidthListener's +1.
			if (penWidthSeekBar != null)
				penWidthSeekBar.setProgress(penSettingInfo.getPenWidth() - 1);
			if (penAlphaSeekBar != null)
				penAlphaSeekBar.setProgress(penSettingInfo.getPenAlpha());
			if (penColorPalette != null)
				penColorPalette.setColor(penSettingInfo.getArgbColor());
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
				
				// selectPenType runs applyPenType and refreshPenView, so the button highlight,
				// mode setting, canvas and listeners all follow from this one call.
				selectPenType(penTypeButtons[penTypeIndexes[penSettingInfo.getPenType()]]);
			}
		}
		if (penPanel != null && penSettingInfo.getPenType() != 4) {
			if (penPanel.colorSample != null)
				penPanel.colorSample.setColor(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
			if (penPanel.alphaSample != null)
				penPanel.alphaSample.setColor(penSettingInfo.getPenAlphaColor());
		}
		// Colour and alpha are joined by OR: alpha 255 and colour 0x00FF0000 give 0xFFFF0000.
		if (settingChangeListener != null)
			settingChangeListener.onColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
		if (settingChangedListener != null)
			settingChangedListener.onPenColorChanged(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));

	}
	
	/**
	 * Pushes textSettingInfo into the text widgets: the palette listener and colour, the size
	 * spinner (index is size minus 5, so 12 selects 7), the controller, the style toggles, the
	 * font spinner, the swatch and the picker.
	 */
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
		// The toggles and the font spinner are only updated once setTextViews has filled
		// spinnerViews.
		if (spinnerViews != null) {
			updateStageState(false);
			updateTextTypeButtons();
			if (fontSpinner != null)
				updateFontSpinner();
		}
		if (textPanel != null)
			if (textPanel.textColorView != null)
				textPanel.textColorView.setColor(textSettingInfo.getTextColor());
		
		if (textColorPicker != null) {
			textColorPicker.setColor(textColorPalette, textSettingInfo.getTextColor());
		}
	}
	
	/**
	 * Gives the filling palette its listener and current colour, syncs the picker with the palette
	 * and reports the colour to the full listener.
	 */
	private void applyFillingSettings() {
		if (fillingSettingInfo == null)
			return;
		if (fillingColorPalette != null) {
			fillingColorPalette.setListener(fillingPaletteListener, fillingSettingInfo.getFillingColor());
			fillingColorPalette.setColor(fillingSettingInfo.getFillingColor());
		}
		if (fillingColorPicker != null)
			fillingColorPicker.setColor(fillingColorPalette, fillingSettingInfo.getFillingColor());
		
		if (settingChangedListener != null)
			settingChangedListener.onFillingColorChanged(fillingSettingInfo.getFillingColor());
	}
	
	/**
	 * Clears every reachable button, then for the button equal to v stores the loop index as the
	 * pen type and applies it. Matching goes by position in penTypeIndexes, so clicking
	 * penTypeButtons[3] selects type 2. A view matching no button is only highlighted and the
	 * panel refreshed, leaving the type unchanged.
	 */
	private void selectPenType(View v) {
		if (penSettingInfo == null)
			return;
		
		for (int i = 0; i < 6; i++) {
			if (penTypeIndexes[i] <= 5 && penTypeButtons[penTypeIndexes[i]] != null) {
				penTypeButtons[penTypeIndexes[i]].setSelected(false);
				if (v.equals(penTypeButtons[penTypeIndexes[i]])) {
					penSettingInfo.setPenType(i);
					applyPenType(i);
					if (penSettingPreView != null) {
						penSettingPreView.setType(penSettingInfo.getPenType());
						penSettingPreView.setPenWidth(penSettingInfo.getPenWidth());
						penSettingPreView.setPenColor(penSettingInfo.getPenColor() | (penSettingInfo.getPenAlpha() << 24));
					}
					// Samples are skipped for type 4, as elsewhere in the pen code.
					if (penPanel != null && penSettingInfo.getPenType() != 4) {
						if (penPanel.colorSample != null)
							penPanel.colorSample.setColor(penSettingInfo.getPenColor() | 0xFF000000);
						if (penPanel.alphaSample != null)
							penPanel.alphaSample.setColor(penSettingInfo.getPenAlphaColor());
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
		
		// The highlight is set after the loop because the loop clears every button, v included.
		v.setSelected(true);
		
		refreshPenView();
	}
	
	/**
	 * Selects the first spinner entry whose font name equals the current font; a null or unknown
	 * font leaves the spinner as it was. The controller and swatch are then refreshed from
	 * textSettingInfo.
	 */
	private void updateFontSpinner()
	{
		if (textSettingInfo == null)
			return;
		
		if(presetNames != null)
		{
			String font = textSettingInfo.getTextFont();
			for(int i = 0; i < presetNames.size(); i ++)
			{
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
		
		// Slots 1 to 3 are cleared before the switch selects those whose bits are set, so type 0
		// or any value above 7 leaves all three cleared. For example type 5, that is 1 + 4,
		// selects slots 1 and 3.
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
		// applyTextType then pushes the type to the mode setting and resyncs the size spinner and
		// palette.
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
	
	/**
	 * Applies a font name: the mode setting is updated first, then textSettingInfo, then the
	 * controller and swatch. Nothing happens before textSettingInfo exists.
	 */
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
	
	/**
	 * Flips the clicked toggle and rebuilds the type from all three: slot 1 adds 1, slot 2 adds 2
	 * and slot 3 adds 4. With bold on, clicking italic gives 1 | 2 = 3; clicking bold again then
	 * gives 2.
	 */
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

    /**
     * Applies a pen type to the panel, mode setting, widgets and listeners. toStrokeType and
     * getThicknessParameter convert the int; the highlighter stroke type gets an alpha sample
     * using the pen alpha, every other type an alpha of 0. The flag passed to updatePenType
     * mirrors whether the panel's preview is currently visible.
     */
    private void applyPenType(int type) {
        StrokeSprite.Type strokeType = PenSettingInfo.toStrokeType(type);

        StrokeSprite.ThicknessParameter strokeParameter = getThicknessParameter(type);

        if (penAlphaSeekBar == null || penPanel == null) {
            // nothing to update while the pen panel is not created
        } else if (strokeType != StrokeSprite.Type.Hightlighter) {
            if (penPanel.alphaSample != null) {
                penPanel.alphaSample.setAlpha(0);
            }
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

        // Stroke type and thickness parameter, plus colour and width except for type 4, go to the
        // mode setting once a stage exists.
        if (modeContext != null && modeContext.stage != null) {
            modeContext.setting.setStrokeType(strokeType);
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

        // Both listeners hear the type last, after all other state has been updated.
        if (settingChangeListener != null) {
            settingChangeListener.onPenTypeChanged(type);
        }

        if (settingChangedListener != null) {
            settingChangedListener.onPenTypeChanged(type);
        }
    }

    /**
     * Sends the text type and colour to the mode setting when a stage exists, then resyncs the
     * size spinner and palette from textSettingInfo. spinnerViews must already be filled whenever
     * textSettingInfo exists.
     */
    private void applyTextType(int type) {
        if (modeContext != null && modeContext.stage != null) {
            modeContext.setting.setTextType(type);
            if (textSettingInfo != null) {
                modeContext.setting.setTextColor(textSettingInfo.getTextColor());
            }
        }

        if (textSettingInfo != null) {
            if ((Spinner) spinnerViews[0] != null) {
                ((Spinner) spinnerViews[0]).setSelection(textSettingInfo.getTextSize() - FONT_SIZE_MIN); // If the value is 0 then it is out of range
            }

            if (textColorPalette != null) {
                textColorPalette.setColor(textSettingInfo.getTextColor());
            }
        }
    }

    /**
     * Thickness model per pen type: 0, 2 and 5 use SpeedAndPressure, 1 uses Pressure and 3 uses
     * Constant; type 4 and any other value fall through to the Constant default.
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
        // Any other position returns before anything is hidden.
        switch (position) {
            case 1:
            case 2:
            case 3:
            case 4:
                break;
            default:
                return;
        }

        // Other panels are hidden first, so at most one is visible afterwards. Each branch goes
        // through its get*SettingView, which builds the panel on first use, and notifies the
        // listener only when the panel was not already visible. Position 3 is ignored while
        // textSettingHidden is set, though the others are still hidden.
        hideOtherViews(position);
        if (position == 1) {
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

    /**
     * Hides each visible panel and reports it. The enabled flag is tested before the getter, so a
     * panel that was never built is not built just to be closed.
     */
    public void closeView() {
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

        // The same checks as closeView, except that the panel at position is left as it is.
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
     * Overrides View.isShown with a different meaning: true when any built panel is visible.
     * refreshPenView, refreshEraserView and refreshFillingView call this version, so their updates
     * run only while some panel, not necessarily their own, is open.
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
     * Checks one position; an unbuilt panel, an unknown position, and position 3 while
     * textSettingHidden is set all give false.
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
     * One entry per child of the group, in child order.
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

    /**
     * Stores the eraser panel's clear-all button.
     */
    private void setEraserPanelView(View view) {
        clearAllButton = view;
    }

    /**
     * Entry j holds child j + 1, so the group's first child is not stored, and the last entry
     * reads one past the end, where ViewGroup.getChildAt returns null.
     */
    private void setTextViews(ViewGroup group) {
        spinnerViews = null;
        spinnerViews = new View[group.getChildCount()];

        for (int j = 0; j < group.getChildCount(); j++) {
            spinnerViews[j] = group.getChildAt(j + 1);
        }
    }

    private void setFontSpinner(Spinner view) {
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
        eraserPanelRoot = view;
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

    /**
     * Builds the eraser panel once, the large variant at medium density (160 dpi). Texts come from
     * the map when mapped, with "R.string.delete_all" preferred over "R.string.clear_all". A width
     * bar maximum of 69 gives eraser widths 0 to 69.
     */
    private void initEraserView() {
        if (getContext() != null && eraserPanel == null) {
            if (getContext().getResources().getDisplayMetrics().densityDpi == 160) {
                eraserPanel = new LargeEraserSettingView(getContext(), resourcePath);
            } else {
                eraserPanel = new EraserPanel(getContext(), resourcePath);
            }
        }

        if (resourceIdMap.containsKey("R.string.eraser_settings") && eraserPanel != null) {
            eraserPanel.setTitleText(resourceIdMap.get("R.string.eraser_settings"));
        }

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
            eraserPanel.widthSeekBar.setMax(69);
            setEraserPanelView(eraserPanel.clearAllButton);
            eraserCloseButton = eraserPanel.closeButton;
        }
    }

    /**
     * Builds the pen panel once: the compact holder at 160 dpi, otherwise the full layout. Only
     * the full layout gets the touch, scroll and pallet listeners that drive the custom scroll
     * handle. The root layout must already have layout params for penSettingWidth to be read.
     */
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
            penSettingWidth = this.penSettingRootView.getLayoutParams().width;

            setPenSettingsPanel(penPanel.settingsPanel);
            setPenColorSlider(penPanel.colorPalette);
            setPenColorSliderLinker(penPanel.colorPreview);
            setPenWidthSeekBar(penPanel.widthSeekBar);
            // Maximum 71 gives widths 1 to 72 after penWidthListener's +1; the alpha bar runs 0 to
            // 255.
            penPanel.widthSeekBar.setMax(71);
            setPenAlphaSeekBar(penPanel.alphaSeekBar);
            penPanel.alphaSeekBar.setMax(255);
            setPenTypeButtons(penPanel.penTypeLayout);

            setPenPreView(penPanel.preView);
            penCloseButton = penPanel.closeButton;

            if (penPanel.leftPositionButton != null) {
                penPanel.leftPositionButton.setOnClickListener(alignmentClickListener);
                penPanel.rightPositionButton.setOnClickListener(alignmentClickListener);
            }

            if (penPanel.touchArea != null && !(penPanel instanceof CompactPenSettingHolder))
                penPanel.touchArea.setOnTouchListener(penTouchListener);
            if (penPanel.scrollView != null && !(penPanel instanceof CompactPenSettingHolder))
                penPanel.scrollView.setOnScrollChangedListener(scrollListener);
            if (penPanel.palletView != null && !(penPanel instanceof CompactPenSettingHolder))
                penPanel.palletView.setOnLayoutListener(palletListener);
        }
    }

    /**
     * Builds the text panel once, the large variant at 160 dpi, applies mapped strings and the
     * spinner layout, stores its widgets, and starts with the font tab and left alignment
     * selected.
     */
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
            setFontSpinner(textPanel.fontSpinner);
            setTextViews(textPanel.optionLayout);
            setTextSettingsController(textPanel.textPreview);
            setTextColorSlider(textPanel.colorPalette);
            setTextColorSliderLinker(textPanel.colorPreview);
            textCloseButton = textPanel.closeButton;

            if (textPanel.fontTabButton != null && textPanel.paragraphTabButton != null) {
                textPanel.fontTabButton.setOnClickListener(textTypeClickListener);
                textPanel.paragraphTabButton.setOnClickListener(textTypeClickListener);
                (textPanel.fontTabButton).setSelected(true);
                (textPanel.paragraphTabButton).setSelected(false);
            }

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

    /**
     * Builds the filling panel once, the large variant at 160 dpi, applies mapped strings, stores
     * its palette, picker and close button, and wires its position buttons to the shared alignment
     * handler.
     */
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
            fillingCloseButton = fillingPanel.closeButton;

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

    /**
     * Saves only what was set up: pen data covers the eraser too, since the eraser width lives in
     * penSettingInfo, and text is skipped while textSettingHidden is set. The panels are released
     * afterwards.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // save the current settings
        if (penViewEnabled || eraserViewEnabled) {
            savePenSettings();
        }

        if (textViewEnabled && !textSettingHidden) {
            saveTextSettings();
        }

        if (fillingViewEnabled) {
            saveFillingSettings();
        }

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

    /**
     * Copies penSettingInfo into every pen widget, but only while isShown reports a visible panel.
     * Type 4 skips all pen controls, and invalidate runs in every case.
     */
    private void refreshPenView() {
        if (penSettingInfo == null || !isShown()) {
            // nothing to refresh while no setting view is shown
        } else {
            if (penWidthSeekBar != null && penSettingInfo.getPenType() != 4 && penWidthSeekBar.getProgress() != penSettingInfo.getPenWidth()) {
                penWidthSeekBar.setProgress(penSettingInfo.getPenWidth() - 1); // If the value is 0 then it is out of range
            }
            if (penAlphaSeekBar != null && penSettingInfo.getPenType() != 4 && penAlphaSeekBar.getProgress() != penSettingInfo.getPenAlpha()) {
                // The alpha bar is moved only for type 3, the one type whose alpha controls are
                // shown further down.
                if (penSettingInfo.getPenType() == 3)
                    penAlphaSeekBar.setProgress(penSettingInfo.getPenAlpha());
            }
            if (penColorPalette != null && penSettingInfo.getPenType() != 4) {
                penColorPalette.setColor(penSettingInfo.getArgbColor());
            }
            if (penColorPicker != null) {
                penColorPicker.setColor(penColorPalette, penSettingInfo.getPenColor());
            }

            // Update the preview
            if (penSettingPreView != null && penSettingInfo.getPenType() != 4) {
                penSettingPreView.setType(penSettingInfo.getPenType());
                penSettingPreView.setPenColor((penSettingInfo.getPenAlpha() << 24 & 0xff000000) | penSettingInfo.getPenColor());
                penSettingPreView.setPenWidth(penSettingInfo.getPenWidth());
                penSettingPreView.setPenAlpha(penSettingInfo.getPenAlpha());
            }

            // select the button of the current pen type
            if (penPanel != null && penSettingInfo.getPenType() != 4) {
                // penTypeIndexes needs at least 6 entries; an index above 5 is skipped, and
                // a null button is left alone.
                for (int i = 0; i < 6; i++) {
                    if (penTypeIndexes[i] <= 5 && penTypeButtons[penTypeIndexes[i]] != null)
                        penTypeButtons[penTypeIndexes[i]].setSelected(false);
                }
                // Unlike the loop above, this lookup has no bound check, so the pen type must be a
                // valid index into penTypeIndexes.
                if (penSettingInfo.getPenType() != 4)
                    penTypeButtons[penTypeIndexes[penSettingInfo.getPenType()]].setSelected(true);

                // set up pen color
                int tmpColor = (penSettingInfo.getPenAlpha() << 24 & 0xff000000) | penSettingInfo.getPenColor();
                if (penPanel.colorSample != null) {
                    penPanel.colorSample.setColor(0xff000000 | (tmpColor & 0x00ffffff));
                }
                if (penPanel.alphaSample != null) {
                    penPanel.alphaSample.setColor(penSettingInfo.getPenAlphaColor());
                }
                if (penPanel.penColorIcon != null) {
                    // LightingColorFilter(0, tmpColor) multiplies the icon's RGB by 0 and adds the
                    // colour's RGB, so the icon is painted in the pen colour while keeping its own
                    // alpha.
                    penPanel.penColorIcon.setColorFilter(new LightingColorFilter(0, tmpColor));
                }
                penPanel.updatePreview(penSettingInfo.getPenType(), penSettingInfo.getPenColor(), penSettingInfo.getPenAlpha(), penSettingInfo.getPenWidth());


                // Only type 3 shows the alpha controls; every other type hides the whole alpha
                // layout and clears the alpha sample.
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
        // Moves the eraser bar to the stored width, only while a panel is shown and the value
        // differs.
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
        // Copies textSettingInfo into the size spinner, controller, palette, picker, swatch,
        // preview and alignment buttons. Unlike the pen and filling refresh it does not check
        // isShown, so spinnerViews must be filled whenever this runs with textSettingInfo set.
        if (textSettingInfo != null) {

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
                    // The picker receives only the RGB part, so 0x80FF0000 becomes 0x00FF0000.
                    textColorPicker.setColor(textColorPalette, textSettingInfo.getTextColor() & 0x00ffffff);
                }
            }

            if (textPanel != null) {
                int tempColor = textSettingInfo.getTextColor();

                if (textPanel.textColorView != null) {
                    textPanel.textColorView.setColor(0xff000000 | (tempColor & 0x00ffffff));
                }

                textPanel.updatePreview(textSettingInfo.getTextType(), textSettingInfo.getTextColor(), textSettingInfo.getTextSize());

                if (textPanel.alignLeftButton != null && textPanel.alignCenterButton != null && textPanel.alignRightButton != null) {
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

    /**
     * While a panel is shown, syncs the palette and picker to the filling colour and pushes the
     * whole filling setting to the canvas.
     */
    private void refreshFillingView() {
        if (fillingSettingInfo != null && isShown()) {
            if (fillingColorPalette != null) {
                fillingColorPalette.setColor(fillingSettingInfo.getArgbColor());
                if (fillingColorPicker != null) {
                    fillingColorPicker.setColor(fillingColorPalette, fillingSettingInfo.getFillingColor() & 0x00ffffff);
                }
            }

            if (modeContext != null) {
                ((CanvasView) modeContext.view).applyFillingSetting(fillingSettingInfo);
            }
        }
        invalidate();
    }

	/**
	 * Copies another PenSettingInfo into this view's own, creating it on first use. Per-type
	 * values are copied by making each type 0 to 5 current in turn; then the eraser width and the
	 * incoming current type are copied.
	 */
	void applyPenSettingInfo(PenSettingInfo penSettingInfo) {
		if (this.penSettingInfo == null) {
			if (getContext() == null)
				return;

			this.penSettingInfo = new PenSettingInfo(getContext());
		}

		if (this.penSettingInfo == null)
			return;

		for (int i = 0; i < 6; i++) {
			this.penSettingInfo.setPenType(i);
			this.penSettingInfo.setPenColor(penSettingInfo.getPenColor(i));
			this.penSettingInfo.setPenWidth(penSettingInfo.getPenWidth(i));
			this.penSettingInfo.setPenAlpha(penSettingInfo.getPenAlpha(i));
		}

		this.penSettingInfo.setEraserWidth(penSettingInfo.getEraserWidth());
		this.penSettingInfo.setPenType(penSettingInfo.getPenType());

		// pen type 4 is the eraser; the buttons exist once the pen panel is built
		if (penSettingInfo.getPenType() != 4 && penTypeButtons != null) {
			// Selecting the type's button runs applyPenType and refreshPenView, so the widgets,
			// mode setting and canvas catch up.
			selectPenType(penTypeButtons[penTypeIndexes[penSettingInfo
					.getPenType()]]);
			this.penSettingInfo.setPenColor(this.penSettingInfo.getPenColor());
		}

		// First call after a listener was parked: it becomes the active listener, receives the
		// pen's current type, colour, width and alpha, and the parked slot is emptied.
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

	/**
	 * Copies another TextSettingInfo into this view's own, creating it with the text listener on
	 * first use, then replays to a parked listener in the same way as the pen version.
	 */
	void applyTextSettingInfo(TextSettingInfo textSettingInfo) {
		if (this.textSettingInfo == null) {
			if (getContext() == null)
				return;

			this.textSettingInfo = new TextSettingInfo(getContext());
			this.textSettingInfo.setSettingListener(textSettingListener);
		}

		if (this.textSettingInfo == null)
			return;

		// Copy order: font, alignment, colour, type, size.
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

	/**
	 * Copies the filling colour into this view's own filling setting, creating it with the alpha
	 * listener on first use, and replays it to a parked listener.
	 */
	void applyFillingSettingInfo(FillingSettingInfo fillingSettingInfo) {
		if (this.fillingSettingInfo == null) {
			if (getContext() == null)
				return;

			this.fillingSettingInfo = new FillingSettingInfo(getContext());
			this.fillingSettingInfo.setAlphaListener(fillingSettingListener);
		}

		if (this.fillingSettingInfo == null)
			return;

		this.fillingSettingInfo.setFillingColor(fillingSettingInfo
				.getFillingColor());
		if (externalSettingListener != null) {
			settingChangedListener = externalSettingListener;
			settingChangedListener.onFillingColorChanged(this.fillingSettingInfo
					.getFillingColor());
			externalSettingListener = null;
		}
	}

	/**
	 * Keeps the existing info and copies only values that differ; the eraser width is copied only
	 * when the incoming type is 4. Does nothing before the info exists. refreshPenView then
	 * updates the widgets if a panel is shown.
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

		// A null local font always counts as different, so the incoming font, even a null one, is
		// copied.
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

		if (this.textSettingInfo.getTextAlignment() != textSettingInfo
				.getTextAlignment())
			this.textSettingInfo.setTextAlignment(textSettingInfo
					.getTextAlignment());

		// The listener is reattached and every text widget resynced through applyTextSettings.
		this.textSettingInfo.setSettingListener(textSettingListener);
		applyTextSettings();
	}

	/**
	 * Copies a changed filling colour, reattaches the alpha listener and resyncs the filling
	 * widgets.
	 */
	void syncFillingSettingInfo(FillingSettingInfo fillingSettingInfo) {
		if (this.fillingSettingInfo == null)
			return;

		if (this.fillingSettingInfo.getFillingColor() != fillingSettingInfo
				.getFillingColor())
			this.fillingSettingInfo.setFillingColor(fillingSettingInfo
					.getFillingColor());
		this.fillingSettingInfo.setAlphaListener(fillingSettingListener);
		applyFillingSettings();
	}

	void setVisibilityListener(PanelVisibilityListener panelVisibilityListener2) {
		panelVisibilityListener = panelVisibilityListener2;
	}

	/**
	 * eraserPanel must already exist, meaning getEraserSettingView has run. Visible maps to option
	 * 0 with the panel expanded, hidden to option 1 with it collapsed.
	 */
	public void setEraserClearAllVisible(boolean visible) {
		if (visible) {
			eraserSizeOption = 0;
			eraserPanel.setExpanded(true);
		} else {
			eraserSizeOption = 1;
			eraserPanel.setExpanded(false);
		}

	}
	

	String getSettingLabel() {
		return insertTextLabel;
	}

	public void setOnSettingChangedListener(OnSettingChangedListener listener) {
		// A listener parked earlier blocks later calls until an apply*SettingInfo call consumes
		// it. Without a canvas the listener is parked; with one it becomes active at once.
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
	 * Accepts 0 (normal), 1 (wide) and 2 (simple), and returns false for anything else, leaving
	 * state untouched. differentSize is true when isSimple flips: options 0 and 1 clear it and
	 * option 2 sets it, so only a switch into or out of simple reports a size change to
	 * updatePenViewWidth.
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
		return textSizeOption;
	}

	/**
	 * 0 and 2 collapse the text panel and 1 expands it; other values return false without change.
	 * The option is stored even before the panel exists, and getTextSettingView applies it later.
	 */
	public boolean setTextSettingViewSizeOption(int settingViewSizeOption) {
		if (settingViewSizeOption == 0
				|| settingViewSizeOption == 2) {
			textSizeOption = settingViewSizeOption;
			if (textPanel != null)
				textPanel.setExpanded(false);
			return true;
		} else if (settingViewSizeOption == 1) {
			textSizeOption = settingViewSizeOption;
			if (textPanel != null)
				textPanel.setExpanded(true);
			return true;
		}

		return false;
	}

	public int getEraserSettingViewSizeOption() {
		return eraserSizeOption;
	}

	/**
	 * Same mapping for the eraser panel: 0 and 2 collapse, 1 expands, anything else returns false.
	 */
	public boolean setEraserSettingViewSizeOption(int settingViewSizeOption) {
		if (settingViewSizeOption == 0
				|| settingViewSizeOption == 2) {
			eraserSizeOption = settingViewSizeOption;
			if (eraserPanel != null)
				eraserPanel.setExpanded(false);
			return true;
		} else if(settingViewSizeOption == 1){
			eraserSizeOption = settingViewSizeOption;
			if (eraserPanel != null)
				eraserPanel.setExpanded(true);
			return true;
		}

		return false;
	}

	public int getFillingSettingViewSizeOption() {
		return fillingSizeOption;
	}

	/**
	 * Same mapping for the filling panel: 0 and 2 collapse, 1 expands, anything else returns
	 * false.
	 */
	public boolean setFillingSettingViewSizeOption(int settingViewSizeOption) {
		if (settingViewSizeOption == 0
				|| settingViewSizeOption == 2) {
			fillingSizeOption = settingViewSizeOption;
			if (fillingPanel != null)
				fillingPanel.setExpanded(false);
			return true;
		} else if (settingViewSizeOption == 1) {
			fillingSizeOption = settingViewSizeOption;
			if (fillingPanel != null)
				fillingPanel.setExpanded(true);
			return true;
		}

		return false;
	}

	/**
	 * Shows the empty-state view when the list has no rows and hides the add button once there are
	 * 12 rows. emptyPresetView must exist whenever presetListView does.
	 */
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

	/**
	 * Looks up a preset by index and ignores an unknown one. The type is set first, so the colour,
	 * alpha and width setters run with it current, and selecting that type's button then applies
	 * everything.
	 */
	private void applyPreset(int presetIndex) {
		PresetItem preset = presetDataManager.getPreset(presetIndex);

		if (preset == null)
			return;
		int penType = preset.getPenType();
		penSettingInfo.setPenType(penType);
		penSettingInfo.setPenColor(preset.getPenColor());
		penSettingInfo.setPenAlpha(preset.getPenAlpha());
		penSettingInfo.setPenWidth(preset.getPenWidth());
		selectPenType(penTypeButtons[penTypeIndexes[penType]]);
	}

	// 프리셋 삭제 다이얼로그
	private void showPresetDeleteDialog(final int i) {
		// The message uses the mapped resource id when present, else the built-in text; only OK
		// removes preset i, while cancel just closes the dialog.
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		if (resourceIdMap.containsKey("R.string.pen_settings_preset_delete_msg")) {
			builder.setMessage(resourceIdMap.get("R.string.pen_settings_preset_delete_msg").intValue());
		} else {
			builder.setMessage(deletePresetMessage);
		}

		builder.setPositiveButton(android.R.string.ok,
				new DialogInterface.OnClickListener() {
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

		// Title from the mapped resource id, else deleteButtonText.
		if (resourceIdMap.containsKey("R.string.pen_settings_preset_delete_title")) {
			dialog.setTitle(resourceIdMap.get("R.string.pen_settings_preset_delete_title").intValue());
		} else {
			dialog.setTitle(deleteButtonText);
		}
		dialog.show();
	}

	/**
	 * Lazy access for other classes: the manager and its loaded presets exist after the first call
	 * even if the pen panel was never built.
	 */
	PresetDataManager getPresetDataManager() {
		if (presetDataManager == null) {
			initPresetManager();
		}
		return presetDataManager;
	}

	/**
	 * textSettingHidden is static, so this affects every instance. While it is true,
	 * the text panel is not shown and saveTextSettings writes nothing.
	 */
	static void setSuppressTextSave(boolean b) {
		textSettingHidden = b;
	}

	/**
	 * Saves six PenData entries, one per pen type, each with that type's colour, width and alpha;
	 * slot 4 stores the eraser width as its size instead.
	 */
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
			if (i == 4)
				datas[i].setPenSize(penSettingInfo.getEraserWidth());
		}

		preferencesManager.savePenData(datas);

		// For type 4, saveCurrentPenType receives the canvas view's currentLayer, so canvasView
		// must be set in that case.
		if (penSettingInfo.getPenType() == 4)
			preferencesManager.saveCurrentPenType(canvasView.currentLayer);
		else
			preferencesManager.saveCurrentPenType(penSettingInfo.getPenType());
	}

	private void saveTextSettings() {
		if ((textSettingInfo == null) || textSettingHidden) {
			return;
		}

		TextData data = new TextData();
		data.setSize(textSettingInfo.getTextSize());
		data.setColor(textSettingInfo.getTextColor());
		data.setType(textSettingInfo.getTextType());
		data.setFont(textSettingInfo.getTextFont());
		// The alignment is stored by its enum name, such as "ALIGN_CENTER".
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
	 * The one-time setup runs only while penViewEnabled is false. The panel is attached hidden,
	 * and the listener hears about a close only if the panel was visible before.
	 */
	View getPenSettingView() {
		if (penRootView == null)
			initPenView();

		if ((penRootView != null) && (!penViewEnabled)) {
			// A default pen setting is created on first setup when none was applied yet, so the
			// widgets have values to show.
			if (penSettingInfo == null && getContext() != null)
				penSettingInfo = new PenSettingInfo(getContext());

			if (penSettingInfo != null)
				applyPenSettings();

			// The root is added at most once and then starts hidden; the listener hears of that
			// hide only if the root was visible.
			if (penRootView.getParent() != this)
				addView(penRootView);

			boolean bVisible = penRootView.getVisibility() == View.VISIBLE;

			penRootView.setVisibility(View.GONE);

			if ((panelVisibilityListener != null) && (bVisible))
				panelVisibilityListener.onPenPanelToggled(false);

			// The preset list widgets come from penPanel, which exists at this point.
			initPresetManager();
			initPresetList();
			setPresetListeners();

			setPenSettingViewSizeOption(panelMode);

			// The flag is raised only after setup. Until then isShown skips the pen panel, so the
			// isShown check reached through applyPenSettings and refreshPenView does not call back
			// into this method.
			penViewEnabled = true;

			updatePenSettingVisibility(false, false);
		}
		return penRootView;
	}

	View getTextSettingView() {
		if (textRootView == null) {
			initTextView();
		}

		if ((textRootView != null) && (!textViewEnabled)) {
			// A fresh TextSettingInfo is created on first setup, replacing any held one, and gets
			// its listener before the widgets are wired and filled.
			if (getContext() != null)
				textSettingInfo = new TextSettingInfo(getContext());

			if (textSettingInfo != null)
				textSettingInfo.setSettingListener(textSettingListener);

			if (textRootView.getParent() != this)
				addView(textRootView);

			boolean bVisible = textRootView.getVisibility() == View.VISIBLE;

			textRootView.setVisibility(View.GONE);

			if ((panelVisibilityListener != null) && (bVisible))
				panelVisibilityListener.onTextPanelToggled(false);

			setTextListeners();

			if (textSettingInfo != null)
				applyTextSettings();

			setTextSettingViewSizeOption(textSizeOption);

			textViewEnabled = true;
		}
		return textRootView;
	}

	View getFillingSettingView() {
		if (fillingRootView == null) {
			initFillingView();
		}

		if ((fillingRootView != null) && (!fillingViewEnabled)) {
			// Same pattern as text: a fresh info with its alpha listener, widgets filled, root
			// attached hidden, listeners wired, size option reapplied.
			if (getContext() != null)
				fillingSettingInfo = new FillingSettingInfo(getContext());

			if (fillingSettingInfo != null)
				fillingSettingInfo.setAlphaListener(fillingSettingListener);

			if (fillingSettingInfo != null)
				applyFillingSettings();

			if (fillingRootView.getParent() != this) 
				addView(fillingRootView);

			boolean bVisible = fillingRootView.getVisibility() == View.VISIBLE;
			
			fillingRootView.setVisibility(View.GONE);

			if ((panelVisibilityListener != null) && (bVisible))
				panelVisibilityListener.onFillingPanelToggled(false);

			setFillingListeners();
			setFillingSettingViewSizeOption(fillingSizeOption);

			fillingViewEnabled = true;
		}
		return fillingRootView;
	}

	View getEraserSettingView() {
		if (eraserPanelRoot == null) {
			initEraserView();
		}

		// The eraser panel has no info object of its own; its width is read from penSettingInfo.
		if ((eraserPanelRoot != null) && (!eraserViewEnabled)) {
			if (eraserPanelRoot.getParent() != this)
				addView(eraserPanelRoot);

			boolean bVisible = eraserPanelRoot.getVisibility() == View.VISIBLE;

			eraserPanelRoot.setVisibility(View.GONE);

			if ((panelVisibilityListener != null) && (bVisible))
				panelVisibilityListener.onEraserPanelToggled(false);

			setEraserListeners();
			setEraserSettingViewSizeOption(eraserSizeOption);

			eraserViewEnabled = true;
		}
		return eraserPanelRoot;
	}

	/**
	 * Moves the scroll handle to position, in pixels from the top of the bar, and with scroll true
	 * scrolls the content in proportion. The track is bar height minus padding minus handle
	 * height, e.g. 400 - 20 - 40 = 340, and position is clamped to 0..340. Position 170 with a
	 * scroll range of 600 scrolls to 600 * 0.5 = 300.
	 */
	private void setHandlePosition(float position, boolean scroll) {
		if ((penPanel == null) || (penPanel.scrollBar == null)
			|| (penPanel.scrollHandle == null))
			return;

		int barHeight = penPanel.scrollBar.getHeight();
		int handleHeight = penPanel.scrollHandle.getHeight();

		// Before the first layout both heights are 0, and nothing is moved.
		if ((barHeight <= 0) || (handleHeight <= 0)) {
			return;
		}

		int barLength = barHeight - penPanel.getScrollBarPadding() - handleHeight;
		int scrollDist = 0;


		float scrollRange = getScrollRange();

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
			scrollDist = (int) (scrollRange * (position / barLength));
			if (scrollDist < 0)
				scrollDist = 0;
			else if (scrollDist > scrollRange)
				scrollDist = (int) scrollRange;
			penPanel.scrollView.scrollTo(0, scrollDist);
		}
	}

	/**
	 * First sets the bar's visibility from the scroll range and panel mode and widens or narrows
	 * the pen view on a flip, then maps scrollY onto the handle track without scrolling the
	 * content back.
	 */
	private void updateWidthBarLayout(int scrollY) {
		if ((penPanel == null) || (penPanel.scrollBar == null))
			return;

		int barHeight = penPanel.scrollBar.getHeight();
		int handleHeight = penPanel.scrollHandle.getHeight();
		int scrollRange = getScrollRange();
		boolean differentSize = false;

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

		// The bar's relayout runs 100 ms later; the heights used by the handle math below were
		// read before this call changed anything.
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
		// Example: track 340, scrollY 160 and range 600 give 340 * 0.2667 = 90.67, cut to 90 by
		// the int cast.
		float handlePos = (float) (int) (barLength * (((float) scrollY / scrollRange)));

		setHandlePosition(handlePos, false);
	}

	/**
	 * Schedules a relayout and redraw of the pen root layout 100 ms later, if the pen panel
	 * exists.
	 */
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

	/**
	 * Sets which pen panel parts show, for the full layout only. In mode 1 with the detail layout
	 * hidden, the bar is hidden and the lower layout made visible. Otherwise both layouts show,
	 * the header becomes clickable, and size decides the bar: with no scroll range it shows only
	 * when size is true, with a positive range only when size is false.
	 */
	void updatePenSettingVisibility(boolean force, boolean size) {
		boolean differentSize = false;

		if ((penPanel == null) || (penPanel instanceof CompactPenSettingHolder)
				|| (penPanel.scrollBar == null))
			return;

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

		if (getScrollRange() <= 0) {
			if (((penPanel.scrollBar.getVisibility() == View.VISIBLE) && (!size))
					|| ((penPanel.scrollBar.getVisibility() == View.GONE) && (size)))
				differentSize = true;

	        // differentSize is true when the bar's visibility is about to change, for example
	        // range 0, size false and the bar currently visible.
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

	/**
	 * Content height minus viewport height, e.g. 1000 - 400 = 600; zero or negative when
	 * everything fits, and 0 when there is no scroll view.
	 */
	private int getScrollRange() {
		if ((penPanel == null) || (penPanel.scrollView == null))
			return 0;

		int scrollHeight = penPanel.scrollView.getHeight();

		return penPanel.scrollView.computeVerticalScrollRange() - scrollHeight;
	}

	public boolean getCustomClearAll()
	{
		return clearAllDisabled;
	}
	
	/**
	 * Set true to keep the clear-all button from clearing the canvas; listeners are still called
	 * either way.
	 */
	public void setCustomClearAll(boolean bCustomClearAll)
	{
		clearAllDisabled = bCustomClearAll;
	}
	
	/**
	 * Acts only for option 1 and when a visibility flip was reported. The width is penSettingWidth plus
	 * each visible side part with its margins. For example, 300 plus a side layout of 60+5+5 plus
	 * a bar of 20+2+2 gives 394.
	 */
	private void updatePenViewWidth(int penSettingViewSizeOption,
			boolean differentSize) {
		if (!differentSize || (penSettingViewSizeOption != 1) || (penPanel == null))
			return;

		int penSettingViewWidth = penSettingWidth;

		// Widths come from LayoutParams.width, so the side layout and the bar need fixed pixel
		// widths here.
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

		// The width is changed in place on penRootView's existing layout params. penRootView is the
		// view getPenSettingView returns.
		penRootView.getLayoutParams().width = penSettingViewWidth;
	}
}
