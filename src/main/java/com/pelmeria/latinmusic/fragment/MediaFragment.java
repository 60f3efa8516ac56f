/*
 * Shows one radio's detail screen: its image, name and short description, plus a play button that
 * toggles playback through MainActivity. A broadcast receiver keeps the button's look in step with
 * playback. It is live between onStart and onStop and asks MainActivity whether this radio is
 * playing. A Handler ticks a progress bar once per second while the view exists.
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

import de.hdodenhof.circleimageview.CircleImageView;

public class MediaFragment extends Fragment implements PlayableView {

    private Radio radio;

    private ProgressBar loading;
    private ImageView play;

    private ProgressBar progressBar;
    private Handler mHandler;
    /**
     * Seconds counted by the ticker. Because it is a field, a new view of the same instance
     * resumes counting where the old one stopped.
     */
    private int secons = 0;

    /**
     * The radio is kept in the arguments Bundle, so an instance the system recreates carries it
     * too.
     */
    public static MediaFragment newInstance(Radio radio) {
        MediaFragment fragment = new MediaFragment();
        Bundle arguments = new Bundle();
        arguments.putSerializable("radio", radio);
        fragment.setArguments(arguments);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstance) {
        return inflater.inflate(R.layout.fragment_media, vg, false);
    }

    @Override
    public void onViewCreated(final View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Read back from the arguments that newInstance set.
        radio = (Radio) getArguments().getSerializable("radio");
        try {
            CircleImageView image = view.findViewById(R.id.radio_image);
            Glide.with(getActivity()).load(radio.getImage()).placeholder(R.drawable.default_image).apply(new RequestOptions().fitCenter()).into(image);
            TextView title = view.findViewById(R.id.radio_name);
            title.setText(radio.getName());
            TextView description = view.findViewById(R.id.radio_description);
            description.setText(radio.getShort_description());

            loading = view.findViewById(R.id.loading);
            play = view.findViewById(R.id.play_button);
            play.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Taps do nothing while an ad plays. Otherwise a playing radio is paused, and
                    // a stopped radio shows the spinner in place of the button until onTrackStart
                    // or onTrackPause restores the button.
                    if (!((MainActivity) getActivity()).isAdPlaying()) {
                        if (((MainActivity) getActivity()).isRadioPlaying(radio)) {
                            ((MainActivity) getActivity()).onTrackPause();
                        } else {
                            loading.setVisibility(View.VISIBLE);
                            play.setVisibility(View.INVISIBLE);
                            ((MainActivity) getActivity()).onTrackPlay(radio);
                        }
                    }
                }
            });
            // Sets the pause icon if this radio is already playing; otherwise the layout's own
            // icon stays.
            if (((MainActivity) getActivity()).isRadioPlaying(radio))
                play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));

            progressBar = view.findViewById(R.id.progressBar);
            mHandler = new Handler();
            // onViewCreated runs on the main thread, so the first tick runs at once and sets
            // progress 0 on a fresh fragment. Each run then reposts itself 1000 ms later, so the
            // bar reads 5 after five seconds.
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    progressBar.setProgress(secons++);
                    mHandler.postDelayed(this, 1000);
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Ends the progress ticker with the view it draws on; a new view starts its own.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (mHandler != null)
            mHandler.removeCallbacksAndMessages(null);
    }




    BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // The broadcast carries its command in the "actionname" extra; only ACTION_PLAY_VIEW
            // is acted on.
            final String action = intent.getExtras().getString("actionname");
            switch (action) {
                case MainActivity.ACTION_PLAY_VIEW:
                    // The icon is worked out again from MainActivity's state for this radio, so a
                    // broadcast caused by another station switches this one back to play.
                    if(((MainActivity) getActivity()).isRadioPlaying(radio)){
                        onTrackStart();
                    } else {
                        onTrackPause();
                    }
                    break;
            }
        }
    };

    @Override
    public void onStart() {
        super.onStart();
        // Registered in onStart and unregistered in onStop, so the two calls stay paired and a
        // stopped fragment gets no broadcasts.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    @Override
    public void onStop() {
        super.onStop();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    /**
     * Hides the spinner and shows the pause icon, which ends the loading state that a play tap
     * began.
     */
    @Override
    public void onTrackStart() {
        loading.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_pause));
    }

    @Override
    public void onTrackPause() {
        loading.setVisibility(View.INVISIBLE);
        play.setVisibility(View.VISIBLE);
        play.setImageDrawable(getResources().getDrawable(R.drawable.ic_play));
    }
}
