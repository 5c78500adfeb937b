/*
 * Always reports three rows and fills each with the plain group_row layout, binding no data, so
 * every row looks the same. Items and ids are just the positions.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calterex.csrmeshdemo2.R;

public class GroupAdapter extends BaseAdapter {

    /**
     * Static and shared by all instances; each constructor replaces it with the inflater of its
     * own activity.
     */
    private static LayoutInflater inflater = null;
    private Activity activity;

    public GroupAdapter(Activity activity) {
        this.activity = activity;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.group_row, null);
        }

        // A recycled row is returned as it is, because there is nothing to bind.
        return convertView;
    }
}
