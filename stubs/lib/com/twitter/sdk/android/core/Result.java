/*
 * Stand-in for the Twitter SDK for Android (com.twitter.sdk.android.core), for this build: the real
 * SDK is not served. A sign-in service is not rebuilt: this holds only what the app uses, and signs
 * nobody in.
 */
package com.twitter.sdk.android.core;

/**
 * The result of a successful request.
 */
public class Result<T> {

    public final T data;

    public Result(T data) {
        this.data = data;
    }
}
