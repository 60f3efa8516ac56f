/*
 * Exercises the home, favourites, search, detail and mini-player screens by clicking views and
 * reading adapters. count reads an AdapterView's adapter size, so it counts filtered items rather
 * than drawn children, while cell and row read drawn children. Choices that must persist, grid or
 * list, favourites and the playing station, are checked across restart and recreate.
 */
package com.pelmeria.latinmusic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import org.junit.Test;

public class ScreensTest extends AppHost {

    /**
     * Uses the adapter, so items scrolled off screen count too.
     */
    static int count(MainActivity activity, int id) {
        return ((AdapterView<?>) activity.findViewById(id)).getAdapter().getCount();
    }

    static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /**
     * getChildAt returns only laid-out cells, so index must be a cell on screen.
     */
    static View cell(MainActivity activity, int index) {
        return ((AdapterView<?>) activity.findViewById(R.id.grid_view)).getChildAt(index);
    }

    /**
     * Each tab click gets 50 ms of looper time so the switch runs before the caller reads the
     * screen.
     */
    static void tab(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        run(50);
    }

    @Test
    public void browserSwitchesGridAndListAndKeepsTheChoice() {
        MainActivity activity = launch();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.grid_view).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.list_view).getVisibility());
        // The grid shows by default with five stations; one tap on type_button swaps to the list
        // and the button icon to ic_view_quilt.
        assertEquals(5, count(activity, R.id.grid_view));
        activity.findViewById(R.id.type_button).performClick();
        assertEquals(View.GONE, activity.findViewById(R.id.grid_view).getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_view).getVisibility());
        assertEquals(R.drawable.ic_view_quilt, icon(activity.getWindow().getDecorView(), R.id.type_button));

        // The list choice survives a restart, so it is kept outside the activity.
        activity = restart();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.list_view).getVisibility());
        assertEquals(5, count(activity, R.id.list_view));
    }

    @Test
    public void noStationsShowsNoDataAndATapRetries() throws Exception {
        MainActivity activity = launchWithServerDown();
        View noData = activity.findViewById(R.id.noData);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // A tap retries: the spinner shows and noData hides at once, and with the server back the
        // retry ends with five stations.
        noData.performClick();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading).getVisibility());
        assertEquals(View.GONE, noData.getVisibility());
        waitFor(() -> activity.findViewById(R.id.loading).getVisibility() == View.GONE);
        assertEquals(View.GONE, noData.getVisibility());
        assertEquals(5, count(activity, R.id.grid_view));
    }

    @Test
    public void searchFiltersBothTabsLiterallyAndClosingRestores() {
        MainActivity activity = launch();
        // Two favourites are saved first so the favourites tab has something to filter.
        activity.saveFavorite("Salsa Caliente");
        activity.saveFavorite("Reggaeton 9.5");
        activity.findViewById(R.id.search_button).performClick();
        EditText search = activity.findViewById(R.id.search_text);
        assertEquals(View.VISIBLE, search.getVisibility());
        // Matching ignores case: CUMBIA finds Cumbia Sol.
        search.setText("CUMBIA");
        assertEquals(1, count(activity, R.id.grid_view));
        // The dot is taken literally, so it matches only Reggaeton 9.5; read as a pattern it would
        // match all five stations.
        search.setText(".");
        run(50);
        assertEquals(1, count(activity, R.id.grid_view));
        assertEquals("Reggaeton 9.5", text(cell(activity, 0), R.id.radio_name));
        // The filter carries over to the favourites tab, where only Reggaeton 9.5 of the two
        // favourites matches.
        tab(activity, R.id.favorites);
        assertEquals(1, count(activity, R.id.list_view));
        // Back on the playlist tab, both grid and list still hold the one match.
        tab(activity, R.id.playlist);
        assertEquals(1, count(activity, R.id.grid_view));
        assertEquals(1, count(activity, R.id.list_view));

        // Closing search clears the text, hides the field and restores all five stations and both
        // favourites.
        activity.findViewById(R.id.search_button).performClick();
        assertEquals("", search.getText().toString());
        assertEquals(View.GONE, search.getVisibility());
        assertEquals(5, count(activity, R.id.grid_view));
        tab(activity, R.id.favorites);
        assertEquals(2, count(activity, R.id.list_view));
    }

    @Test
    public void heartsAddAndRemoveFavoritesKeptAcrossRestarts() {
        MainActivity activity = launch();
        tab(activity, R.id.favorites);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.noData).getVisibility());
        tab(activity, R.id.playlist);
        // Cumbia Sol (cell 2) and then Salsa Caliente (cell 0) become favourites; the favourites
        // list later shows Salsa Caliente first, so it follows station order, not tap order.
        cell(activity, 2).findViewById(R.id.favorite_button).performClick();
        cell(activity, 0).findViewById(R.id.favorite_button).performClick();
        assertEquals(R.drawable.ic_favorite, icon(cell(activity, 0), R.id.favorite_button));

        activity = restart();
        tab(activity, R.id.favorites);
        assertEquals(View.GONE, activity.findViewById(R.id.noData).getVisibility());
        assertEquals("Salsa Caliente", text(row(activity, 0), R.id.radio_name));
        assertEquals("Cumbia Sol", text(row(activity, 1), R.id.radio_name));
        // Removing a favourite from the list swaps the icon to the border at once and leaves one
        // favourite, still one after recreate and after restart.
        row(activity, 0).findViewById(R.id.favorite_button).performClick();
        assertEquals(R.drawable.ic_favorite_border, icon(row(activity, 0), R.id.favorite_button));
        assertEquals(1, activity.getFavorites().size());
        assertEquals(1, recreate().getFavorites().size());
        assertEquals(1, restart().getFavorites().size());
    }

    @Test
    public void aCellOpensTheDetailScreenWhoseButtonsMoveBetweenStations() {
        MainActivity activity = launch();
        // Cell 1's detail_content opens the detail screen for Bachata Rosa.
        cell(activity, 1).findViewById(R.id.detail_content).performClick();
        run(50);
        View detail = activity.getSupportFragmentManager().findFragmentByTag("DetailFragment").getView();
        assertEquals("Bachata Rosa", text(detail, R.id.radio_name));
        assertEquals("Bachata hits", text(detail, R.id.radio_description));
        detail.findViewById(R.id.play).performClick();
        assertEquals("Bachata Rosa", activity.getRadioPlaying().getName());
        // forward and backward step from the playing station: Bachata Rosa to Cumbia Sol, then
        // back twice to Salsa Caliente.
        detail.findViewById(R.id.forward).performClick();
        assertEquals("Cumbia Sol", activity.getRadioPlaying().getName());
        detail.findViewById(R.id.backward).performClick();
        detail.findViewById(R.id.backward).performClick();
        assertEquals("Salsa Caliente", activity.getRadioPlaying().getName());

        // The progress bar is held across leaving the screen: if its value stays the same over
        // 2000 ms, its updates stopped when the detail screen closed.
        ProgressBar ticker = detail.findViewById(R.id.progressBar);
        detail.findViewById(R.id.back_button).performClick();
        run(50);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("DetailFragment"));
        assertNotNull(activity.findViewById(R.id.grid_view));
        int progress = ticker.getProgress();
        run(2000);
        assertEquals(progress, ticker.getProgress());

        // Recreated by the system while the detail screen shows, the app starts again.
        cell(activity, 1).findViewById(R.id.detail_content).performClick();
        run(50);
        recreate();
    }

    @Test
    public void aRowStartsTheMiniPlayerWhichTheDetailScreenHides() {
        MainActivity activity = launch();
        row(activity, 0).findViewById(R.id.play_button).performClick();
        waitFor(activity::isPlaying);
        View player = activity.findViewById(R.id.media_include);
        assertEquals("Salsa Caliente", text(player, R.id.radio_name));
        // The mini player shows the pause icon once playback is confirmed.
        waitFor(() -> icon(player, R.id.play_button) == R.drawable.ic_pause);

        ProgressBar ticker = player.findViewById(R.id.progressBar);
        // Opening the detail screen removes MediaFragment, and its progress bar must stop moving
        // too.
        row(activity, 0).findViewById(R.id.detail_content).performClick();
        run(50);
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("MediaFragment"));
        int progress = ticker.getProgress();
        run(2000);
        assertEquals(progress, ticker.getProgress());
        // Back returns home and brings the mini player back, still on the playing station and
        // showing pause.
        activity.onBackPressed();
        run(50);
        assertEquals("Salsa Caliente", text(activity.findViewById(R.id.media_include), R.id.radio_name));
        assertEquals(R.drawable.ic_pause, icon(activity.findViewById(R.id.media_include), R.id.play_button));
        // After a restart the mini player comes back with pause, since playback went on in the
        // service.
        MainActivity again = restart();
        assertTrue(again.getSupportFragmentManager().findFragmentByTag("MediaFragment") != null);
        assertEquals(R.drawable.ic_pause, icon(again.findViewById(R.id.media_include), R.id.play_button));

        // Recreated by the system, the mini player still shows its station during the launch.
        controller.recreate();
        assertEquals("Salsa Caliente", text(controller.get().findViewById(R.id.media_include), R.id.radio_name));
    }
}
