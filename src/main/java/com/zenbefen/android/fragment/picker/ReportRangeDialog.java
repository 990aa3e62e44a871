/*
 * Offers report time ranges on a wheel in a bottom sheet, optionally capped at a maximum, and
 * reports the picked range to the host activity and parent fragment. onCreateDialog loads the
 * current range and cap from saved state or arguments before the base class builds the adapter
 * through createAdapter and picks the starting row with getInitialSelection.
 */
package com.zenbefen.android.fragment.picker;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.fragment.WheelBottomSheetFragment;
import com.zenbefen.android.model.widget.other.reporting.types.OneTimeReportType;
import com.zenbefen.android.widget.wheel.WheelAdapter;

public final class ReportRangeDialog extends WheelBottomSheetFragment<Long> {

    private long range;
    /**
     * A value of zero or less means no cap; every value in RANGE_VALUES is then offered.
     */
    private long maxRange;

    public interface OnReportRangeListener {
        /**
         * Invoked once the range is picked.
         *
         * @param range selected range.
         */
        void onRangeSelected(long range);
    }

    public ReportRangeDialog() {
        this.range = OneTimeReportType.RANGE_DAY;
        this.maxRange = -1;
    }

    public static ReportRangeDialog newInstance(long range, long maxRange) {
        ReportRangeDialog fragment = new ReportRangeDialog();
        Bundle args = new Bundle(2);
        args.putLong("range", range);
        args.putLong("maxRange", maxRange);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    protected WheelAdapter<Long> createAdapter(Context context) {
        WheelAdapter<Long> wheelAdapter = new WheelAdapter<>(
                new WheelAdapter.ItemFormatter<Long>() {
                    @Override
                    public String format(Long item) {
                        // getContext is called each time a row is formatted, so labels follow the
                        // fragment's current context.
                        return OneTimeReportType.getRangeText(getContext(), item);
                    }
                });

        if (maxRange <= 0) {
            for (long v : OneTimeReportType.RANGE_VALUES) {
                wheelAdapter.addItem(v);
            }
        } else {
            // Keeps only values at or below the cap, preserving the order of RANGE_VALUES.
            for (long v : OneTimeReportType.RANGE_VALUES) {
                if (v <= maxRange) {
                    wheelAdapter.addItem(v);
                }
            }
        }

        return wheelAdapter;
    }

    @Override
    protected int getInitialSelection(WheelAdapter<Long> wheelAdapter) {
        // Falls back to row 0 when range was filtered out by maxRange or is not a known value.
        return wheelAdapter.indexOfItemOrZero(range);
    }

    @Override
    protected String getTitle() {
        return getString(StringIds.title_report_range);
    }

    @Override
    protected void onItemSelected(Long item, int position) {
        if (getActivity() instanceof OnReportRangeListener) {
            ((OnReportRangeListener) getActivity()).onRangeSelected(item);
        }

        if (getParentFragment() instanceof OnReportRangeListener) {
            ((OnReportRangeListener) getParentFragment()).onRangeSelected(item);
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            // A missing "range" entry reads as 0, which usually matches no row, so the wheel
            // starts at row 0.
            range = savedInstanceState.getLong("range");
            // Defaults to -1 so a bundle without a cap means no cap rather than a cap of zero.
            maxRange = savedInstanceState.getLong("maxRange", -1);
        }

        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putLong("range", range);
        outState.putLong("maxRange", maxRange);
    }

}
