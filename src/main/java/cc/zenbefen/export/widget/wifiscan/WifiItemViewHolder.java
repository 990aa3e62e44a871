/*
 * Binds one network row, whose item view is itself the TitleBlock, and reports taps. applyTheme
 * stores the icon colour, the icon alpha and the alpha used for non-primary rows; bind reads those
 * together with the current iconRes. Primary rows show iconRes tinted with the icon colour, or,
 * when iconRes is -1, a layered signal icon. Other rows fade the title and draw the signal icon
 * using unsupportedAlpha. onClick forwards the last bound SSID, primary flag and openness.
 */
package cc.zenbefen.export.widget.wifiscan;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.ColorUtils;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ids.DrawableRes;

import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.styles.ProvisioningStyle;
import com.zenbefen.android.widget.block.TitleBlock;

final class WifiItemViewHolder extends RecyclerView.ViewHolder
        implements View.OnClickListener {

    private final TitleBlock titleBlock;

    private int iconRes;
    private int iconColor = Color.WHITE;
    private float iconAlpha = 1F;
    /**
     * Fade applied to non-primary rows; it stays 1 (no fade) until applyTheme runs.
     */
    private float unsupportedAlpha = 1F;

    private String title;
    private boolean primary;
    private boolean open;

    private OnItemClickListener clickListener;

    WifiItemViewHolder(View itemView, int iconRes) {
        super(itemView);
        // The cast means the inflated layout's root must be a TitleBlock; any other view throws
        // ClassCastException.
        this.titleBlock = (TitleBlock) itemView;
        this.iconRes = iconRes;

        itemView.setOnClickListener(this);
    }

    private static Drawable createWifiIcon(Context context, int signalLevel, int color, float iconAlpha, float unsupportedAlpha) {
        Drawable iconBase = DrawableCompat.wrap(ContextCompat.getDrawable(context, DrawableRes.icn_wifi_full));
        // The base layer multiplies both alphas; iconAlpha 0.5 and unsupportedAlpha 0.4 give (int)
        // (0.2 * 255) = 51.
        DrawableCompat.setTint(iconBase, ColorUtils.setAlphaComponent(color, (int) (iconAlpha * unsupportedAlpha * 255F)));

        Drawable iconLevel = DrawableCompat.wrap(ContextCompat.getDrawable(context, getSignalIcon(signalLevel)));
        // The level layer ignores iconAlpha. When unsupportedAlpha is exactly 1, the colour keeps
        // its own alpha.
        if (Float.compare(unsupportedAlpha, 1F) != 0) {
            DrawableCompat.setTint(iconLevel, ColorUtils.setAlphaComponent(color, (int) (255F * unsupportedAlpha)));
        } else {
            DrawableCompat.setTint(iconLevel, color);
        }

        // The base shape is drawn first and the signal-level glyph on top of it.
        Drawable[] layers = new Drawable[2];
        layers[0] = iconBase;
        layers[1] = iconLevel;

        return new LayerDrawable(layers);
    }

    private static int getSignalIcon(int signalLevel) {
        // Levels come from a 10-step scale (0 to 9): 8 and 9 map to full, 6 and 7 to three bars, 4
        // and 5 to two, 1 to 3 to one, and 0 to no signal.
        if (signalLevel >= 8) {
            return DrawableRes.icn_wifi_full;
        } else if (signalLevel >= 6) {
            return DrawableRes.icn_wifi_three;
        } else if (signalLevel >= 4) {
            return DrawableRes.icn_wifi_two;
        } else if (signalLevel >= 1) {
            return DrawableRes.icn_wifi_one;
        }

        return DrawableRes.icn_no_wifi;
    }

    void applyTheme(AppTheme appTheme) {
        ProvisioningStyle.WiFiScanScreenStyle style = appTheme.provisioning.getWifiScanScreenStyle();
        this.iconColor = appTheme.parseColor(style.getDeviceIconColor());
        this.iconAlpha = style.getDeviceIconAlpha();
        this.unsupportedAlpha = appTheme.provisioning.getWifiScanScreenStyle().getNotSupportDeviceAlpha();
    }

    void setClickListener(OnItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void setIconRes(int iconRes) {
        this.iconRes = iconRes;
    }

    void bind(WifiNetwork network, boolean primary) {
        this.title = network.ssid;
        this.primary = primary;
        this.open = network.isOpen();

        titleBlock.setTitle(title);

        if (primary) {
            // -1 means no fixed icon, so the signal-strength icon is built instead.
            if (iconRes != -1) {
                titleBlock.setIcon(iconRes);
                titleBlock.setIconColor(iconColor);
                titleBlock.setTitleAlpha(1F);
            } else {
                // The layered icon carries its own tints, so the block's icon colour is cleared
                // before it is set.
                titleBlock.clearIconColor();
                titleBlock.setIcon(createWifiIcon(titleBlock.getContext(), network.signalLevel, iconColor, iconAlpha, 1F));
                titleBlock.setTitleAlpha(1F);
            }
        } else {
            titleBlock.setTitleAlpha(unsupportedAlpha);
            titleBlock.clearIconColor();
            titleBlock.setIcon(createWifiIcon(titleBlock.getContext(), network.signalLevel, iconColor, iconAlpha, unsupportedAlpha));
        }
    }

    @Override
    public void onClick(View v) {
        // title is null until the first bind, so taps before that are ignored.
        if (clickListener != null && title != null) {
            clickListener.onItemClick(title, primary, open);
        }
    }

    interface OnItemClickListener {
        void onItemClick(String name, boolean primary, boolean open);
    }
}
