/*
 * Lists scene targets in a RecyclerView and lets the user mark rows and set an on or off value for
 * each. Each row is labelled with its device name or, if there is none, its group name. The
 * adapter works directly on the list the caller passes in: row clicks toggle each bean's checked
 * flag, and the open and close buttons set its switch value, so the caller reads these choices
 * back through getGroupArrayList. Holders read groupArrayList at click time, so after
 * setDeviceList the clicks act on the current list.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.MyViewHolder> {
    /**
     * The constructor replaces this initial empty list. The adapter keeps the caller's list
     * reference itself, not a copy, so changes made by either side are shared.
     */
    private List<TestTuyaSceneBean> groupArrayList = new ArrayList<>();

    public GroupListAdapter(List<TestTuyaSceneBean> devices) {
        this.groupArrayList = devices;
    }

    @Override
    public MyViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tuyascene_item, parent, false);
        return new MyViewHolder(view);
    }


    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // A device name takes precedence when a bean holds both a device and a group.
        final TestTuyaSceneBean data = groupArrayList.get(position);
        if (data.getDeviceBeans() != null) {
            holder.itemTv.setText(data.getDeviceBeans().getName());
        } else if (data.getGroupBeans() != null) {
            holder.itemTv.setText(data.getGroupBeans().getName());
        }
        // Both branches are needed because holders are recycled: without clearing the background,
        // an unchecked row could keep the tick from an earlier row.
        if (data.isChecked) {
            holder.itemIm.setBackgroundResource(R.drawable.ic_done_black_24dp);
        } else {
            holder.itemIm.setBackground(null);
        }
    }

    @Override
    public int getItemCount() {
        return groupArrayList.size();
    }

    /**
     * Returns the live list, whose checked and switch flags reflect the user's clicks.
     */
    public List<TestTuyaSceneBean> getGroupArrayList() {
        return groupArrayList;
    }

    /**
     * Swaps in a new list and redraws every row; flags set on the old list stay on the old beans.
     */
    public void setDeviceList(List<TestTuyaSceneBean> deviceList) {
        this.groupArrayList = deviceList;
        notifyDataSetChanged();

    }

    /**
     * Click listeners are created once per holder and look up the bean by getAdapterPosition at
     * click time, so they follow the holder as it is rebound to other rows.
     */
    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView itemTv;
        ImageView itemIm;
        Button itemOpen;
        Button itemClose;

        public MyViewHolder(View itemView) {
            super(itemView);

            itemTv = itemView.findViewById(R.id.itemTv);
            itemIm = itemView.findViewById(R.id.itemIm);

            itemOpen = itemView.findViewById(R.id.itemOpen);
            itemClose = itemView.findViewById(R.id.itemClose);

            // Sets the bean's switch on and shows this as a ":true" suffix on the label. The
            // suffix is display only and disappears when the row is next bound, while the flag on
            // the bean remains.
            itemOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestTuyaSceneBean bean = groupArrayList.get(getAdapterPosition());
                    if (bean != null) {
                        if (bean.getDeviceBeans() != null) {
                            itemTv.setText(bean.getDeviceBeans().getName() + ":true");
                        } else if (bean.getGroupBeans() != null) {
                            itemTv.setText(bean.getGroupBeans().getName() + ":true");
                        }
                        bean.setSwitch(true);
                    }
                }
            });

            // Mirror of the open button: sets the switch off and shows a ":false" suffix.
            itemClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestTuyaSceneBean bean = groupArrayList.get(getAdapterPosition());
                    if (bean != null) {
                        if (bean.getDeviceBeans() != null) {
                            itemTv.setText(bean.getDeviceBeans().getName() + ":false");
                        } else if (bean.getGroupBeans() != null) {
                            itemTv.setText(bean.getGroupBeans().getName() + ":false");
                        }
                        bean.setSwitch(false);
                    }
                }
            });
            // Tapping the row toggles the checked flag and updates the tick at once, without a
            // rebind through the adapter.
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TestTuyaSceneBean bean = groupArrayList.get(getAdapterPosition());
                    if (bean != null) {
                        if (bean.isChecked) {
                            bean.setChecked(false);
                            itemIm.setBackground(null);
                        } else {
                            bean.setChecked(true);
                            itemIm.setBackgroundResource(R.drawable.ic_done_black_24dp);
                        }
                    }
                }
            });
        }

    }
}
