/*
 * Shows a themed confirm dialog. The static factories put the message, button labels and a
 * caller-chosen tag into the argument Bundle, and onCreateDialog reads them back. Button presses
 * and cancellation are reported by tag to the host activity and to the parent fragment, each only
 * if it implements the matching listener interface, so one host can tell several dialogs apart.
 * onSaveInstanceState writes the same keys the factories use, so after recreation onCreateDialog
 * can read either Bundle.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.themes.NegativeButtonListener;
import com.zenbefen.android.themes.PositiveButtonListener;
import com.zenbefen.android.themes.dialog.ThemedAlertDialogBuilder;

public class ConfirmDialogFragment extends BaseDialogFragment {

    /**
     * The tag is the only value passed back to listeners; it stays null if the factory was given
     * none.
     */
    protected String tag;
    protected String message;
    /**
     * These defaults apply when the Bundle lacks the key. createWithTag, createWithMessage and
     * createWithPositive never store negativeText, so their dialogs get this cancel label.
     */
    protected int positiveText = StringIds.action_ok;
    protected int negativeText = StringIds.action_cancel;

    /**
     * Chains to createWithMessage with a null message, so the dialog shows the default confirm
     * text and an OK label.
     */
    public static ConfirmDialogFragment createWithTag(String tag) {
        return createWithMessage(tag, null);
    }

    public static ConfirmDialogFragment createWithMessage(String tag, String message) {
        return createWithPositive(tag, message, StringIds.action_ok);
    }

    public static ConfirmDialogFragment createWithPositive(
            String tag, String message, int positive) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

        Bundle data = new Bundle(1);
        data.putString("tag", tag);
        data.putInt("positiveText", positive);
        // With a null message no key is stored, and onCreateDialog shows the default confirm text.
        if (message != null) {
            data.putString("message", message);
        }

        confirmDialogFragment.setArguments(data);
        return confirmDialogFragment;
    }

    public static ConfirmDialogFragment createWithButtons(
            String tag,
            String message, int positive, int negative
    ) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

        Bundle data = new Bundle(1);
        data.putString("tag", tag);
        data.putInt("positiveText", positive);
        data.putInt("negativeText", negative);
        if (message != null) {
            data.putString("message", message);
        }

        confirmDialogFragment.setArguments(data);
        return confirmDialogFragment;
    }

    /**
     * The message and positive label both depend on hasSharedAccess. Shared access gives the
     * shared logout text with an exit label; otherwise the dialog shows the logout text with a
     * logout label. The tag is always logout.
     */
    public static ConfirmDialogFragment createLogoutConfirm(BaseApplication baseApplication) {
        ConfirmDialogFragment confirmDialogFragment = new ConfirmDialogFragment();

        Bundle data = new Bundle(3);
        data.putString("tag", "logout");
        data.putString("message", baseApplication.getString(
                baseApplication.hasSharedAccess() ? StringIds.alert_confirm_shared_app_logout : StringIds.alert_logout_confirm));
        data.putInt("positiveText", baseApplication.hasSharedAccess() ? StringIds.action_exit : StringIds.action_logout);

        confirmDialogFragment.setArguments(data);
        return confirmDialogFragment;
    }

    /**
     * Runs when the dialog is dismissed by back or an outside touch rather than by a button. The
     * activity is notified before the parent fragment.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        FragmentActivity activity = getActivity();
        if (activity instanceof CancelListener) {
            ((CancelListener) activity).onCancelled(tag);
        }

        Fragment parentFragment = getParentFragment();
        if (parentFragment instanceof CancelListener) {
            ((CancelListener) parentFragment).onCancelled(tag);
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // After recreation savedInstanceState holds the values from onSaveInstanceState; on first
        // creation the factory arguments are used instead.
        if (savedInstanceState == null) {
            savedInstanceState = getArguments();
        }

        if (savedInstanceState != null) {
            this.tag = savedInstanceState.getString("tag");
            // The default confirm text is used when the key is missing or holds null.
            this.message = savedInstanceState.getString("message", getString(StringIds.alert_default_confirm));
            this.positiveText = savedInstanceState.getInt("positiveText", positiveText);
            this.negativeText = savedInstanceState.getInt("negativeText", negativeText);
        }

        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder();

        builder.setMessage(message);
        builder.setPositiveButton(positiveText, new PositiveButtonListener() {
            @Override
            public void onPositiveClick(Dialog dialog) {
                FragmentActivity activity = getActivity();
                if (activity instanceof PositiveListener) {
                    ((PositiveListener) activity).onPositiveClick(tag);
                }

                Fragment parentFragment = getParentFragment();
                if (parentFragment instanceof PositiveListener) {
                    ((PositiveListener) parentFragment).onPositiveClick(tag);
                }
            }
        });
        // -1 is a sentinel: passing -1 as the negative label to createWithButtons gives a dialog
        // with only the positive button.
        if (negativeText != -1) {
            builder.setNegativeButton(negativeText, new NegativeButtonListener() {
                @Override
                public void onNegativeClick(Dialog dialog) {
                    FragmentActivity activity = getActivity();
                    if (activity instanceof NegativeListener) {
                        ((NegativeListener) activity).onNegativeClick(tag);
                    }

                    Fragment parentFragment = getParentFragment();
                    if (parentFragment instanceof NegativeListener) {
                        ((NegativeListener) parentFragment).onNegativeClick(tag);
                    }
                }
            });
        }

        return builder.create(getContext());
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putString("tag", tag);
        outState.putString("message", message);
        outState.putInt("positiveText", positiveText);
        outState.putInt("negativeText", negativeText);
    }

    /**
     * Hosts implement these interfaces to receive results; a host that implements none receives no
     * callbacks.
     */
    public interface CancelListener {
        void onCancelled(String tag);
    }

    public interface PositiveListener {
        void onPositiveClick(String tag);
    }

    public interface NegativeListener {
        void onNegativeClick(String tag);
    }

}
