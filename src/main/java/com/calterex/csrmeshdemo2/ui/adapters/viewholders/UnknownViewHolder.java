/*
 * Caches the icon, name, value text and settings button of a row that uses the same view ids as
 * the remote row.
 */
package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

public class UnknownViewHolder extends RecyclerView.ViewHolder {
    public TextView deviceName;
    public TextView value;
    public ImageView icon;
    public ImageButton settings;

    public UnknownViewHolder(View view) {
        super(view);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        settings = (ImageButton) itemView.findViewById(R.id.bt_settings);
        // The same grey tint as the other rows' settings buttons, applied when the holder is
        // built.
        settings.setColorFilter(itemView.getContext().getResources().getColor(R.color.secondary_icon_grey));
        deviceName = (TextView) itemView.findViewById(R.id.name);
        value = (TextView) itemView.findViewById(R.id.value);
    }
}
