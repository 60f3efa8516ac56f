/*
 * Shows one radio station as a list row with image, name, short description, a favorite toggle, a
 * play/pause button with a loading spinner, and a tap area that opens the detail screen. setRadio
 * binds a station and wires every listener. The play button hands playback to the hosting
 * MainActivity and then broadcasts a refresh action. Afterwards onTrackStart, onTrackPause and
 * onRefreshTrack, the PlayableView callbacks plus the refresh method, switch the row between its
 * loading, playing and paused looks. Favorites and the playing state both live in MainActivity,
 * and favorites are keyed by station name.
 */
package com.pelmeria.latinmusic.view;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelmeria.latinmusic.MainActivity;
import com.pelmeria.latinmusic.R;
import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.fragment.DetailFragment;
import com.pelmeria.latinmusic.service.player.NotificationActionService;
import com.pelmeria.latinmusic.util.PlayableView;

import de.hdodenhof.circleimageview.CircleImageView;

public class RadioListRow extends RelativeLayout implements PlayableView {
    /**
     * Cast to MainActivity for favorites, playback and navigation, so the row must be built with
     * that activity as its context.
     */
    private Context mContext;
    /**
     * Stored so that onRefreshTrack can compare it with the playing station and getRadio can
     * return it after binding.
     */
    private Radio radio;
    private ImageView play, favoriteButton;
    /**
     * Visible only between a play click and the next onTrackStart or onTrackPause, while the play
     * button is hidden.
     */
    private ProgressBar loading;

    /**
     * A row item representing a radio station in the radios list.
     *
     * @param context   {@link RadioListRow} context
     * @param radio     Radio item
     */
    public RadioListRow(Context context, final Radio radio) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.radio_list_row, this);
        this.setRadio(radio);
    }

    public void setRadio(final Radio radio) {
        this.radio = radio;
        // the radio station image
        CircleImageView radioImageView = findViewById(R.id.radio_image);
        Glide.with(mContext)
                .load(radio.getImage())
                .apply(new RequestOptions().fitCenter())
                .into(radioImageView);
        // the radio station name
        TextView radioNameView = findViewById(R.id.radio_name);
        radioNameView.setText(radio.getName());
        // the radio station description
        TextView radioDescView = findViewById(R.id.radio_description);
        radioDescView.setText(radio.getShort_description());
        // the favorite button
        favoriteButton = findViewById(R.id.favorite_button);
        if(((MainActivity)mContext).isFavorite(radio.getName())) {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
        } else {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
        }
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Rechecked on each click rather than cached from binding, so the toggle follows
                // the current favorite state.
                if(((MainActivity)mContext).isFavorite(radio.getName())) {
                    ((MainActivity)mContext).deleteFavorite(radio.getName());
                    favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
                } else {
                    ((MainActivity)mContext).saveFavorite(radio.getName());
                    favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
                }
            }
        });
        // the loading spinner
        loading = findViewById(R.id.loading);
        // Reset on every bind, so a row rebound to another station does not keep a spinner or a
        // hidden play button left over from an earlier play click.
        loading.setVisibility(INVISIBLE);
        // the play / pause button
        play = findViewById(R.id.play_button);
        play.setVisibility(VISIBLE);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // While an ad plays, a click does nothing at all, and no refresh broadcast is
                // sent.
                if(!((MainActivity)mContext).isAdPlaying()) {
                    if (((MainActivity) mContext).isRadioPlaying(radio)) {
                        ((MainActivity) mContext).onTrackPause();
                    } else {
                        // The spinner takes the play button's place until a later onTrackStart or
                        // onTrackPause restores the button.
                        loading.setVisibility(VISIBLE);
                        play.setVisibility(INVISIBLE);
                        ((MainActivity) mContext).onTrackPlay(radio);
                        ((MainActivity) mContext).makePlayer();
                    }
                    // Sent after both the pause branch and the play branch, so a refresh is
                    // requested whichever way the playback changed.
                    Intent intent = new Intent(mContext, NotificationActionService.class).setAction("action_refresh_view");
                    mContext.sendBroadcast(intent);
                }
            }
        });
        // While an ad plays, the icon is left as the layout or an earlier binding set it.
        if(!((MainActivity)mContext).isAdPlaying()) {
            if (((MainActivity) mContext).isRadioPlaying(radio)) {
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
            } else {
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
            }
        }
        // radio station detail on click handler
        ConstraintLayout radioDetailButton = findViewById(R.id.detail_content);
        radioDetailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((MainActivity)mContext)
                        .getSupportFragmentManager().beginTransaction()
                        .replace(R.id.content_main_include, DetailFragment.newInstance(radio),"DetailFragment")
                        .addToBackStack("ListFragment")
                        .commit();
            }
        });
    }

    /**
     * changes the style of the current radio item
     * when the track starts playing
     */
    @Override
    public void onTrackStart() {
        // Ends the loading state begun by the play click and shows the pause icon.
        loading.setVisibility(INVISIBLE);
        play.setVisibility(VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    /**
     * changes the style of the current radio item
     * when the track is paused
     */
    @Override
    public void onTrackPause() {
        // Also clears a spinner, so a pause that arrives while loading brings the play button
        // back.
        loading.setVisibility(INVISIBLE);
        play.setVisibility(VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
    }

    /**
     * resets the play button of this radio item
     * when another radio station is playing
     */
    public void onRefreshTrack() {
        // Stations are matched by name. Every row whose station is not the one playing falls back
        // to the play icon, and the playing row is left unchanged. getRadioPlaying must return a
        // station here, because its name is read without a null check.
        if(!((MainActivity)mContext).getRadioPlaying().getName().equals(radio.getName())) {
            loading.setVisibility(INVISIBLE);
            play.setVisibility(VISIBLE);
            play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
        }
    }

    /**
     * returns the current radio item
     *
     * @return current radio item
     */
    public Radio getRadio() {return radio;}
}
