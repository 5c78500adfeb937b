/*
 * Renders a read-only log of energy alerts, one row per bean showing its time and message text.
 * The list and listener come from the constructor or the setters. setDatas only swaps the
 * reference, so the caller must notify the adapter afterwards, and a null list shows no rows.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.EnergyAlertLogBean;

import java.util.ArrayList;

public class EnergyAlertLogAdapter extends RecyclerView.Adapter<EnergyAlertLogAdapter.ViewHolder> {

    /**
     * Held by reference, so edits to the caller's list appear after a notify call.
     */
    private ArrayList<EnergyAlertLogBean> datas;
    private Listener listener;

    public EnergyAlertLogAdapter() {
    }

    public EnergyAlertLogAdapter(ArrayList<EnergyAlertLogBean> datas, Listener listener) {
        this.datas = datas;
        this.listener = listener;
    }

    public void setDatas(ArrayList<EnergyAlertLogBean> datas) {
        this.datas = datas;
    }

    public ArrayList<EnergyAlertLogBean> getDatas() {
        return datas;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_energy_alert_log,
                viewGroup, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        // Only reached with a non-null list, because getItemCount returns zero otherwise.
        EnergyAlertLogBean bean = datas.get(i);
        viewHolder.timeTv.setText(bean.time);
        viewHolder.msgTv.setText(bean.msg);
    }

    @Override
    public int getItemCount() {
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up the row views once per inflated row, so binding does no lookups.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View itemRoot;
        TextView timeTv;
        TextView msgTv;

        public ViewHolder(View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            timeTv = itemView.findViewById(R.id.timeTv);
            msgTv = itemView.findViewById(R.id.msgTv);
        }
    }
}
