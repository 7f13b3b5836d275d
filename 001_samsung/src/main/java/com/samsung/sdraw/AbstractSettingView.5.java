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
 * Hosts the pen, eraser, text and filling setting panels. Each control change is written to the
 * matching setting info, mirrored to modeContext.setting, and reported to the canvas and the
 * change listeners.
 */
public abstract class AbstractSettingView extends FrameLayout {
	private CanvasView canvasView;
	private ModeContext modeContext;
	PenSettingInfo penSettingInfo;
	TextSettingInfo textSettingInfo;
	FillingSettingInfo fillingSettingInfo;
	private PenSettingPreView penSettingPreView;
	private TextSettingPreView colorPickerBar;
	private View[] spinnerViews;
	private SeekBar penWidthSeekBar;
	private SeekBar penAlphaSeekBar;
	private ColorPaletteView penColorPalette;
	private ColorPreviewView penColorPreview;
	private ColorPaletteView textColorPalette;
	private ColorPaletteView fillingColorPalette;
	private ColorPreviewView fillingColorPreview;
	private SeekBar eraserWidthSeekBar;
	private View clearAllButton;
	private View penPanelButton;
	private View eraserButton;
	private View fillingPanel;
	private View alignmentPanel;
	private SettingChangeListener settingChangeListener;
	OnSettingChangedListener settingChangedListener;
	private Spinner fontSpinner;

	String resourcePath = "";

	///////////////////////////////////////////////////////////////////
	// font
	ArrayList<String> presetNames = new ArrayList<String>();
	/**
	 * Must stay index-aligned with presetNames: a matched label's index picks the font name at the
	 * same index.
	 */
	ArrayList<String> presetLabels = new ArrayList<String>();

	///////////////////////////////////////////////////////////////////
	// text

	ArrayList<String> sizeLabels = new ArrayList<String>();

	HashMap<String, Integer> resourceIdMap = new HashMap<String, Integer>();

	HashMap<String, String> fontPaths = new HashMap<String, String>();

	private int[] penSizeLevels = new int[] { 0, 1, 3, 4, 6, 2 };

	///////////////////////////////////////////////////////////////////
	// preset
	private PresetDataManager presetDataManager;
	private ListView presetListView;
	private PresetListAdapter presetListAdapter;

	String presetExistsMessage = "Already exists same pen setting";
	/**
	 * The 12 in this message must match the limit checked in presetAddClickListener.
	 */
	String maxPresetMessage = "Maximum number of Preset pens(12) reached";
	SharedPreferencesManager preferencesManager;

	PenPanelLayout penPanel;
	EraserPanelLayout eraserPanel;
	TextPanelLayout textPanel;
	FillingPanelLayout fillingPanel2;

	private PanelVisibilityListener panelVisibilityListener;
	OnSettingChangedListener additionalSettingChangedListener;

