/*
 * Stand-in for the Twitter SDK for Android (com.twitter.sdk.android.core), for this build: the real
 * SDK is not served. A sign-in service is not rebuilt: this holds only what the app uses, and signs
 * nobody in.
 */
package com.twitter.sdk.android.core;

/**
 * Receives the outcome of a request: success with its result, or failure with its reason.
 */
public abstract class Callback<T> {

    public abstract void success(Result<T> result);

    public abstract void failure(TwitterException exception);
}
