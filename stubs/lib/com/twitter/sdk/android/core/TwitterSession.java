/*
 * Stand-in for the Twitter SDK for Android (com.twitter.sdk.android.core), for this build: the real
 * SDK is not served. A sign-in service is not rebuilt: this holds only what the app uses, and signs
 * nobody in.
 */
package com.twitter.sdk.android.core;

/**
 * A signed-in user: the name and the token their requests are signed with.
 */
public class TwitterSession {

    private final TwitterAuthToken authToken;
    private final String userName;

    public TwitterSession(TwitterAuthToken authToken, String userName) {
        this.authToken = authToken;
        this.userName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return authToken;
    }

    public String getUserName() {
        return userName;
    }
}
