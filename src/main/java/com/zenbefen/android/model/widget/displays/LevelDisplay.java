/*
 * Models a one-pin level display widget with colour ranges, adding a polling frequency, an axis
 * flip flag and a show-value flag to its parent's settings. copy runs the parent copy first and
 * takes the three extra settings only from another LevelDisplay. isChanged reports a change as
 * soon as any of them leaves its default, and only then asks the parent.
 */
package com.zenbefen.android.model.widget.displays;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.ColorRangedOnePinWidget;
import com.zenbefen.android.model.widget.Widget;

public class LevelDisplay extends ColorRangedOnePinWidget implements FrequencyWidget {

    private int frequency = DEFAULT_FREQUENCY;

    /**
     * Marked transient, so it is not written when the widget is serialized; it only carries the
     * last request time in memory between setLastRequestTS and getLastRequestTS.
     */
    private transient long lastRequestTS;

    private boolean isAxisFlipOn = false;
    private boolean showValueOn = true;

    public LevelDisplay() {
        super(WidgetType.LEVEL_DISPLAY);
    }

    /**
     * Package-private so a subclass in this package can register under its own widget type while
     * keeping every level setting.
     */
    LevelDisplay(WidgetType type) {
        super(type);
    }

    @Override
    public void copy(Widget from) {
        super.copy(from);

        // A source of another widget type still gives this widget the parent's shared settings;
        // the level fields keep their current values.
        if (from instanceof LevelDisplay) {
            LevelDisplay source = (LevelDisplay) from;
            this.frequency = source.frequency;
            this.isAxisFlipOn = source.isAxisFlipOn;
            this.showValueOn = source.showValueOn;
        }
    }

    @Override
    public int getFrequency() {
        return frequency;
    }

    public long getLastRequestTS() {
        return lastRequestTS;
    }


    @Override
    public boolean isChanged(Project project) {
        // A frequency other than DEFAULT_FREQUENCY, a flipped axis or a hidden value each count as
        // a change without consulting the parent.
        if (frequency != DEFAULT_FREQUENCY || isAxisFlipOn || !showValueOn) {
            return true;
        }
        return super.isChanged(project);
    }

    public boolean isAxisFlipOn() {
        return isAxisFlipOn;
    }

    public boolean isShowValueOn() {
        return showValueOn;
    }

    public void setAxisFlipOn(boolean axisFlipOn) {
        isAxisFlipOn = axisFlipOn;
    }

    @Override
    public void setFrequency(int frequency) {
        this.frequency = frequency;
    }

    public void setLastRequestTS(long lastRequestTS) {
        this.lastRequestTS = lastRequestTS;
    }

    public void setShowValueOn(boolean showValueOn) {
        this.showValueOn = showValueOn;
    }
}
