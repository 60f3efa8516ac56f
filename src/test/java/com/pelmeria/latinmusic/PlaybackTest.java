/*
 * Covers playback from the rows and from the notification. notification reads the posted
 * notification by its fixed ID, and press fires one of its actions by position, which reaches the
 * activity through NotificationActionService. Cases check row icons and the loading spinner, next
 * and previous at the list ends, notification title and text, resuming the saved station after a
 * restart, and clearing from recents.
 */
package com.pelmeria.latinmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.pelmeria.latinmusic.service.player.Constants;
import com.pelmeria.latinmusic.service.player.OnClearFromRecentService;
import com.pelmeria.latinmusic.util.Preferences;

import org.junit.Test;

public class PlaybackTest extends AppHost {

    Notification notification() {
        // Returns null once the notification is cancelled, which the recents case relies on.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(Constants.PLAYBACK_NOTIFICATION_ID);
    }

    void press(int action) throws Exception {
        // Positions follow showNotification's order, 0 previous, 1 play/pause and 2 next; the 50
        // ms run lets the broadcast relay reach the activity.
        notification().actions[action].actionIntent.send();
        run(50);
    }

    @Test
    public void aRowPlaysItsStationAndASecondTapPauses() {
        MainActivity activity = launch();
        View row = row(activity, 0);
        row.findViewById(R.id.play_button).performClick();
        // The spinner shows right after the tap, before the stream starts, and is hidden again
        // once the pause icon appears.
        assertEquals(View.VISIBLE, row.findViewById(R.id.loading).getVisibility());
        waitFor(() -> icon(row, R.id.play_button) == R.drawable.ic_pause);
        assertTrue(activity.isPlaying());
        assertEquals(View.INVISIBLE, row.findViewById(R.id.loading).getVisibility());

        row.findViewById(R.id.play_button).performClick();
        waitFor(() -> icon(row, R.id.play_button) == R.drawable.ic_play);
        assertFalse(activity.isPlaying());
        // The last station played is reported after a restart even though it was paused.
        assertEquals("Salsa Caliente", restart().getRadioPlaying().getName());
    }

    @Test
    public void nextAndPreviousMoveFromThePlayingStationAndStopAtTheEnds() throws Exception {
        MainActivity activity = launch();
        row(activity, 4).findViewById(R.id.play_button).performClick();
        waitFor(activity::isPlaying);
        // Trace from row 4: next stays on the last station, previous walks through 3, 2, 1 and 0,
        // a further previous stays on 0, and a final next goes to 1; expected holds the station
        // after each step.
        String[] expected = {"Tango Clasico", "Reggaeton 9.5", "Cumbia Sol", "Bachata Rosa",
                "Salsa Caliente", "Salsa Caliente", "Bachata Rosa"};
        activity.onTrackNext();
        assertEquals(expected[0], activity.getRadioPlaying().getName());
        for (int i = 1; i < 6; i++) {
            activity.onTrackPrevious();
            assertEquals(expected[i], activity.getRadioPlaying().getName());
        }
        activity.onTrackNext();
        assertEquals(expected[6], activity.getRadioPlaying().getName());
    }

    @Test
    public void notificationButtonsReachTheirEffects() throws Exception {
        MainActivity activity = launch();
        assertEquals(Constants.PLAYBACK_CHANNEL_ID, notification().getChannelId());
        row(activity, 0).findViewById(R.id.play_button).performClick();
        waitFor(activity::isPlaying);
        assertEquals("Salsa Caliente", notification().extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Salsa all day", notification().extras.getString(Notification.EXTRA_TEXT));
        // Three actions, as showNotification builds them.
        assertEquals(3, notification().actions.length);

        // Next moves from Salsa Caliente to Bachata Rosa; the title changes only once the
        // play-state change reposts the notification.
        press(2);
        waitFor(() -> "Bachata Rosa".equals(notification().extras.getString(Notification.EXTRA_TITLE)));
        // The station name updates at once, while playback starts later.
        press(0);
        assertEquals("Salsa Caliente", activity.getRadioPlaying().getName());
        waitFor(activity::isPlaying);
        press(1);
        waitFor(() -> !activity.isPlaying());

        // After a restart, Play resumes the saved station.
        MainActivity restarted = restart();
        // No row was tapped in the restarted activity, so play falls back to the saved station.
        press(1);
        waitFor(restarted::isPlaying);
        assertEquals("Salsa Caliente", notification().extras.getString(Notification.EXTRA_TITLE));

        // With no stations loaded, next and previous have nothing to move to.
        controller.pause().stop().destroy();
        MainActivity offline = launchWithServerDown();
        // With an empty list, next and previous leave the saved station unchanged.
        press(2);
        press(0);
        assertEquals("Salsa Caliente", offline.getRadioPlaying().getName());
    }

    @Test
    public void clearingFromRecentsCancelsTheNotification() {
        launch();
        Preferences preferences = new Preferences(app);
        // False because AudioPlayerService cleared the flag when it posted its notification during
        // startHost.
        assertFalse(preferences.getBool(Preferences.NOTIFICATION_CANCELLED));
        // Index 1 is the first service the application started apart from the player, cast here to
        // OnClearFromRecentService.
        OnClearFromRecentService service = (OnClearFromRecentService) services.get(1);
        service.onTaskRemoved(new Intent());
        assertNull(notification());
        assertTrue(preferences.getBool(Preferences.NOTIFICATION_CANCELLED));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }
}
