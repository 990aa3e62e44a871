/*
 * Applies the current theme, or a given AppTheme, to Android views, widget backgrounds, snackbars
 * and header text, and builds date and time picker dialogs colored with the theme's primary color.
 * Typefaces and themes come from the ThemesManager singleton, so a current theme must be set and
 * its fonts loadable before these helpers run. The font helpers walk a view tree, set typefaces on
 * text views and pass the theme to the ThemeListener views they reach.
 */
package com.zenbefen.android.themes;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.DimenRes;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.themes.styles.WidgetBaseStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.ThemeListener;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.google.android.material.snackbar.Snackbar;
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog;
import com.wdullaer.materialdatetimepicker.time.TimePickerDialog;

import java.util.Locale;

import org.joda.time.DateTime;

public final class ThemeViews {

    /**
     * Sets the current theme's primary typeface on a TextView, then notifies ThemeListener
     * descendants, then the view itself, so a listening container hears the change after its
     * children. Descendant text views get no typeface here; only the view passed in does.
     */
    public static void applyFontAndThemeToView(View view, AppTheme appTheme) {
        if (view instanceof TextView) {
            Typeface typeface = ThemesManager.getInstance().getCurrentTypeface(view.getContext());
            TextView tv = ((TextView) view);
            tv.setTypeface(typeface);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        if (view instanceof ViewGroup) {
            applyThemeToChildren((ViewGroup) view, appTheme);
        }

        if (view instanceof ThemeListener) {
            ((ThemeListener) view).onThemeChanged(appTheme);
        }
    }

    /**
     * Depth-first walk in which each ThemeListener child is notified before its own children are
     * visited. Only onThemeChanged is called; fonts are not touched.
     */
    public static void applyThemeToChildren(ViewGroup parent, AppTheme appTheme) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View v = parent.getChildAt(i);
            if (v instanceof ThemeListener) {
                ((ThemeListener) v).onThemeChanged(appTheme);
            }

            if (v instanceof ViewGroup) {
                applyThemeToChildren((ViewGroup) v, appTheme);
            }
        }
    }

    /**
     * Helper method to properly style the widget background.
     */
    public static void styleWidgetBackground(LayerDrawable layerDrawable, Context context,
                                             AppTheme appTheme, WidgetBaseStyle baseStyle) {
        // The four casts require the layer drawable to hold GradientDrawable layers under these
        // ids; any other drawable type throws ClassCastException.
        GradientDrawable backFace = (GradientDrawable) layerDrawable.findDrawableByLayerId(ViewIds.widget_bg_face);
        GradientDrawable backBack = (GradientDrawable) layerDrawable.findDrawableByLayerId(ViewIds.widget_bg_back);
        GradientDrawable backShadow = (GradientDrawable) layerDrawable.findDrawableByLayerId(ViewIds.widget_bg_shadow);
        GradientDrawable backHighlight = (GradientDrawable) layerDrawable.findDrawableByLayerId(ViewIds.widget_bg_highlight);

        int backFaceColor = appTheme.getWidgetBackgroundColor();
        int backBorderColor = appTheme.parseColor(baseStyle.getBorderStrokeColor());
        int borderRadius = OsUtil.dpToPxInt(baseStyle.getCornerRadius(), context);
        // The face and its overlays use a radius one dp smaller than the border so they sit inside
        // the stroked back. For example, a 4 dp corner gives 4 dp for the back and 3 dp for the
        // others, while a radius of 1 dp or less uses the border radius for all four. The
        // subtraction happens in dp, before conversion to pixels.
        int innerRadius = baseStyle.getCornerRadius() > 1 ? OsUtil.dpToPxInt(baseStyle.getCornerRadius() - 1, context) : borderRadius;

        // Shadow and highlight combine a parsed color with the style's alpha; the border color
        // above is parsed without one.
        int shadowColor = appTheme.parseColor(baseStyle.getShadowColor(), baseStyle.getShadowAlpha());
        int highlightColor = appTheme.parseColor(baseStyle.getHighlightColor(), baseStyle.getHighlightAlpha());

        int borderStrokeWidth = OsUtil.dpToPxInt(baseStyle.getBorderStrokeWidth(), context);
        int shadowOffset = OsUtil.dpToPxInt(2.0f, context);
        int highlightOffset = OsUtil.dpToPxInt(1.0f, context);

        backFace.setColor(backFaceColor);

        backBack.setColor(backFaceColor);
        backBack.setStroke(borderStrokeWidth, backBorderColor);

        backShadow.setColor(shadowColor);
        backHighlight.setColor(highlightColor);

        backBack.setCornerRadius(borderRadius);
        backFace.setCornerRadius(innerRadius);
        backShadow.setCornerRadius(innerRadius);
        backHighlight.setCornerRadius(innerRadius);

        // Insets are set by layer index, not by id, so indices 1 to 3 must match the layer order
        // inside the drawable, and layer 0 keeps its own insets. Every inset starts at the stroke
        // width to keep layers inside the border. With a 2 px stroke, a 2 px highlight offset and
        // a 4 px shadow offset, layer 1 gets a top inset of 5, layer 2 a bottom inset of 7, and
        // layer 3 a top of 4 and a bottom of 6.
        layerDrawable.setLayerInset(1, borderStrokeWidth, borderStrokeWidth + highlightOffset + 1, borderStrokeWidth, borderStrokeWidth);
        layerDrawable.setLayerInset(2, borderStrokeWidth, borderStrokeWidth, borderStrokeWidth, borderStrokeWidth + shadowOffset + 1);
        layerDrawable.setLayerInset(3, borderStrokeWidth, borderStrokeWidth + highlightOffset, borderStrokeWidth, borderStrokeWidth + shadowOffset);
    }

    public static void themeSnackbar(Snackbar snackbar) {
        // Reads the current theme at call time. The snackbar's own text view is found by the
        // Material library id and styled with the theme's message text style.
        final AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        int backColor = theme.parseColor(theme.projectStyle.getMessageBackgroundColor());
        snackbar.getView().setBackgroundColor(backColor);

        TextStyle titleTextStyle = theme.getTextStyle(theme.projectStyle.getMessageTextStyle());
        TextView tv = snackbar.getView().findViewById(com.google.android.material.R.id.snackbar_text);
        ThemedTextView.applyStyle(tv, theme, titleTextStyle);
    }

    public static void themeHeaderText(TextView textView, AppTheme appTheme) {
        // The header names a text style, which the theme resolves to a TextStyle before it is
        // applied.
        TextStyle dialogTextStyle = appTheme.getTextStyle(appTheme.header.getTextStyle());
        ThemedTextView.applyStyle(textView, appTheme, dialogTextStyle);
    }

    public static DatePickerDialog createDatePickerDialog(DatePickerDialog.OnDateSetListener theListener,
                                                          String tag,
                                                          DateTime selectedDate,
                                                          DateTime minDate,
                                                          DateTime maxDate) {
        // Without a selected date the dialog opens at the min date
        if (selectedDate == null) {
            selectedDate = minDate;
        }

        // Joda months run from 1 to 12, while the picker takes 0-based months as Calendar does, so
        // March (3) is passed as 2. minDate must be non-null because it both replaces a missing
        // selection and is always set as the lower bound.
        DatePickerDialog datePickerDialog = DatePickerDialog.newInstance(
                theListener,
                selectedDate.getYear(),
                selectedDate.getMonthOfYear() - 1,
                selectedDate.getDayOfMonth());

        datePickerDialog.setMinDate(minDate.toCalendar(Locale.ENGLISH));
        // Max date is optional
        if (maxDate != null) {
            datePickerDialog.setMaxDate(maxDate.toCalendar(Locale.ENGLISH));
        }

        datePickerDialog.setVersion(DatePickerDialog.Version.VERSION_2);
        datePickerDialog.setTitle(tag);

        final AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
        if (theme != null) {

            // A light status bar selects the picker's dark mode, and the primary color is used for
            // the accent and both buttons; with no current theme, the library's defaults stay.
            datePickerDialog.setThemeDark(theme.isStatusBarLight());

            datePickerDialog.setAccentColor(theme.getPrimaryColor());
            datePickerDialog.setCancelColor(theme.getPrimaryColor());
            datePickerDialog.setOkColor(theme.getPrimaryColor());
        }

        return datePickerDialog;
    }

    public static TimePickerDialog createTimePickerDialog(TimePickerDialog.OnTimeSetListener theListener,
                                                          int hours,
                                                          int minutes,
                                                          boolean is24hours,
                                                          String tag) {
        final TimePickerDialog timePickerDialog = TimePickerDialog.newInstance(
                theListener,
                hours,
                minutes,
                is24hours);

        timePickerDialog.setVersion(TimePickerDialog.Version.VERSION_2);
        timePickerDialog.setTitle(tag);

        final AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
        if (theme != null) {
            // Same mapping as the date picker: a light status bar gives dark mode, and the primary
            // color is used for the accent and both buttons.
            timePickerDialog.setThemeDark(theme.isStatusBarLight());

            timePickerDialog.setAccentColor(theme.getPrimaryColor());
            timePickerDialog.setCancelColor(theme.getPrimaryColor());
            timePickerDialog.setOkColor(theme.getPrimaryColor());
        }


        return timePickerDialog;
    }

    public static Drawable createDialogBackground(Context context, int backgroundColor) {
        GradientDrawable backFaceDrawable = new GradientDrawable();
        backFaceDrawable.setShape(GradientDrawable.RECTANGLE);
        backFaceDrawable.setColor(backgroundColor);
        // The radius comes from a dimension resource that is already in pixels, so no dp
        // conversion is needed.
        backFaceDrawable.setCornerRadius(context.getResources().getDimensionPixelSize(DimenRes.dialog_corners_radius));
        return backFaceDrawable;
    }

    public static void applyFonts(View rootView) {
        // Fonts come from the current theme, which must be non-null because the recursion reads
        // its primary font.
        applyFontsRecursive(rootView, ThemesManager.getInstance().getCurrentAppTheme());
    }

    /**
     * The root, if it is a TextView, gets the given theme's primary typeface. Each direct child
     * goes through applyFontAndThemeToView instead, which sets the current theme's typeface on a
     * text child and below that only notifies ThemeListeners. Children are visited last to first,
     * so sibling listeners hear the theme in reverse layout order.
     */
    private static void applyFontsRecursive(View v, AppTheme appTheme) {
        if (v instanceof TextView) {
            Typeface typeface = ThemesManager.getInstance().getPrimaryTypeface(appTheme, v.getContext());
            TextView tv = ((TextView) v);
            tv.setTypeface(typeface);
            tv.setPaintFlags(tv.getPaintFlags() | Paint.SUBPIXEL_TEXT_FLAG);
        }

        if (v instanceof ViewGroup) {
            ViewGroup vg = (ViewGroup) v;
            for (int i = vg.getChildCount() - 1; i >= 0; i--) {
                View child = vg.getChildAt(i);
                applyFontAndThemeToView(child, appTheme);
            }
        }
    }

}
