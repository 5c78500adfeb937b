/*
 * Caches the device details header views: the favourite, attention and otau buttons, the attention
 * and otau button labels, and the battery level and firmware version texts. Each is looked up by
 * id once, when the holder is built.
 */
package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

public class DeviceDetailsHeaderViewHolder extends RecyclerView.ViewHolder {
    public ImageButton favouriteButton;
    public ImageButton attentionButton;
    public ImageButton otauButton;
    public TextView batteryLevelText;
    public TextView firmwareVersionText;
    public TextView attentioButtonText;
    public TextView otauButtonText;


    public DeviceDetailsHeaderViewHolder(View itemView) {
        super(itemView);
        // findViewById returns null for an id the layout lacks, so every listed id must exist in
        // the header layout.
        favouriteButton = (ImageButton) itemView.findViewById(R.id.fav_button);
        attentionButton = (ImageButton) itemView.findViewById(R.id.attention_button);
        otauButton = (ImageButton) itemView.findViewById(R.id.otau_button);
        batteryLevelText = (TextView) itemView.findViewById(R.id.battery_level);
        firmwareVersionText = (TextView) itemView.findViewById(R.id.firmware_version);
        attentioButtonText = (TextView) itemView.findViewById(R.id.attention_button_text);
        otauButtonText = (TextView) itemView.findViewById(R.id.otau_button_text);
    }
}
