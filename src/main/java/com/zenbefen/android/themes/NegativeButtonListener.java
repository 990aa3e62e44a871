package com.zenbefen.android.themes;

/**
 * Negative button callback of a themed alert dialog, for code outside the dialog class.
 */
public interface NegativeButtonListener extends ThemedAlertDialog.NegativeButtonListener {
}
