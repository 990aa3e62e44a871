/*
 * QR listener that recognizes account-restore links, written either in the app's own scheme or as
 * a web link on the given host, and passes their token and email to onRestoreRequested.
 */
package com.zenbefen.android.fragment.camera;

import android.content.Context;
import android.net.Uri;

import com.zenbefen.android.StringIds;

import java.util.Locale;

public abstract class RestoreLinkListener implements QrCodeListener {

    private final String appUrlPrefix;
    private final String webUrlPrefix;

    protected RestoreLinkListener(Context context, String host) {
        String appScheme = context.getString(StringIds.app_scheme);
        String restorePath = context.getString(StringIds.app_host_restore_path);
        String appHostPath = context.getString(StringIds.app_host_restore);

        // Both prefixes are built once from string resources. The web prefix joins the host and
        // the restore path with no separator between them and matches plain http only.
        appUrlPrefix = String.format(Locale.ENGLISH, "%s://%s", appScheme, appHostPath);
        webUrlPrefix = String.format(Locale.ENGLISH, "http://%s%s", host, restorePath);
    }

    private boolean handleRestoreUri(Uri uri) {
        String restoreToken = uri.getQueryParameter("token");
        String email = uri.getQueryParameter("email");

        // Both parameters must be present. A link missing either one returns false, so the scanner
        // offers the code to the next listener.
        if (restoreToken != null && email != null) {
            onRestoreRequested(restoreToken, email);
            return true;
        }

        return false;
    }

    protected abstract void onRestoreRequested(String restoreToken, String email);

    @Override
    public final boolean onCodeScanned(String data) {
        // Prefix matching is case-sensitive, and any text that matches neither prefix is left for
        // other listeners.
        if (data.startsWith(appUrlPrefix) || data.startsWith(webUrlPrefix)) {
            return handleRestoreUri(Uri.parse(data));
        }
        return false;
    }
}
