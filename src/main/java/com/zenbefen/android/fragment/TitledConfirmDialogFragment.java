/*
 * Adds a title to the confirm dialog. The one factory stores the tag, title, message and a
 * continue label, and onCreateDialog rebuilds them from saved state or the arguments. Unlike its
 * parent, it always adds the negative button with the inherited cancel label. It reports positive,
 * negative and cancel results by tag to whichever activity or parent fragment implements the
 * listener interfaces.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.themes.NegativeButtonListener;
import com.zenbefen.android.themes.PositiveButtonListener;
import com.zenbefen.android.themes.dialog.ThemedAlertDialogBuilder;

public class TitledConfirmDialogFragment extends ConfirmDialogFragment {

    protected String title;

    /**
     * No negativeText is stored, so the negative button shows the inherited cancel label.
     */
    public static TitledConfirmDialogFragment createWithTitle(
            String tag, String title, String message) {
        TitledConfirmDialogFragment confirmDialogFragment = new TitledConfirmDialogFragment();

        Bundle data = new Bundle(4);
        data.putString("tag", tag);
        data.putString("title", title);
        data.putString("message", message);
        data.putInt("positiveText", StringIds.action_continue);

        confirmDialogFragment.setArguments(data);
        return confirmDialogFragment;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof ConfirmDialogFragment.CancelListener) {
            ((ConfirmDialogFragment.CancelListener) activity).onCancelled(tag);
        }

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof ConfirmDialogFragment.CancelListener) {
            ((ConfirmDialogFragment.CancelListener) parentFragment).onCancelled(tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            this.tag = savedInstanceState.getString("tag");
            this.title = savedInstanceState.getString("title");
            // The default confirm text is used when the message key is missing or null, for
            // example when createWithTitle is given a null message.
            this.message = savedInstanceState.getString("message", getString(StringIds.alert_default_confirm));
            // negativeText is not read from the Bundle, so it keeps the field's initial cancel
            // label.
            this.positiveText = savedInstanceState.getInt("positiveText", positiveText);
        }

        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder();

        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new PositiveButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ConfirmDialogFragment.PositiveListener) {
                    ((ConfirmDialogFragment.PositiveListener) activity).onPositiveClick(tag);
                }

                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof ConfirmDialogFragment.PositiveListener) {
                    ((ConfirmDialogFragment.PositiveListener) parentFragment).onPositiveClick(tag);
                }
            }
        });
        // There is no -1 check here, so the negative button is always added.
        builder.setNegativeButton(negativeText, new NegativeButtonListener() {
            @Override
            public void onNegativeClick(Dialog dialog) {
                FragmentActivity activity = getActivity();
                if (activity instanceof ConfirmDialogFragment.NegativeListener) {
                    ((ConfirmDialogFragment.NegativeListener) activity).onNegativeClick(tag);
                }

                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof ConfirmDialogFragment.NegativeListener) {
                    ((ConfirmDialogFragment.NegativeListener) parentFragment).onNegativeClick(tag);
                }
            }
        });

        builder.setCancelableOptions(true, false);

        return builder.create(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // The parent's onSaveInstanceState already stores the tag, message and button labels, so
        // only the title is added here.
        super.onSaveInstanceState(outState);
        outState.putString("title", title);
    }
}
