/*
 * Trust manager that hands every certificate check to the first X509 trust manager that the
 * default-algorithm factory builds over a given key store, so only chains that the store's
 * certificates vouch for pass. The delegate is chosen once in the constructor and never changes.
 */
package com.zenbefen.android.network;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Trusts exactly the certificates of the given key store: a chain is accepted when it leads to
 * one of them, checked by the platform's PKIX trust manager built over that store.
 */
final class KeyStoreTrustManager implements X509TrustManager {

    private final X509TrustManager delegate;

    KeyStoreTrustManager(KeyStore keyStore) throws NoSuchAlgorithmException, KeyStoreException {
        TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store makes the factory fall back to the platform's default trust store.
        factory.init(keyStore);

        X509TrustManager found = null;
        for (TrustManager trustManager : factory.getTrustManagers()) {
            if (trustManager instanceof X509TrustManager) {
                found = (X509TrustManager) trustManager;
                break;
            }
        }
        // A factory that yields no X509 manager makes construction fail here, not later on first
        // use.
        if (found == null) {
            throw new NoSuchAlgorithmException("No X509TrustManager available");
        }
        this.delegate = found;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        delegate.checkClientTrusted(chain, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] chain, String authType) throws CertificateException {
        // An untrusted chain surfaces as the delegate's CertificateException.
        delegate.checkServerTrusted(chain, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        return delegate.getAcceptedIssuers();
    }
}
