/*
 * Stand-in for the Twitter SDK for Android (com.twitter.sdk.android.core), for this build: the real
 * SDK is not served. A sign-in service is not rebuilt: this holds only what the app uses, and signs
 * nobody in.
 */
package com.twitter.sdk.android.core;

/**
 * Why a request failed.
 */
public class TwitterException extends RuntimeException {

    public TwitterException(String message) {
        super(message);
    }
}
