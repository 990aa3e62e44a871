/*
 * Shows a themed alert with a single OK button and a message given either as a string resource or
 * as plain text. onCreateDialog reads the message, the optional title and the resource id from
 * saved state, or from the arguments when there is none. onSaveInstanceState writes them back
 * under the same keys, so a recreated dialog shows the same text. On dismissal the event is passed
 * on to the activity and to the parent fragment when they implement
 * DialogInterface.OnDismissListener.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenbefen.android.themes.dialog.ThemedAlertDialogBuilder;

/**
 * Simple Dialog Fragment that displays custom message and allows to close the dialog by pressing 'OK' button.
 */
public final class MessageDialogFragment extends BaseDialogFragment {

    private static final String ARG_MESSAGE_RESID = "messageResId";
    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";

    /**
     * -1 means "no resource". getInt also returns -1 when the key is missing, as it is after
     * newInstance(String).
     */
    private int messageResId = -1;
    private String message;
    private String title;

    public static MessageDialogFragment newInstanceWithResId(int messageResId) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle(1);
        args.putInt(ARG_MESSAGE_RESID, messageResId);
        fragment.setArguments(args);
        return fragment;
    }

    public static MessageDialogFragment newInstance(String message) {
        MessageDialogFragment fragment = new MessageDialogFragment();
        Bundle args = new Bundle(1);
        args.putString(ARG_MESSAGE, message);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Bundle args = savedInstanceState;
        if (args == null) {
            args = getArguments();
        }

        if (args != null) {
            message = args.getString(ARG_MESSAGE);
            title = args.getString(ARG_TITLE);
            messageResId = args.getInt(ARG_MESSAGE_RESID, -1);
        }

        Context context = getContext();

        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder();
        builder.setPositiveButtonText(android.R.string.ok);

        // A resource id takes precedence over a plain message when both are present.
        if (messageResId != -1) {
            // Newlines become <br/> before HTML parsing, because HTML rendering folds plain line
            // breaks into spaces. Resource text can therefore mix markup with real line breaks.
            String msg = context.getText(messageResId).toString().replace("\n", "<br/>");
            builder.setMessage(Html.fromHtml(msg));
        } else {
            // Plain messages are shown as they are, without HTML parsing.
            builder.setMessage(message);
        }

        if (!TextUtils.isEmpty(title)) {
            builder.setTitle(title);
        }

        return builder.create(context);
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // The activity and the parent fragment are checked independently, so both may be notified
        // of the same dismissal.
        if (getActivity() instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) getActivity()).onDismiss(dialog);
        }

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof DialogInterface.OnDismissListener) {
            ((DialogInterface.OnDismissListener) parentFragment).onDismiss(dialog);
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString(ARG_MESSAGE, message);
        outState.putInt(ARG_MESSAGE_RESID, messageResId);
        outState.putString(ARG_TITLE, title);
    }
}
