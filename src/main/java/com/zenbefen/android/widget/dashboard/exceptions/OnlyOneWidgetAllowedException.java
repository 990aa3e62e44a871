package com.zenbefen.android.widget.dashboard.exceptions;

/**
 * Exception for interrupts operation if such widget already exists
 *
 */
@SuppressWarnings("serial")
public class OnlyOneWidgetAllowedException extends Exception {
}
