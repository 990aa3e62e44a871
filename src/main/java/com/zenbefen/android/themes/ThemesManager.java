/*
 * Holds the app's themes in memory: named themes parsed by Gson from JSON assets, plus per-color
 * variants built on demand for projects. It also tracks which theme is current and which is the
 * fallback default. Lookups go through findTheme, which falls back to the default name for null or
 * unknown names, so the default theme must be loaded before a lookup can succeed. getTheme loads a
 * missing theme file lazily, preloadThemes loads a batch up front, and font requests are passed on
 * to FontManager.
 */
package com.zenbefen.android.themes;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Typeface;
import android.os.Build;
import android.util.SparseArray;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.model.Project;
import cc.zenbefen.appexport.modelaiot.R;
import com.zenbefen.android.util.StreamUtils;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

public final class ThemesManager {

    private static ThemesManager instance;

    /**
     * THEME_NAMES and THEME_FILES are parallel arrays in which index i of one pairs with index i
     * of the other, so both must change together.
     */
    public static final String[] THEME_NAMES = {"Zenbefen", "ZenbefenLight", "SparkFun", "AppTheme"};

    private static final String THEMES_PATH = "themes";

    private static final String[] THEME_FILES = {
            THEMES_PATH + "/zenbefen-theme.json",
            THEMES_PATH + "/zenbefenlight-theme.json",
            THEMES_PATH + "/sparkfun-theme.json",
            THEMES_PATH + "/apptheme.json"
    };

    /**
     * Keys are the theme names found inside each JSON, plus the combined name-and-color keys that
     * themeKey builds for variants.
     */
    private Map<String, AppTheme> themes = new HashMap<>();
    private String currentThemeName;
    private String defaultThemeName = THEME_NAMES[0];
    /**
     * Maps a project id to a theme name for preview projects; getProjectTheme reads it.
     */
    private SparseArray<String> previewThemes = new SparseArray<>();
    /**
     * When false, getProjectTheme ignores project colors and builds no variants.
     */
    private boolean customColorsEnabled = true;

    private ThemesManager() {
    }

