/*
 * Shows a fixed list of option rows, each with a left label picked from a built-in string table by
 * position, plus a right label and a selected or unselected icon taken from the row's bean. Taps
 * are reported to a Listener by position. setDatas only swaps the list reference, so the caller
 * has to notify the adapter afterwards.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemDaliDimmerBean;

import java.util.ArrayList;

public class DaliDimmerAdapter extends RecyclerView.Adapter<DaliDimmerAdapter.ViewHolder> {

    private ArrayList<ItemDaliDimmerBean> datas;
    private Listener listener;

    public DaliDimmerAdapter() {
    }

    public DaliDimmerAdapter(ArrayList<ItemDaliDimmerBean> datas, Listener listener) {
        this.datas = datas;
        this.listener = listener;
    }

    public void setDatas(ArrayList<ItemDaliDimmerBean> datas) {
        this.datas = datas;
    }

    public ArrayList<ItemDaliDimmerBean> getDatas() {
        return datas;
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemClick(int position);
    }

    /**
     * Left labels are indexed by adapter position, so the list can hold at most four beans, in
     * this order. A fifth row would index past the array.
     */
    private int[] leftNameRes = {
            R.string.all, R.string.zero_to_six_three, R.string.group_0_15, R.string.scene_0_15
    };

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_device_dali_dimmer,
                viewGroup, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        ItemDaliDimmerBean bean = datas.get(i);
        // The label comes from the position and not the bean, so reordering beans does not move
        // the left text.
        viewHolder.itemNameTv.setText(leftNameRes[i]);
        viewHolder.toggleTypeTv.setText(bean.rightName);
        // Both branches set the icon, so a recycled holder never keeps the previous row's
        // selection image.
        if (bean.isSelected) {
            viewHolder.arrow.setImageResource(R.drawable.icon_selected);
        } else {
            viewHolder.arrow.setImageResource(R.drawable.icon_unselect);
        }
        // The position is captured at bind time, and a listener must be set before the first tap.
        viewHolder.itemRoot.setOnClickListener(view -> listener.onItemClick(i));
    }

    @Override
    public int getItemCount() {
        // A null list shows as zero rows.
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
