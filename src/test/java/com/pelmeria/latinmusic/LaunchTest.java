/*
 * Checks the launch path end to end against ApiServer: the station list, device registration with
 * the station ID, and the stored IP; then a launch interrupted by stop or recreate; then a launch
 * with the server down.
 */
package com.pelmeria.latinmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.view.View;

import com.pelmeria.latinmusic.util.Preferences;

import org.junit.Test;
import org.robolectric.Robolectric;

import stubs.ApiServer;

public class LaunchTest extends AppHost {

    @Test
    public void launchReachesHomeWithTheServersStations() {
        // Taking the device count first means the check sees only the registration this launch
        // makes, whatever earlier cases sent.
        int stored = ApiServer.devices.size();
        MainActivity activity = launch();
        assertEquals(5, activity.getRadios().size());
        assertEquals("Salsa Caliente", activity.getRadios().get(0).getName());
        assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());
        assertEquals(stored + 1, ApiServer.devices.size());
        assertTrue(ApiServer.devices.get(stored).contains("\"radio_id\":\"166\""));
        assertEquals("127.0.0.1", new Preferences(activity).getString(Preferences.DEVICE_IP));
    }

    @Test
    public void leavingOrRecreatingDuringTheLaunchStillReachesHome() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        // Leaves the activity stopped with its state saved while the launch chain still runs;
        // HomeFragment must still be committed.
        controller.pause().stop().saveInstanceState(new Bundle());
        waitFor(() -> controller.get().getSupportFragmentManager().findFragmentByTag("HomeFragment") != null);
        controller.start().resume();
        assertEquals(5, ScreensTest.count(controller.get(), R.id.grid_view));

        // A second activity is recreated during its own launch and must still reach all five
        // stations.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        assertEquals(5, recreate().getRadios().size());
        run(1000); // the first activity's chain answers its fragment, now gone
    }

    @Test
    public void withTheServerDownHomeShowsNoData() throws Exception {
        // With no server the chain ends with zero stations and noData shown.
        MainActivity activity = launchWithServerDown();
        assertEquals(0, activity.getRadios().size());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
    }
}
