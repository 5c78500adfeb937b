/*
 * Caches one place row's views: three RelativeLayout containers (view, icon, check), the place
 * image, name, subtitle and settings button.
 */
package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

public class PlaceViewHolder extends RecyclerView.ViewHolder {
    public RelativeLayout check;
    public RelativeLayout icon;
    public RelativeLayout view;
    public ImageView placeImage;
    public ImageButton settings;
    public TextView name;
    public TextView subtitle;

    public PlaceViewHolder(View itemView) {
        super(itemView);
        // These three lookups are cast to RelativeLayout, so the row layout must declare these ids
        // with that type.
        view = (RelativeLayout) itemView.findViewById(R.id.view);
        icon = (RelativeLayout) itemView.findViewById(R.id.icon);
        check = (RelativeLayout) itemView.findViewById(R.id.check);
        settings = (ImageButton) itemView.findViewById(R.id.bt_settings);
        // The settings icon gets the secondary grey tint once, at construction.
        settings.setColorFilter(itemView.getContext().getResources().getColor(R.color.secondary_icon_grey));
        name = (TextView) itemView.findViewById(R.id.name);
        placeImage = (ImageView) itemView.findViewById(R.id.place_image);
        subtitle = (TextView) itemView.findViewById(R.id.subtitle);
    }
}
