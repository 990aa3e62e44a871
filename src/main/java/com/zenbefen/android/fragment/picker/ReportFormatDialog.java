/*
 * Lets the user pick a report date format on a wheel while a text view previews the current time
 * rendered in the highlighted format for the chosen time zone. The format and time zone come from
 * arguments or saved state in onCreateDialog, which also fixes the preview instant before the base
 * class builds the view. createWheelView inflates a custom layout, builds the adapter and wires
 * selection changes to update both the current format and the preview. The final pick is reported
 * to the host activity and the parent fragment.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.LayoutIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.other.reporting.Format;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.widget.themed.text.PromptTextView;
import com.zenbefen.android.widget.wheel.WheelAdapter;
import com.zenbefen.android.widget.wheel.WheelRecyclerView;

import java.util.Date;

import org.joda.time.DateTimeZone;
import org.joda.time.LocalDateTime;

/**
 * Report date format wheel picker implementation.
 *
 */
public final class ReportFormatDialog extends WheelBottomSheetFragment<Format> {

    private Format format;
    private PromptTextView example;
    private String timeZoneId;
    private Date date;

    public interface OnReportFormatListener {
        /**
         * Invoked once the format is picked.
         *
         * @param format selected format.
         */
        void onFormatSelected(Format format);
    }

    /**
     * Defaults keep format and date non-null if the fragment is recreated without arguments.
     */
    public ReportFormatDialog() {
        this.format = Format.ISO_SIMPLE;
        this.date = new Date();
    }

    public static ReportFormatDialog newInstance(Format format, String timeZoneId) {
        ReportFormatDialog fragment = new ReportFormatDialog();
        Bundle args = new Bundle(2);
        args.putSerializable("format", format);
        args.putString("tzId", timeZoneId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected void styleView(View view, AppTheme appTheme) {
        // The preview gets the picker background colour so it blends with the wheel below it.
        super.styleView(view, appTheme);
        int color = appTheme.parseColor(appTheme.widgetSettings.picker.getBackgroundColor());
        example.setBackgroundColor(color);
        example.onThemeChanged(appTheme);
    }

    @Override
    protected WheelAdapter<Format> createAdapter(Context context) {
        WheelAdapter<Format> wheelAdapter = new WheelAdapter<>(
                new WheelAdapter.ItemFormatter<Format>() {
                    @Override
                    public String format(Format item) {
                        // Wheel rows show each format's pattern text, while the preview below
                        // shows the same pattern applied to a real date.
                        return item.getDateFormat();
                    }
                });
        wheelAdapter.replaceItems(Format.values());
        return wheelAdapter;
    }

    @Override
    protected View createWheelView(LayoutInflater inflater) {
        View view = inflater.inflate(LayoutIds.dlg_bottomsheet_report_format, null);
        example = view.findViewById(app.ui.ids.ViewIds.example);
        wheel = view.findViewById(ViewIds.wheel);
        // The listener is attached before the adapter and selection are set, so the scroll to the
        // initial row can already update format and the preview.
        wheel.setOnSelectionChanged(new WheelRecyclerView.OnSelectionChangedListener() {
            @Override
            public void onSelectionChanged(int position, boolean upcoming) {
                // getItem can return null, so the format and preview are only changed for a real
                // item.
                Format item = wheelAdapter.getItem(position);
                if (item != null) {
                    ReportFormatDialog.this.format = item;
                    example.setText(item.format(date, timeZoneId));
                }
            }
        });
        wheelAdapter = createAdapter(inflater.getContext());
        wheel.setAdapter(wheelAdapter);
        // Relies on format already being set by onCreateDialog; an unknown format falls back to
        // row 0.
        wheel.setSelection(getInitialSelection(wheelAdapter));
        // Sets the preview directly from format so it is filled even if setSelection does not fire
        // the listener.
        example.setText(format.format(date, timeZoneId));

        return view;
    }

    @Override
    protected int getInitialSelection(WheelAdapter<Format> wheelAdapter) {
        return wheelAdapter.indexOfItemOrZero(format);
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.title_report_format);
    }

    @Override
    protected void onItemSelected(Format item, int position) {
        // Both the activity and the parent fragment are notified when both implement the listener.
        if (getActivity() instanceof OnReportFormatListener) {
            ((OnReportFormatListener) getActivity()).onFormatSelected(item);
        }

        if (getParentFragment() instanceof OnReportFormatListener) {
            ((OnReportFormatListener) getParentFragment()).onFormatSelected(item);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            format = (Format) savedInstanceState.getSerializable("format");
            timeZoneId = savedInstanceState.getString("tzId");
        }

        // A bundle without a "format" entry yields null, so the default is restored here.
        if (format == null) {
            format = Format.ISO_SIMPLE;
        }
        if (timeZoneId == null) {
            timeZoneId = DateTimeZone.getDefault().getID();
        }
        // The preview instant is taken once, so scrolling through formats compares one moment
        // rather than a moving clock.
        date = LocalDateTime.now(DateTimeZone.forID(timeZoneId)).toDate();

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saves the format last shown on the wheel, so recreation restores the user's scroll
        // position instead of the initial argument.
        outState.putSerializable("format", format);
        outState.putString("tzId", timeZoneId);
    }

}
