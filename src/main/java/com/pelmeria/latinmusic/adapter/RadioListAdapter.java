/*
 * Feeds a vertical list of stations. Each row is a RadioListRow that is built once and then given
 * a new station when the list reuses it.
 */
package com.pelmeria.latinmusic.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.pelmeria.latinmusic.domain.Radio;
import com.pelmeria.latinmusic.view.RadioListRow;

import java.util.ArrayList;
import java.util.List;

public class RadioListAdapter extends BaseAdapter {

    private List<Radio> radios = new ArrayList<>();
    private Context context;

    /**
     * Copies the caller's list, so later changes to that list do not show here; a null list gives
     * zero rows.
     */
    public RadioListAdapter(Context context, List<Radio> radios) {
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
        // All rows report id 0, so the id does not identify a station.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Reused views are cast to RadioListRow, the only view type this adapter builds.
        if (convertView == null) {
            convertView = new RadioListRow(context, radios.get(position));
        } else {
            ((RadioListRow) convertView).setRadio(radios.get(position));
        }
        return convertView;
    }

    /**
     * Clears and refills the existing list object in place; observers are not notified here.
     */
    public void setRadios(List<Radio> radios) {
        this.radios.clear();
        this.radios.addAll(radios);
    }
}
