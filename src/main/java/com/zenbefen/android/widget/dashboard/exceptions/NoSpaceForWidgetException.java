package com.zenbefen.android.widget.dashboard.exceptions;

/**
 * Exception for interrupts operation if no space for a widget
 *
 */
@SuppressWarnings("serial")
public class NoSpaceForWidgetException extends Exception {
}
