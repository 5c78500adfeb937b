/*
 * Caches one event row's icon, enable switch, name, and subname text and icon, each found by id
 * once so binding does not search the layout again.
 */
package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

public class EventViewHolder extends RecyclerView.ViewHolder {
    public ImageView icon;
    public Switch enable;
    public TextView deviceName;
    public TextView subNameText;
    public ImageView subNameIcon;

    public EventViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        // Cast to android.widget.Switch, so the layout's view with this id must be a Switch.
        enable = (Switch) itemView.findViewById(R.id.enable);
        deviceName = (TextView) itemView.findViewById(R.id.name);
        subNameText = (TextView) itemView.findViewById(R.id.subname_text);
        subNameIcon = (ImageView) itemView.findViewById(R.id.subname_icon);
    }
}
