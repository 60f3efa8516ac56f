/*
 * Hosts the radio screens and routes playback commands to the player service, whose binder is held
 * by the application object. The station list, the favorites (kept by name) and the last station
 * played are held here. Favorites and the last station are saved as JSON in Preferences and
 * restored in onCreate. Play, next and previous arrive either from fragments through the Playable
 * methods or as broadcasts, and each one ends in onTrackPlay or in pauseSong on the binder. The
 * next and previous handlers share the current index into the radio list.
 */
package com.pelmeria.latinmusic;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.fragment.LounchFragment;
import com.pelmeria.latinmusic.fragment.MediaFragment;
import com.pelmeria.latinmusic.service.DeviceService;
import com.pelmeria.latinmusic.service.ServiceFactory;
import com.pelmeria.latinmusic.service.player.NotificationActionService;
import com.pelmeria.latinmusic.service.request.DeviceRequest;
import com.pelmeria.latinmusic.service.util.Keys;
import com.pelmeria.latinmusic.util.Playable;
import com.pelmeria.latinmusic.util.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements Playable {

    /**
     * Values of the actionname extra carried by TRACKS_TRACKS broadcasts; ACTION_PLAY_VIEW is
     * instead the action sent to NotificationActionService after a pause.
     */
    public final static String ACTION_PREVIUOS = "actionprevious";
    public final static String ACTION_PLAY = "actionplay";
    public final static String ACTION_NEXT = "actionnext";
    public final static String ACTION_PLAY_VIEW = "action_play_view";

    private List<Radio> radios = new ArrayList<>();
    /**
     * Holds station names rather than Radio objects, so favorites still match after the station
     * list is replaced.
     */
    private List<String> favoriteRadios = new ArrayList<>();
    private Preferences preferences;
    private Radio radioPlaying;
    /**
     * Index of the current station in radios; next and previous move it, and onTrackPlay resets it
     * from the chosen station.
     */
    private int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        preferences = new Preferences(this);
        if(preferences.getString(Preferences.FAVORITES_LIST)!= null){
            favoriteRadios = new Gson().fromJson(preferences.getString(Preferences.FAVORITES_LIST),
                    new TypeToken<List<String>>() {}.getType());
        }
        if(preferences.getString(Preferences.RADIO_PLAYING)!= null){
            radioPlaying = new Gson().fromJson(preferences.getString(Preferences.RADIO_PLAYING), Radio.class);
        }

        // Stays registered until onDestroy, so play, next and previous broadcasts reach this
        // activity for as long as it exists.
        registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));

        // The launch fragment fills the main content area; the player fragment goes into a
        // separate container through makePlayer.
        getSupportFragmentManager().beginTransaction().replace(
                R.id.content_main_include, LounchFragment.newInstance(), "LounchFragment").commit();

    }

    public void setIp(String ip) {
        preferences.setString(Preferences.DEVICE_IP, ip);
    }

    public List<Radio> getRadios() {
        return radios;
    }

    /**
     * Hands the same list to the player service, which onTrackPlay later addresses by index, so
     * both sides refer to the same stations by the same positions.
     */
    public void setRadios(List<Radio> radios) {
        this.radios = radios;
        ((BabyRadioApplication) getApplication()).getBinder().setRadioList(getRadios());
    }

    /**
     * The result follows the order of radios, not the order in which stations were favorited, and
     * a saved name with no matching station is left out.
     */
    public List<Radio> getFavorites(){
        List<Radio> favorites = new ArrayList<>();
        for (Radio radio: radios) {
            if(favoriteRadios.contains(radio.getName())){
                favorites.add(radio);
            }
        }
        return favorites;
    }

    public Boolean isFavorite(String radioName){
        return favoriteRadios.contains(radioName);
    }

    /**
     * No duplicate check is made: a name added twice is stored twice, and each deleteFavorite call
     * removes only one copy.
     */
    public void saveFavorite(String radioName){
        favoriteRadios.add(radioName);
        saveFavorites();
    }

    public void deleteFavorite(String radioName){
        favoriteRadios.remove(radioName);
        saveFavorites();
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The intent must carry extras; an actionname that matches none of the cases is
            // ignored.
            String actionName = intent.getExtras().getString("actionname");
            switch (actionName) {
                case ACTION_PLAY:
                    // ACTION_PLAY toggles: it pauses while the service reports playback, and
                    // otherwise plays the saved station again.
                    if (isPlaying()) {
                        onTrackPause();
                    } else {
                        onTrackPlay(radioPlaying);
                    }
                    break;
                case ACTION_NEXT:
                    onTrackNext();
                    break;
                case ACTION_PREVIUOS:
                    onTrackPrevious();
                    break;
            }
        }
    };

    @Override
    public void onTrackPlay(Radio radio) {
        try {
            // Saved before playback starts so it survives a restart. getRadioPosition gives -1 for
            // a radio not in the list. Any exception, including an unbound service, is logged and
            // not rethrown.
            saveRadioPlaying(radio);
            position = getRadioPosition(radio);
            ((BabyRadioApplication) getApplication()).getBinder().updateSong(position);

        } catch (Exception exception) {
            Log.d("Testing","Exception ::: " + exception.getMessage());
            exception.printStackTrace();
        }
    }

    /**
     * Reaches the binder with no null check, so it needs the service to be bound already.
     */
    @Override
    public void onTrackPause() {
        ((BabyRadioApplication) getApplication()).getBinder().pauseSong();
        sendBroadcast(new Intent(this, NotificationActionService.class)
                .setAction(ACTION_PLAY_VIEW));
    }

    @Override
    public void onTrackNext() {
        // Stops at the last index instead of wrapping, so Next on the last station replays it.
        // With an empty list there is nothing to move to.
        if (radios.isEmpty()) return;
        if (position < radios.size() - 1) {
            position++;
        }
        onTrackPlay(radios.get(position));
    }

    @Override
    public void onTrackPrevious() {
        if (radios.isEmpty()) return;
        // For example, from index 2 Previous plays index 1; at index 0 it plays the first station
        // again.
        if (position > 0) {
            position--;
        }
        onTrackPlay(radios.get(position));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(broadcastReceiver);
    }

    public void makePlayer() {
        try {
            // The player is added only while no fragment tagged DetailFragment exists. It is
            // tagged MediaFragment so that removePlayer can find it.
            if (getSupportFragmentManager().findFragmentByTag("DetailFragment") == null) {
                getSupportFragmentManager().beginTransaction().replace(
                        R.id.media_include, MediaFragment.newInstance(radioPlaying),
                        "MediaFragment").commit();
            }
        } catch (Exception e) {
        }
    }

    public void removePlayer() {
        // Looks the fragment up by the tag makePlayer gave it, so nothing happens when no player
        // is shown.
        if (getSupportFragmentManager().findFragmentByTag("MediaFragment") != null) {
            getSupportFragmentManager().beginTransaction().remove(
                    getSupportFragmentManager().findFragmentByTag("MediaFragment")).commit();
        }
    }

    public boolean isRadioPlaying(Radio radio) {
        // Returns false when nothing has been saved as playing, when the service is not yet bound,
        // or when it has stopped. Otherwise stations are compared by name.
        if (radioPlaying == null || ((BabyRadioApplication) getApplication()).getBinder() == null ||
                !((BabyRadioApplication) getApplication()).getBinder().isPlaying()) {
            return false;
        }
        return radioPlaying.getName().equals(radio.getName());
    }

    public boolean isAdPlaying() {
        // Gives false while the service is not yet bound, rather than calling into a null binder.
        return ((BabyRadioApplication) getApplication()).getBinder() != null &&
                ((BabyRadioApplication) getApplication()).getBinder().isAdPlaying();
    }

    public long getPlayingCurrentPosition() {
        if (((BabyRadioApplication) getApplication()).getBinder() != null) {
            return ((BabyRadioApplication) getApplication()).getBinder().getCurrentPosition();
        }
        // 0 stands for the case where no service is bound.
        return 0;
    }

    private void saveFavorites(){
        // The whole favorites list is rewritten as JSON on every add or delete.
        preferences.setString(Preferences.FAVORITES_LIST, new Gson().toJson(favoriteRadios));
    }

    private void saveRadioPlaying(Radio radio){
        radioPlaying = radio;
        preferences.setString(Preferences.RADIO_PLAYING, new Gson().toJson(radio));
    }

    public Radio getRadioPlaying(){
        return radioPlaying;
    }

    public void setHomeView(int view){
        preferences.setInt(Preferences.HOME_VIEW, view);
    }

    public int getHomeView(){
        return preferences.getInt(Preferences.HOME_VIEW);
    }

    public boolean isNotificationCancelled(){
        return preferences.getBool(Preferences.NOTIFICATION_CANCELLED);
    }

    public boolean isPlaying() {
        // Unlike isRadioPlaying, this does not check for a bound service first.
        return ((BabyRadioApplication) getApplication()).getBinder().isPlaying();
    }

    /**
     * Radios are matched by name, so a radio restored from Preferences is found too.
     */
    private int getRadioPosition(Radio radio){
        for (int i = 0; i < radios.size(); i++) {
            if (radios.get(i).getName().equals(radio.getName())) {
                return i;
            }
        }
        return -1;
    }

    public void hideKeyboard() {
        InputMethodManager imm =
                (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        View view = getCurrentFocus();
        // hideSoftInputFromWindow needs a window token, so a new View stands in when nothing has
        // focus.
        if (view == null) {
            view = new View(this);
        }
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public void launchDeviceService(){
        DeviceService deviceService = ServiceFactory.DEVICE_SERVICE.create();
        // Registers this device with the advertising id under the RADIO_ID key. The call runs
        // asynchronously through Retrofit's enqueue, and neither the response nor a failure
        // changes any state here.
        deviceService.storeDevice(new DeviceRequest(BabyRadioApplication.getAdvertisingId(),
                Keys.SharedPreferenceKeys.RADIO_ID)).enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                response.body();
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                t.getStackTrace();
            }

        });
    }
}
