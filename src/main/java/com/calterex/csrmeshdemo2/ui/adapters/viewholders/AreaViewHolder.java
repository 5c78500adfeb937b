/*
 * Holds one area row's name, subname and settings button, found by id once when the row is created
 * so binding can reuse them.
 */
package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

public class AreaViewHolder extends RecyclerView.ViewHolder {
    public TextView areaSubName;
    public TextView areaName;
    public ImageButton settings;

    public AreaViewHolder(View itemView) {
        super(itemView);

        areaName = (TextView) itemView.findViewById(R.id.name);
        areaSubName = (TextView) itemView.findViewById(R.id.subname);
        settings = (ImageButton) itemView.findViewById(R.id.bt_settings);
        // The settings icon is tinted secondary grey at creation, so every row shows it in that
        // colour.
        settings.setColorFilter(itemView.getContext().getResources().getColor(R.color.secondary_icon_grey));
    }
}
