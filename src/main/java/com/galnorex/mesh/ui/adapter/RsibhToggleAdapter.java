/*
 * Lists switch channels labeled S1, S2 and so on, each showing whether it is in toggle or
 * momentary mode. A tap on a row's switch image is reported to the Listener with the position and
 * the opposite mode. The adapter does not change isToggleMode itself; the caller updates the bean,
 * reachable through getDatas, and then notifies the adapter so the row redraws.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemRsibh5ToggleBean;

import java.util.ArrayList;

public class RsibhToggleAdapter extends RecyclerView.Adapter<RsibhToggleAdapter.ViewHolder> {
    private ArrayList<ItemRsibh5ToggleBean> datas;
    private Listener listener;

    public interface Listener {
        void onItemClick(int position, boolean isToggleMode);
    }

    public RsibhToggleAdapter() {
    }

    public RsibhToggleAdapter(ArrayList<ItemRsibh5ToggleBean> datas, Listener listener) {
        this.datas = datas;
        this.listener = listener;
    }

    /**
     * Only swaps the reference, without calling any notify method.
     */
    public void setDatas(ArrayList<ItemRsibh5ToggleBean> datas) {
        this.datas = datas;
    }

    public ArrayList<ItemRsibh5ToggleBean> getDatas() {
        return datas;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_rsibh5_toggle, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ItemRsibh5ToggleBean bean = datas.get(position);
        // The label comes from the position rather than the bean, so position 0 shows "S1" and
        // position 3 shows "S4".
        viewHolder.itemNameTv.setText("S" + (position + 1));

        // Toggle mode is shown with the switch_off drawable and momentary mode with switch_on.
        if (bean.isToggleMode) {
            viewHolder.toggleTypeTv.setText(R.string.toggle);
            viewHolder.arrow.setImageResource(R.drawable.switch_off);
        } else {
            viewHolder.toggleTypeTv.setText(R.string.momentary);
            viewHolder.arrow.setImageResource(R.drawable.switch_on);
        }

        // Sends the requested new mode, not the current one. A bean in toggle mode sends false,
        // meaning momentary. The listener must be set, since it is called without a null check.
        viewHolder.arrow.setOnClickListener(view -> listener.onItemClick(position, !bean.isToggleMode));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return datas == null ? 0 : datas.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        TextView itemNameTv;
        TextView toggleTypeTv;
        ImageView arrow;

        public ViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            itemNameTv = itemView.findViewById(R.id.itemNameTv);
            toggleTypeTv = itemView.findViewById(R.id.toggleTypeTv);
            arrow = itemView.findViewById(R.id.arrow);
        }

    }
}