    private static Gson createGson() {
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.IDENTITY);
        return builder.create();
    }

    /**
     * The int is appended as signed decimal, e.g. ("Zenbefen", -16711936) gives "Zenbefen-16711936".
     */
    private static String themeKey(String name, int color) {
        return String.format("%s%s", name, color);
    }

    public static ThemesManager getInstance() {
        if (instance == null) {
            instance = new ThemesManager();
        }
        return instance;
    }

    /**
     * A path is skipped only when it is in THEME_FILES and its theme name is already registered. A
     * path outside that list is read and parsed again on every call. The check relies on each
     * JSON's name matching its THEME_NAMES entry.
     */
    public void preloadThemes(Context context, String[] names) {
        if (names.length == 0) {
            return;
        }

        final AssetManager assets = context.getAssets();
        Gson gson = createGson();
        for (String name : names) {
            String themeName = fileToThemeName(name);
            if (themeName == null || !themes.containsKey(themeName)) {
                loadThemeFile(assets, gson, name);
            }
        }
    }

    private String fileToThemeName(String file) {
        for (int i = 0; i < THEME_FILES.length; i++) {
            if (THEME_FILES[i].equals(file)) {
                return THEME_NAMES[i];
            }
        }
        return null;
    }

    /**
     * The variant is built from the base theme returned by findTheme, so an unknown base name
     * yields a variant of the default theme. The result is stored under the combined key.
     */
    private void createColorVariant(String name, int color) {
        String theKey = themeKey(name, color);
        AppTheme theme = findTheme(name);
        AppTheme newTheme = new AppTheme(theme, color);
        this.themes.put(theKey, newTheme);
    }

    private void loadThemeFile(AssetManager assets, Gson gson, String path) {
        InputStream is = null;
        String json = null;
        try {
            is = assets.open(path);
            // The whole file goes into one buffer sized by available() and is then decoded as
            // UTF-8.
            int size = is.available();
            byte[] buffer = new byte[size];
            is.read(buffer);

            // StandardCharsets needs API 19. Older devices name the charset by string, and the
            // checked exception that call can throw is an IOException, which the catch below
            // handles.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                json = new String(buffer, StandardCharsets.UTF_8);
            } else {
                json = new String(buffer, "UTF-8");
            }
        } catch (IOException e) {
            AppLogger.logError("ThemesManager", "loadTheme", e);
        } finally {
            StreamUtils.closeQuietly(is);
        }

        // A read failure leaves json null, so nothing is registered and callers fall back through
        // findTheme.
        if (json == null) {
            return;
        }

        AppTheme theme = null;
        // Parse errors and any other throwable are logged and swallowed, so a file that fails to
        // parse is skipped and the rest of a preloadThemes batch continues.
        try {
            theme = gson.fromJson(json, AppTheme.class);
        } catch (JsonParseException e) {
            AppLogger.logError("Themes", "Theme JSON parsing for " + path, e);
        } catch (Throwable e) {
            AppLogger.logError("Themes", "Rare fail for " + path, e);
        }

        if (theme != null) {
            registerTheme(theme);
        }
    }

    private void registerTheme(AppTheme theme) {
        // Registers the theme under the name inside the JSON, replacing any theme already stored
        // under that name.
        themes.put(theme.getName(), theme);
    }

    public void setCurrentTheme(String name) {
        // The name is not checked; an unknown one makes getCurrentAppTheme return the default
        // theme.
        this.currentThemeName = name;
    }

    public void setDefaultTheme(String name) {
        this.defaultThemeName = name;
    }

    public void setCustomColorsEnabled(boolean customColorsEnabled) {
        this.customColorsEnabled = customColorsEnabled;
    }

    public void changePalette(String name, String hex) {
        // This and the three mutators below look up by exact key and do nothing for unknown names.
        // They act on the stored AppTheme object itself, so every holder of that object sees the
        // change. A color variant is reached only by its combined key.
        final AppTheme theme = themes.get(name);
        if (theme == null) {
            return;
        }

        theme.changePaletteToPrimary(hex);
    }

    public void updatePrimaryColor(String name, int primary) {
        final AppTheme theme = themes.get(name);
        if (theme == null) {
            return;
        }

        theme.changePrimaryColor(primary);
    }

    public void setProjectActiveBackgroundColor(String name, int projectActiveBackgroundColor) {
        final AppTheme theme = themes.get(name);
        if (theme == null) {
            return;
        }

        theme.setProjectActiveBackgroundColor(projectActiveBackgroundColor);
    }

    public void setWidgetBackgroundColor(String name, int widgetBackgroundColor) {
        final AppTheme theme = themes.get(name);
        if (theme == null) {
            return;
        }

        theme.setWidgetBackgroundColor(widgetBackgroundColor);
    }

    public AppTheme getCurrentTheme(Context context) {
        return getTheme(context, currentThemeName);
    }

    public AppTheme getTheme(Context context, String name) {
        // Only a cache miss touches the assets. themeFileFor never returns null, so a name outside
        // THEME_NAMES loads the first file; findTheme then returns the theme registered under the
        // name, or else the default.
        AppTheme theme = themes.get(name);
        if (theme == null) {
            String path = themeFileFor(name);
            if (path != null) {
                AssetManager assets = context.getAssets();
                Gson gson = createGson();
                loadThemeFile(assets, gson, path);
            }
            theme = findTheme(name);
        }
        return theme;
    }

    public Collection<String> getThemeNames() {
        // This is the map's live key set, so it includes color-variant keys and changes as themes
        // load.
        return themes.keySet();
    }

    public int getBottomSheetDialogStyle() {
        // A theme whose status bar is not light gets the Light style, and a missing theme gets the
        // plain one; the next two getters follow the same rule.
        AppTheme theme = getCurrentAppTheme();
        if (theme != null && !theme.isStatusBarLight()) {
            return R.style.Zenbefen_Theme_BottomSheetDialog_Light;
        }
        return R.style.Zenbefen_Theme_BottomSheetDialog;
    }

    public int getDialogStyle() {
        AppTheme theme = getCurrentAppTheme();
        if (theme != null && !theme.isStatusBarLight()) {
            return R.style.Zenbefen_Theme_Dialog_Light;
        }
        return R.style.Zenbefen_Theme_Dialog;
    }

    public int getNoActionBarStyle() {
        AppTheme theme = getCurrentAppTheme();
        if (theme != null && !theme.isStatusBarLight()) {
            return R.style.Zenbefen_Theme_NoActionBar_Light;
        }
        return R.style.Zenbefen_Theme_NoActionBar;
    }

    public AppTheme getCurrentAppTheme() {
        return findTheme(currentThemeName);
    }

    public AppTheme getDefaultTheme() {
        return themes.get(defaultThemeName);
    }

    public Typeface getPrimaryTypeface(AppTheme appTheme, Context context) {
        String fontName = appTheme.getFont("primary");
        return loadTypeface(context, fontName);
    }

    public Typeface getCurrentTypeface(Context context) {
        // Reads the current theme on each call and needs either it or the default theme to be
        // loaded.
        AppTheme theme = getCurrentAppTheme();
        String fontName = theme.getFont("primary");
        return loadTypeface(context, fontName);
    }

    public AppTheme getProjectTheme(Project project) {
        // A custom project color wins when colors are enabled, the project is not marked default
        // and the color is non-zero. Next comes a preview mapping, then the project's own theme
        // name, and a null project gets the default theme. For example, theme "Zenbefen" with
        // color 255 builds the key "Zenbefen255" on the first call and reuses it afterwards.
        if (project == null) {
            return findTheme(defaultThemeName);
        }

        if (customColorsEnabled && !project.isDefaultColor() && project.getColor() != 0) {
            String colorVariantKey = themeKey(project.getTheme(), project.getColor());
            if (!themes.containsKey(colorVariantKey)) {
                createColorVariant(project.getTheme(), project.getColor());
            }
            return findTheme(colorVariantKey);
        }

        if (project.isPreview()) {
            //there could be preview theme
            String previewColor = previewThemes.get(project.getId());
            if (previewColor != null) {
                return findTheme(previewColor);
            }
        }

        return findTheme(project.getTheme());
    }

    public AppTheme findTheme(String themeName) {
        // Returns null only when the default theme itself is not registered.
        if (themeName == null) {
            return themes.get(defaultThemeName);
        }

        AppTheme theme = themes.get(themeName);
        if (theme == null) {
            theme = themes.get(defaultThemeName);
        }

        return theme;
    }

    public String themeFileFor(String themeName) {
        for (int i = 0; i < THEME_NAMES.length; i++) {
            if (THEME_NAMES[i].equals(themeName)) {
                return THEME_FILES[i];
            }
        }
        // An unmatched name, null included, maps to the first theme file rather than to null.
        return THEME_FILES[0];
    }

    public Typeface loadTypeface(Context context, String fontName) {
        return FontManager.getInstance().loadTypeface(context, fontName);
    }

}
