/*
 * Lists the favourite stations held by MainActivity in a ListView through a RadioListAdapter. The
 * adapter is first built in newInstance and refilled with the current favourites each time the
 * view is made; HomeFragment afterwards pushes filtered lists through notifyDataSetChanged. While
 * the fragment is resumed, a "TRACKS_TRACKS" receiver updates the rows on screen unless an ad is
 * playing.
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
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmeria.latinmusic.MainActivity;
import com.pelmeria.latinmusic.R;
import com.pelmeria.latinmusic.adapter.RadioListAdapter;
import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.view.RadioListRow;

import java.util.List;

public class FavoriteFragment extends Fragment {

    private ListView listView;
    /**
     * Set directly in newInstance, not through arguments, so HomeFragment can push lists to it
     * before this fragment has a view.
     */
    private RadioListAdapter radioListAdapter;

    public static FavoriteFragment newInstance(MainActivity mainActivity) {
        FavoriteFragment fragment = new FavoriteFragment();
        fragment.radioListAdapter = new RadioListAdapter(mainActivity, mainActivity.getFavorites());
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_favorite, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // A fragment the system recreates comes without the adapter from newInstance.
        if (radioListAdapter == null)
            radioListAdapter = new RadioListAdapter(getActivity(), ((MainActivity) getActivity()).getFavorites());
        // Any filter is dropped here; HomeFragment reapplies the search text after each tab
        // switch.
        radioListAdapter.setRadios(((MainActivity) getActivity()).getFavorites());
        listView = view.findViewById(R.id.list_view);
        listView.setAdapter(radioListAdapter);

        //no data
        TextView noData = view.findViewById(R.id.noData);
        // Checks the full favourites list, not the adapter's current list, so it shows whether any
        // favourites exist at all.
        if(((MainActivity) getActivity()).getFavorites().size()==0)
            noData.setVisibility(View.VISIBLE);
        else
            noData.setVisibility(View.GONE);
    }

    /**
     * Needs radioListAdapter set, which newInstance or onViewCreated does; HomeFragment calls this
     * even when the favourites tab is not on screen.
     */
    public void notifyDataSetChanged(List<Radio> radios) {
        radioListAdapter.setRadios(radios);
        radioListAdapter.notifyDataSetChanged();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Paired with the unregister in onPause.
        getActivity().registerReceiver(broadcastReceiver, new IntentFilter("TRACKS_TRACKS"));
    }

    @Override
    public void onPause() {
        super.onPause();
        getActivity().unregisterReceiver(broadcastReceiver);
    }

    BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // While an ad plays, every broadcast is ignored, including refreshes.
            if(!((MainActivity) getActivity()).isAdPlaying()) {
                String actionName = intent.getExtras().getString("actionname");
                switch (actionName) {
                    case MainActivity.ACTION_PLAY_VIEW:
                        // getChildCount counts only the rows the ListView currently holds, and
                        // each child is cast to RadioListRow.
                        for (int i = 0; i < listView.getChildCount(); i++) {
                            RadioListRow row = (RadioListRow) listView.getChildAt(i);
                            if (((MainActivity) getActivity()).isRadioPlaying(row.getRadio()))
                                row.onTrackStart();
                            else
                                row.onTrackPause();
                        }
                        break;
                    case "action_refresh_view":
                        for (int i = 0; i < listView.getChildCount(); i++)
                            ((RadioListRow) listView.getChildAt(i)).onRefreshTrack();
                        break;
                }
            }
        }
    };
}
