/*
 * Retrofit interface whose single GET call returns the response parsed as an Ip.
 */
package com.pelmeria.latinmusic.service;

import com.pelmeria.latinmusic.domain.Ip;

import retrofit2.Call;
import retrofit2.http.GET;

public interface IpService {

    @GET(" ")
    Call<Ip> getPublicIp();

}
