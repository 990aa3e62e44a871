/*
 * Wheel adapter offering four sort orders, labelled from string resources. The labels list is
 * filled in the same order as the sortTypes array, and format looks up an item's index in that
 * array to pick its label, so the two must be changed together.
 */
package com.zenbefen.android.widget.picker;

import android.content.Context;
import android.content.res.Resources;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.widget.interfaces.devicetiles.SortType;
import com.zenbefen.android.widget.wheel.WheelAdapter;

import org.apache.commons.lang3.ArrayUtils;

import java.util.ArrayList;

public final class SortTypePicker extends WheelAdapter<SortType> {

    /**
     * This order fixes both the wheel order and which label each item receives.
     */
    private static final SortType[] sortTypes = new SortType[] {SortType.DEVICE_NAME_ASC, SortType.DEVICE_NAME_DESC,
                                                                SortType.TEMPLATE_NAME_ASC, SortType.TEMPLATE_NAME_DESC};

    public SortTypePicker(Context context) {
        super(new SortTypeLabels(context));
        replaceItems(sortTypes);
    }

    private static final class SortTypeLabels implements ItemFormatter<SortType> {

        private final ArrayList<String> labels = new ArrayList<>();

        SortTypeLabels(Context context) {
            Resources resources = context.getResources();
            labels.add(resources.getString(StringIds.sort_name_asc));
            labels.add(resources.getString(StringIds.sort_name_desc));
            labels.add(resources.getString(StringIds.sort_type_asc));
            labels.add(resources.getString(StringIds.sort_type_desc));
        }

        @Override
        public String format(SortType item) {
            // An item missing from sortTypes gives index -1, and labels.get then throws
            // IndexOutOfBoundsException.
            int index = ArrayUtils.indexOf(sortTypes, item);
            return labels.get(index);
        }

    }

}
