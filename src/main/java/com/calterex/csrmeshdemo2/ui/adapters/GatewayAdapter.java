/*
 * Lists discovered gateways, one row per entry, showing the name and a "host:port" subtitle. The
 * adapter holds the caller's list itself, not a copy, so edits to that list appear at the next
 * rebind. setHashSelected records the chosen uuid, calling the event helper first for the previous
 * uuid with false and then for the new one with true.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.Gateway;

import java.util.ArrayList;

public class GatewayAdapter extends BaseAdapter {

    private ArrayList<Gateway> mDiscoveredGateways = new ArrayList<>();
    /**
     * Static, so all instances share it, and each constructor overwrites it with the inflater of
     * the activity passed last.
     */
    private static LayoutInflater inflater = null;

    private String mUuidSelected = "";

    public GatewayAdapter(Activity activity, ArrayList<Gateway> discoveredGateways) {
        mDiscoveredGateways = discoveredGateways;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return mDiscoveredGateways.size();
    }

    /**
     * Returns the position, not the Gateway; callers that need the gateway must index the list
     * they passed in.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_gateway_discovered, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.mTitle);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);

        // The position indexes the held list directly, so the list must not shrink between a count
        // and a bind.
        Gateway gateway = mDiscoveredGateways.get(position);
        title.setText(gateway.getName());
        subtitle.setText(gateway.getHost() + ":" + gateway.getPort());

        return convertView;
    }

    /**
     * The order keeps one selection at a time: the old uuid is released before the field is
     * overwritten, then the new one is requested.
     */
    public void setHashSelected(String uuidSelected) {
        sendPreassociationEvent(mUuidSelected, false);
        mUuidSelected = uuidSelected;
        sendPreassociationEvent(uuidSelected, true);
    }

    private void sendPreassociationEvent(String gatewayUuid, boolean associationRequested) {

    }
}
