/*
 * Acts only as a relay: the received intent's extras are dropped and only its action survives, so
 * listeners on TRACKS_TRACKS tell events apart by actionname alone.
 */
package com.pelmeria.latinmusic.service.player;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Relays each action it receives (notification buttons, the service's play state, row refreshes)
 * as the "TRACKS_TRACKS" broadcast, with the action in the "actionname" extra.
 */
public class NotificationActionService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        context.sendBroadcast(new Intent("TRACKS_TRACKS").putExtra("actionname", intent.getAction()));
    }
}
