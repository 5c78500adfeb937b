/*
 * Caches a controller row's title, status text and update button, each found by id once at
 * creation so the list adapter can fill them in later.
 */
package com.calterex.csrmeshdemo2.ui.adapters.viewholders;

import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.R;

public class ControllerViewHolder extends RecyclerView.ViewHolder {
    public TextView title;
    public TextView status;
    public ImageButton updateButton;

    public ControllerViewHolder(View itemView) {
        super(itemView);

        title = (TextView) itemView.findViewById(R.id.mTitle);
        status = (TextView) itemView.findViewById(R.id.status);
        updateButton = (ImageButton) itemView.findViewById(R.id.updateButton);
    }
}
