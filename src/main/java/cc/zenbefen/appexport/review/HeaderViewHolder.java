/*
 * Shows one day-header row of the review list. The inflated item view is itself the text view, so
 * bind only sets its text, and applyTheme gives it the current theme's recent-header text style.
 */
package cc.zenbefen.appexport.review;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.themed.ThemedTextView;

/**
 * Provides header UI for {@link RecyclerView}.
 */
class HeaderViewHolder extends RecyclerView.ViewHolder {

    private ThemedTextView titleView;

    HeaderViewHolder(View itemView) {
        super(itemView);
        // The root view of the header layout must be a ThemedTextView, or this cast throws
        // ClassCastException.
        this.titleView = (ThemedTextView) itemView;
    }

    void bind(String title) {
        this.titleView.setText(title);
    }

    void applyTheme() {
        AppTheme appTheme = ThemesManager.getInstance().getCurrentAppTheme();
        ProvisioningStyle.DeviceSetupScreenStyle style = appTheme.provisioning.getDeviceSetupScreenStyle();
        this.titleView.applyTextStyleByName(appTheme, style.getRecentHeaderTextStyle());
    }
}
