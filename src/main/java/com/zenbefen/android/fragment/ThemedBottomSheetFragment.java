/*
 * Builds a bottom sheet in a fixed order. It creates a BottomSheetDialog with the theme manager's
 * style, asks the subclass for its content view and sets it, then applies fonts and the subclass's
 * styleView with the current theme. Because styling runs after createContentView, styleView can
 * rely on views the subclass bound while creating the content.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemeViews;
import com.zenbefen.android.themes.ThemesManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;

public abstract class ThemedBottomSheetFragment extends BaseDialogFragment {

    protected abstract void styleView(View view, AppTheme appTheme);

    protected abstract View createContentView(LayoutInflater inflater);

    protected final void applyTheme(View view) {
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        ThemeViews.applyFonts(view);
        styleView(view, appTheme);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Context context = getContext();
        BottomSheetDialog dialog =
                new BottomSheetDialog(context, ThemesManager.getInstance().getBottomSheetDialogStyle());

        View view = createContentView(LayoutInflater.from(context));
        dialog.setContentView(view);

        applyTheme(view);

        return dialog;
    }
}
