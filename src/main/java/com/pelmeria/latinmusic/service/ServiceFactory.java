/*
 * Enum that ties each constant to a Retrofit interface; create() builds a Retrofit instance from
 * one shared builder and returns an implementation of that interface. The builder is set up once
 * in the static block, with a Gson converter, a 40-second connect and read timeout, and the base
 * URL from Keys.
 */
package com.pelmeria.latinmusic.service;

import com.pelmeria.latinmusic.service.util.Keys;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

public enum ServiceFactory {

    RADIO_SERVICE(RadioService.class),
    DEVICE_SERVICE(DeviceService.class);

    private final Class<?> clazz;

    ServiceFactory(Class<?> clazz) {
        this.clazz = clazz;
    }

    private static final Retrofit.Builder retrofitBuilder;

    static {
        Gson gson = new GsonBuilder()
                .create();

        OkHttpClient.Builder builder = new OkHttpClient
                .Builder()
                .readTimeout(40, TimeUnit.SECONDS)
                .connectTimeout(40, TimeUnit.SECONDS);

        retrofitBuilder = new Retrofit
                .Builder()
                .baseUrl(Keys.SharedPreferenceKeys.SERVICE_DOMAIN)
                .addConverterFactory(GsonConverterFactory.create(gson))
                .client(builder.build());
    }

    public <T> T create() {
        Retrofit retrofit = retrofitBuilder.build();
        // The cast is unchecked, so the caller's T must match clazz or a ClassCastException
        // follows.
        return (T) retrofit.create(clazz);
    }

}
