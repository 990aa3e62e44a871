/*
 * Binds one Device into a row whose root view is a TitleSubtitleBlock, showing its name, icon, an
 * online or offline subtitle with a time, and dimming the row when offline. The time format is
 * picked once at construction from the system 24-hour setting. A click reports the id of the
 * device bound most recently to the listener that was set.
 */
package cc.zenbefen.export.widget.devicestatus;

import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenbefen.android.DeviceIcons;
import com.zenbefen.android.model.Device;
import com.zenbefen.android.model.enums.Status;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.block.TitleSubtitleBlock;

import app.ui.ids.StringRes;

import java.util.Locale;

import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

final class DeviceViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    private final TitleSubtitleBlock subtitleBlock;
    private final DateTimeFormatter timeFormatter;

    /**
     * Stays -1 until bind runs, so a click before binding reports -1.
     */
    private int deviceId = -1;
    private OnDeviceClickListener clickListener;

    DeviceViewHolder(View itemView) {
        super(itemView);

        // The 24-hour setting is read only when the holder is created; Locale.US keeps month names
        // and AM/PM in English.
        if (DateFormat.is24HourFormat(itemView.getContext())) {
            timeFormatter = DateTimeFormat.forPattern("HH:mm MMM d, yyyy").withLocale(Locale.US);
        } else {
            timeFormatter = DateTimeFormat.forPattern("hh:mm a MMM d, yyyy").withLocale(Locale.US);
        }

        // The row's root view must be a TitleSubtitleBlock, or this cast throws.
        subtitleBlock = (TitleSubtitleBlock) itemView;
        subtitleBlock.setOnClickListener(this);
    }

    void applyTheme(AppTheme theme) {
        subtitleBlock.onThemeChanged(theme);
    }

    void setClickListener(OnDeviceClickListener clickListener) {
        this.clickListener = clickListener;
    }

    void bind(Device device) {
        this.deviceId = device.getId();

        String name = device.getName();
        // A null or empty name falls back to the default device name.
        if (!TextUtils.isEmpty(name)) {
            subtitleBlock.setTitle(name);
        } else {
            subtitleBlock.setTitle(StringRes.default_device_name);
        }
        subtitleBlock.setIcon(DeviceIcons.getIconId(device.getIconName(),
                subtitleBlock.getContext()));

        // Holders are recycled, so a status other than ONLINE or OFFLINE leaves the subtitle and
        // alpha from the previous bind.
        if (device.getStatus() == Status.ONLINE) {
            long connectTime = device.getConnectTime();
            // A time of zero or less counts as unknown and shows the prompt without a time;
            // otherwise Joda prints it as epoch milliseconds.
            if (connectTime <= 0) {
                subtitleBlock.setSubtitle(StringRes.prompt_online);
            } else {
                subtitleBlock.setSubtitle(subtitleBlock.getResources().getString(
                        StringRes.format_online, timeFormatter.print(connectTime)));
            }
            subtitleBlock.setAlpha(1f);
        } else if (device.getStatus() == Status.OFFLINE) {
            long lastUpdateTime = device.getLastUpdateTime();
            if (lastUpdateTime <= 0) {
                subtitleBlock.setSubtitle(StringRes.prompt_offline_never);
            } else {
                subtitleBlock.setSubtitle(subtitleBlock.getResources().getString(
                        StringRes.format_offline, timeFormatter.print(lastUpdateTime)));
            }
            // Offline rows are drawn at half opacity, and online rows are reset to full opacity.
            subtitleBlock.setAlpha(0.5f);
        }
    }

    @Override
    public void onClick(View v) {
        if (clickListener != null) {
            clickListener.onDeviceClicked(deviceId);
        }
    }

    interface OnDeviceClickListener {
        void onDeviceClicked(int deviceId);
    }
}
