/*
 * Shows scheduled actions in a RecyclerView, one row per bean, with its name, its time and its
 * switch state as text. Long presses are reported to an optional Listener with the row's adapter
 * position, and the caller acts on that item. The list is held by reference and replaced whole by
 * refreshData or setDeviceList, both of which redraw every row.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;

import java.util.ArrayList;
import java.util.List;

public class ScheduleListAdapter extends RecyclerView.Adapter<ScheduleListAdapter.MyViewHolder> {
    private List<TestTuyaScheduleBean> groupArrayList = new ArrayList<>();

    public ScheduleListAdapter(List<TestTuyaScheduleBean> devices) {
        this.groupArrayList = devices;
    }

    /**
     * Same effect as setDeviceList: replaces the list and redraws all rows.
     */
    public void refreshData(List<TestTuyaScheduleBean> devices) {
        this.groupArrayList = devices;
        notifyDataSetChanged();
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tuyaschedule_item, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        final TestTuyaScheduleBean data = groupArrayList.get(position);
        if (data != null) {
            holder.itemTv1.setText(data.getName());
            holder.itemTv2.setText(data.getTime());
            // The boolean is shown as the text "true" or "false".
            holder.itemTv3.setText(data.isSwitch() + "");
        }
    }

    @Override
    public int getItemCount() {
        return groupArrayList.size();
    }

    public List<TestTuyaScheduleBean> getGroupArrayList() {
        return groupArrayList;
    }

    public void setDeviceList(List<TestTuyaScheduleBean> deviceList) {
        this.groupArrayList = deviceList;
        notifyDataSetChanged();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTv1;
        TextView itemTv2;
        TextView itemTv3;

        public MyViewHolder(View itemView) {
            super(itemView);

            itemTv1 = itemView.findViewById(R.id.itemTv1);
            itemTv2 = itemView.findViewById(R.id.itemTv2);
            itemTv3 = itemView.findViewById(R.id.itemTv3);
            // Nothing is reported while no listener is set. Returning false leaves the long press
            // unconsumed, so other long-click handling on the view can still run.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (listener != null) {
                        listener.onItemLongClick(getAdapterPosition());
                    }
                    return false;
                }
            });
        }

    }

    /**
     * Optional. It is set through setListener and checked for null before each long press is
     * reported.
     */
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onItemLongClick(int position);
    }
}
