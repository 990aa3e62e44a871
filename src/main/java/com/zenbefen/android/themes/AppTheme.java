/*
 * Holds an app theme read from JSON through Gson field names and turns its palette indices into
 * Android color ints. Most color fields, here and in the style objects, are indices into the
 * colors array of hex strings. parseColor resolves an index, sending out-of-range ones to slot 0
 * and using white when the hex cannot be parsed. Derived colors are cached in transient fields
 * that start at a sentinel and fill on the first getter call. The copy constructor builds a
 * variant with a new primary color by copying the state it edits and then calling
 * changePrimaryColor, which rewrites the palette and re-points styles; changePaletteToPrimary
 * swaps one tagged color into the body palette.
 */
package com.zenbefen.android.themes;

import android.graphics.Color;

import androidx.core.graphics.ColorUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.enums.WidgetGroup;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.themes.body.BodyPalette;
import com.zenbefen.android.themes.styles.CommisioningStyle;
import com.zenbefen.android.themes.styles.DevicesStyle;
import com.zenbefen.android.themes.styles.EnergyTutorial;
import com.zenbefen.android.themes.styles.ExportStyle;
import com.zenbefen.android.themes.styles.GradientStyle;
import com.zenbefen.android.themes.styles.Header;
import com.zenbefen.android.themes.styles.LoginStyle;
import com.zenbefen.android.themes.styles.ProjectSettings;
import com.zenbefen.android.themes.styles.ProjectStyle;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.themes.styles.Purchases;
import com.zenbefen.android.themes.styles.ScreenStyle;
import com.zenbefen.android.themes.styles.ShadowStyle;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.themes.styles.WidgetBox;
import com.zenbefen.android.themes.styles.WidgetSettings;
import com.zenbefen.android.themes.styles.settings.Body;
import com.zenbefen.android.themes.styles.settings.ShareScreenStyle;
import com.zenbefen.android.themes.styles.settings.TutorialScreenStyle;
import com.zenbefen.android.themes.styles.widgets.BridgeStyle;
import com.zenbefen.android.themes.styles.widgets.HistoryGraphStyle;
import com.zenbefen.android.themes.styles.widgets.MailStyle;
import com.zenbefen.android.themes.styles.widgets.NotificationStyle;
import com.zenbefen.android.themes.styles.widgets.PlayerStyle;
import com.zenbefen.android.themes.styles.widgets.RTCStyle;
import com.zenbefen.android.themes.styles.widgets.TableStyle;
import com.zenbefen.android.themes.styles.widgets.VideoStyle;
import com.zenbefen.android.themes.styles.widgets.WebHookStyle;
import com.google.gson.annotations.SerializedName;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class AppTheme {

    /**
     * These sit at the extreme ends of the int range, so they cannot equal a non-negative palette
     * index; each inverted value is one step in from its base.
     */
    public static final int GRADIENT_COLD = Integer.MIN_VALUE;
    public static final int GRADIENT_COLD_INVERTED = Integer.MIN_VALUE + 1;
    public static final int GRADIENT_WARM = Integer.MAX_VALUE;
    public static final int GRADIENT_WARM_INVERTED = Integer.MAX_VALUE - 1;

    public static final String FONT_PRIMARY = "primary";
    public static final String FONT_MEDIUM = "medium";
    public static final String FONT_REGULAR = "regular";
    public static final String FONT_GAUGE = "gauge";
    public static final String FONT_PHENOMENA = "phenomena";

    public static final String COLOR_BLACK = "black";
    public static final String COLOR_WHITE = "white";
    public static final String COLOR_YELLOW = "yellow";
    public static final String COLOR_BLUE = "blue";

    public static final String COLOR_RED = "red";
    public static final String COLOR_GREEN = "green";

    public static final String COLOR_WARNING = "warning";
    public static final String COLOR_ERROR = "error";

    /**
     * Gson fills each public style object from the JSON key in its annotation, not from the Java
     * field name, so the annotation value is what must match the theme file.
     */
    @SerializedName("WidgetBox") public WidgetBox widgetBox;
    @SerializedName("WidgetBaseStyle") public WidgetBaseStyle widget;

    @SerializedName("Header") public Header header;

    @SerializedName("WidgetSettings") public WidgetSettings widgetSettings;

    @SerializedName("Dashboard") public ProjectStyle projectStyle;

    @SerializedName("ProjectSettings") public ProjectSettings projectSettings;

    @SerializedName("Tutorial") public TutorialScreenStyle tutorial;
    @SerializedName("Share") public ShareScreenStyle share;
    @SerializedName("Comissioning") public CommisioningStyle comissioning;
    @SerializedName("Purchases") public Purchases purchases;
    @SerializedName("EnergyTutorial") public EnergyTutorial energyTutorial;
    @SerializedName("Login") public LoginStyle login;
    @SerializedName("Devices") public DevicesStyle devices;
    @SerializedName("Export") public ExportStyle export;
    @SerializedName("Provisioning") public ProvisioningStyle provisioning;
    @SerializedName("Start") public ScreenStyle start;

    private String name;

    private int version;
    private int paletteSize;
    private Map<String, String> fonts;
    /**
     * The copy constructor gives each variant its own map, so checkAndChangeTextStyleColor can
     * replace entries without touching the source theme.
     */
    private Map<String, TextStyle> textStyles;
    private Map<String, ShadowStyle> shadows = new HashMap<>();
    private Map<String, GradientStyle> gradients = new HashMap<>();

    /**
     * Hex strings that every int color field indexes into; changePrimaryColor replaces the array
     * with a copy one slot longer.
     */
    private String[] colors;
    /**
     * Maps a tag such as COLOR_ERROR to a palette index; when the map is null, tag lookups return
     * -1 or null.
     */
    private Map<String, Integer> colorsMap = new HashMap<>();
    private boolean light;
    /**
     * These are palette indices, not color ints, and are resolved through parseColor; a
     * primaryColor of -1 makes getPrimaryColor use the header background index instead.
     */
    private int lightColor;
    private int darkColor;
    private int primaryColor;

    /**
     * Caches of resolved colors, where Integer.MIN_VALUE means not computed yet; transient keeps
     * Gson from reading or writing them.
     */
    private transient int primaryColorValue = Integer.MIN_VALUE;
    private transient int lightColorValue = Integer.MIN_VALUE;
    private transient int darkColorValue = Integer.MIN_VALUE;
    private transient int widgetsColor = Integer.MIN_VALUE;
    private transient int projectActiveBgColor = Integer.MIN_VALUE;
    private transient int widgetBgColor = Integer.MIN_VALUE;
    private boolean statusBarLight;

    /**
     * Uses 0 rather than Integer.MIN_VALUE as its not-yet-computed marker.
     */
    private transient int criticalColor = 0;

    private transient BodyPalette palette;

    private int smallTextSize = 12;
    private int mediumTextSize = 16;
    private int largeTextSize = 20;

    /**
     * Set by changePaletteToPrimary to the swapped tag and the color int that tag had before the
     * swap; null and -1 until then.
     */
    private transient String changedColorTag = null;
    private transient int changedColor = -1;

    /**
     * Cached resolved colors with -1 as the not-yet-computed marker; the copy constructor does not
     * copy them, so a variant resolves them afresh.
     */
    private int errorColor = -1;
    private int warningColor = -1;

    /**
     * Gson uses this constructor, so the field initializers supply the cache sentinels and default
     * text sizes.
     */
    public AppTheme() {
    }

    /**
     * Creates a copy of the theme with the given primary color applied to it.
     * The given color value is appended to the theme name.
     *
     * @param theme           original theme.
     * @param primaryColorHex new primary color value.
     */
    public AppTheme(AppTheme theme, int primaryColorHex) {
        //copying layout
        this.widgetBox = theme.widgetBox;
        // widget and widgetSettings get new instances built from the source because
        // changePrimaryColor and changePaletteToPrimary assign into their fields; the other style
        // objects are shared with the source theme.
        this.widget = new WidgetBaseStyle(theme.widget);
        this.header = theme.header;
        this.widgetSettings = new WidgetSettings(theme.widgetSettings);
        this.projectStyle = theme.projectStyle;
        this.projectSettings = theme.projectSettings;
        this.tutorial = theme.tutorial;
        this.share = theme.share;
        this.comissioning = theme.comissioning;
        this.purchases = theme.purchases;
        this.energyTutorial = theme.energyTutorial;
        this.login = theme.login;
        this.devices = theme.devices;
        this.export = theme.export;
        this.provisioning = theme.provisioning;
        this.start = theme.start;

        //copying basic properties
        this.name = String.format("%s%s", theme.name, primaryColorHex);
        // The name above gets the new color's decimal value appended, e.g. a source named Dark
        // with 0xFF2196F3 becomes Dark-14575885.
        this.version = theme.version;
        this.paletteSize = theme.paletteSize;
        this.fonts = theme.fonts;
        // A copied map, so replacing legend text styles in changePrimaryColor stays inside this
        // variant; the TextStyle objects are shared until replaced.
        this.textStyles = new HashMap<>(theme.textStyles);
        // Shadows and gradients are shared with the source theme, not copied.
        this.shadows = theme.shadows;
        this.gradients = theme.gradients;

        //copying and changing colors
        this.colors = theme.colors;
        // colorsMap is copied because changePrimaryColor re-maps a tag in it; colors above is
        // shared, but changePrimaryColor swaps in a longer copy before writing, so the source
        // array stays as it was.
        this.colorsMap = new HashMap<>(theme.colorsMap);
        this.light = theme.light;
        this.lightColor = theme.lightColor;
        this.darkColor = theme.darkColor;
        this.primaryColor = theme.primaryColor;
        this.statusBarLight = theme.statusBarLight;

        this.smallTextSize = theme.smallTextSize;
        this.mediumTextSize = theme.mediumTextSize;
        this.largeTextSize = theme.largeTextSize;

        // Runs last because it reads primaryColor, colors, colorsMap, header and widget as copied
        // above; it also sets the cached primary and widgets colors to the raw new color int.
        changePrimaryColor(primaryColorHex);
    }

    /**
     * Returns a name of the theme.
     *
     * @return theme name.
     */
    public String getName() {
        return name;
    }

    /**
     * Returns a version of the theme.
     *
     * @return theme version.
     */
    public int getVersion() {
        return version;
    }

    /**
     * Returns a font from list by a given key, falling back to the primary font.
     *
     * @param key font key from the list.
     * @return font for the key.
     */
    public String getFont(String key) {
        String font;
        // A missing key is logged with a fresh exception that is never thrown and only carries a
        // stack trace; the FONT_PRIMARY entry is returned instead, which is null if that key is
        // missing too.
        if (fonts.containsKey(key)) {
            font = fonts.get(key);
        } else {
            AppLogger.logError("AppTheme", "font not found: " + key, new IllegalArgumentException());
            font = fonts.get(FONT_PRIMARY);
        }
        return font;
    }

    /**
     * Returns a text style from list by a given key.
     *
     * @param textKey style key from the list.
     * @return text style value.
     */
    public TextStyle getTextStyle(String textKey) {
        // Returns null for an unknown key; callers that dereference the result need the key to
        // exist.
        return textStyles.get(textKey);
    }

    /**
     * Returns an int color by a given tag.
     *
     * @param tag color tag.
     * @return color for the key.
     */
    public int getColorByTag(String tag) {
        // -1 comes back for a null map or an unknown tag; otherwise the stored index is resolved
        // at full alpha.
        if (colorsMap == null) {
            return -1;
        }
        Integer integer = colorsMap.get(tag);
        if (integer == null) {
            return -1;
        } else {
            return parseColor(integer);
        }
    }

    /**
     * Returns a color tag by a given color.
     *
     * @param color int color value.
     * @return color tag.
     */
    public String getTagByColor(int color) {
        if (colorsMap == null) {
            return null;
        }
        // A linear scan that parses every entry; if several tags resolve to the same color int,
        // HashMap order decides which one is returned.
        for (String tag : colorsMap.keySet()) {
            int parseColor = parseColor(colorsMap.get(tag));
            if (parseColor == color) {
                return tag;
            }
        }
        return null;
    }

    /**
     * Returns a dark theme color.
     *
     * @param alpha 1 is full, 0 is none.
     * @return darkColor.
     */
    public int getDarkColor(float alpha) {
        // Not cached: each call re-parses the index and replaces the alpha, e.g. alpha 0.5 gives
        // 255 * 0.5 = 127.5, truncated to 127.
        return parseColor(darkColor, alpha);
    }

    public int getDarkColor() {
        // Resolved once at full alpha; the alpha overload bypasses this cache.
        if (darkColorValue == Integer.MIN_VALUE) {
            darkColorValue = parseColor(this.darkColor);
        }

        return darkColorValue;
    }

    /**
     * Returns a light theme color.
     *
     * @return lightColor.
     */
    public int getLightColor() {
        if (lightColorValue == Integer.MIN_VALUE) {
            lightColorValue = parseColor(this.lightColor);
        }

        return lightColorValue;
    }

    /**
     * Returns a light theme color.
     *
     * @param alpha 1 is full, 0 is none.
     * @return lightColor.
     */
    public int getLightColor(float alpha) {
        return parseColor(lightColor, alpha);
    }

    /**
     * Returns a status bar theme status.
     *
     * @return is status bar light.
     */
    public boolean isStatusBarLight() {
        return statusBarLight;
    }

    public boolean isLight() {
        return light;
    }

    public int getMediumTextSize() {
        return mediumTextSize;
    }

    /**
     * Returns the general widget background color.
     *
     * @return background color.
     */
    public int getWidgetBackgroundColor() {
        // Parsed from the WidgetBaseStyle background index on first use, unless
        // setWidgetBackgroundColor already stored a value.
        if (widgetBgColor == Integer.MIN_VALUE) {
            widgetBgColor = parseColor(widget.getBackgroundColor());
        }
        return widgetBgColor;
    }

    /**
     * Writes the cache directly; passing Integer.MIN_VALUE makes the next getter call parse the
     * style again.
     */
    void setWidgetBackgroundColor(int color) {
        this.widgetBgColor = color;
    }

    /**
     * Returns default widgets color for default group of widgets.
     *
     * @param group widgets group.
     * @return general widgets color.
     */
    public int getDefaultColor(WidgetGroup group) {
        int style;
        // Each group reads its own palette index from WidgetBaseStyle; a group without a case
        // returns the primary-based widgets color, which is already resolved.
        switch (group) {
            case SENSORS: {
                style = widget.getSensorsColor();
                break;
            }
            case CONTROLLERS: {
                style = widget.getControllersColor();
                break;
            }
            case DISPLAYS: {
                style = widget.getDisplaysColor();
                break;
            }
            case INTERFACE: {
                style = widget.getInterfaceColor();
                break;
            }
            case OTHER: {
                style = widget.getOtherColor();
                break;
            }
            case NOTIFICATIONS: {
                style = widget.getNotificationsColor();
                break;
            }
            default: {
                return getWidgetsColor();
            }
        }

        return parseColor(style);
    }

    /**
     * Returns default widgets color for default widget type.
     *
     * @param widgetType widget type.
     * @return widgets color based on the type.
     */
    public int getDefaultColor(WidgetType widgetType) {
        // TERMINAL and LCD use their own default index unless it is -1, in which case they break
        // out to the widgets color; TEXT_INPUT takes the color that contrasts with the theme, so a
        // light theme gets the dark color; TABS share the project active background.
        switch (widgetType) {
            case TERMINAL: {
                int color = widget.terminal.getDefaultColor();
                if (color != -1) return parseColor(color);
                break;
            }
            case LCD: {
                int color = widget.lcd.getDefaultColor();
                if (color != -1) return parseColor(color);
                break;
            }
            case TEXT_INPUT: {
                if (light) {
                    return getDarkColor();
                } else {
                    return getLightColor();
                }
            }
            case TABS: {
                return getProjectActiveBackgroundColor();
            }
        }

        // Reached by every other type, and by TERMINAL or LCD when they have no default set.
        return getWidgetsColor();
    }

    public int getProjectActiveBackgroundColor() {
        // Cached like the widget background, and setProjectActiveBackgroundColor can preset it.
        if (projectActiveBgColor == Integer.MIN_VALUE) {
            projectActiveBgColor = parseColor(projectStyle.getActiveBackgroundColor());
        }
        return projectActiveBgColor;
    }

    public int getSmallTextSize() {
        return smallTextSize;
    }

    public int getLargeTextSize() {
        return largeTextSize;
    }

    public String getChangedColorTag() {
        return changedColorTag;
    }

    public int getChangedColor() {
        return changedColor;
    }

    public int getPrimaryColor() {
        // If the primary index is -1, the header background index stands in; after the copy
        // constructor the cache already holds the new color int, so neither branch runs.
        if (primaryColorValue == Integer.MIN_VALUE) {
            if (this.primaryColor != -1) {
                primaryColorValue = parseColor(this.primaryColor);
            } else {
                primaryColorValue = parseColor(header.getBackgroundColor());
            }
        }

        return primaryColorValue;
    }

    private int getWidgetsColor() {
        // Filled from the primary color but cached on its own; changePrimaryColor sets both caches
        // to the same new value.
        if (widgetsColor == Integer.MIN_VALUE) {
            widgetsColor = getPrimaryColor();
        }

        return widgetsColor;
    }

    public BodyPalette getPalette() {
        // Built once per instance with this theme; being transient, it is not read from JSON and
        // not copied, so each variant builds its own.
        if (palette == null) {
            palette = new BodyPalette(this);
        }

        return palette;
    }

    public int getCriticalColor() {
        // Resolved from the text style named by the critical button's label, using that style's
        // own alpha.
        if (criticalColor == 0) {
            criticalColor = parseColor(getTextStyle(widgetSettings.button.criticalButton.getLabelTextStyle()));
        }
        return criticalColor;
    }

    public ShadowStyle getShadowStyle(String id) {
        // A null id returns null without touching the map; an unknown id also yields null from the
        // map.
        if (id == null) {
            return null;
        }

        return shadows.get(id);
    }

    public GradientStyle getGradientStyle(String id) {
        if (id == null) {
            return null;
        }

        return gradients.get(id);
    }

    public int getErrorColor() {
        // Falls back to opaque red when the palette has no COLOR_ERROR tag.
        if (errorColor == -1) {
            Integer integer = colorsMap.get(COLOR_ERROR);
            if (integer == null) {
                errorColor = Color.RED;
            } else {
                errorColor = parseColor(integer);
            }
        }
        return errorColor;
    }

    public int getWarningColor() {
        if (warningColor == -1) {
            Integer integer = colorsMap.get(COLOR_WARNING);
            // Without a COLOR_WARNING tag, the warning color is the primary color.
            if (integer == null) {
                warningColor = getPrimaryColor();
            } else {
                warningColor = parseColor(integer);
            }
        }
        return warningColor;
    }

    void setProjectActiveBackgroundColor(int color) {
        this.projectActiveBgColor = color;
    }

    /**
     * Parses the theme palette color at the given index.
     *
     * @param colorId index in the theme colors; out of range falls back to 0.
     * @return android parsed color.
     */
    public int parseColor(int colorId) {
        return parseColor(colorId, 1f);
    }

    /**
     * Parses the theme palette color at the given index with a given alpha.
     *
     * @param colorId index in the theme colors; out of range falls back to 0.
     * @param alpha   0-1 of the color.
     * @return android parsed color.
     */
    public int parseColor(int colorId, float alpha) {
        // Out-of-range indices, including -1, fall back to slot 0 instead of throwing; e.g. index
        // 9 with 5 colors resolves colors[0].
        if (colorId >= colors.length || colorId < 0) {
            colorId = 0;
        }

        String hex = colors[colorId];

        return parseColor(hex, alpha);
    }

    /**
     * Parsing from hex code with a given alpha.
     *
     * @param hex   hex color code.
     * @param alpha 0-1 of the color.
     * @return android parsed from hex code.
     */
    private int parseColor(String hex, float alpha) {
        // White stays the result if Color.parseColor rejects the string; the failure is logged,
        // not rethrown.
        int color = Color.WHITE;
        try {
            color = Color.parseColor(hex);
        } catch (IllegalArgumentException e) {
            AppLogger.logError("AppTheme", "failed to parse color=" + hex, e);
        }

        int c;
        // Exactly 1f keeps whatever alpha the hex carried, so an eight-digit hex with its own
        // alpha keeps it; any other value replaces the alpha byte with 255 * alpha, truncated.
        if (Float.compare(alpha, 1f) != 0) {
            c = ColorUtils.setAlphaComponent(color, (int) (255f * alpha));
        } else {
            c = color;
        }

        return c;
    }

    /**
     * Parsing from textStyle object's color with alpha.
     * Alpha grabbed from textStyle itself.
     *
     * @param textStyle text style object.
     * @return android parsed from textStyle.
     */
    public int parseColor(TextStyle textStyle) {
        // Uses the alpha stored in the style rather than full opacity.
        return parseColor(textStyle.getColor(), textStyle.getAlpha());
    }

    /**
     * Parsing from textStyle object's color with alpha.
     * Alpha changed from the parameter.
     *
     * @param textStyle text style object.
     * @param alpha     0-1 of the color.
     * @return android parsed from textStyle.
     */
    public int parseColor(TextStyle textStyle, float alpha) {
        return parseColor(textStyle.getColor(), alpha);
    }

    /**
     * Requires primaryColor to be a valid index, since the -1 that getPrimaryColor accepts would
     * throw on the first line. The new hex takes the primary slot and the old hex moves to a new
     * last slot; references below that pointed at the primary slot are re-pointed to that last
     * slot, so they keep showing the old hex.
     */
    void changePrimaryColor(int newColorHex) {
        String savedColor = colors[primaryColor];
        // Copying before writing leaves the source theme's shared array untouched. Example: 6
        // colors with primaryColor 2 grow to 7, slot 2 gets the new hex and slot 6 the old one.
        colors = Arrays.copyOf(colors, colors.length + 1);
        // For an opaque color Integer.toHexString gives eight digits, e.g. 0xFF2196F3 becomes
        // #ff2196f3, which Color.parseColor reads as ARGB.
        colors[primaryColor] = "#" + Integer.toHexString(newColorHex);
        colors[colors.length - 1] = savedColor;

        String primaryTag = null;
        Set<String> keys = colorsMap.keySet();
        // Only the first tag found with the primary index moves to the old color's slot, and
        // HashMap order decides which tag that is; the comparison unboxes the stored index.
        for (String key : keys) {
            Integer index = colorsMap.get(key);
            if (index == primaryColor) {
                primaryTag = key;
                break;
            }
        }
        if (primaryTag != null) {
            colorsMap.put(primaryTag, colors.length - 1);
        }

        // The field is reassigned to a new Header built from the old one and the primary index, so
        // the source theme keeps its own header reference.
        header = new Header(header, primaryColor);

        // Checked in this order, and at most one group is re-pointed to the old color's slot.
        if (primaryColor == widget.getControllersColor()) {
            widget.setControllersColor(colors.length - 1);
        } else if (primaryColor == widget.getDisplaysColor()) {
            widget.setDisplaysColor(colors.length - 1);
        } else if (primaryColor == widget.getInterfaceColor()) {
            widget.setInterfaceColor(colors.length - 1);
        } else if (primaryColor == widget.getOtherColor()) {
            widget.setOtherColor(colors.length - 1);
        } else if (primaryColor == widget.getSensorsColor()) {
            widget.setSensorsColor(colors.length - 1);
        } else if (primaryColor == widget.getNotificationsColor()) {
            widget.setNotificationsColor(colors.length - 1);
        }

        // At most one of light and dark is re-pointed, and light is checked first.
        if (lightColor == primaryColor) {
            lightColor = colors.length - 1;
        } else if (darkColor == primaryColor) {
            darkColor = colors.length - 1;
        }

        // The old style is kept in a local because its legend text style keys are read after the
        // field is replaced; the new one is built from it with the old and the new index.
        HistoryGraphStyle historyGraph = widget.historyGraph;
        widget.historyGraph = new HistoryGraphStyle(historyGraph, primaryColor, colors.length - 1);
        // LEGEND
        checkAndChangeTextStyleColor(historyGraph.getLegend1LabelTextStyle(),
                primaryColor, colors.length - 1);
        // Each legend label style whose color is the primary slot is replaced in this variant's
        // textStyles map by one that points at the old color's slot.
        checkAndChangeTextStyleColor(historyGraph.getLegend2LabelTextStyle(),
                primaryColor, colors.length - 1);
        checkAndChangeTextStyleColor(historyGraph.getLegend3LabelTextStyle(),
                primaryColor, colors.length - 1);
        checkAndChangeTextStyleColor(historyGraph.getLegend4LabelTextStyle(),
                primaryColor, colors.length - 1);
        //update Table color
        widget.table = new TableStyle(widget.table, primaryColor, colors.length - 1);
        //update Player color
        widget.player = new PlayerStyle(widget.player, primaryColor, colors.length - 1);

        // These styles are rebuilt only when their own color index is the primary slot, and each
        // new one takes the old color's slot.
        if (widget.video.getButtonColor() == primaryColor) {
            widget.video = new VideoStyle(widget.video, colors.length - 1);
        }
        if (widget.bridge.getColor() == primaryColor) {
            widget.bridge = new BridgeStyle(colors.length - 1);
        }
        if (widget.mail.getColor() == primaryColor) {
            widget.mail = new MailStyle(colors.length - 1);
        }
        if (widget.notification.getColor() == primaryColor) {
            widget.notification = new NotificationStyle(colors.length - 1);
        }
        if (widget.rtc.getColor() == primaryColor) {
            widget.rtc = new RTCStyle(colors.length - 1);
        }
        if (widget.webHook.getColor() == primaryColor) {
            widget.webHook = new WebHookStyle(colors.length - 1);
        }


        // The caches get the raw color int directly, so the new hex is never parsed back.
        primaryColorValue = newColorHex;
        widgetsColor = newColorHex;
    }

    /**
     * Replaces the tag's index in the widget body palette with the primary index. A null map, an
     * unknown tag, or an index absent from the customized palette leaves everything unchanged.
     * Example: the tag maps to 4 and the palette is [3,4,7]; it becomes [3,primaryColor,7], and
     * changedColor is the color at slot 4.
     */
    void changePaletteToPrimary(String tag) {
        if (colorsMap == null) {
            return;
        }
        Integer color = colorsMap.get(tag);
        if (color == null) {
            return;
        }
        int colorValue = color;

        int[] customizedPalette = widgetSettings.body.getCustomizedPalette();

        int index = -1;
        boolean paletteContains = false;
        int paletteLength = customizedPalette.length;
        // Stops at the first occurrence, so only that position is replaced.
        for (int i = 0; i < paletteLength; i++) {
            if (customizedPalette[i] == colorValue) {
                paletteContains = true;
                index = i;
                break;
            }
        }

        if (paletteContains) {
            // The edited copy goes into a new Body, so the old body's array is not written.
            int[] newCustomArray = Arrays.copyOf(customizedPalette, customizedPalette.length);
            newCustomArray[index] = primaryColor;
            Body newBody = new Body(widgetSettings.body, newCustomArray);
            widgetSettings.body = newBody;
            // The new body's warm and cold gradients are edited in place, again only at their
            // first matching entry.
            checkAndChangeGradientColor(newBody.getWarmGradient(), colorValue, primaryColor);
            checkAndChangeGradientColor(newBody.getColdGradient(), colorValue, primaryColor);
            changedColorTag = tag;
            // Reads the unedited array, so changedColor is the color the tag had before the swap.
            changedColor = parseColor(customizedPalette[index]);
        }
    }


    /**
     * Works in place on the caller's array; only the first match changes, and a null array is
     * skipped.
     */
    private void checkAndChangeGradientColor(int[] gradient, int color, int mappedColor) {
        if (gradient == null) return;

        int length = gradient.length;
        for (int i = 0; i < length; i++) {
            if (gradient[i] == color) {
                gradient[i] = mappedColor;
                break;
            }
        }
    }

    private void checkAndChangeTextStyleColor(String textKey, int color, int mappedColor) {
        TextStyle textStyle = getTextStyle(textKey);
        // The key must exist, because an unknown key gives a null style and this call would throw;
        // a matching style is not mutated but replaced in the map.
        if (textStyle.getColor() == color) {
            TextStyle newTextStyle = new TextStyle(textStyle, mappedColor);
            textStyles.put(textKey, newTextStyle);
        }
    }

}
