/*
 * Holds a Twitter widget's username, token and secret. copy takes all three from another Twitter,
 * and isChanged treats any non-empty username as a change. prepareForExport clears all three
 * values before export.
 */
package com.zenbefen.android.model.widget.notifications;

import android.text.TextUtils;

import com.zenbefen.android.model.Project;
import com.zenbefen.android.model.enums.WidgetType;
import com.zenbefen.android.model.widget.NoPinWidget;
import com.zenbefen.android.model.widget.Widget;

public final class Twitter extends NoPinWidget {

    private String username;
    private String token;
    private String secret;

    public Twitter() {
        super(WidgetType.TWITTER);
    }

    @Override
    public void copy(Widget widget) {
        super.copy(widget);

        if (widget instanceof Twitter) {
            Twitter you = (Twitter) widget;
            this.token = you.token;
            this.secret = you.secret;
            this.username = you.username;
        }
    }

    public String getSecret() {
        return secret;
    }

    public String getToken() {
        return token;
    }

    public String getUsername() {
        return username;
    }

    @Override
    public boolean isChanged(Project project) {
        // TextUtils.isEmpty treats null and "" alike, so only a username with at least one
        // character counts. A token or secret without a username does not mark the widget as
        // changed.
        if (!TextUtils.isEmpty(this.username)) {
            return true;
        }
        return super.isChanged(project);
    }

    @Override
    public void prepareForExport() {
        super.prepareForExport();
        // All three strings are nulled, so none of them is carried into the exported widget.
        this.token = null;
        this.secret = null;
        this.username = null;
    }

    public void setSecret(String secret) {
        this.secret = secret;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setUsername(String username) {
        this.username = username;
    }

}
