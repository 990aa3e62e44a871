/*
 * Checks that ThemesManager, reached through its shared singleton, loads themes from their asset
 * files by name, and that views take their colors, text sizes and typefaces from the loaded theme.
 * The singleton keeps its current theme from one test to the next, so each test that reads the
 * current theme sets it first. Text styles are resolved in two steps: a section of the theme names
 * a style key, and AppTheme.getTextStyle turns that key into a TextStyle, whose font is then
 * loaded through the manager. A color variant built from a theme is checked to move only the
 * primary slot and to leave its source unchanged.
 */
package com.zenbefen.android.themes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.block.TitleBlock;
import com.zenbefen.android.widget.themed.ThemedTextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import cc.zenbefen.appexport.modelaiot.R;

/**
 * The app's look comes from the theme files in assets/themes, loaded and handed out by
 * ThemesManager; screens, widgets and themed views take their colors, text styles and fonts from
 * the current theme.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ThemesManagerTest {

    /**
     * The Robolectric application supplies the asset access that theme loading needs and the
     * display metrics used to convert text sizes.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void currentThemeIsLoadedFromItsAssetAndStylesAThemedView() {
        // Both the default and the current theme are set here, so the result does not depend on
        // what an earlier test left in the singleton.
        ThemesManager manager = ThemesManager.getInstance();
        manager.setDefaultTheme("Zenbefen");
        manager.setCurrentTheme("ZenbefenLight");

        // Reading the current theme with a context loads it; the next assertion shows the manager
        // then hands back that same instance without a context.
        AppTheme theme = manager.getCurrentTheme(context);

        assertEquals("ZenbefenLight", theme.getName());
        assertSame(theme, manager.getCurrentAppTheme());
        assertTrue(theme.isLight());
        // A light theme gets the light window styles.
        assertEquals(R.style.Zenbefen_Theme_Dialog_Light, manager.getDialogStyle());

        // The devices section holds only a style key; the theme turns it into the TextStyle the
        // view is styled with.
        TextStyle nameStyle = theme.getTextStyle(theme.devices.getNameTextStyle());
        ThemedTextView view = new ThemedTextView(context);
        ThemedTextView.applyStyle(view, theme, nameStyle);

        // The expected color is parsed from the style's color together with its alpha, so the view
        // must carry the alpha as well.
        assertEquals(theme.parseColor(nameStyle.getColor(), nameStyle.getAlpha()), view.getCurrentTextColor());
        // The style gives its size in sp; converting it with the display metrics gives the pixel
        // size the view reports, and the 0.01 tolerance absorbs float rounding.
        float size = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, nameStyle.getSize(),
                context.getResources().getDisplayMetrics());
        assertEquals(size, view.getTextSize(), 0.01f);
        assertNotNull(view.getTypeface());
        // assertSame holds only if loadTypeface returns the same Typeface object for the same font
        // on repeated calls, so loading a new Typeface on every call would fail here.
        assertSame(manager.loadTypeface(context, nameStyle.getFont(theme)), view.getTypeface());
    }

    @Test
    public void everyThemeFileRegistersUnderItsNameWithTheStylesAndFontsItNames() {
        ThemesManager manager = ThemesManager.getInstance();
        // Each name in THEME_NAMES is loaded through getTheme, so a theme file that does not load
        // under that name fails the name check below.
        for (String name : ThemesManager.THEME_NAMES) {
            AppTheme theme = manager.getTheme(context, name);

            // The registry keys a theme by the name inside its file, so a wrong name would make
            // lookups fall back to the default theme.
            assertEquals(name, theme.getName());

            // Keys are gathered from the header, device, project, widget and settings sections, so
            // each section's references into the style table get resolved.
            String[] textStyles = {
                    theme.header.getTextStyle(),
                    theme.devices.getNameTextStyle(),
                    theme.devices.getDescriptionTextStyle(),
                    theme.projectStyle.getMessageTextStyle(),
                    theme.widget.getNameLabelTextStyle(),
                    theme.widget.getPinLabelTextStyle(),
                    theme.widget.button.getTextStyle(),
                    theme.widget.gauge.getValueLabelTextStyle(),
                    theme.widget.superGraph.getLegendTextStyle(),
                    theme.widget.terminal.getInputLineTextStyle(),
                    theme.widget.table.nameTextStyle,
                    theme.widget.tabs.tabItemTextStyle,
                    theme.widget.timeInput.getTimeTextStyle(),
                    theme.widget.video.getErrorTextStyle(),
                    theme.widgetSettings.picker.getHeaderTextStyle(),
                    theme.widgetSettings.picker.getPinTypeTextStyle(),
                    theme.widgetSettings.switchButton.getActiveLabelTextStyle(),
                    theme.widgetSettings.switchButton.getIdleLabelTextStyle(),
                    theme.widgetSettings.inputPinField.getSelectedTextStyle(),
                    theme.widgetSettings.inputPinField.getHelpTextStyle(),
                    theme.widgetSettings.timer.getIntervalBorderTextStyle(),
                    theme.widgetSettings.button.primaryButton.getLabelTextStyle(),
                    theme.widgetSettings.eventor.elementButton.getLabelTextStyle(),
            };
            // Each key must name a style in the same theme, and that style's font must load; the
            // messages carry the theme name and key, so a failure points at the file and entry.
            for (String key : textStyles) {
                TextStyle style = theme.getTextStyle(key);
                assertNotNull(name + ": text style " + key, style);
                assertNotNull(name + ": font of " + key,
                        manager.loadTypeface(context, style.getFont(theme)));
            }

            // Active and idle switch labels, and selected and plain pin buttons, differ in color.
            assertNotEquals(textColor(theme, theme.widgetSettings.switchButton.getActiveLabelTextStyle()),
                    textColor(theme, theme.widgetSettings.switchButton.getIdleLabelTextStyle()));
            // The selected pin button must not share the plain one's text color, or a selected pin
            // would look the same as an unselected one.
            assertNotEquals(textColor(theme, theme.widgetSettings.inputPinField.getTextStyle()),
                    textColor(theme, theme.widgetSettings.inputPinField.getSelectedTextStyle()));
            // Critical actions are drawn in the theme's red.
            assertEquals(theme.getColorByTag(AppTheme.COLOR_RED), theme.getCriticalColor());
        }
    }

    @Test
    public void rowBlockFollowsTheThemeButKeepsAnIconColorOfItsOwn() {
        ThemesManager manager = ThemesManager.getInstance();
        // The Zenbefen theme is made current before the block is built, so the block's first
        // colors come from it.
        manager.setCurrentTheme("Zenbefen");
        AppTheme dark = manager.getCurrentTheme(context);

        // TitleBlock creates its own children, which are reached by the ids in ViewIds.
        TitleBlock block = new TitleBlock(context);
        TextView title = block.findViewById(ViewIds.title);
        ImageView icon = block.findViewById(ViewIds.icon);
        // The title's text color comes from the devices section's icon color, not from a text
        // style.
        assertEquals(dark.parseColor(dark.devices.getIconColor()), title.getCurrentTextColor());

        int red = dark.getColorByTag(AppTheme.COLOR_RED);
        // setIconColor tints the icon with a SRC_ATOP color filter, which is what the final
        // assertion compares against.
        block.setIconColor(red);
        AppTheme light = manager.getTheme(context, "ZenbefenLight");
        // onThemeChanged is called directly with the light theme; the manager's current theme
        // stays Zenbefen.
        block.onThemeChanged(light);

        // The title follows the new theme; the icon keeps the color it was given.
        assertEquals(light.parseColor(light.devices.getIconColor()), title.getCurrentTextColor());
        // PorterDuffColorFilter compares by color and mode, so a new filter with the same red and
        // SRC_ATOP equals the icon's filter.
        assertEquals(new PorterDuffColorFilter(red, PorterDuff.Mode.SRC_ATOP), icon.getColorFilter());
    }

    @Test
    public void colorVariantMovesOnlyThePrimarySlot() {
        // The theme comes from the shared singleton, so the variant made below must not change
        // this instance.
        AppTheme base = ThemesManager.getInstance().getTheme(context, "SparkFun");
        int oldPrimary = base.getPrimaryColor();
        int newPrimary = 0xFF123456;

        // The two-argument constructor copies the base theme and gives it the new primary color.
        AppTheme variant = new AppTheme(base, newPrimary);

        // The variant's name is the base name followed by the primary color as a signed decimal
        // int, so 0xFF123456 gives "SparkFun-15584170".
        assertEquals("SparkFun" + newPrimary, variant.getName());
        assertEquals(newPrimary, variant.getPrimaryColor());
        // The header background refers to the primary slot, so in the variant it resolves to the
        // new color.
        assertEquals(newPrimary, variant.parseColor(variant.header.getBackgroundColor()));
        // Widget styles that used the primary slot keep the old color in the variant.
        assertEquals(oldPrimary, variant.parseColor(variant.widget.table.currentRowColor));
        assertEquals(oldPrimary, variant.parseColor(variant.widget.video.getButtonColor()));
        assertEquals(oldPrimary, variant.parseColor(variant.widget.bridge.getColor()));
        assertEquals(base.parseColor(base.widget.table.backgroundColor),
                variant.parseColor(variant.widget.table.backgroundColor));
        // The source theme is left as it was.
        assertEquals(oldPrimary, base.getPrimaryColor());
        // A widget color is checked as well, to show that the base's styles were not rewritten
        // when the variant was made.
        assertEquals(oldPrimary, base.parseColor(base.widget.table.currentRowColor));
    }

    /**
     * Resolves a style key to its TextStyle and parses that style's color with the theme.
     */
    private static int textColor(AppTheme theme, String textStyle) {
        return theme.parseColor(theme.getTextStyle(textStyle));
    }
}
