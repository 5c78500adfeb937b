package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

/**
 * Caches a device row of a picker: its name, its type icon and the mark shown while the device
 * is selected.
 */
public class DevicePickerViewHolder extends RecyclerView.ViewHolder {
    public TextView areaName;
    public ImageView iconImage;
    public ImageView selectedImage;

    public DevicePickerViewHolder(View itemView) {
        super(itemView);

        areaName = (TextView) itemView.findViewById(R.id.name);
        iconImage = (ImageView) itemView.findViewById(R.id.icon);
        selectedImage = (ImageView) itemView.findViewById(R.id.selected);
    }
}
