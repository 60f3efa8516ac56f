/*
 * Shows one radio station as a grid cell, with its image loaded through Glide, its name, a
 * favorite toggle and a tap area that opens the station's detail screen. The constructor inflates
 * radio_grid_row into this view and then calls setRadio, which binds the station and wires both
 * click listeners. The listeners and the initial icon choice all talk to the hosting MainActivity,
 * which keeps favorites keyed by station name and owns the fragment manager used for navigation.
 */
package com.pelmeria.latinmusic.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelmeria.latinmusic.MainActivity;
import com.pelmeria.latinmusic.R;
import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.fragment.DetailFragment;

public class RadioGridRow extends RelativeLayout {
    /**
     * Cast to MainActivity for every favorite check and for navigation, so this row must be
     * created with that activity as its context or the cast throws ClassCastException.
     */
    private Context mContext;
    /**
     * Kept as a field so the click listener can swap the icon after toggling the favorite.
     */
    private ImageView favoriteButton;

    /**
     * A grid item representing a radio station.
     *
     * @param context   {@link RadioGridRow} context
     * @param radio     Radio item
     */
    public RadioGridRow(Context context, final Radio radio) {
        super(context);
        this.mContext = context;
        LayoutInflater.from(mContext).inflate(R.layout.radio_grid_row, this);
        this.setRadio(radio);
    }

    public void setRadio(final Radio radio) {
        // the radio station image
        ImageView radioImageView = findViewById(R.id.radio_image);
        Glide.with(mContext)
                .load(radio.getImage())
                .placeholder(R.drawable.default_image)
                .apply(new RequestOptions().centerCrop())
                .into(radioImageView);
        // the radio station name
        TextView radioNameView = findViewById(R.id.radio_name);
        radioNameView.setText(radio.getName());
        // the favorite button
        favoriteButton = findViewById(R.id.favorite_button);
        // Favorites are looked up by station name, so two stations with the same name share one
        // favorite state.
        if(((MainActivity)mContext).isFavorite(radio.getName())) {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
        } else {
            favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
        }
        favoriteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The favorite state is read again on each click instead of reusing the value from
                // binding, so a change made elsewhere after setup is seen before toggling.
                if(((MainActivity)mContext).isFavorite(radio.getName())) {
                    ((MainActivity)mContext).deleteFavorite(radio.getName());
                    favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite_border));
                } else {
                    ((MainActivity)mContext).saveFavorite(radio.getName());
                    favoriteButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_favorite));
                }
            }
        });
        // radio station detail on click handler
        ConstraintLayout radioDetailButton = findViewById(R.id.detail_content);
        // The replace is added to the back stack, so pressing back removes DetailFragment and
        // restores what content_main_include held before.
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
}
