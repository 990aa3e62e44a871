/*
 * Declares a frequency getter and setter plus shared default and minimum frequency constants,
 * implemented by Gauge, LCD and LabeledValueDisplay.
 */
package com.zenbefen.android.model.widget.displays;

public interface FrequencyWidget {

    int PUSH = 0;
    int DEFAULT_FREQUENCY = 1000;
    int DEFAULT_HOMESCREEN_WIDGET_FREQUENCY = 15 * 60 * 1000;

    int MIN_HOMESCREEN_WIDGET_FREQUENCY = 10_000;
    int MIN_BLUETOOTH_FREQUENCY = 1_000;

    int getFrequency();

    void setFrequency(int frequency);

}
