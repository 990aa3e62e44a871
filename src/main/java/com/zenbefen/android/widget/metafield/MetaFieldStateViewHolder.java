/*
 * A text-row holder that adds a state icon to the shared bindings. Valid fields show a
 * green-tinted checkmark, or no image when checkmarks are off, and invalid fields show a
 * red-tinted alert. The colors come from applyTheme, which the adapter calls right after it
 * creates the holder, before any bind.
 */
package com.zenbefen.android.widget.metafield;

import android.graphics.PorterDuff;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.DrawableIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;

class MetaFieldStateViewHolder extends MetaFieldViewHolder {

    private final boolean showCheckmark;

    private ImageView stateIcon;

    private int activeColor;
    private int inactiveColor;

    MetaFieldStateViewHolder(View itemView, boolean showCheckmark) {
        super(itemView);

        this.showCheckmark = showCheckmark;

        stateIcon = itemView.findViewById(ViewIds.state);
    }

    @Override
    void bind(MetaFieldItem item) {
        super.bind(item);

        boolean valid = item.valid;
        // The tag caches the validity last drawn, so a recycled view skips reloading the drawable
        // when the value is unchanged. It is null on a fresh view.
        Boolean validTag = (Boolean) stateIcon.getTag();
        // The Boolean tag is unboxed and compared by value with the primitive.
        if (validTag == null || validTag != valid) {
            if (valid) {
                if (showCheckmark) {
                    stateIcon.setImageResource(DrawableIds.icn_checkmark_selected);
                    stateIcon.setColorFilter(activeColor, PorterDuff.Mode.SRC_ATOP);
                    stateIcon.setTag(true);
                } else {
                    // With checkmarks off, the image is cleared but the tag still records true, so
                    // a later valid bind is skipped.
                    stateIcon.setImageBitmap(null);
                    stateIcon.setTag(true);
                }
            } else {
                stateIcon.setImageResource(DrawableIds.icn_alert);
                stateIcon.setColorFilter(inactiveColor, PorterDuff.Mode.SRC_ATOP);
                stateIcon.setTag(false);
            }
        }
    }

    @Override
    void applyTheme() {
        super.applyTheme();

        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        // Both colors stay 0 until this runs, which is why theming must come before binding.
        activeColor = theme.getColorByTag("green");
        inactiveColor = theme.getColorByTag("red");
    }

}
