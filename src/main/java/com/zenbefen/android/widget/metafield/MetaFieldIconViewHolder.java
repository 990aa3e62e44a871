/*
 * A row holder for the icon layout. On top of the shared title, value and separator handling, it
 * shows the field's icon by name and styles it with the text style used for metafield names.
 */
package com.zenbefen.android.widget.metafield;

import android.util.TypedValue;
import android.view.View;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.TextStyle;
import com.zenbefen.android.widget.IconView;

class MetaFieldIconViewHolder extends MetaFieldViewHolder {

    private IconView icon;

    MetaFieldIconViewHolder(View itemView) {
        super(itemView);

        this.icon = itemView.findViewById(ViewIds.icon);
    }

    @Override
    void bind(MetaFieldItem item) {
        super.bind(item);

        // The base bind runs first, and then the icon name is applied.
        this.icon.setIcon(item.iconName);
    }

    @Override
    void applyTheme() {
        super.applyTheme();

        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();

        TextStyle textStyle = theme.getTextStyle(theme.devices.getMetafieldNameTextStyle());

        // The IconView is sized in sp and tinted like text, so the icon scales and colors with the
        // name text style.
        icon.setTextSize(TypedValue.COMPLEX_UNIT_SP, textStyle.getSize());
        icon.setTextColor(theme.parseColor(textStyle));
    }
}
