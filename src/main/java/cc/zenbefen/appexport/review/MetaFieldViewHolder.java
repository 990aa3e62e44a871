/*
 * Shows one meta field as a name label and a value text. The constructor makes the value view
 * ignore clicks, long presses and links. bind writes the field's name and its text form.
 * applyTheme gives both views the recent-meta name and value text styles of the current theme.
 */
package cc.zenbefen.appexport.review;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.model.device.MetaField;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;
import com.zenbefen.android.widget.themed.text.LabelTextView;
import cc.zenbefen.appexport.modelaiot.R;

/**
 * Provides meta field UI for {@link RecyclerView}.
 */
class MetaFieldViewHolder extends RecyclerView.ViewHolder {

    private LabelTextView nameView;

    private ThemedTextView valueView;

    MetaFieldViewHolder(View itemView) {
        super(itemView);
        this.nameView = itemView.findViewById(R.id.title);
        this.valueView = itemView.findViewById(cc.zenbefen.appexport.modelaiot.R.id.value);

        /* Make the value text non-interactive. */
        this.valueView.setMovementMethod(null);
        this.valueView.setLongClickable(false);
        this.valueView.setClickable(false);
        this.valueView.setLinksClickable(false);
    }

    void bind(MetaField metaField) {
        this.nameView.setText(metaField.getName());
        // Every field is shown through the single text form returned by getAsText(false), so the
        // value view only ever holds text.
        this.valueView.setText(metaField.getAsText(false));
    }

    /**
     * MetaFieldAdapter calls this only when it creates the holder, not on each bind.
     */
    void applyTheme() {
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        ProvisioningStyle.DeviceSetupScreenStyle style = appTheme.provisioning.getDeviceSetupScreenStyle();
        this.nameView.applyTextStyleByName(appTheme, style.getRecentMetaNameTextStyle());
        this.valueView.applyTextStyleByName(appTheme, style.getRecentMetaValueTextStyle());
    }

}
