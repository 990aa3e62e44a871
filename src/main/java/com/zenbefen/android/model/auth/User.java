package com.zenbefen.android.model.auth;

import android.text.TextUtils;

import com.zenbefen.android.model.ServerHolder;

/**
 * The account the app logs in with, and the server it logs in to. Fields are public and written
 * by the preferences, the login screens and the communication service.
 */
public class User {

    public String login;
    public String password;
    public boolean logged;
    /**
     * Set when the server refused the stored credentials; a revoked user is not logged in again.
     */
    public boolean revoked;

    public String server;
    public int port;
    /**
     * Server that the main server redirected this user to, or null.
     */
    public String geoServer;

    public String facebook;

    /**
     * Token of a project shared with this user; set only for shared logins.
     */
    public String sharedToken;
    public boolean isSharedPublic;
    public int sharedProjectId = -1;
    public String sharedProjectTitle;

    public User(String login, String password, boolean logged, ServerHolder server) {
        this.login = login;
        this.password = password;
        this.logged = logged;
        this.server = server.host;
        this.port = server.port;
    }

    public User(String login, String password, boolean logged, ServerHolder server,
                String sharedToken, boolean isSharedPublic) {
        this(login, password, logged, server);
        this.sharedToken = sharedToken;
        this.isSharedPublic = isSharedPublic;
    }

    /**
     * True while there is no login to use.
     */
    public boolean isNotLogged() {
        return TextUtils.isEmpty(login);
    }

    public boolean isShared() {
        return !TextUtils.isEmpty(sharedToken);
    }
}
