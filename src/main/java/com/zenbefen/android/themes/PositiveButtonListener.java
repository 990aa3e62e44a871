package com.zenbefen.android.themes;

/**
 * Positive button callback of a themed alert dialog, for code outside the dialog class.
 */
public interface PositiveButtonListener extends ThemedAlertDialog.PositiveButtonListener {
}
