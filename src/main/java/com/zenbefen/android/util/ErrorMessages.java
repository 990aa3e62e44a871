/*
 * Turns numeric error codes, given bare or carried in a ServerResponse, into Android string
 * resource ids or into finished message text. The public methods form two groups, one returning
 * ids and one returning text. Each handles codes 2, 1002 and 3004 itself and sends every other
 * code to lookupErrorResId, the one shared table. Whether the app uses a private server is read
 * from BaseApplication on each call and picks between message variants. The text methods can fill
 * in the user's port or a project's name, which a bare resource id cannot carry.
 */
package com.zenbefen.android.util;

import android.app.Activity;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.StringIds;
import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.UserProfile;
import com.zenbefen.android.model.protocol.ServerResponse;

public final class ErrorMessages {

    /**
     * Maps a bare code with no project context, so code 3004 always gives the generic Bluetooth
     * connect error rather than the not-paired prompt. Code 1002 gives a plain connect error
     * because an id has no room for the port number.
     */
    public static int getErrorResIdByCode(BaseApplication application, short code) {
        switch (code) {
            case 2: // Old app
                return application.isPrivateServer() ? StringIds.error_server_outdated : StringIds.error_app_outdated;
            case 1002:
                return StringIds.error_connect_to_server;
            case 3004:
                return StringIds.error_bluetooth_connect;
            default:
                return lookupErrorResId(code, application.isPrivateServer());
        }
    }

    /**
     * A successful response yields an empty string, not null. The cast requires the activity's
     * Application to be a BaseApplication, or it throws ClassCastException.
     */
    public static String getActivityErrorText(Activity activity, ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            return "";
        }

