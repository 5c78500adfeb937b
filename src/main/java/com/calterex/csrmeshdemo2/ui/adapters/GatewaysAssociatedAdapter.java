/*
 * Lists the gateways the caller passes in and marks each row by its state with an icon, a tint and
 * a text colour. The adapter keeps the caller's list reference, and setDiscoveredGateways swaps
 * that reference without notifying the view. Positions are list indexes, and getItemDeviceId turns
 * a position into that gateway's device id.
 */
package com.calterex.csrmeshdemo2.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.calterex.csrmeshdemo2.R;
import com.calterex.csrmeshdemo2.data.model.Gateway;

import java.util.ArrayList;
import java.util.List;

public class GatewaysAssociatedAdapter extends BaseAdapter {

    private List<Gateway> mDiscoveredGateways = new ArrayList<>();
    /**
     * Static and shared by all instances; each constructor replaces it, and getView also reads
     * resources through its context.
     */
    private static LayoutInflater inflater = null;

    private String mUuidSelected = "";

    public GatewaysAssociatedAdapter(Activity activity, List<Gateway> discoveredGateways) {
        mActivity = activity;
        mDiscoveredGateways = discoveredGateways;
        inflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    private Activity mActivity;

    /**
     * Only the reference changes; call notifyDataSetChanged afterwards so the rows rebind to the
     * new list.
     */
    public void setDiscoveredGateways(List<Gateway> discoveredGateways) {
        mDiscoveredGateways = discoveredGateways;
    }

    @Override
    public int getCount() {
        return mDiscoveredGateways.size();
    }

    /**
     * Returns the position, not the Gateway; use getItemDeviceId or the list to reach the gateway.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Reads the device id of the gateway at this list index; an index out of range throws.
     */
    public int getItemDeviceId(int position) {
        return mDiscoveredGateways.get(position).getDeviceID();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.adapter_gateway_associated, null);
        }

        TextView title = (TextView) convertView.findViewById(R.id.mTitle);
        TextView subtitle = (TextView) convertView.findViewById(R.id.subtitle);
        ImageView statusIcon = (ImageView) convertView.findViewById(R.id.statusIcon);


        Gateway gateway = mDiscoveredGateways.get(position);
        title.setText(gateway.getName());
        subtitle.setText(gateway.getHost() + ":" + gateway.getPort());

        // State 3 selects the cloud icon and state 2 the not-connected cloud icon, both with the
        // same tint and primary text colour; state 1 selects the warning icon with an orange tint
        // and orange text. Any other state sets nothing in this switch.
        switch (gateway.getState()) {
            case 3:
                // Drawables and colours come from the static inflater's context, which is the
                // activity given to the most recent constructor.
                statusIcon.setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.ic_cloud_36dp));
                statusIcon.setColorFilter(Color.argb(255, 58, 117, 196));
                title.setTextColor(inflater.getContext().getResources().getColor(R.color.primary_text));
                subtitle.setTextColor(inflater.getContext().getResources().getColor(R.color.primary_text));
                break;
            case 2:
                statusIcon.setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.ic_cloud_not_connected_36dp));
                statusIcon.setColorFilter(Color.argb(255, 58, 117, 196));
                title.setTextColor(inflater.getContext().getResources().getColor(R.color.primary_text));
                subtitle.setTextColor(inflater.getContext().getResources().getColor(R.color.primary_text));
                break;
            case 1:
                statusIcon.setImageDrawable(inflater.getContext().getResources().getDrawable(R.drawable.ic_warning_36dp));
                statusIcon.setColorFilter(Color.argb(255, 229, 93, 9));
                title.setTextColor(inflater.getContext().getResources().getColor(R.color.orange_csr));
                subtitle.setTextColor(inflater.getContext().getResources().getColor(R.color.orange_csr));
                break;
        }
        return convertView;
    }
}
