/*
 * Stand-in for the Twitter SDK for Android (com.twitter.sdk.android.core), for this build: the real
 * SDK is not served. A sign-in service is not rebuilt: this holds only what the app uses, and signs
 * nobody in.
 */
package com.twitter.sdk.android.core.identity;

import android.app.Activity;
import android.content.Intent;

import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;

/**
 * Signs a user in from an activity. The sign-in service is not part of this build, so every
 * sign-in fails, reported through the callback at once; no result comes back to the activity.
 */
public class TwitterAuthClient {

    public void authorize(Activity activity, Callback<TwitterSession> callback) {
        callback.failure(new TwitterException("Sign-in is not available in this build"));
    }

    /**
     * Takes the activity result of a sign-in screen. No sign-in screen is ever started, so there
     * is nothing to pick up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
