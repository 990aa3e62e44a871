/*
 * Shows a themed OK alert with a title and a message while a sound plays. onCreateDialog reads its
 * inputs from saved state or arguments and fills in defaults: the system default notification
 * sound for a missing URI and the project title for an empty title. onResume looks up and starts
 * the ringtone and onPause stops it, so the sound starts again from the beginning each time the
 * dialog returns to the foreground. onSaveInstanceState stores the resolved values, defaults
 * included.
 */
package com.zenbefen.android.fragment;

import android.app.Dialog;
import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenbefen.android.StringIds;
import com.zenbefen.android.themes.dialog.ThemedAlertDialogBuilder;

/**
 * Simple Dialog Fragment that displays generic message, title and plays generic or custom RingTone.
 * If a sound URI is given, plays it while the dialog is shown. Otherwise plays the default notification sound.
 */
public final class RingtoneDialogFragment extends BaseDialogFragment {

    private static final String ARG_MESSAGE = "message";
    private static final String ARG_TITLE = "title";
    private static final String ARG_SOUND = "soundUri";

    private String title;
    private String message;
    private Uri soundUri;

    /**
     * This is replaced on each onResume and stopped, but not cleared, in onPause.
     */
    private Ringtone ringtone;

    public static RingtoneDialogFragment newInstance(String title, String message, Uri soundUri) {
        RingtoneDialogFragment fragment = new RingtoneDialogFragment();
        Bundle args = new Bundle(3);
        args.putString(ARG_TITLE, title);
        args.putString(ARG_MESSAGE, message);
        args.putParcelable(ARG_SOUND, soundUri);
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
            title = args.getString(ARG_TITLE);
            message = args.getString(ARG_MESSAGE);
            soundUri = args.getParcelable(ARG_SOUND);
        }

        // After this point soundUri is non-null, so the null check in onResume passes once the
        // dialog has been created.
        if (soundUri == null) {
            soundUri = Settings.System.DEFAULT_NOTIFICATION_URI;
        }

        if (TextUtils.isEmpty(title)) {
            title = getString(StringIds.title_project);
        }

        Context context = getContext();
        ThemedAlertDialogBuilder builder = new ThemedAlertDialogBuilder();
        builder.setTitle(title);
        builder.setMessage(message);
        builder.setPositiveButtonText(android.R.string.ok);

        return builder.create(context);
    }

    @Override
    public void onPause() {
        super.onPause();

        if (ringtone != null) {
            // Exceptions from the media framework are printed and swallowed, so a failure to stop
            // the sound does not break the pause path.
            try {
                ringtone.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        if (soundUri != null) {
            Context context = getContext();
            // getRingtone can return null for a URI it cannot resolve; then nothing plays, but the
            // dialog still shows.
            ringtone = RingtoneManager.getRingtone(context, soundUri);

            if (ringtone != null) {
                try {
                    ringtone.play();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // These are the resolved values, so a restored dialog keeps the default sound and title
        // chosen in onCreateDialog.
        outState.putString(ARG_MESSAGE, message);
        outState.putString(ARG_TITLE, title);
        outState.putParcelable(ARG_SOUND, soundUri);
    }

}
