/*
 * Retrofit interface that fetches the radio list from a path ending in a constant radio id from
 * Keys.
 */
package com.pelmeria.latinmusic.service;

import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.service.util.Keys;

import java.util.List;

import retrofit2.Call;
import retrofit2.http.GET;

public interface RadioService {

    @GET("radios/" + Keys.SharedPreferenceKeys.RADIO_ID)
    Call<List<Radio>> getRadios();

}
