/*
 * Runs the launch screen's startup chain one step at a time. It reads the advertising ID off the
 * main thread and records it on BabyRadioApplication, asks MainActivity to start its device
 * service, fetches the radio list, looks up the public IP, and then swaps itself for HomeFragment.
 * Each step starts only from the callback of the step before, so the order is fixed. A failed
 * radio or IP request still lets the chain reach the home screen. Results land on MainActivity and
 * BabyRadioApplication, not on this fragment.
 */
package com.pelmeria.latinmusic.fragment;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelmeria.latinmusic.BabyRadioApplication;
import com.pelmeria.latinmusic.MainActivity;
import com.pelmeria.latinmusic.R;
import com.pelmeria.latinmusic.domain.Ip;
import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.service.IpService;
import com.pelmeria.latinmusic.service.RadioService;
import com.pelmeria.latinmusic.service.ServiceFactory;
import com.pelmeria.latinmusic.service.util.IpServiceFactory;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LounchFragment extends Fragment {

    public static LounchFragment newInstance() {
        return new LounchFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle bundle) {
        return inflater.inflate(R.layout.fragment_launch, vg, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Starting the chain here means it runs again each time this fragment's view is created
        // anew.
        getAdvertisingId();
    }

    private void getAdvertisingId() {
        // The ID lookup blocks, so it runs on a background thread; onPostExecute brings the result
        // back to the main thread, where the rest of the chain begins.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                // Stays null if the lookup throws, and onPostExecute treats null the same as an
                // opted-out user.
                String advertisingId = null;
                try {
                    AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(BabyRadioApplication.getAppContext());
                    if (!adInfo.isLimitAdTrackingEnabled()) {
                        advertisingId = adInfo.getId();
                    } else {
                        // The user opted out of ad tracking. This marker must match the string
                        // compared in onPostExecute exactly.
                        advertisingId = "NOT ENABLE";
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return advertisingId;
            }

            @Override
            protected void onPostExecute(String id) {
                // A fragment no longer in its activity (replaced, or the activity destroyed) ends
                // its chain here.
                if (!isAdded()) return;
                // Null and the opt-out marker both turn ID use off and store an empty ID; any
                // other string is stored as the real ID.
                if (id == null || id.equals("NOT ENABLE")) {
                    BabyRadioApplication.setAdvertisingIdEnable(false);
                    BabyRadioApplication.setAdvertisingId("");
                } else {
                    BabyRadioApplication.setAdvertisingIdEnable(true);
                    BabyRadioApplication.setAdvertisingId(id);
                }
                ((MainActivity)getActivity()).launchDeviceService();
                // Radios are fetched only after the device service launch, whatever the ID outcome
                // was.
                getRadios();
            }
        }.execute();
    }

    private void getRadios() {
        RadioService service = ServiceFactory.RADIO_SERVICE.create();
        service.getRadios().enqueue(new Callback<List<Radio>>() {
            @Override
            public void onResponse(@NonNull Call<List<Radio>> call, @NonNull Response<List<Radio>> response) {
                try {
                    // A null or empty body leaves the activity's current list untouched, and any
                    // exception here is swallowed so the chain still moves on.
                    if (response.body() != null && response.body().size() > 0) {
                        ((MainActivity) getActivity()).setRadios(response.body());
                    }
                } catch (Exception e) {
                }
                // Called on both success and failure, so the IP step always follows the radio
                // request.
                getCurrentIP();
            }

            @Override
            public void onFailure(@NonNull Call<List<Radio>> call, @NonNull Throwable t) {
                getCurrentIP();
            }
        });
    }

    private void getCurrentIP() {
        IpService service = IpServiceFactory.IP_SERVICE.create();
        service.getPublicIp().enqueue(new Callback<Ip>() {
            @Override
            public void onResponse(@NonNull Call<Ip> call, @NonNull Response<Ip> response) {
                if (!isAdded()) return;
                // Without a body the activity's IP is left as it was, and the screen still moves
                // on.
                if (response.body() != null) {
                    ((MainActivity) getActivity()).setIp(response.body().getIp());
                }
                // Both outcomes replace this fragment with HomeFragment under the tag
                // "HomeFragment", so the launch screen never outlives the IP call, even after the
                // user left: a recreated MainActivity starts from the launch screen anyway.
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main_include, HomeFragment.newInstance(), "HomeFragment")
                        .commitAllowingStateLoss();
            }

            @Override
            public void onFailure(@NonNull Call<Ip> call, @NonNull Throwable t) {
                // On failure the IP is not set, and the same HomeFragment swap runs.
                if (!isAdded()) return;
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .replace(R.id.content_main_include, HomeFragment.newInstance(), "HomeFragment")
                        .commitAllowingStateLoss();
            }
        });
    }
}
