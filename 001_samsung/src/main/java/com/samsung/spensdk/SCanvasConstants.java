/*
 * Constants for the canvas, gathered as public static final fields. The int codes cover canvas
 * modes, signature verification levels, setting panels and their sizes, hover pointer styles and
 * sound effect types. The String constants are plain text spelled like Android resource references
 * or as simple keys; they are not the integer resource ids themselves. Because these are
 * compile-time constants, code that uses them copies the values in when it is built, so changing a
 * value here means rebuilding that code too.
 */
package com.samsung.spensdk;

/**
 * Enumeration defined for SDK. You don't need to modify.
 */
public class SCanvasConstants {
    /** SCanvas mode */
    public static final int SCANVAS_MODE_NONE = 0;
    public static final int SCANVAS_MODE_SELECT = 0x01;
    public static final int SCANVAS_MODE_VIEW = 0x02;
    /**
     * The input modes take the consecutive values 0x0A to 0x0E, apart from select (0x01) and view
     * (0x02), so a mode's kind can be told from its range.
     */
    public static final int SCANVAS_MODE_INPUT_PEN = 0x0A;
    public static final int SCANVAS_MODE_INPUT_ERASER = 0x0B;
    public static final int SCANVAS_MODE_INPUT_TEXT = 0x0C;
    public static final int SCANVAS_MODE_INPUT_IMAGE = 0x0D;
    public static final int SCANVAS_MODE_INPUT_FILLING = 0x0E;
    /**
     * This equals SCANVAS_MODE_INPUT_PEN (0x0A), so testing for the default mode also matches the
     * pen mode. A switch cannot list both as case labels, since duplicate case values do not
     * compile.
     */
    public static final int SCANVAS_MODE_INPUT_DEFAULT = 0x0A;

    /** SCanvas Signature spec */
    public static final int SIGNATURE_MAX_REGISTRATION_NUM = 3;
    /**
     * The levels rise from 0 (low) to 2 (high), so comparing two levels numerically orders them by
     * strictness.
     */
    public static final int SIGNATURE_VERIFICATION_LEVEL_LOW = 0;
    public static final int SIGNATURE_VERIFICATION_LEVEL_MEDIUM = 1;
    public static final int SIGNATURE_VERIFICATION_LEVEL_HIGH = 2;

    /** Setting view */
    public static final int SCANVAS_SETTINGVIEW_UNKNOWN = 0;
    /**
     * The setting panel codes run from 1 to 4, with 0 kept for the unknown panel.
     */
    public static final int SCANVAS_SETTINGVIEW_PEN = 1;
    public static final int SCANVAS_SETTINGVIEW_ERASER = 2;
    public static final int SCANVAS_SETTINGVIEW_TEXT = 3;
    public static final int SCANVAS_SETTINGVIEW_FILLING = 4;

    /**
     * Unknown size is -1, unlike SCANVAS_SETTINGVIEW_UNKNOWN, which is 0. Here 0 means the normal
     * size, so a zero from this group is a real size.
     */
    public static final int SCANVAS_SETTINGVIEW_SIZE_UNKNOWN = -1;
    public static final int SCANVAS_SETTINGVIEW_SIZE_NORMAL = 0;
    public static final int SCANVAS_SETTINGVIEW_SIZE_MINI = 1;
    public static final int SCANVAS_SETTINGVIEW_SIZE_EXT = 2;

    /** Hover Pointer style */
    public static final int SCANVAS_HOVERPOINTER_STYLE_NONE = 0;
    public static final int SCANVAS_HOVERPOINTER_STYLE_SIMPLE_CUSTOM = 1;
    public static final int SCANVAS_HOVERPOINTER_STYLE_SPENSDK = 2;
    public static final int SCANVAS_HOVERPOINTER_STYLE_SNOTE = 3;

    /**
     * Layout info
     */
    public static final String LAYOUT_PEN_SPINNER = "R.layout.mspinner";
    /**
     * The text spinner has a separate tablet layout name, while the pen spinner has only one.
     */
    public static final String LAYOUT_TEXT_SPINNER = "R.layout.mspinnertext";
    public static final String LAYOUT_TEXT_SPINNER_TABLET = "R.layout.mspinnertext_tablet";

    /**
     * Common Strings
     */
    public static final String LOCALE_PEN_SETTING_TITLE = "R.string.pen_settings";
    public static final String LOCALE_PEN_SETTING_PRESET_EMPTY_MESSAGE = "R.string.pen_settings_preset_empty";
    public static final String LOCALE_PEN_SETTING_PRESET_DELETE_TITLE = "R.string.pen_settings_preset_delete_title";
    public static final String LOCALE_PEN_SETTING_PRESET_DELETE_MESSAGE = "R.string.pen_settings_preset_delete_msg";
    public static final String LOCALE_PEN_SETTING_PRESET_EXIST_MESSAGE = "R.string.preset_exists";
    public static final String LOCALE_PEN_SETTING_PRESET_MAXIMUM_MESSAGE = "R.string.preset_maximum_msg";

