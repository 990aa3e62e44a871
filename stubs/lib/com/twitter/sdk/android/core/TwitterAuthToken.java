/*
 * Stand-in for the Twitter SDK for Android (com.twitter.sdk.android.core), for this build: the real
 * SDK is not served. A sign-in service is not rebuilt: this holds only what the app uses, and signs
 * nobody in.
 */
package com.twitter.sdk.android.core;

/**
 * The access token and secret that a signed-in user's requests are signed with.
 */
public class TwitterAuthToken {

    public final String token;
    public final String secret;

    public TwitterAuthToken(String token, String secret) {
        this.token = token;
        this.secret = secret;
    }
}
