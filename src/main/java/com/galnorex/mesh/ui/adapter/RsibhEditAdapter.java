/*
 * Shows ItemRsibh5Bean rows, each with an item name and a bound name, and reports a tap on a row
 * to the Listener by position. The data list and the listener can be given either to the
 * constructor or to the setters.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemRsibh5Bean;

import java.util.ArrayList;

public class RsibhEditAdapter extends RecyclerView.Adapter<RsibhEditAdapter.ViewHolder> {
    private ArrayList<ItemRsibh5Bean> datas;
    private Listener listener;

    public interface Listener {
        void onItemClick(int position);
    }

    /**
     * Leaves both datas and listener null. The item count is then 0, and setListener must be
     * called before any row can be tapped, because the click handler calls the listener without a
     * null check.
     */
    public RsibhEditAdapter() {
    }

    public RsibhEditAdapter(ArrayList<ItemRsibh5Bean> datas, Listener listener) {
        this.datas = datas;
        this.listener = listener;
    }

    /**
     * Only replaces the reference; the caller must call a notify method for the new list to be
     * shown.
     */
    public void setDatas(ArrayList<ItemRsibh5Bean> datas) {
        this.datas = datas;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_edit_rsibh5, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int position) {
        ItemRsibh5Bean bean = datas.get(position);
        viewHolder.itemNameTv.setText(bean.itemName);
        viewHolder.bindNameTv.setText(bean.bindName);
        // Reports the position captured at bind time; the caller maps it back to its own list.
        viewHolder.itemRoot.setOnClickListener(view -> listener.onItemClick(position));
    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return datas == null ? 0 : datas.size();
    }


    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        TextView itemNameTv;
        TextView bindNameTv;

        public ViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            itemNameTv = itemView.findViewById(R.id.itemNameTv);
            bindNameTv = itemView.findViewById(R.id.bindNameTv);
        }

    }
}
