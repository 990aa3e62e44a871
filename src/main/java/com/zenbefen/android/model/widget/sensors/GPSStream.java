/*
 * Holds the settings of a GPS streaming widget: an accuracy level from three constants and an
 * interval. They default to balanced accuracy and 30000. isChanged treats any departure from those
 * defaults as an edit. copy takes both values from another GPSStream after the parent copy.
 */
package com.zenbefen.android.model.widget.sensors;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorOnePinWidget;
import com.zenbefen.android.model.widget.ThemeColorMapper;
import com.zenbefen.android.model.widget.Widget;
import com.zenbefen.android.themes.AppTheme;

public final class GPSStream extends ColorOnePinWidget {

    public static final int ACCURACY_HIGH = 0;
    public static final int ACCURACY_BALANCED = 1;
    public static final int ACCURACY_LOW = 2;

    public static final int DEFAULT_INTERVAL = 30000;

    private int accuracy = ACCURACY_BALANCED;
    private long interval = DEFAULT_INTERVAL;

    public GPSStream() {
        super(WidgetType.GPS_STREAMING);
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);
        if (from instanceof GPSStream) {
            GPSStream that = (GPSStream) from;
            // Goes through getAccuracy, so a stored value above ACCURACY_LOW is copied as
            // ACCURACY_LOW.
            this.accuracy = that.getAccuracy();
            this.interval = that.getInterval();
        }
    }

    public int getAccuracy() {
        // Any stored value at or above ACCURACY_LOW reads as ACCURACY_LOW, so 5 gives 2. Negative
        // values pass through unchanged.
        return isLowAccuracy(accuracy) ? ACCURACY_LOW : accuracy;
    }

    public long getInterval() {
        return interval;
    }

    @Override
    public boolean isChanged(Project project) {
        // Compares the raw field, so a stored 5 counts as changed even though getAccuracy reports
        // it as LOW.
        if (accuracy != ACCURACY_BALANCED || interval != DEFAULT_INTERVAL) {
            return true;
        }

        return super.isChanged(project);
    }

    public void setAccuracy(int accuracy) {
        this.accuracy = accuracy;
    }

    public void setInterval(long interval) {
        this.interval = interval;
    }

    private static boolean isLowAccuracy(int accuracy) {
        return ACCURACY_LOW <= accuracy;
    }

    @Override
    public boolean checkAndFixTheme(AppTheme appTheme) {
        return ThemeColorMapper.checkAndFixThemeDefault(this, appTheme);
    }
}
