/*
 * Edits the time zone of an RTC widget. The button shows the zone as a GMT label from PinFormatter
 * and opens a TimeZonePickerDialog seeded with the widget's current zone. The pick comes back
 * through onTimeZoneSelected, which writes the zone straight into the widget and updates the
 * label. For that reason applySettings has nothing left to copy.
 */
package cc.zenbefen.export.activity.settings;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.activity.AbstractWidgetSettingsActivity;
import com.zenbefen.android.fragment.picker.TimeZonePickerDialog;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.other.RTC;
import com.zenbefen.android.util.PinFormatter;

import app.ui.ids.LayoutRes;
import app.ui.ids.ViewIds;

public final class RTCEditActivity extends AbstractWidgetSettingsActivity<RTC>
        implements TimeZonePickerDialog.TimeZoneSelectListener {

    public static Intent createEditIntent(Context context, int projectId, RTC rtc) {
        Intent intent = new Intent(context, RTCEditActivity.class);
        intent.putExtra("projId", projectId);
        intent.putExtra("id", rtc.getId());
        return intent;
    }

    private Button timezoneButton;

    @Override
    public void onTimeZoneSelected(String timeZone) {
        // Before the widget loads, only the label changes and the pick is not kept.
        if (widget != null) {
            widget.setTzName(timeZone);
        }
        timezoneButton.setText(PinFormatter.getZoneGmtLabel(timeZone));
    }

    @Override
    protected int getLayoutResId() {
        return LayoutRes.act_export_edit_rtc;
    }

    @Override
    protected WidgetType getWidgetType() {
        return WidgetType.RTC;
    }

    @Override
    protected void initScrollView() {
        super.initScrollView();

        timezoneButton = findViewById(ViewIds.button_timezone);
        timezoneButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showTimezoneDialog();
            }
        });
    }

    /**
     * Shows timezone dialog.
     */
    public void showTimezoneDialog() {
        // The dialog needs the current zone name, so it is not shown before the widget is loaded.
        if (widget == null) {
            return;
        }

        FragmentManager fragmentManager = getSupportFragmentManager();

        Fragment existing = fragmentManager.findFragmentByTag("tz_dialog");

        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        // Dropping an earlier "tz_dialog" in the same transaction keeps at most one picker open.
        if (existing != null) {
            fragmentTransaction.remove(existing);
        }

        DialogFragment dialogFragment = TimeZonePickerDialog.newInstance(widget.getTzName());
        dialogFragment.show(fragmentTransaction, "tz_dialog");
    }

    @Override
    protected void onWidgetLoaded(RTC widget) {
        super.onWidgetLoaded(widget);
        timezoneButton.setText(PinFormatter.getZoneGmtLabel(widget.getTzName()));
    }

    @Override
    protected void applySettings(RTC rtc) {
    }

}
