/*
 * Starts the audio player service when the process is created, binds to it, and keeps the
 * resulting binder and the application context where other code can reach them. The binder stays
 * null until the bind completes, so getBinder can return null early in startup. The advertising id
 * and its enable flag are held in static fields that other code sets and reads.
 */
package com.pelmeria.latinmusic;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;

import com.pelmeria.latinmusic.service.player.AudioPlayerService;
import com.pelmeria.latinmusic.service.player.OnClearFromRecentService;
import com.google.android.exoplayer2.util.Util;

public class BabyRadioApplication extends Application {

    /**
     * Set in onCreate, so it is null only before the application has been created.
     */
    private static Context appContext;
    private AudioPlayerService.AudioPlayerServiceBinder binder;
    private static String advertisingId;
    private static Boolean advertisingIdEnable;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Intent intent = new Intent(this, AudioPlayerService.class);
        // The service is started before it is bound, so it keeps running as a started service and
        // not only while something is bound to it.
        Util.startForegroundService(this, intent);
        bindService(intent, connection, Context.BIND_AUTO_CREATE);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            startService(new Intent(getBaseContext(), OnClearFromRecentService.class));
        }

    }

    public AudioPlayerService.AudioPlayerServiceBinder getBinder() {
        return binder;
    }

    public static Context getAppContext() {
        return appContext;
    }

    private final ServiceConnection connection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Ads are initialized only here, once the binder exists, and with the application
            // context rather than an activity.
            binder = (AudioPlayerService.AudioPlayerServiceBinder) service;
            binder.initializeAds(getApplicationContext());
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
        }
    };

    public static String getAdvertisingId() {
        return advertisingId;
    }

    public static void setAdvertisingId(String advertisingId) {
        BabyRadioApplication.advertisingId = advertisingId;
    }

    public static Boolean getAdvertisingIdEnable() {
        return advertisingIdEnable;
    }

    public static void setAdvertisingIdEnable(Boolean advertisingIdEnable) {
        BabyRadioApplication.advertisingIdEnable = advertisingIdEnable;
    }
}
