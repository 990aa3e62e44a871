/*
 * Themes picker bottom sheets by painting the root with the picker background color. When the
 * layout has an overlay image, that image is tinted the same color with SRC_ATOP.
 */
package com.zenbefen.android.fragment;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;

public abstract class PickerBottomSheetFragment extends ThemedBottomSheetFragment {

    @Override
    protected void styleView(View view, AppTheme appTheme) {
        int backgroundColor = appTheme.parseColor(appTheme.widgetSettings.picker.getBackgroundColor());

        view.setBackgroundColor(backgroundColor);

        ImageView overlay = view.findViewById(ViewIds.overlay);
        // The overlay is optional, so layouts without it are left untouched.
        if (overlay != null) {
            overlay.setColorFilter(backgroundColor, PorterDuff.Mode.SRC_ATOP);
        }
    }
}
