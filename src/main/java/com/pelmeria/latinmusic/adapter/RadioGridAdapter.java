/*
 * Feeds a grid of stations. Each cell is a RadioGridRow that is created once and then rebound to
 * another station when the grid recycles it.
 */
package com.pelmeria.latinmusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.view.RadioGridRow;

import java.util.ArrayList;
import java.util.List;

public class RadioGridAdapter extends BaseAdapter {

    private List<Radio> radios = new ArrayList<>();
    private Context context;

    /**
     * The given list is copied, so later changes made by the caller do not reach the adapter; null
     * gives an empty grid.
     */
    public RadioGridAdapter(Context context, List<Radio> radios) {
        this.context = context;
        if (radios != null) {
            this.radios.addAll(radios);
        }
    }

    @Override
    public int getCount() {
        return radios == null ? 0 : radios.size();
    }

    @Override
    public Object getItem(int position) {
        return radios == null ? null : radios.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every item has id 0, so ids cannot tell items apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view is cast to RadioGridRow, which holds because this adapter creates no
        // other kind of view.
        if (convertView == null) {
            convertView = new RadioGridRow(context, radios.get(position));
        } else {
            ((RadioGridRow) convertView).setRadio(radios.get(position));
        }
        return convertView;
    }

    /**
     * Replaces the contents of the same list object; observers are not notified here.
     */
    public void setRadios(List<Radio> radios) {
        this.radios.clear();
        this.radios.addAll(radios);
    }
}
