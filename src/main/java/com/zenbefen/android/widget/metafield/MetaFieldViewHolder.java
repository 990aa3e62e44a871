/*
 * A base holder shared by the icon and state row layouts. It finds the separator, title, value and
 * arrow views, fills title and value from a MetaFieldItem, and themes them. Subclasses call super
 * in both bind and applyTheme, and then handle their own views.
 */
package com.zenbefen.android.widget.metafield;

import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.util.OsUtil;
import com.zenbefen.android.widget.themed.Separator;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.text.LabelTextView;

class MetaFieldViewHolder extends RecyclerView.ViewHolder {

    private Separator separator;
    private LabelTextView title;
    private ThemedTextView value;
    private ImageView arrow;

    MetaFieldViewHolder(View itemView) {
        super(itemView);

        this.separator = itemView.findViewById(ViewIds.separator);
        this.title = itemView.findViewById(ViewIds.title);
        this.value = itemView.findViewById(ViewIds.value);
        this.arrow = itemView.findViewById(ViewIds.arrow);
    }

    void bind(MetaFieldItem item) {
        this.title.setText(item.name);
        this.value.setText(item.text);

        // When links are enabled, email addresses and phone numbers in the value are linkified.
        // Otherwise the movement method and all clickability are cleared, so a recycled view that
        // showed links earlier does not keep them.
        if (item.linkEnabled) {
            this.value.setLinksClickable(true);
            OsUtil.addLinks(this.value, Linkify.EMAIL_ADDRESSES | Linkify.PHONE_NUMBERS);
        } else {
            this.value.setMovementMethod(null);
            this.value.setLongClickable(false);
            this.value.setClickable(false);
            this.value.setLinksClickable(false);
        }

        // Multi-line text gets 4dp of top padding. The current padding is checked first, so the
        // padding is set only when it actually changes.
        if (item.text.contains("\n")) {
            if (value.getPaddingTop() == 0) {
                int topPadding = OsUtil.dpToPxInt(4, value.getContext());
                // The relative setter zeroes the start, end and bottom padding along with setting
                // the top.
                value.setPaddingRelative(0, topPadding, 0, 0);
            }
        } else {
            if (value.getPaddingTop() != 0) {
                value.setPaddingRelative(0, 0, 0, 0);
            }
        }
    }

    void applyTheme() {
        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        this.separator.onThemeChanged(theme);
        this.title.onThemeChanged(theme);
        // The value uses the metafield name text style, and the arrow is tinted with that style's
        // color.
        TextStyle textStyle = theme.getTextStyle(theme.devices.getMetafieldNameTextStyle());
        this.value.applyTextStyle(theme, textStyle);

        int textColor = theme.parseColor(textStyle);
        this.arrow.setColorFilter(textColor);
    }

}
