/*
 * Resolves font names to Typeface objects loaded from the app's assets and keeps each successfully
 * loaded one in a process-wide cache keyed by the requested name. Callers reach the shared
 * instance through getInstance, and the named getters are shortcuts into loadTypeface with fixed
 * font names.
 */
package com.zenbefen.android.themes;

import android.content.Context;
import android.graphics.Typeface;

import com.zenbefen.android.AppLogger;

import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Handler of fonts logic. Loads fonts from assets and caches it in memory.
 */
public final class FontManager {

    /**
     * Names whose files use the otf extension; any other name gets ttf unless it starts with
     * Gotham.
     */
    private static final List<String> OTF_FONTS = Arrays.asList(
            "Gauge-Heavy",
            "Gauge-Regular",
            "Montserrat-Light",
            "Phenomena-Light",
            "Gotham-Bold",
            "Gotham-Medium");

    private static final FontManager INSTANCE = new FontManager();

    /**
     * Keyed by the name passed in, not by the asset path, so "icon" and its file share one entry.
     */
    private Map<String, Typeface> fontCache = new HashMap<>();

    public static FontManager getInstance() {
        return INSTANCE;
    }

    public Typeface getPfDinTypeface(Context context) {
        return loadTypeface(context, "PFDinDisplayPro-Light");
    }

    public Typeface getIconTypeface(Context context) {
        return loadTypeface(context, "icon");
    }

    public Typeface getLedBoardTypeface(Context context) {
        return loadTypeface(context, "EnhancedLEDBoard-7");
    }

    public Typeface loadTypeface(Context context, String fontName) {
        // A cache hit skips the asset lookup entirely. A failed load is never stored, so the next
        // call for that name tries the asset again.
        if (fontCache.containsKey(fontName)) {
            return fontCache.get(fontName);
        }

        Typeface typeface;
        if ("icon".equals(fontName)) {
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), "icons.ttf");
            } catch (Throwable e) {
                AppLogger.logError("Themes", "Could not find icons.ttf", e);
                return null; // failures are not cached
            }
        } else {
            // "icon" alone is read from icons.ttf at the asset root; every other name maps to
            // fonts/<name>.<ext>. For example, "Gotham-Book" gives fonts/Gotham-Book.otf and
            // "PFDinDisplayPro-Light" gives fonts/PFDinDisplayPro-Light.ttf. A null name reaches
            // startsWith and throws, so callers must pass a name.
            String ext = OTF_FONTS.contains(fontName) || fontName.startsWith("Gotham") ? "otf" : "ttf";
            String fontPath = String.format("fonts/%s.%s", fontName, ext);
            try {
                typeface = Typeface.createFromAsset(context.getAssets(), fontPath);
            } catch (Throwable e) {
                AppLogger.logError("Themes", "Could not find " + fontPath, e);
                return null; // failures are not cached
            }
        }

        fontCache.put(fontName, typeface);

        return typeface;
    }

}
