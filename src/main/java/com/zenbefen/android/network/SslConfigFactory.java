package com.zenbefen.android.network;

import android.content.res.Resources;
import android.text.TextUtils;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.R;

import java.io.BufferedInputStream;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

/**
 * Singleton class to handle all of the SSL Configuration
 */
public final class SslConfigFactory {

    /**
     * The only instance, built in the static initializer; the constructor is private.
     */
    public static final SslConfigFactory instance;

    static {
        AppLogger.getFactory().getLogger("SSLConfigFactory");
        instance = new SslConfigFactory();
    }

    /**
     * The main endpoint table is scanned in order, and the first entry whose host matches wins.
     */
    private SslEndpoint[] configs = new SslEndpoint[2];
    /**
     * Consulted before the main table only when selectSslContext is called with supportTypeClient
     * true.
     */
    private SslEndpoint[] clientConfigs = new SslEndpoint[1];

    private SslConfigFactory() {
        // Each client-certificate entry pairs a host with raw resource ids for the server
        // certificate and the PKCS12 client key store, plus the store's password.
        configs[0] = SslEndpoint.withClientCert("cloud.example", R.server_prod_crt, R.client_prod, "PROD_CLIENT_KEYSTORE_PASSWORD");
        configs[1] = SslEndpoint.withClientCert("qa.example", R.new_qa, R.client_pkcs12, "QA_CLIENT_KEYSTORE_PASSWORD");

        // Same host as configs[1] but trust-only, so supportTypeClient switches that host from a
        // client-certificate context to a trust-only one.
        clientConfigs[0] = SslEndpoint.trustOnly("qa.example", R.https_qa);
    }