	private AdapterView.OnItemSelectedListener fontSelectedListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int pos,
								   long id) {
			String label = (String) fontSpinner.getSelectedItem();
			// Labels are compared case-insensitively and the loop does not stop at a match. If
			// labels repeat, the last matching entry's font is the one left applied.
			for (int i = 0; i < presetLabels.size(); i++) {
				if (presetLabels.get(i).equalsIgnoreCase(label)) {
					setTextFont(presetNames.get(i));
				}
			}
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			// empty
		}
	};

	private View.OnClickListener penClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					selectPenType(v);
					// Compact pen panels skip the width bar realignment after a pen type change.
					if (!(penPanel instanceof CompactPenPanelLayout)) {
						updateWidthBarLayout(penPanel.scrollView.getScrollY());
					}
				}
			};
	private View.OnClickListener panelClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleTextType(v);
				}
			};
	private View.OnClickListener hidePanelClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Only these four views are handled; a click from any other view does nothing.
					// Each one hides a single panel and reports it hidden, if a visibility
					// listener is set.
					if (v.equals(penPanelButton)) {
						getPenSettingView().setVisibility(GONE);
						if (panelVisibilityListener != null) {
							panelVisibilityListener.onPenPanelToggled(false);
						}
					} else if (v.equals(eraserButton)) {
						getEraserSettingView().setVisibility(GONE);
						if (panelVisibilityListener != null) {
							panelVisibilityListener.onEraserPanelToggled(false);
						}
					} else if (v.equals(fillingPanel)) {
						getTextSettingView().setVisibility(GONE);
						if (panelVisibilityListener != null) {
							panelVisibilityListener.onTextPanelToggled(false);
						}
					} else if (v.equals(alignmentPanel)) {
						getFillingSettingView().setVisibility(GONE);
						if (panelVisibilityListener != null) {
							panelVisibilityListener.onFillingPanelToggled(false);
						}
					}
				}
			};

	private SeekBar.OnSeekBarChangeListener penWidthListener =
			new SeekBar.OnSeekBarChangeListener() {
				@Override
				public void onStopTrackingTouch(SeekBar seekBar) {
					// Listeners and the canvas are updated only when the drag ends.
					// onProgressChanged updates previews and the live setting on every step.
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

						if (modeContext != null
								&& modeContext.stage != null) {
							modeContext.setting.setStrokeWidth(
									penSettingInfo.getPenWidth());
						}

					}
				}
			};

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

						if (modeContext != null
								&& modeContext.setting != null) {
							// The stroke color carries the combined alpha, so a change to alpha
							// alone must re-set the stroke color.
							modeContext.setting.setStrokeColor(
									penSettingInfo.getPenAlphaColor());
						}

						if (penPanel != null && penPanel.alphaColorPreview != null) {
							penPanel.alphaColorPreview.setColor(penSettingInfo
									.getPenAlphaColor());
						}
					}
				}
			};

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
					if (canvasView != null) {
						// On release the eraser width is copied into the canvas's own setting
						// info, not pushed through updatePenData.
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
						// Unlike pen width, there is no +1 offset, so progress 0 gives eraser
						// width 0.
						penSettingInfo.setEraserWidth(progress);
						if (modeContext != null
								&& modeContext.setting != null) {
							// The live stroke width follows the eraser bar only while the current
							// stroke type is Eraser. Otherwise the pen stroke width is left
							// untouched.
							if (modeContext.setting.getStrokeType() == StrokeSprite.Type.Eraser) {
								modeContext.setting
										.setStrokeWidth(penSettingInfo
												.getEraserWidth());
							}
						}

						if (eraserPanel != null) {
							eraserPanel.updatePreview(progress);
						}
					}
				}
			};

	private AdapterView.OnItemSelectedListener textSizeListener =
			new AdapterView.OnItemSelectedListener() {
				@Override
				public void onItemSelected(
						AdapterView<?> parent, View view, int position, long id) {
					// Size stays 0 when nothing is selected or the selected label is not in
					// sizeLabels.
					int textSize = 0;
					// size entries start at text size 5
					for (int i = 0; i < sizeLabels.size(); i++) {
						if (spinnerViews[0] != null
								&& ((Spinner) spinnerViews[0])
								.getSelectedItem() != null
								&& ((Spinner) spinnerViews[0]).getSelectedItem()
								.equals(sizeLabels.get(i))) {
							// The label at index i stands for text size i + 5, so the third label
							// gives size 7. sizeLabels must stay in ascending size order from 5.
							textSize = i + 5;
							break;
						}
					}

					if (colorPickerBar != null) {
						colorPickerBar.setTextSize(textSize);
					}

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

	private ColorPreviewView.OnColorPickListener textColorListener =
			new ColorPreviewView.OnColorPickListener() {
				@Override
				public void onColorPicked(int color, int x, int y) {
					if (textSettingInfo == null) {
						return;
					}

					textSettingInfo.setPickerPosition(x, y);
					textSettingInfo.setTextColor(color);

					if (colorPickerBar != null) {
						colorPickerBar.setTextColor(color);
					}

					if (textColorPalette != null) {
						textColorPalette.setColor(color);
					}

					if (textPanel != null) {
						if (textPanel.colorPreview != null) {
							// The color preview always shows the color fully opaque, whatever
							// alpha the setting holds.
							textPanel.colorPreview.setColor(0xFF << 24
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

	private ColorPreviewView.OnColorPickListener fillingColorListener =
			new ColorPreviewView.OnColorPickListener() {
				@Override
				public void onColorPicked(int color, int x, int y) {
					if (fillingSettingInfo == null) {
						return;
					}

					fillingSettingInfo.setPickerPosition(x, y);

					// Filling colors from the picker get the 0xFE alpha marker, the same as pen
					// picker colors.
					fillingSettingInfo.setPaletteColor(0xFE << 24 | (color &
							0xFFFFFF));
					fillingSettingInfo.setFillingColor(color);

					if (fillingColorPalette != null) {
						fillingColorPalette.setColor(color);
					}

					if (modeContext != null && modeContext.setting != null) {
						modeContext.setting.setFillingColor(
								fillingSettingInfo.getFillingColor());
					}

					if (settingChangedListener != null) {
						settingChangedListener
								.onFillingColorChanged(
										fillingSettingInfo.getFillingColor());
					}
				}
			};

	private ColorPaletteView.OnColorSelectListener textColorGridListener =
			new ColorPaletteView.OnColorSelectListener() {
				@Override
				public void onColorSelected(int color, int position) {
					// The last palette entry, or position -1, opens the color picker instead of
					// choosing a color. This happens only while the picker is hidden; otherwise it
					// falls through and is applied like any other color.
					if ((position == textColorPalette.getColorCount() - 1
							|| position == -1) && textPanel != null
							&& textPanel.colorPickerLayout.getVisibility() == View.GONE) {
						textPanel.setColorPickerMode(true);
						return;
					}

					if (textSettingInfo == null) {
						return;
					}

					if (colorPickerBar != null) {
						colorPickerBar.setTextColor(color);
					}

					if (textPanel != null) {
						if (textPanel.colorPreview != null) {
							textPanel.colorPreview.setColor(0xFF << 24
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

	private ColorPaletteView.OnColorSelectListener fillingPaletteListener =
			new ColorPaletteView.OnColorSelectListener() {
				@Override
				public void onColorSelected(int color, int position) {
					if ((position == fillingColorPalette.getColorCount() - 1 ||
							position == -1) &&
							fillingPanel2.colorPickerLayout.getVisibility() ==
									View.GONE) {
						fillingPanel2.setColorPickerMode(true);
						return;
					}

					if (fillingSettingInfo == null) {
						return;
					}

					if (modeContext != null && modeContext.setting != null) {
						modeContext.setting.setFillingColor(
								fillingSettingInfo.getFillingColor());
					}

					// The no-color entry shares the 0xFE marker; other filling palette colors are
					// stored opaque.
					if (color == fillingColorPalette.getNoColor()) {
						fillingSettingInfo.setPaletteColor(0xFE << 24 | (color &
								0xFFFFFF));
					} else {
						fillingSettingInfo.setPaletteColor(0xFF << 24 |
								(color & 0xFFFFFF));
					}

					fillingSettingInfo.setFillingColor(color);

					if (settingChangedListener != null) {
						settingChangedListener
								.onFillingColorChanged(
										fillingSettingInfo.getFillingColor());
					}
				}
			};

	private ColorPreviewView.OnColorPickListener penColorListener =
			new ColorPreviewView.OnColorPickListener() {
				@Override
				public void onColorPicked(int color, int x, int y) {
					if (penSettingInfo == null) {
						return;
					}

					penSettingInfo.setPickerPosition(x, y);
					// A color taken from the picker is stored with alpha byte 0xFE, unlike 0xFF
					// for ordinary palette picks. For example, 0x12345678 becomes 0xFE345678.
					// Palette code can compare on that byte to tell picker colors apart.
					penSettingInfo.setPaletteColor(0xFE << 24 | (color &
							0xFFFFFF));
					penSettingInfo.setPenColor(color);

					if (penSettingPreView != null) {
						penSettingPreView.setPenColor(color);
					}

					if (penColorPalette != null) {
						penColorPalette.setColor(penSettingInfo.getPaletteColor());
					}
					if (penPanel != null) {
						if (penPanel.colorPreview != null) {
							penPanel.colorPreview.setColor(
									0xFF << 24 | (color & 0xFFFFFF));
						}

						if (penPanel.alphaColorPreview != null) {
							penPanel.alphaColorPreview.setColor(penSettingInfo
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

					if (settingChangeListener != null) {
						// Packs the alpha into the top byte and ORs in the pen color. With alpha
						// 0x80 and pen color 0x00336699 this gives 0x80336699. Any bits already in
						// the pen color's top byte are ORed in as they are.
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

	private ColorPaletteView.OnColorSelectListener penPaletteListener =
			new ColorPaletteView.OnColorSelectListener() {
				@Override
				public void onColorSelected(int color, int position) {
					// Same rule as the text palette: the last entry or -1 switches to picker mode
					// while the picker is hidden.
					if ((position == penColorPalette.getColorCount() - 1 ||
							position == -1) &&
							penPanel != null &&
							penPanel.colorPickerLayout.getVisibility() ==
									View.GONE) {
						penPanel.setColorPickerMode(true,
								penSettingInfo.getPenType());
						// Portrait here means the display is narrower than it is tall. The pen
						// panel layout is recomputed for picker mode before returning.
						updatePenSettingVisibility(
								getContext().getResources()
										.getDisplayMetrics().widthPixels <
										getResources().getDisplayMetrics().heightPixels,
								false);
						return;
					}

					if (penSettingInfo == null) {
						return;
					}

					if (penSettingPreView != null) {
						penSettingPreView.setPenColor(color);
					}

					if (penPanel != null) {
						if (penPanel.colorPreview != null) {
							penPanel.colorPreview.setColor(0xFF << 24 | (color & 0xFFFFFF));
						}

						if (penPanel.alphaColorPreview != null) {
							penPanel.alphaColorPreview
									.setColor(penSettingInfo.getPenAlphaColor());
						}

						penPanel.updatePreview(penSettingInfo.getPenType(), color,
								penSettingInfo.getPenAlpha(),
								penSettingInfo.getPenWidth());
					}

					// The palette's no-color entry is stored with the same 0xFE marker as picker
					// colors. Every other palette entry is forced to 0xFF.
					if (color == penColorPalette.getNoColor()) {
						penSettingInfo.setPaletteColor(0xFE << 24 |
								(color & 0xFFFFFF));
					} else {
						penSettingInfo.setPaletteColor(0xFF << 24 |
								(color & 0xFFFFFF));
					}

					penSettingInfo.setPenColor(color);

					if (modeContext != null && modeContext.setting != null) {
						modeContext.setting.setStrokeColor(
								penSettingInfo.getPenAlphaColor());
					}

					if (penPanel != null && penPanel.alphaColorPreview != null) {
						penPanel.alphaColorPreview.setColor(penSettingInfo.getPenAlphaColor());
					}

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
										penSettingInfo.getPenColor()
						);
					}

					if (canvasView != null) {
						canvasView.updatePenData(penSettingInfo);
					}
				}
			};

	private View.OnClickListener clearAllClickListener =
			new View.OnClickListener() {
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

					if (settingChangeListener != null) {
						settingChangeListener.onClearAll();
					}
				}
			};

	private View.OnClickListener alignmentClickListener =
			new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Toggles picker mode on the pen and filling panels. The clicked view ends up
					// selected when the picker was showing and is now closed, and unselected when
					// the picker has just opened. If both panels exist, the filling panel's state
					// decides the final selection.
					if (penPanel != null &&
							penPanel.colorPickerLayout != null) {
						if (penPanel.colorPickerLayout.getVisibility() ==
								View.GONE) {
							penPanel.setColorPickerMode(true,
									penSettingInfo.getPenType());
							v.setSelected(false);
						} else {
							penPanel.setColorPickerMode(false,
									penSettingInfo.getPenType());
							v.setSelected(true);
						}
					}

					if (fillingPanel2 != null &&
							fillingPanel2.colorPickerLayout != null) {
						if (fillingPanel2.colorPickerLayout.getVisibility() ==
								View.GONE) {
							fillingPanel2.setColorPickerMode(true);
							v.setSelected(false);
						} else {
							fillingPanel2.setColorPickerMode(false);
							v.setSelected(true);
						}
					}
				}
			};

	private View.OnClickListener textTypeClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The first type button maps to text type 0 and the second to type 1. Clicks
					// from any other view are ignored.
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

	private View.OnClickListener textAlignClickListener =
			new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (textPanel != null &&
							textPanel.alignNormalButton != null &&
							textPanel.alignCenterButton != null &&
							textPanel.alignOppositeButton != null) {
						// Exactly one alignment button is left selected, and it matches the
						// alignment written to textSettingInfo.
						if (v.equals(
								textPanel.alignNormalButton)) {
							textPanel.alignNormalButton
									.setSelected(true);
							textPanel.alignCenterButton.setSelected(
									false);
							textPanel.alignOppositeButton.setSelected(
									false);
							textSettingInfo
									.setTextAlignment(
											Layout.Alignment.ALIGN_NORMAL);
						} else if (v.equals(
								textPanel.alignCenterButton)) {
							textPanel.alignNormalButton
									.setSelected(false);
							textPanel.alignCenterButton
									.setSelected(true);
							textPanel.alignOppositeButton.setSelected(
									false);
							textSettingInfo
									.setTextAlignment(
											Layout.Alignment.ALIGN_CENTER);
						} else if (v.equals(
								textPanel.alignOppositeButton)) {
							textPanel.alignNormalButton
									.setSelected(false);
							textPanel.alignCenterButton.setSelected(
									false);
							textPanel.alignOppositeButton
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
				// Each handler refreshes the local preview first, then pushes only the changed
				// field to the canvas, then notifies the listener.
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

	private FillingSettingInfo.AlphaListener fillingSettingListener =
			new FillingSettingInfo.AlphaListener() {
				@Override
				public void onAlphaChanged(
						int alpha) {
					// A filling alpha change is reported through onFillingColorChanged with the
					// alpha value as its argument.
					refreshFillingView();
					if (settingChangedListener != null) {
						settingChangedListener
								.onFillingColorChanged(alpha);
					}
				}
			};

	private String insertTextLabel = "Insert Text";

	private int panelMode = 0;
	private int lastPenType = 0;
	private int lastTextType = 0;
	private int lastFillingType = 0;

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

					// A duplicate preset is not added; only the toast is shown.
					if (presetDataManager.hasPreset(item))
					{
						showPresetToast();
					}
					else
					{
						presetDataManager.addPreset(item);
						// Scrolls the list so the newly appended preset, the last item, is
						// visible.
						presetListView.setSelection(
								presetListView.getCount() - 1
						);
					}

					// This handler does not refuse the add itself. The warning shows whenever the
					// list holds 12 or more presets after the click, including the click that
					// reaches 12.
					if (12 <=
							presetDataManager.getPresets().size())
					{
						Toast.makeText(
								getContext(), maxPresetMessage, Toast.LENGTH_SHORT)
								.show();
					}
				}
			};
	private PresetListAdapter.OnClickPresetItemListener presetItemListener =
			new PresetListAdapter.OnClickPresetItemListener()
			{
				@Override
				public void selectPresetItem(int position)
				{
					applyPreset(position);
				}

				@Override
				public void deletePresetItem(int position)
				{
					showPresetDeleteDialog(position);
				}
			};
	String deletePresetMessage = "Selected pen preset "
			+ "will be permanently erased";
	String deleteButtonText = "Delete";
	private PresetDataManager.NotifyListener presetNotifyListener =
			new PresetDataManager.NotifyListener()
			{
				@Override
				public void dataChanged(int size)
				{
					// Called when the preset data changes; the adapter may not exist yet, but list
					// visibility is always refreshed.
					if (presetListAdapter != null) {
						presetListAdapter.notifyDataSetChanged();
					}
					updatePresetListVisibility();
				}
			};

	private View.OnTouchListener penTouchListener =
			new View.OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					int action = event.getAction();
					if (action == MotionEvent.ACTION_DOWN
							|| action == MotionEvent.ACTION_MOVE) {
						penPanel.setHandleState(PenPanelLayout
								.PanelState.PRE);

						// Offsets by half the handle height so the handle's center follows the
						// finger.
						float y = event.getY()
								- penPanel.scrollHandle.getHeight() / 2f;
						setHandlePosition(y, true);
					} else if (action == MotionEvent.ACTION_UP
							|| action == MotionEvent.ACTION_CANCEL) {
						penPanel.setHandleState(PenPanelLayout
								.PanelState.NOR);
					}
					// Always consumes the touch, so no other handler on this view receives it.
					return true;
				}
			};

	private PenSettingScrollView.ScrollListener scrollListener =
			new PenSettingScrollView.ScrollListener() {
				@Override
				public void onScrollChanged(int scroll) {
					updateWidthBarLayout(scroll);
				}
			};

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
					if (penPanel == null || penPanel.scrollBarLayout == null
							|| (offset <= 0
							&& penPanel.scrollBarLayout.getVisibility() != View.VISIBLE)
							|| (offset > 0
							&& penPanel.scrollBarLayout.getVisibility() != View.GONE)) {
						return;
					}

					updatePenSettingVisibility(DisplayUtil.isPortrait(getContext()), false);

					// update pen setting view layout
					updateWidthBarLayout(penPanel.scrollView.getScrollY());

					// show or hide the scroll bar layout
					boolean colorPickerPortrait = false;
					// colorPickerPortrait becomes true only when this call flips the scroll bar's
					// visibility. updatePenViewWidth receives that flag.
					if (offset <= 0) {
						if (penPanel.scrollBarLayout.getVisibility() == View.VISIBLE) {
							colorPickerPortrait =
									true;
						}

						penPanel.scrollBarLayout.setVisibility(View.GONE);
					} else {
						// With a positive scroll range, the scroll bar is shown only when
						// panelMode is not 1 and the palette is visible.
						if (panelMode != 1 &&
								penPanel.paletteLayout.getVisibility() == View.VISIBLE) {
							if (penPanel.scrollBarLayout.getVisibility() == View.GONE) {
								colorPickerPortrait = true;
							}
							penPanel
									.scrollBarLayout.setVisibility(View.VISIBLE);
						} else {
							if (penPanel.scrollBarLayout.getVisibility() == View.VISIBLE) {
								colorPickerPortrait = true;
							}

							penPanel.scrollBarLayout.setVisibility(View.GONE);
						}
					}

					updatePenViewWidth(1, colorPickerPortrait);

					// force a relayout of the scroll bar layout
					penPanel.scrollBarLayout.postDelayed(new Runnable() {
						@Override
						public void run() {
							penPanel.scrollBarLayout.requestLayout();
							penPanel.scrollBarLayout.invalidate();
						}
					},	100);
				}
			};

	/**
	 * When true, the clear-all button still notifies listeners but leaves the canvas as it is.
	 */
	private boolean clearAllDisabled = false;

	public AbstractSettingView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// Runs after this class's field initializers but before any subclass field initializers. A
		// subclass override of initView therefore sees its own fields still unset.
		initView();
	}

	/**
	 * hidePanelClickListener calls these with false when a panel is closed from its own button.
	 */
	interface PanelVisibilityListener {
		void onPenPanelToggled(boolean visible);

		void onTextPanelToggled(boolean visible);

		void onFillingPanelToggled(boolean visible);

		void onEraserPanelToggled(boolean visible);
	}

}
