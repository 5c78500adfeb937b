/*
 * Caches one light row's icon, name, colour text, colour sample image and settings button.
 */
package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

public class LightViewHolder extends RecyclerView.ViewHolder {
    public TextView deviceName;
    public TextView color;
    public ImageView icon;
    public ImageButton settings;
    public ImageView colorSample;

    public LightViewHolder(View itemView) {
        super(itemView);
        icon = (ImageView) itemView.findViewById(R.id.icon);
        settings = (ImageButton) itemView.findViewById(R.id.bt_settings);
        // Tinted secondary grey right after lookup, which requires the row layout to contain
        // bt_settings; otherwise findViewById returns null.
        settings.setColorFilter(itemView.getContext().getResources().getColor(R.color.secondary_icon_grey));
        colorSample = (ImageView) itemView.findViewById(R.id.colorSample);
        deviceName = (TextView) itemView.findViewById(R.id.name);
        color = (TextView) itemView.findViewById(R.id.color);
    }
}
