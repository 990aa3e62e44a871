/*
 * Base for meta field screens that show the field's icon and name in a title row. Views are bound
 * in bindViews and themed in applyTheme, which the base onCreateView runs in that order before
 * bindMetaField. The themed icon colour is kept in a field so that bindMetaField can reapply it
 * after setting the icon.
 */
package com.zenbefen.android.fragment.metafield;

import android.graphics.Color;
import android.view.View;

import com.zenbefen.android.ViewIds;
import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.IconView;
import com.zenbefen.android.widget.themed.ThemedTextView;

public abstract class IconMetaFieldFragment<T extends MetaField> extends MetaFieldFragment<T> {

    private IconView iconView;
    private ThemedTextView titleView;

    /**
     * Stays white only until applyTheme reads the current theme.
     */
    private int iconColor = Color.WHITE;

    @Override
    protected void applyTheme(View root) {
        super.applyTheme(root);

        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();

        ProvisioningStyle provisioningStyle = appTheme.provisioning;
        iconColor = appTheme.parseColor(provisioningStyle.getIconColor());

        // The icon and title views are optional, because a layout may lack them.
        if (iconView != null) {
            iconView.setTextColor(iconColor);
        }
        if (titleView != null) {
            titleView.applyTextStyle(appTheme,
                    appTheme.getTextStyle(provisioningStyle.getDeviceSetupScreenStyle().getTitleTextStyle()));
        }
    }

    /**
     * Subclasses call this first and then bind their own views.
     */
    @Override
    protected void bindViews(View root) {
        this.iconView = root.findViewById(ViewIds.icon);
        this.titleView = root.findViewById(ViewIds.title);
    }

    @Override
    protected void bindMetaField(T field) {
        if (iconView != null) {
            iconView.setIcon(field.getIcon());
            iconView.setTextColor(iconColor);
        }
        if (titleView != null) {
            titleView.setText(field.getName());
        }
    }

}
