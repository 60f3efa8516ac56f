/*
 * Drives each ad kind through the real UI. play taps a station row and returns how many ad
 * requests ApiServer had seen before the tap; ad waits for the next request and returns its URL.
 * Comparing the server's ad list with that count shows whether a tap asked for an ad at all.
 */
package com.pelmeria.latinmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import stubs.ApiServer;

public class AdsTest extends AppHost {

    MainActivity activity;

    /**
     * Launches fresh, takes the request count before the tap, then runs 20 ms so the tap's work
     * gets started.
     */
    int play(int index) {
        activity = launch();
        int asked = ApiServer.ads.size();
        row(activity, index).findViewById(R.id.play_button).performClick();
        run(20);
        return asked;
    }

    /**
     * Example: with asked at 3, waits for a fourth request and returns entry 3, the one caused by
     * this tap.
     */
    static String ad(int asked) {
        waitFor(() -> ApiServer.ads.size() > asked);
        return ApiServer.ads.get(asked);
    }

    @Test
    public void preRollPlaysBeforeTheStationAndTapsWaitForIt() {
        int asked = play(1);
        waitFor(activity::isAdPlaying);
        assertFalse(activity.isPlaying());
        // The request carries an empty aid, optout false and the IP stored during the launch.
        assertTrue(ad(asked).matches("pre\\?cb=\\d+&aid=&optout=false&ip=127\\.0\\.0\\.1"));
        // Switching to row 0 while the pre-roll plays must end with that station playing and no ad
        // left running.
        row(activity, 0).findViewById(R.id.play_button).performClick();
        assertEquals("Bachata Rosa", activity.getRadioPlaying().getName());
        waitFor(activity::isPlaying);
        assertFalse(activity.isAdPlaying());
    }

    @Test
    public void midRollComesAfterTheTimerThenTheStream() {
        int asked = play(2);
        waitFor(activity::isPlaying);
        run(1500);
        // No ad request in the first 1500 ms of play: the station's mid-roll timer has not fired
        // by then.
        assertEquals(asked, ApiServer.ads.size());
        waitFor(activity::isAdPlaying);
        assertTrue(ad(asked).startsWith("mid?"));
        assertFalse(activity.isPlaying());
        waitFor(activity::isPlaying);
    }

    @Test
    public void postRollPlaysWhenAFiniteStreamEnds() {
        int asked = play(3);
        waitFor(activity::isPlaying);
        waitFor(activity::isAdPlaying);
        assertTrue(ad(asked).startsWith("post?"));
    }

    @Test
    public void noFlagOrAnEmptyTagPlaysNoAd() {
        // Row 4 plays with no ad request, and moving to row 0 plays Salsa Caliente with none
        // either, even after 3000 ms more.
        int asked = play(4);
        waitFor(activity::isPlaying);
        row(activity, 0).findViewById(R.id.play_button).performClick();
        waitFor(() -> "Salsa Caliente".equals(activity.getRadioPlaying().getName()) && activity.isPlaying());
        run(3000);
        assertEquals(asked, ApiServer.ads.size());
    }
}
