/*
 * Does its work only in onTaskRemoved, since onBind returns null and no client can bind to it;
 * that callback cancels the notification, records the cancel and stops the service.
 */
package com.pelmeria.latinmusic.service.player;

import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.pelmeria.latinmusic.util.Preferences;

/**
 * Cancels the playback notification when the app's task is removed from the recents screen.
 */
public class OnClearFromRecentService extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onTaskRemoved(Intent rootIntent) {
        ((NotificationManager) getSystemService(NOTIFICATION_SERVICE))
                .cancel(Constants.PLAYBACK_NOTIFICATION_ID);
        // AudioPlayerService sets this back to false the next time it posts its notification.
        new Preferences(this).setBool(Preferences.NOTIFICATION_CANCELLED, true);
        stopSelf();
    }
}
