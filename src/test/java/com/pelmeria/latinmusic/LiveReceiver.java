/*
 * Replaces the shadow's onReceive so that delivery first looks this receiver up, by identity, in
 * the application's current registration list; an intent for a receiver no longer registered is
 * dropped. Listed in AppHost's Config, it applies to every BroadcastReceiver in these cases.
 */
package com.pelmeria.latinmusic;

import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowBroadcastReceiver;

import java.util.concurrent.atomic.AtomicBoolean;

/**
 * The host's broadcast delivery, as Android's: a broadcast queued for a receiver that is
 * unregistered before its turn is dropped, where Robolectric would still deliver it.
 */
@Implements(BroadcastReceiver.class)
public class LiveReceiver extends ShadowBroadcastReceiver {

    @RealObject
    BroadcastReceiver self;

    @Override
    public void onReceive(Context context, Intent intent, AtomicBoolean abort) {
        for (ShadowApplication.Wrapper registered : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
            // An equal but different receiver object does not count, and only the first match
            // delivers, so a receiver registered twice still gets one delivery.
            if (registered.broadcastReceiver == self) {
                super.onReceive(context, intent, abort);
                return;
            }
        }
    }
}
