package com.zenbefen.android.communication.transport.http;

import com.zenbefen.android.BaseApplication;
import com.zenbefen.android.communication.transport.http.response.BoardInfo;
import com.zenbefen.android.communication.transport.http.response.ConfigResponse;
import com.zenbefen.android.util.GsonFactory;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import retrofit2.Call;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;
import retrofit2.http.Query;

/**
 * Talks to a device in provisioning mode over its own WiFi access point: the device answers
 * plain HTTP at the network's gateway address, with its board info and the result of a WiFi
 * configuration.
 */
public final class ProvisioningClient {

    /**
     * The device's provisioning HTTP API.
     */
    interface ProvisioningApi {

        @GET("board_info.json")
        Call<BoardInfo> getBoardInfo();

        @GET("config")
        Call<ConfigResponse> config(@Query("ssid") String ssid,
                                    @Query("pass") String password,
                                    @Query("auth") String token,
                                    @Query("host") String host,
                                    @Query("port") String port,
                                    @Query("port_ssl") String sslPort);
    }

    private final ProvisioningApi api;

    private ProvisioningClient(ProvisioningApi api) {
        this.api = api;
    }

    /**
     * A client for the device at the given gateway address. A device answers slowly while it
     * switches networks, so reads wait up to 10 s.
     */
    public static ProvisioningClient create(BaseApplication app, String gatewayAddress) {
        OkHttpClient httpClient = new OkHttpClient.Builder()
                .connectTimeout(10, TimeUnit.SECONDS)
                .readTimeout(10, TimeUnit.SECONDS)
                .build();

        Retrofit retrofit = new Retrofit.Builder()
                .baseUrl("http://" + gatewayAddress + "/")
                .client(httpClient)
                .addConverterFactory(GsonConverterFactory.create(GsonFactory.getGson()))
                .build();

        return new ProvisioningClient(retrofit.create(ProvisioningApi.class));
    }

    public Call<BoardInfo> fetchBoardInfo() {
        return api.getBoardInfo();
    }

    /**
     * Gives the device the WiFi network to join, its token, and the server it connects to with
     * the plain and TLS ports.
     */
    public Call<ConfigResponse> sendConfig(String ssid, String password, String token,
                                           String host, String port, String sslPort) {
        return api.config(ssid, password, token, host, port, sslPort);
    }
}
