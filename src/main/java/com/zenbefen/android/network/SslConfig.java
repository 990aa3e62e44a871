/*
 * Holds an SSLContext together with the X509TrustManager it was initialized with, so callers can
 * pass both as a matched pair.
 */
package com.zenbefen.android.network;

import javax.net.ssl.SSLContext;
import javax.net.ssl.X509TrustManager;

public final class SslConfig {
    public final SSLContext sslContext;
    public final X509TrustManager trustManager;

    public SslConfig(SSLContext sslContext, X509TrustManager trustManager) {
        this.sslContext = sslContext;
        this.trustManager = trustManager;
    }
}
