/*
 * Base for custom-layout dialogs that take their look from the current app theme. onCreate applies
 * the theme's dialog style without a title bar. onViewCreated passes the root view and the current
 * theme to applyTheme, and onStart makes the window wrap its content. Subclasses override
 * applyTheme and call super first, so fonts and the background are in place before their own
 * styling.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

import androidx.annotation.Nullable;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProjectStyle;

/**
 * Abstract dialog fragment which automatically applies theme and fonts.
 */
public abstract class ThemedDialogFragment extends BaseDialogFragment {

    /**
     * Sets fonts over the whole view tree, then sets a dialog background tinted with the picker's
     * background color.
     */
    protected void applyTheme(View rootView, AppTheme appTheme, ProjectStyle projectStyle) {
        ThemeViews.applyFonts(rootView);
        Drawable drawable = ThemeViews.createDialogBackground(
                rootView.getContext(), appTheme.parseColor(appTheme.widgetSettings.picker.getBackgroundColor()));
        rootView.setBackground(drawable);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int dialogStyle = ThemesManager.getInstance().getDialogStyle();
        // setStyle has to run before the dialog is built, and onCreate comes before onCreateDialog
        // in the fragment lifecycle.
        setStyle(STYLE_NO_TITLE, dialogStyle);
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog.getWindow();
        if (window != null) {
            // Wrap-content in both directions sizes the window to the inflated layout instead of
            // the size the dialog style would give.
            window.setLayout(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        applyTheme(view, appTheme, appTheme.projectStyle);
    }
}