        return getResponseErrorText((BaseApplication) activity.getApplication(), serverResponse);
    }

    /**
     * Text counterpart of getErrorResIdByCode for a code that arrives with a project id instead of
     * a whole response; it matches getResponseErrorText case by case.
     */
    public static String getErrorTextForCode(BaseApplication application, int projectId, short code) {
        switch (code) {
            case 2: // old app
                return application.getString(application.isPrivateServer() ? StringIds.error_server_outdated : StringIds.error_app_outdated);
            case 1002:
                // The current app user's port fills the placeholder of the read-error format
                // string.
                return application.getString(StringIds.error_server_read_error_port, application.getAppUser().port);
            case 3004:
                // An unknown project id falls back to the table's generic not-paired text. A known
                // project with a null or empty name is labelled with the generic project title, so
                // the formatted prompt never shows a blank name.
                Project project = UserProfile.INSTANCE.getProjectById(projectId);
                if (project == null) {
                    return application.getString(lookupErrorResId(code, application.isPrivateServer()));
                }
                String title = project.getName();
                if (TextUtils.isEmpty(title)) {
                    title = application.getString(StringIds.title_project);
                }
                return application.getString(StringIds.prompt_ble_not_paired_format, title);
        }

        return application.getString(lookupErrorResId(code, application.isPrivateServer()));
    }

    /**
     * Reads the code and project id from the response; a successful response returns an empty
     * string before any lookup.
     */
    public static String getResponseErrorText(BaseApplication application, ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            return "";
        }

        short code = serverResponse.getCode();
        // Read once, so every branch below sees the same private-server answer.
        boolean privateServer = application.isPrivateServer();
        switch (code) {
            case 2: // old app
                return application.getString(privateServer ? StringIds.error_server_outdated : StringIds.error_app_outdated);
            case 1002:
                return application.getString(StringIds.error_server_read_error_port, application.getAppUser().port);
            case 3004:
                Project project = UserProfile.INSTANCE.getProjectById(serverResponse.getProjectId());
                if (project == null) {
                    return application.getString(lookupErrorResId(code, privateServer));
                }
                String title = project.getName();
                if (TextUtils.isEmpty(title)) {
                    title = application.getString(StringIds.title_project);
                }
                return application.getString(StringIds.prompt_ble_not_paired_format, title);
        }

        return application.getString(lookupErrorResId(code, privateServer));
    }

    /**
     * The application is reached through the fragment's host activity, so the fragment must be
     * attached to an activity when this is called.
     */
    public static int getFragmentErrorResId(Fragment fragment, ServerResponse serverResponse) {
        return getResponseErrorResId((BaseApplication) fragment.getActivity().getApplication(), serverResponse);
    }

    /**
     * Returns -1 for a successful response as a no-message marker. Otherwise it behaves like
     * getErrorResIdByCode, except that code 3004 depends on the project.
     */
    public static int getResponseErrorResId(BaseApplication application, ServerResponse serverResponse) {
        if (serverResponse.isSuccess()) {
            return -1;
        }

        short code = serverResponse.getCode();
        switch (code) {
            case 2: // old app
                return application.isPrivateServer() ? StringIds.error_server_outdated : StringIds.error_app_outdated;
            case 1002:
                return StringIds.error_connect_to_server;
            case 3004:
                // A project found by the response's id gives the Bluetooth connect error; an
                // unknown id gives the table's not-paired prompt.
                Project project = UserProfile.INSTANCE.getProjectById(serverResponse.getProjectId());
                if (project == null) {
                    return lookupErrorResId(code, application.isPrivateServer());
                }
                return StringIds.error_bluetooth_connect;
            default:
                return lookupErrorResId(code, application.isPrivateServer());
        }
    }

    /**
     * The int parameter takes the callers' short codes by widening. Listed codes fall in the
     * groups 1-22, 1001-1005, 2000-2003, 3001-3009 and 4000. Any code not listed, such as 10 or
     * 3005, yields the generic server error.
     */
    private static int lookupErrorResId(int code, boolean privateServer) {
        switch (code) {
            case 1:
                return StringIds.error_too_many_requests;
            case 2: // old app
                return privateServer ? StringIds.error_server_outdated : StringIds.error_app_outdated;
            case 3:
                return StringIds.error_user_not_registered;
            case 4:
                return StringIds.error_user_already_registered;
            case 5:
                return StringIds.error_user_not_logined;
            case 6:
                return StringIds.error_user_not_allowed;
            case 7:
                return StringIds.error_board_is_off;
            case 8:
                return StringIds.error_no_active_project;
            case 9:
                return StringIds.error_invalid_token;
            case 11:
                return StringIds.error_illegal_body_command;
            case 12:
                return StringIds.error_get_graph_data_exception;
            case 17:
                return StringIds.error_no_data;
            case 18:
                return StringIds.error_device_went_offline;
            case 19:
                return StringIds.error_unknown;
            case 20:
                return StringIds.error_not_supported_api_version;
            case 21:
                return StringIds.inform_energy_not_enough;
            case 22:
                return StringIds.error_facebook_login_with_psw;

            case 1001:
                return StringIds.error_server_connect_error;
            case 1002: // read error
                return privateServer ? StringIds.error_server_read_error_local : StringIds.error_server_read_error_zenbefen;
            case 1003:
                return StringIds.error_server_timeout;
            case 1004:
                return StringIds.inform_reconnect;
            case 1005:
                return StringIds.error_server_close;

            case 2000:
                return StringIds.error_permission_internet;
            case 2001:
                return StringIds.error_facebook_login_failed;
            case 2002:
                return StringIds.error_permission_bluetooth;
            case 2003:
                return StringIds.error_network_is_off;

            case 3001:
                return StringIds.prompt_ble_connecting;
            case 3002:
                return StringIds.prompt_ble_connected;
            case 3003:
                return StringIds.prompt_ble_disconnected;
            case 3004:
                return StringIds.prompt_ble_not_paired;
            case 3006:
                return StringIds.error_bluetooth_read_error;
            case 3007:
                return StringIds.error_bluetooth_timeout;
            // Codes 3003 and 3008 share the disconnected prompt.
            case 3008:
                return StringIds.prompt_ble_disconnected;
            case 3009:
                return StringIds.prompt_ble_login_failed;

            case 4000:
                return StringIds.error_get_server;

            default:
                return StringIds.error_server_error;
        }
    }
}
