package com.zenbefen.android.model.widget;

/**
 * Frequency lies between 100 and 1000. PUSH (0) sits outside that range.
 */
public interface WriteFrequencyWidget {

    int MIN_FREQUENCY = 100;
    int DEFAULT_FREQUENCY = 100;
    int MAX_FREQUENCY = 1000;

    int PUSH = 0;

    /**
     * Get frequency of a widget value updates.
     */
    int getFrequency();

}
