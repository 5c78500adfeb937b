package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

/**
 * Caches an area row of a picker: its name and the mark shown while the area is selected.
 */
public class AreaPickerViewHolder extends RecyclerView.ViewHolder {
    public TextView areaName;
    public ImageView selectedImage;

    public AreaPickerViewHolder(View itemView) {
        super(itemView);

        areaName = (TextView) itemView.findViewById(R.id.name);
        selectedImage = (ImageView) itemView.findViewById(R.id.selected);
    }
}
