/*
 * Builds the login request for a stored user. Shared users get a share login carrying their shared
 * token and the app instance id; all others get a login with their password and the app name.
 * Returns null when verify rejects the credentials, so callers must check for null.
 */
package com.zenbefen.android.login;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.ServerAction;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.model.protocol.action.user.LoginAction;
import com.zenbefen.android.model.protocol.action.user.ShareLoginAction;

public class LoginActionFactory {

    public ServerAction createLoginAction(BaseApplication application, User user) {
        // A shared user never falls back to password login, even if the password would pass
        // verify.
        if (user.isShared()) {
            if (ShareLoginAction.verify(user.login, user.sharedToken)) {
                return new ShareLoginAction(user.login, user.sharedToken, application.getInstanceId());
            }
            return null;
        }

        if (LoginAction.verify(user.login, user.password)) {
            return new LoginAction(user.login, user.password, application.getAppName());
        }

        return null;
    }

}
