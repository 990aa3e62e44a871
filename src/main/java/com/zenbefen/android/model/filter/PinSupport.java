/*
 * Five int codes, 0 to 4, kept on an annotation type whose SOURCE retention means the annotation
 * is dropped from compiled classes.
 */
package com.zenbefen.android.model.filter;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

@Retention(RetentionPolicy.SOURCE)
public @interface PinSupport {
    int ALL = 0;
    int VIRTUAL = 1;
    int VIRTUAL_N_ANALOG = 2;
    int VIRTUAL_N_PWM = 3;
    int ANALOG_N_DIGITAL = 4;
}
