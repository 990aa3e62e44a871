/*
 * Models a one-pin segmented control whose labels start as "Option 1" and "Option 2". The LABELS
 * property accepts a split list only when it has at least MIN_COUNT entries. isChanged treats more
 * than two labels, or first two labels that differ from the generated defaults, as a change.
 */
package com.zenbefen.android.model.widget.interfaces;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetProperty;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.protocol.HardwareMessage;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

import java.util.Arrays;
import java.util.Locale;

public class SegmentedControl extends ColorOnePinWidget {

    public static final int MIN_COUNT = 2;
    public static final int MAX_COUNT = 5;

    public static final String FORMAT_OPTION_DEFAULT = "Option %d";

    private String[] labels = new String[2];

    public SegmentedControl() {
        super(WidgetType.SEGMENTED_CONTROL);
        for (int i = 0; i < labels.length; i++) {
            // Locale.ENGLISH keeps the generated numbers in ASCII digits whatever the device
            // locale is. i + 1 makes them one-based.
            labels[i] = String.format(Locale.ENGLISH, FORMAT_OPTION_DEFAULT, i + 1);
        }
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);
        if (widget instanceof SegmentedControl) {
            SegmentedControl sourceWidget = (SegmentedControl) widget;
            // The array is copied so that the two controls do not share one labels array.
            this.labels = Arrays.copyOf(sourceWidget.labels, sourceWidget.labels.length);
        }
    }

    public String[] getLabels() {
        return labels;
    }

    @Override
    public boolean isChanged(Project project) {
        // Any extra segment counts as a change. Otherwise, the first two labels are compared with
        // the same generated default text that the constructor used.
        if (labels.length > MIN_COUNT) {
            return true;
        }
        for (int i = 0; i < MIN_COUNT; i++) {
            if (!TextUtils.equals(labels[i], String.format(Locale.ENGLISH, FORMAT_OPTION_DEFAULT, i + 1))) {
                return true;
            }
        }
        return super.isChanged(project);
    }

    public void setLabels(String[] labels) {
        this.labels = labels;
    }

    @Override
    public boolean setProperty(WidgetProperty property, String value) {
        if (property == WidgetProperty.LABELS) {
            String[] strings = HardwareMessage.split(value);
            // A list with fewer than two entries is rejected with false, and the current labels
            // are kept.
            if (strings.length >= MIN_COUNT) {
                this.labels = strings;
                return true;
            }
            return false;
        }
        return super.setProperty(property, value);
    }
}
