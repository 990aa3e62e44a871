/*
 * Base scanner screen that turns detected QR text into listener calls or repeat-scan messages and
 * manages an autofocus toggle in the options menu. Subclasses supply the camera: they implement
 * setAutoFocusEnabled and showSnackbar and route detections to onQrDetected and errors to
 * onCameraError. The first scan of a given text goes to the registered listeners in order; later
 * scans of the same text only show the message registered for it. Autofocus comes from saved state
 * or the UI preferences, is written back to preferences on each toggle, and decides which menu
 * item is visible.
 */
package com.zenbefen.android.fragment.camera;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.MenuIds;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.ViewIds;
import com.zenbefen.android.fragment.MessageDialogFragment;
import com.zenbefen.android.fragment.ServerActionFragment;
import com.zenbefen.android.themes.AppTheme;
import com.zenbefen.android.themes.ThemesManager;
import com.zenbefen.android.widget.qr.QrCameraViewListener;
import com.google.android.material.snackbar.Snackbar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * QR Camera Reader.
 * <p>
 * Scans the camera to find QR codes.
 */
public abstract class BaseQrScannerFragment extends ServerActionFragment implements QrCameraViewListener {

    /**
     * Keyed by scanned code text and looked up only when a code is scanned again.
     */
    private final HashMap<String, String> messages = new HashMap<>();
    /**
     * Only grows during the fragment's lifetime, so each code text is offered to the listeners at
     * most once per instance.
     */
    private final HashSet<String> scannedCodes = new HashSet<>();
    private final ArrayList<QrCodeListener> listeners = new ArrayList<>();

    /**
     * Package-visible so subclasses can read it in their onViewCreated after the super call has
     * loaded it.
     */
    boolean autoFocus = true;

    public BaseQrScannerFragment() {
        // Without this, onCreateOptionsMenu and onPrepareOptionsMenu would not be called for this
        // fragment.
        setHasOptionsMenu(true);
    }

    private void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        BaseApplication application = (BaseApplication) getActivity().getApplication();
        // Stored under autoFocusOn, so a new screen without saved state starts in the last chosen
        // mode.
        application.getUiPreferences().edit().putBoolean("autoFocusOn", autoFocus).apply();
        setAutoFocusEnabled(autoFocus);
        // Invalidating the menu triggers onPrepareOptionsMenu, which swaps the visible autofocus
        // item.
        getActivity().invalidateOptionsMenu();
    }

    protected abstract void setAutoFocusEnabled(boolean enabled);

    private void showErrorDialog(String message) {
        FragmentManager manager = getChildFragmentManager();
        FragmentTransaction sftMgr = manager.beginTransaction();
        // An earlier message dialog is removed in the same transaction, so at most one is shown
        // under this tag.
        Fragment prev = manager.findFragmentByTag("message_dialog");
        if (prev != null) {
            sftMgr.remove(prev);
        }

        // show commits the transaction, so the removal of the previous dialog takes effect
        // together with the new one.
        MessageDialogFragment.newInstance(message).show(sftMgr, "message_dialog");
    }

    protected abstract void showSnackbar(int messageResId, int duration);

    /**
     * Adds QR Camera Reader listener
     *
     * @param listener listener to add
     */
    public void addListener(QrCodeListener listener) {
        listeners.add(listener);
    }

    /**
     * Registers generic message with unique id
     *
     * @param id      id of the message
     * @param message message to show
     */
    public void registerMessage(String id, String message) {
        messages.put(id, message);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(MenuIds.qr, menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The "on" item is visible while autofocus is on, so choosing it turns autofocus off, and
        // the "off" item does the reverse.
        if (item.getItemId() == ViewIds.action_autofocus_on) {
            setAutoFocus(false);
            return true;
        } else if (item.getItemId() == ViewIds.action_autofocus_off) {
            setAutoFocus(true);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(ViewIds.action_autofocus_on).setVisible(autoFocus);
        menu.findItem(ViewIds.action_autofocus_off).setVisible(!autoFocus);

        AppTheme theme = ThemesManager.getInstance().getCurrentAppTheme();
        int strokeColor = theme.parseColor(theme.getTextStyle(theme.header.getTextStyle()).getColor());
        for (int i = 0; i < menu.size(); i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable icon = menuItem.getIcon();
            if (icon != null) {
                // mutate gives this item its own drawable state, so the color filter does not
                // spread to other users of the same icon resource.
                icon.mutate();
                icon.setColorFilter(strokeColor, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean("autoFocus", autoFocus);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Saved state comes first, then the stored preference; both default to autofocus on.
        if (savedInstanceState != null) {
            autoFocus = savedInstanceState.getBoolean("autoFocus", true);
        } else {
            BaseApplication application = (BaseApplication) getActivity().getApplication();
            autoFocus = application.getUiPreferences().getBoolean("autoFocusOn", true);
        }
    }

    @Override
    public void onCameraError() {
        showErrorDialog(getString(StringIds.error_camera_failed));
    }

    @Override
    public void onQrDetected(String data) {
        // For a repeated code, the message registered for it is shown: the not-public message as a
        // dialog, any other as the not-Zenbefen snackbar. With no registered message, nothing
        // happens.
        if (scannedCodes.contains(data)) {
            String message = messages.get(data);
            if (!TextUtils.isEmpty(message)) {
                if (message.equals(getString(StringIds.error_qr_not_public))) {
                    showErrorDialog(message);
                } else {
                    showSnackbar(StringIds.error_qr_not_zenbefen, Snackbar.LENGTH_LONG);
                }
            }
        } else {
            // The code is recorded before the listeners run, so it is not offered again even when
            // no listener handles it.
            scannedCodes.add(data);

            // stops at the first listener that reports the code as handled
            for (QrCodeListener listener : listeners) {
                if (listener.onCodeScanned(data)) {
                    break;
                }
            }
        }
    }

}
