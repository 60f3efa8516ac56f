/*
 * Shows one station's name, description and image and turns the play, back and forward buttons
 * into calls on MainActivity, which does the playing. After a play tap the button gives way to a
 * spinner until onTrackStart or onTrackPause runs, either called directly or from a
 * "TRACKS_TRACKS" broadcast that makes the fragment re-read whether its station is playing. From
 * onStart to onStop it calls removePlayer and keeps that receiver registered, then unregisters it
 * and calls makePlayer. A Handler-driven ticker moves the progress bar one step per second from
 * view creation until onDestroyView.
 */
package com.pelmeria.latinmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.pelmeria.latinmusic.MainActivity;
import com.pelmeria.latinmusic.R;
import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.util.PlayableView;

/**
 * Detail screen for one station. newInstance puts radio into the arguments bundle, so a screen
 * the system recreates has it too.
 */
public class DetailFragment extends Fragment implements PlayableView {

    private Radio radio;
    private ImageView play;
    private ProgressBar loading;
    private ProgressBar progressBar;
    /**
     * Tick count, raised once per tick; as a field it carries on from its last value if the same
     * fragment instance builds its view again.
     */
    private int secons = 0;
    /**
     * Created on the main thread in onViewCreated and cleared in onDestroyView.
     */
    private Handler mHandler;

    public static DetailFragment newInstance(Radio radio) {
        DetailFragment detailFragment = new DetailFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("radio", radio);
        detailFragment.setArguments(arguments);
        return detailFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_detail, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Requires creation through newInstance; without arguments getArguments returns null and
        // this line throws.
        radio = (Radio) getArguments().getSerializable("radio");

        ((MainActivity)getActivity()).hideKeyboard();
        ImageView backButton = view.findViewById(R.id.back_button);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().getSupportFragmentManager().popBackStack();
            }
        });

        TextView name = view.findViewById(R.id.radio_name);
        name.setText(radio.getName());

        TextView description = view.findViewById(R.id.radio_description);
        description.setText(radio.getShort_description());

        ImageView image = view.findViewById(R.id.radio_image);

        Glide.with(getActivity())
                .load(radio.getImage())
                .placeholder(R.drawable.default_image)
                .apply(new RequestOptions().fitCenter())
                .into(image);

        loading = view.findViewById(R.id.loading);
        play = view.findViewById(R.id.play);
        play.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Taps do nothing while an ad plays. Otherwise a station not yet playing is
                // started, with the spinner shown until a track callback restores the button, and
                // a playing one is paused.
                if(!((MainActivity) getActivity()).isAdPlaying()) {
                    if (!((MainActivity) getActivity()).isRadioPlaying(radio)) {
                        loading.setVisibility(View.VISIBLE);
                        play.setVisibility(View.INVISIBLE);
                        ((MainActivity) getActivity()).onTrackPlay(radio);
                    } else
                        ((MainActivity) getActivity()).onTrackPause();
                }
            }
        });

        // Only the playing case is set here; otherwise the icon stays as the layout defines it.
        if(((MainActivity) getActivity()).isRadioPlaying(radio))
            play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

        ImageView back = view.findViewById(R.id.backward);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).onTrackPrevious();
            }
        });

        ImageView forward = view.findViewById(R.id.forward);
        forward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((MainActivity)getActivity()).onTrackNext();
            }
        });

        progressBar = view.findViewById(R.id.progressBar);

        // advances the progress bar once per second
        mHandler = new Handler();
        // onViewCreated already runs on the UI thread, so the first tick runs at once: progress 0,
        // then 1 after a second, 2 after two, and so on, each tick posting the next one.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                progressBar.setProgress(secons++);
                mHandler.postDelayed(this, 1000);
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();

        ((MainActivity) getActivity()).removePlayer();
        // Registered here and unregistered in onStop, so broadcasts reach the fragment only while
        // it is started.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    @Override
    public void onStop() {
        // Any exception from these calls is caught and ignored, so onStop always returns normally.
        try {
            super.onStop();
            ((MainActivity) getActivity()).makePlayer();
            getActivity().unregisterReceiver(broadcastReceiver);
        }catch (Exception e){}
    }

    /**
     * Ends the progress ticker with the view it draws on.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Passing null removes every pending tick; without it the ticker would keep reposting
        // itself and updating the progress bar of a destroyed view.
        mHandler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onTrackStart() {
        // Ends the loading state from a play tap and shows the pause icon.
        loading.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    @Override
    public void onTrackPause() {
        // Ends the loading state and shows the play icon.
        loading.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Each broadcast must carry an "actionname" extra: missing extras or a null name make
            // this method throw. Names other than ACTION_PLAY_VIEW are ignored.
            String actionName = intent.getExtras().getString("actionname");
            switch (actionName) {
                case MainActivity.ACTION_PLAY_VIEW:
                    // The state is read back from MainActivity instead of from the broadcast, so
                    // one action serves both play and pause.
                    if(((MainActivity) getActivity()).isRadioPlaying(radio))
                        onTrackStart();
                    else
                        onTrackPause();
                    break;
            }
        }
    };
}
