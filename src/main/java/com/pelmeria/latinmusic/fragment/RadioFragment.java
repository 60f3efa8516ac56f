/*
 * Shows the stations that MainActivity holds, as either a list or a grid, and lets the user fetch
 * them again when there are none. Both adapters read the activity's radios. MainActivity can
 * switch the layout through setView and push a new list through notifyDataSetChanged. While the
 * fragment is resumed, a broadcast receiver updates the play state of the visible list rows. A tap
 * on the empty-state text retries the download and stores the result back on the activity.
 */
package com.pelmeria.latinmusic.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.pelmeria.latinmusic.MainActivity;
import com.pelmeria.latinmusic.R;
import com.pelmeria.latinmusic.adapter.RadioGridAdapter;
import com.pelmeria.latinmusic.adapter.RadioListAdapter;
import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.service.RadioService;
import com.pelmeria.latinmusic.service.ServiceFactory;
import com.pelmeria.latinmusic.view.RadioListRow;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class RadioFragment extends Fragment {

    private RadioListAdapter radioListAdapter;
    private ListView listView;
    private RadioGridAdapter radioGridAdapter;
    private GridView gridView;
    private ProgressBar loading;
    private TextView noData;

    /**
     * The adapters are set directly on the new instance from the activity's current radios, not
     * passed through arguments.
     */
    public static RadioFragment newInstance(MainActivity activity) {
        RadioFragment radioFragment = new RadioFragment();
        radioFragment.radioListAdapter = new RadioListAdapter(activity, activity.getRadios());
        radioFragment.radioGridAdapter = new RadioGridAdapter(activity, activity.getRadios());
        return radioFragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup vg, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_radio, vg, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        listView = view.findViewById(R.id.list_view);
        listView.setAdapter(radioListAdapter);
        // The grid adapter is built again from the attached activity, replacing the one
        // newInstance made; the list adapter from newInstance is reused.
        radioGridAdapter = new RadioGridAdapter(getActivity(), ((MainActivity) getActivity()).getRadios());
        gridView = view.findViewById(R.id.grid_view);
        gridView.setAdapter(radioGridAdapter);
        // A home view of 2 picks the list; any other value, such as 1, shows the grid.
        if(((MainActivity) getActivity()).getHomeView() == 2){
            gridView.setVisibility(View.GONE);
            listView.setVisibility(View.VISIBLE);
        }else{
            gridView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

        loading = view.findViewById(R.id.loading);
        noData = view.findViewById(R.id.noData);
        noData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getRadios();
            }
        });
        // An empty list shows the retry text, and tapping it calls getRadios.
        if(((MainActivity) getActivity()).getRadios().size() == 0){
            noData.setVisibility(View.VISIBLE);
        }else{
            noData.setVisibility(View.GONE);
        }
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver(){

        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts are ignored completely while an ad plays.
            if(!((MainActivity) getActivity()).isAdPlaying()) {
                final String action = intent.getExtras().getString("actionname");
                switch (action) {
                    case MainActivity.ACTION_PLAY_VIEW:
                        // Only the list's current child rows are visited, each cast to
                        // RadioListRow; the grid is not touched here.
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            RadioListRow row = (RadioListRow) listView.getChildAt(i);
                            // Each row checks its own radio against MainActivity. For example,
                            // with rows A, B and C and B playing, B gets onTrackStart and A and C
                            // get onTrackPause.
                            if(((MainActivity) getActivity()).isRadioPlaying(row.getRadio())){
                                row.onTrackStart();
                            } else {
                                row.onTrackPause();
                            }
                        }
                        break;
                    case "action_refresh_view":
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            ((RadioListRow) listView.getChildAt(i)).onRefreshTrack();
                        }
                        break;
                }
            }
        }
    };

    /**
     * 1 shows the grid and 2 shows the list; any other value leaves both as they are. The views
     * must already exist, so this needs onViewCreated to have run.
     */
    public void setView(int view){
        switch (view) {
            case 1:
                gridView.setVisibility(View.VISIBLE);
                listView.setVisibility(View.GONE);
                break;
            case 2:
                gridView.setVisibility(View.GONE);
                listView.setVisibility(View.VISIBLE);
                break;
        }
    }

    /**
     * Both adapters get the same list, so the two layouts stay in step even while one of them is
     * hidden.
     */
    public void notifyDataSetChanged(List<Radio> radios){
        radioListAdapter.setRadios(radios);
        radioListAdapter.notifyDataSetChanged();
        radioGridAdapter.setRadios(radios);
        radioGridAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registered in onResume and removed in onPause, so rows update only while the fragment is
        // in the foreground.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    private void getRadios() {
        noData.setVisibility(View.GONE);
        loading.setVisibility(View.VISIBLE);
        RadioService service = ServiceFactory.RADIO_SERVICE.create();
        service.getRadios().enqueue(new Callback<List<Radio>>() {
            @Override
            public void onResponse(@NonNull Call<List<Radio>> call, @NonNull Response<List<Radio>> response) {
                try {
                    // The new list is stored on MainActivity first, and both adapters then read it
                    // back from there, so they show whatever the activity now holds.
                    if (response.body() != null && response.body().size() > 0) {
                        ((MainActivity) getActivity()).setRadios(response.body());
                        noData.setVisibility(View.GONE);
                        loading.setVisibility(View.GONE);
                        radioListAdapter.setRadios(((MainActivity) getActivity()).getRadios());
                        radioListAdapter.notifyDataSetChanged();
                        radioGridAdapter.setRadios(((MainActivity) getActivity()).getRadios());
                        radioGridAdapter.notifyDataSetChanged();
                    } else {
                        noData.setVisibility(View.VISIBLE);
                        loading.setVisibility(View.GONE);
                    }
                } catch (Exception e) {
                    noData.setVisibility(View.VISIBLE);
                    loading.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(@NonNull Call<List<Radio>> call, @NonNull Throwable t) {
                // A network failure ends the same way, so the user can tap to try again.
                noData.setVisibility(View.VISIBLE);
                loading.setVisibility(View.GONE);
            }
        });
    }
}
