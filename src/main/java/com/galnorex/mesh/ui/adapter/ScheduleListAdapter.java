/*
 * Shows schedules as rows with a title, a subtitle and an on/off switch image. Taps on the switch
 * image, taps on the row and long presses on the row each go to their own listener method,
 * identified by position. The listener comes only from the constructor and is called without a
 * null check, so it must not be null.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.schedule.ScheduleListBean;

import java.util.ArrayList;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.ViewHolder> {
    private ArrayList<ScheduleListBean> datas;
    private ShceduleListListener listener;

    public ScheduleListAdapter(ArrayList<ScheduleListBean> datas, ShceduleListListener listener) {
        this.datas = datas;
        this.listener = listener;
    }

    /**
     * Replaces the reference without notifying; the caller must refresh the adapter afterwards.
     */
    public void setDatas(ArrayList<ScheduleListBean> datas) {
        this.datas = datas;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_frament_schedule_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, int position) {
        ScheduleListBean bean = datas.get(position);
        viewHolder.titleTv.setText(bean.getTitle());
        viewHolder.subTitleTv.setText(bean.getSubTitle());
        // The switch image reflects the bean's isOn state at bind time; after a power tap, the
        // caller must update the bean and notify for the image to change.
        viewHolder.powerIv.setImageResource(bean.isOn() ? R.drawable.switch_on : R.drawable.switch_off);

        // The switch image has its own click listener, so a tap on it goes to onPowerClick and not
        // to onItemClick.
        viewHolder.powerIv.setOnClickListener(v -> listener.onPowerClick(position));
        viewHolder.itemView.setOnClickListener(v -> listener.onItemClick(position));
        // Returning true consumes the long press, so onItemClick is not also fired when the press
        // is released.
        viewHolder.itemView.setOnLongClickListener(v -> {
            listener.onItemLongClick(position);
            return true;
        });

    }

    @Override
    public int getItemCount() {
        // A null list is treated as empty.
        return datas == null ? 0 : datas.size();
    }

    public interface ShceduleListListener {
        void onPowerClick(int position);

        void onItemClick(int position);

        void onItemLongClick(int position);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        TextView titleTv;
        TextView subTitleTv;
        ImageView powerIv;

        public ViewHolder(View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.titleTv);
            subTitleTv = itemView.findViewById(R.id.subTitleTv);
            powerIv = itemView.findViewById(R.id.powerIv);
        }
    }


}
