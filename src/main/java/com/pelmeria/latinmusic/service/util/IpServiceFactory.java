/*
 * Builds Retrofit proxies for the enum's service interfaces. All of them share one static Retrofit
 * builder, set up once with a Gson converter, 40-second read and connect timeouts, and the IP
 * service base URL.
 */
package com.pelmeria.latinmusic.service.util;

import com.pelmeria.latinmusic.service.IpService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum IpServiceFactory {

    IP_SERVICE(IpService.class);

    private final Class<?> clazz;

    private static final Retrofit.Builder retrofitBuilder;

    IpServiceFactory(Class<?> clazz) {
        this.clazz = clazz;
    }

    @SuppressWarnings("unchecked")
    public <T> T create() {
        // Each call builds a new Retrofit instance from the shared builder. The unchecked cast
        // means the caller's T must match clazz, or a ClassCastException appears where the result
        // is assigned.
        return (T) retrofitBuilder.build().create(clazz);
    }

    static {

        final Gson gson = new GsonBuilder()
                .create();

        final OkHttpClient.Builder builder = new OkHttpClient.Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .connectTimeout(40, TimeUnit.SECONDS);

        retrofitBuilder = new Retrofit.Builder()
                .baseUrl(Keys.SharedPreferenceKeys.IP_SERVICE_URL)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build());
    }
}
