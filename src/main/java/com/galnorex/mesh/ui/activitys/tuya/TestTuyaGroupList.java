/*
 * Shows the devices handed in by start as a one-column list, where tapping a row toggles its
 * checked flag and its check image. start stores the caller's list in a static field before
 * launching, and init gives that same list to the adapter. The caller therefore sees the checks on
 * its own objects when its onActivityResult runs for request code 0. Nothing is sent back through
 * an Intent; the shared list is the only channel.
 */
package com.galnorex.mesh.ui.activitys.tuya;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.view.ProgressTipDialog;
import com.tuya.smart.sdk.bean.DeviceBean;

import java.util.ArrayList;
import java.util.List;

public class TestTuyaGroupList extends AppCompatActivity {

    private RecyclerView groupDeviceList;
    /**
     * Static so start can hand the list over before the activity exists; each call to start
     * replaces it.
     */
    private static List<TestTuyaDeviceBean> deviceBeans = new ArrayList<>();
    private GroupListAdapter adapter;
    private ProgressTipDialog progressTip = null;
    private DeviceBean currentDevice;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuyagroup_list);
        progressTip = new ProgressTipDialog(this);
        init();
        loadDatas();
    }

    public void init() {
        groupDeviceList = findViewById(R.id.group_device_list);
        // The adapter holds the same list object, so toggles change the caller's beans directly.
        adapter = new GroupListAdapter(deviceBeans);
        // Keeps up to 255 off-screen rows as built views instead of recycling them.
        groupDeviceList.setItemViewCacheSize(255);
        // Tells RecyclerView that adapter changes do not alter its own size, so it can skip a
        // relayout.
        groupDeviceList.setHasFixedSize(true);
        // A grid with one span lays the rows out as a single column.
        groupDeviceList.setLayoutManager(new GridLayoutManager(this, 1));
        groupDeviceList.setAdapter(adapter);
    }

    /**
     * The list is stored before the activity starts because onCreate reads the static field.
     * Request code 0 is the value TestTuyaGroup.onActivityResult checks.
     */
    public static void start(Activity context, List<TestTuyaDeviceBean> deviceBean) {
        Intent intent = new Intent(context, TestTuyaGroupList.class);
        deviceBeans = deviceBean;
        context.startActivityForResult(intent, 0);
    }

    public void loadDatas() {
    }

    private void showProgress(String content) {
        if (progressTip != null) {
            progressTip.show();
            progressTip.setContentTv(R.string.update);
            progressTip.setCancelable(true);
            progressTip.setContentTv(content);
        }
    }

    private void dissProgress() {
        if (progressTip != null && progressTip.isShowing()) {
            progressTip.dismiss();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    public class GroupListAdapter extends RecyclerView.Adapter<GroupListAdapter.MyViewHolder> {

        private List<TestTuyaDeviceBean> groupArrayList = new ArrayList<>();

        /**
         * Keeps the given reference rather than a copy, so edits to the entries are shared with
         * the caller.
         */
        public GroupListAdapter(List<TestTuyaDeviceBean> deviceList) {
            groupArrayList = deviceList;
        }

        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tuyagroup_item, parent, false);
            return new MyViewHolder(view);
        }

        @Override
        public void onBindViewHolder(MyViewHolder holder, int position) {
            // The name and the check image are bound here. The click handler also changes the image.
            TestTuyaDeviceBean info = groupArrayList.get(position);
            holder.itemTv.setText(info.getName());
            // Binding from isChecked keeps the image correct when a recycled holder shows a
            // different row.
            if (info.isChecked) {
                holder.itemIm.setBackgroundResource(R.drawable.ic_done_black_24dp);
            } else {
                holder.itemIm.setBackground(null);
            }
        }

        @Override
        public int getItemCount() {
            return groupArrayList.size();
        }

        public List<TestTuyaDeviceBean> getGroupArrayList() {
            return groupArrayList;
        }

        /**
         * Replaces the list and redraws all rows; the static deviceBeans still refers to the
         * previous list.
         */
        public void setDeviceList(List<TestTuyaDeviceBean> deviceList) {
            this.groupArrayList = deviceList;
            this.notifyDataSetChanged();
        }

        public class MyViewHolder extends RecyclerView.ViewHolder {
            TextView itemTv;
            ImageView itemIm;

            public MyViewHolder(View itemView) {
                super(itemView);

                itemTv = itemView.findViewById(R.id.itemTv);
                itemIm = itemView.findViewById(R.id.itemIm);

                itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Looks up the bean at the holder's current position, flips isChecked and
                        // updates the image directly, without notifying the adapter.
                        TestTuyaDeviceBean info = groupArrayList.get(getAdapterPosition());
                        if (info != null) {
                            if (info.isChecked) {
                                info.setChecked(false);
                                itemIm.setBackground(null);
                            } else {
                                info.setChecked(true);
                                itemIm.setBackgroundResource(R.drawable.ic_done_black_24dp);
                            }
                        }
                    }
                });
            }
        }
    }
}