    public static final String LOCALE_ERASER_SETTING_TITLE = "R.string.eraser_settings";
    public static final String LOCALE_ERASER_SETTING_CLEARALL = "R.string.clear_all";
    /**
     * Deprecated but still present, so code that uses it keeps compiling.
     */
    @Deprecated
    public static final String LOCALE_ERASER_SETTING_CLEARALL_MESSAGE = "R.string.confirm_clear_all";

    public static final String LOCALE_TEXT_SETTING_TITLE = "R.string.text_settings";
    public static final String LOCALE_TEXT_SETTING_TAB_FONT = "R.string.tab_font";
    public static final String LOCALE_TEXT_SETTING_TAB_PARAGRAPH = "R.string.tab_paragraph";
    public static final String LOCALE_TEXT_SETTING_TAB_PARAGRAPH_ALIGN = "R.string.tab_paragraph_align";
    /**
     * Deprecated, and it holds the same string as LOCALE_TEXTBOX_HINT, so either name gives an
     * identical value.
     */
    @Deprecated
    public static final String LOCALE_TEXTBOXT_HINT = "R.string.textbox_hint";
    public static final String LOCALE_TEXTBOX_HINT = "R.string.textbox_hint";

    public static final String LOCALE_FILLING_SETTING_TITLE = "R.string.filling_settings";
    public static final String LOCALE_SETTINGVIEW_CLOSE_DESCRIPTION = "R.string.settingview_close_btn_desc";

    /**
     * For User custom font
     */
    public static final String USER_FONT_PATH1 = "fontpath1";
    /**
     * Unlike the LOCALE constants, these keys carry no "R." prefix. The path keys and the name
     * keys below use the same suffixes 1 to 5.
     */
    public static final String USER_FONT_PATH2 = "fontpath2";
    public static final String USER_FONT_PATH3 = "fontpath3";
    public static final String USER_FONT_PATH4 = "fontpath4";
    public static final String USER_FONT_PATH5 = "fontpath5";

    public static final String LOCALE_USER_FONT_NAME1 = "fontname1";
    public static final String LOCALE_USER_FONT_NAME2 = "fontname2";
    public static final String LOCALE_USER_FONT_NAME3 = "fontname3";
    public static final String LOCALE_USER_FONT_NAME4 = "fontname4";
    public static final String LOCALE_USER_FONT_NAME5 = "fontname5";

    /**
     * For Custom Resource path
     */
    public static final String CUSTOM_RESOURCE_ASSETS_PATH = "R.string.sdk_resource_path";


    /**
     * Sound Effect Types
     */
    public static final int SOUND_EFFECT_TYPE_PEN_CLICK    = 10;
    /**
     * Stroke sound codes put the tool in the tens digit and the event in the ones digit: 0 is
     * click, 1 is draw and 2 is up. For example, 41 is brush draw: 41 / 10 = 4 gives the brush
     * group and 41 % 10 = 1 gives draw.
     */
    public static final int SOUND_EFFECT_TYPE_PEN_DRAW     = 11;
    public static final int SOUND_EFFECT_TYPE_PEN_UP       = 12;

    public static final int SOUND_EFFECT_TYPE_CRAYON_CLICK = 20;
    public static final int SOUND_EFFECT_TYPE_CRAYON_DRAW  = 21;
    public static final int SOUND_EFFECT_TYPE_CRAYON_UP    = 22;

    public static final int SOUND_EFFECT_TYPE_MARKER_CLICK = 30;
    public static final int SOUND_EFFECT_TYPE_MARKER_DRAW  = 31;
    public static final int SOUND_EFFECT_TYPE_MARKER_UP    = 32;

    public static final int SOUND_EFFECT_TYPE_BRUSH_CLICK  = 40;
    public static final int SOUND_EFFECT_TYPE_BRUSH_DRAW   = 41;
    public static final int SOUND_EFFECT_TYPE_BRUSH_UP     = 42;

    public static final int SOUND_EFFECT_TYPE_CHINESE_BRUSH_CLICK  = 50;
    public static final int SOUND_EFFECT_TYPE_CHINESE_BRUSH_DRAW   = 51;
    public static final int SOUND_EFFECT_TYPE_CHINESE_BRUSH_UP     = 52;

    /**
     * The eraser code (100) and the insert codes (200, 300, 400) fall outside the two-digit
     * tool/event scheme and have only one event each.
     */
    public static final int SOUND_EFFECT_TYPE_ERASER_DRAW = 100;

    public static final int SOUND_EFFECT_TYPE_IMAGE_INSERT = 200;
    public static final int SOUND_EFFECT_TYPE_TEXT_INSERT = 300;
    public static final int SOUND_EFFECT_TYPE_FILLING_INSERT = 400;

}
