package com.zenbefen.android.communication.transport.http;

import com.zenbefen.android.AppLogger;
import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.model.auth.User;
import com.zenbefen.android.network.SslConfig;
import com.zenbefen.android.network.SslConfigFactory;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Response;
import retrofit2.Retrofit;
import retrofit2.http.GET;
import retrofit2.http.Path;
import retrofit2.http.Query;

/**
 * The server's HTTPS API, which writes a device pin by the device's auth token without a socket
 * connection (used from background work such as GPS triggers).
 */
public final class ZenbefenHttpClient {

    interface HttpApi {

        @GET("{token}/update/{pin}")
        Call<Void> update(@Path("token") String token, @Path("pin") String pin, @Query("value") String value);
    }

    private final HttpApi api;

    private ZenbefenHttpClient(HttpApi api) {
        this.api = api;
    }

    /**
     * A client for the user's server that trusts the platform's CAs.
     */
    public static ZenbefenHttpClient create(BaseApplication app) {
        return new ZenbefenHttpClient(createApi(app, new OkHttpClient.Builder()));
    }

    /**
     * A client for the user's server that trusts what the app's SSL settings trust for that host
     * (its own CA for the app's servers), for a private server whose certificate the platform
     * does not know. Falls back to the plain client when that context cannot be built.
     */
    public static ZenbefenHttpClient createTrusted(BaseApplication app) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        try {
            SslConfig sslConfig = SslConfigFactory.instance.selectSslContext(app.getResources(), app.getAppUser().server, true);
            builder.sslSocketFactory(sslConfig.sslContext.getSocketFactory(), sslConfig.trustManager);
        } catch (Exception e) {
            AppLogger.logError("ZenbefenHttpClient", "createTrusted", e);
        }
        return new ZenbefenHttpClient(createApi(app, builder));
    }

    private static HttpApi createApi(BaseApplication app, OkHttpClient.Builder builder) {
        User user = app.getAppUser();
        OkHttpClient httpClient = builder
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(15, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("https://" + user.server + "/")
                .client(httpClient)
                .build();
        return retrofit.create(HttpApi.class);
    }

    /**
     * Writes a value to a pin ("V5", "D2", ...) of the device the token belongs to. Runs on the
     * calling thread.
     */
    public Response<Void> writePins(String authToken, String pin, String value) throws IOException {
        return api.update(authToken, pin, value).execute();
    }
}
