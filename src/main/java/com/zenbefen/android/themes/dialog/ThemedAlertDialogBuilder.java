package com.zenbefen.android.themes.dialog;

import com.zenbefen.android.themes.ThemedAlertDialog;

/**
 * Builder of a themed alert dialog: the dialog's own builder under the name that dialog
 * fragments use.
 */
public class ThemedAlertDialogBuilder extends ThemedAlertDialog.Builder {
}
