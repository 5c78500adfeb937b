/*
 * Supplies a list adapter with exactly three rows, each a freshly inflated area_row layout with no
 * data bound to it; getItem and getItemId both just return the position.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.calterex.csrmeshdemo2.R;

public class AreaAdapter extends BaseAdapter {
    private static LayoutInflater inflater = null;
    private Activity activity;

    public AreaAdapter(Activity a) {
        activity = a;
        inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public Object getItem(int i) {
        return i;
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View vi = view;
        // A view handed back for reuse is returned untouched, so area_row is inflated only when
        // none is passed in.
        if (vi == null)
            vi = inflater.inflate(R.layout.area_row, null);

        return vi;
    }
}
