/*
 * Common superclass for the app's dialog fragments; it adds nothing to DialogFragment.
 */
package com.zenbefen.android.fragment;

import androidx.fragment.app.DialogFragment;

public class BaseDialogFragment extends DialogFragment {
}
