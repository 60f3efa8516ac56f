/*
 * Retrofit interface that posts a DeviceRequest as the JSON body to the store-device-id endpoint.
 */
package com.pelmeria.latinmusic.service;

import com.pelmeria.latinmusic.service.request.DeviceRequest;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface DeviceService {

    @POST("store-device-id")
    Call<Void> storeDevice(@Body DeviceRequest deviceRequest);

}
