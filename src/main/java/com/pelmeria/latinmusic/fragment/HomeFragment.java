/*
 * Home screen with a search bar and two tabs, all stations and favourites, shown one at a time as
 * child fragments in home_container. Each change of the search text filters both tabs' lists
 * together by a case-insensitive substring of the station name, or restores the full lists when
 * the text is blank. A type button switches the stations tab between view modes 1 and 2, with the
 * mode kept on MainActivity and read back to set the icon when the view is built. On resume it
 * shows or removes MainActivity's player according to playback and notification state.
 */
package com.pelmeria.latinmusic.fragment;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.pelmeria.latinmusic.MainActivity;
import com.pelmeria.latinmusic.R;
import com.pelmeria.latinmusic.domain.Radio;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class HomeFragment extends Fragment {

    private TextView title;
    private EditText searchText;
    private ImageView searchButton;
    private ImageView typeButton;
    private View divider;
    private View divider2;
    private RadioFragment radioFragment;
    private FavoriteFragment favoriteFragment;

    /**
     * One scratch list serves both filter passes: it is filled for the stations tab, handed over,
     * cleared, then refilled for favourites.
     */
    private List<Radio> filteredRadios = new ArrayList<>();

    public static HomeFragment newInstance() {
        return new HomeFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        title = view.findViewById(R.id.title);

        searchText = view.findViewById(R.id.search_text);
        searchButton = view.findViewById(R.id.search_button);
        searchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty string, which restores the
                // full lists before the bar is hidden.
                if(searchText.getVisibility()==View.VISIBLE){
                    searchText.setText("");
                    ((MainActivity)getActivity()).hideKeyboard();
                    searchText.setVisibility(View.GONE);
                    title.setVisibility(View.VISIBLE);
                    searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_search));
                }
                else {
                    searchText.setVisibility(View.VISIBLE);
                    title.setVisibility(View.INVISIBLE);
                    searchButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_close_white));
                }
            }
        });

        searchText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Blank or whitespace-only text restores the full lists. Any other text is used
                // untrimmed, so " fm" with its leading space matches "Top fm" but not "FM Latina".
                if(!s.toString().trim().equals(""))
                    filterRadios(s.toString());
                else
                    deleteFilterRadios();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        // Both tabs are rebuilt with each view, but only the stations tab is attached at first;
        // the favourites fragment still takes filter updates through its adapter.
        radioFragment = RadioFragment.newInstance((MainActivity) getActivity());
        favoriteFragment = FavoriteFragment.newInstance((MainActivity) getActivity());
        getChildFragmentManager().beginTransaction()
                .replace(R.id.home_container, radioFragment, "RadioFragment").commit();

        divider = view.findViewById(R.id.divider);
        divider2 = view.findViewById(R.id.divider2);

        // toggles the home view between mode 1 and mode 2
        typeButton = view.findViewById(R.id.type_button);
        typeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any mode other than 1 counts as 2, so the tap switches it to 1.
                if(((MainActivity) getActivity()).getHomeView() == 1){
                    radioFragment.setView(2);
                    typeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_quilt));
                    ((MainActivity) getActivity()).setHomeView(2);
                } else {
                    radioFragment.setView(1);
                    typeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
                    ((MainActivity) getActivity()).setHomeView(1);
                }
            }
        });

        TextView radioTop = view.findViewById(R.id.playlist);
        radioTop.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                divider.setVisibility(View.VISIBLE);
                divider2.setVisibility(View.INVISIBLE);
                // The mode toggle acts only on the stations tab, so it is hidden on favourites.
                typeButton.setVisibility(View.VISIBLE);
                // commitNow builds the tab's view before the next line runs; its onViewCreated
                // resets the list, and the search is reapplied on top of that reset, not before
                // it.
                getChildFragmentManager().beginTransaction().replace(R.id.home_container, radioFragment, "RadioFragment").commitNow();
                // The tab's view was just rebuilt from the full list: the search applies again.
                searchText.setText(searchText.getText());
            }
        });

        TextView favorites = view.findViewById(R.id.favorites);
        favorites.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                divider.setVisibility(View.INVISIBLE);
                divider2.setVisibility(View.VISIBLE);
                typeButton.setVisibility(View.GONE);
                getChildFragmentManager().beginTransaction().replace(R.id.home_container, favoriteFragment, "FavoriteFragment").commitNow();
                // Setting the text to itself fires onTextChanged again with the current query.
                searchText.setText(searchText.getText());
            }
        });

        // Icon follows the stored mode: list icon for mode 1, quilt icon otherwise.
        if(((MainActivity) getActivity()).getHomeView() == 1)
            typeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_list));
        else
            typeButton.setImageDrawable(getResources().getDrawable(R.drawable.ic_view_quilt));
    }

    /**
     * Pattern.quote makes the query literal, so "a.b" matches only the characters a, dot and b;
     * with CASE_INSENSITIVE and find, "rock" matches "Classic ROCK FM".
     */
    private void filterRadios(String query){
        filteredRadios.clear();
        for (Radio radio: ((MainActivity) getActivity()).getRadios()) {
            Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(radio.getName());
            if (matcher.find())
                filteredRadios.add(radio);
        }
        radioFragment.notifyDataSetChanged(filteredRadios);

        filteredRadios.clear();
        for (Radio radio: ((MainActivity) getActivity()).getFavorites()) {
            Pattern pattern = Pattern.compile(Pattern.quote(query), Pattern.CASE_INSENSITIVE);
            Matcher matcher = pattern.matcher(radio.getName());
            if (matcher.find())
                filteredRadios.add(radio);
        }
        favoriteFragment.notifyDataSetChanged(filteredRadios);
    }

    /**
     * Hands each tab MainActivity's full list again.
     */
    private void deleteFilterRadios(){
        filteredRadios.clear();
        radioFragment.notifyDataSetChanged(((MainActivity) getActivity()).getRadios());
        favoriteFragment.notifyDataSetChanged(((MainActivity) getActivity()).getFavorites());
    }

    @Override
    public void onResume() {
        super.onResume();
        // Playing shows the player, a cancelled notification removes it, and otherwise nothing
        // changes.
        if(((MainActivity) getActivity()).isPlaying())
            ((MainActivity) getActivity()).makePlayer();
        else if(((MainActivity) getActivity()).isNotificationCancelled())
            ((MainActivity) getActivity()).removePlayer();
    }
}