    /**
     * Builds a context whose server check is a KeyStoreTrustManager over a store holding only the
     * certificate read from certResId. No key managers are given, so no client certificate is
     * offered.
     */
    private static SslConfig createTrustOnlyContext(Resources resources, int certResId) throws Exception {
        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca;
        // try-with-resources closes the raw stream even if parsing fails; generateCertificate
        // reads one certificate from it.
        try (BufferedInputStream caInput = new BufferedInputStream(resources.openRawResource(certResId))) {
            ca = cf.generateCertificate(caInput);
        }

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        // Loading with nulls creates an empty store; setCertificateEntry throws on a store that
        // was never loaded.
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        X509TrustManager trustManager = new KeyStoreTrustManager(keyStore);

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager}, null);

        return new SslConfig(context, trustManager);
    }

    /**
     * Uses the same trust setup as the trust-only context and adds a client key from a PKCS12 raw
     * resource. clientPassword both unlocks the store and recovers its keys, so the two passwords
     * must be the same.
     */
    private static SslConfig createClientCertContext(Resources resources,
                                                     int certResId,
                                                     int clientKeyResId,
                                                     String clientPassword) throws Exception {
        // Load CAs from an InputStream
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        Certificate ca;
        try (BufferedInputStream caInput = new BufferedInputStream(resources.openRawResource(certResId))) {
            ca = cf.generateCertificate(caInput);
        }

        // Create a KeyStore containing our trusted CAs
        KeyStore keyStore = KeyStore.getInstance("BKS");
        keyStore.load(null, null);
        keyStore.setCertificateEntry("ca", ca);

        // Create a TrustManager that trusts the CAs in our KeyStore
        X509TrustManager trustManager = new KeyStoreTrustManager(keyStore);

        KeyStore clientKeyStore = KeyStore.getInstance("PKCS12");
        try (BufferedInputStream clientCertInputStream = new BufferedInputStream(resources.openRawResource(clientKeyResId))) {
            clientKeyStore.load(clientCertInputStream, clientPassword.toCharArray());
        }

        // Create key manager
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        // The same password is used to recover the private key entries; a mismatch makes init
        // throw.
        kmf.init(clientKeyStore, clientPassword.toCharArray());
        KeyManager[] keyManagers = kmf.getKeyManagers();

        // Create an SSLContext that uses our TrustManager
        SSLContext sslContext = SSLContext.getInstance("TLS");
        sslContext.init(keyManagers, new TrustManager[]{trustManager}, null);

        return new SslConfig(sslContext, trustManager);
    }

    private static SslConfig createTrustAllContext() throws NoSuchAlgorithmException, KeyManagementException {
        // Create a TrustManager that trust all certificates
        X509TrustManager trustManager = new X509TrustManager() {
            @Override
            public void checkClientTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public void checkServerTrusted(X509Certificate[] chain, String authType) {
            }

            @Override
            public X509Certificate[] getAcceptedIssuers() {
                return new X509Certificate[0];
            }
        };

        // Create an SSLContext that uses our TrustManager
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager}, null);

        return new SslConfig(context, trustManager);
    }

    /**
     * Builds a context that uses the platform trust managers and takes the first X509TrustManager.
     * It throws if none is available.
     */
    private static SslConfig createDefaultContext() throws NoSuchAlgorithmException, KeyStoreException, KeyManagementException {
        // Use the platform's default TrustManager
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // A null key store selects the system's default trusted certificates.
        tmf.init((KeyStore) null);
        X509TrustManager trustManager = null;
        for (TrustManager tm : tmf.getTrustManagers()) {
            if (tm instanceof X509TrustManager) {
                trustManager = (X509TrustManager) tm;
                break;
            }
        }
        if (trustManager == null) {
            throw new NoSuchAlgorithmException("No X509TrustManager available");
        }

        SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, new TrustManager[]{trustManager}, null);

        return new SslConfig(context, trustManager);
    }

    /**
     * Searches only the main table, because supportTypeClient is false.
     */
    public SslConfig getSslContext(Resources resources, String host) throws Exception {
        return selectSslContext(resources, host, false);
    }

    /**
     * Builds a new SslConfig on every call, and nothing is cached. For the host shared by
     * configs[1] and clientConfigs[0], passing true returns a trust-only context and false returns
     * a client-certificate one. A host in neither table gets the platform default.
     */
    public SslConfig selectSslContext(Resources resources, String host, boolean supportTypeClient) throws Exception {
        if (supportTypeClient) {
            for (SslEndpoint config : clientConfigs) {
                if (TextUtils.equals(config.host, host)) {
                    if (config.type == SslEndpoint.TYPE_CLIENT) {
                        return createClientCertContext(resources, config.certResId, config.clientKeyResId, config.clientPassword);
                    } else if (config.type == SslEndpoint.TYPE_TRUST_ONLY) {
                        return createTrustOnlyContext(resources, config.certResId);
                    } else if (config.type == SslEndpoint.TYPE_TRUST_ALL) {
                        return createTrustAllContext();
                    }
                }
            }
        }

        // An entry whose type matches none of the branches lets the scan continue to later
        // entries.
        for (SslEndpoint config : configs) {
            if (TextUtils.equals(config.host, host)) {
                if (config.type == SslEndpoint.TYPE_CLIENT) {
                    return createClientCertContext(resources, config.certResId, config.clientKeyResId, config.clientPassword);
                } else if (config.type == SslEndpoint.TYPE_TRUST_ONLY) {
                    return createTrustOnlyContext(resources, config.certResId);
                } else if (config.type == SslEndpoint.TYPE_TRUST_ALL) {
                    return createTrustAllContext();
                }
            }
        }

        // Reached when no table entry matches the host.
        return createDefaultContext();
    }

    /**
     * Describes one endpoint. The outer class reads its private fields directly, and only
     * TYPE_CLIENT entries use clientKeyResId and clientPassword.
     */
    public static final class SslEndpoint {
        private final static int TYPE_CLIENT = 0;
        private final static int TYPE_TRUST_ONLY = 1;
        private final static int TYPE_TRUST_ALL = 2;

        private int type;
        private String host;
        private int certResId;
        private int clientKeyResId;
        private String clientPassword;

        private SslEndpoint(int type, String host, int certResId, int clientKeyResId, String clientPassword) {
            this.type = type;
            this.host = host;
            this.certResId = certResId;
            this.clientKeyResId = clientKeyResId;
            this.clientPassword = clientPassword;
        }

        public static SslEndpoint withClientCert(String host, int certResId, int clientKeyResId, String clientPassword) {
            return new SslEndpoint(TYPE_CLIENT, host, certResId, clientKeyResId, clientPassword);
        }

        public static SslEndpoint trustOnly(String host, int certResId) {
            // -1 and null mark the missing client key; they are never read for this type.
            return new SslEndpoint(TYPE_TRUST_ONLY, host, certResId, -1, null);
        }
    }

}
