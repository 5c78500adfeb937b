/*
 * Lists a device's schedules in a full-width dialog, showing a start and end time on each row,
 * with a delete button per row that reports the entry to a listener. show stores its arguments in
 * fields right away and then posts construction to the Handler; initFinds and the adapter read
 * those fields when the posted block runs. The dialog is built once per instance. While it exists,
 * a later show reshows it without rebinding the title or rows.
 */
package com.galnorex.mesh.view.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.schedule.ScheduleDeviceCheckBean;
import com.galnorex.mesh.view.ConfirmDialog;

import java.util.ArrayList;
import java.util.List;

public class CheckDeviceScheduleDialog {
    private Dialog mAlertDialog;
    private Handler handler = new Handler();
    private Context context;
    private String title;
    private List<ScheduleDeviceCheckBean> mData = new ArrayList<>();
    private OnDeleteClickListener listener;

    public void show(Context context, String title, List<ScheduleDeviceCheckBean> data, OnDeleteClickListener listener) {
        this.context = context;
        this.title = title;
        this.mData = data;
        this.listener = listener;
        handler.post(() -> {
            if (mAlertDialog == null) {
                View layout = View.inflate(context, R.layout.dialog_list_click, null);
                initFinds(layout);
                mAlertDialog = new Dialog(context, R.style.PrivacyThemeDialog);
                // Touching outside closes this dialog, but that only hides it and keeps
                // mAlertDialog, so the next show reshows the same content.
                mAlertDialog.setCanceledOnTouchOutside(true);
                mAlertDialog.setContentView(layout);
                WindowManager.LayoutParams diaParams = mAlertDialog.getWindow().getAttributes();
                // MATCH_PARENT stretches the window to the screen width rather than using a fixed
                // dp width.
                diaParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
                mAlertDialog.getWindow().setAttributes(diaParams);
                mAlertDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
                mAlertDialog.show();
            }
            if (!mAlertDialog.isShowing()) {
                mAlertDialog.show();
            }
        });
    }

    private void initFinds(View layout) {
        TextView tvTitle = layout.findViewById(R.id.listDialogTitle);
        tvTitle.setText(title);
        ListView listView = layout.findViewById(R.id.listDialogItem);
        LocalAdapter adapter = new LocalAdapter();
        // Data is assigned before setAdapter, so the ListView caches the correct item count.
        adapter.setData(mData);
        listView.setAdapter(adapter);
    }

    public interface OnDialogCancelClickListener {
        void onCancel();
    }

    public void setCancelListener(ConfirmDialog.OnDialogCancelClickListener listener) {
    }

    /**
     * Clearing the reference makes the next show inflate the layout again, using the title and
     * data from that call.
     */
    public void dismiss() {
        handler.post(() -> {
            if (mAlertDialog != null) {
                mAlertDialog.dismiss();
                mAlertDialog = null;
            }
        });
    }

    public interface OnDeleteClickListener {
        void onDelete(int position);
    }

    /**
     * Adapter over the list handed to show; setData keeps that same list object rather than a
     * copy.
     */
    class LocalAdapter extends BaseAdapter {
        List<ScheduleDeviceCheckBean> mData = new ArrayList<>();

        public void setData(List<ScheduleDeviceCheckBean> data) {
            this.mData = data;
        }

        @Override
        public int getCount() {
            return mData.size();
        }

        @Override
        public Object getItem(int position) {
            return mData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are recycled. A row is inflated and its child views cached in a LocalTag only
            // when convertView is null; a reused row gets its tag back, so findViewById runs once
            // per row view.
            LocalTag tag = null;
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.item_dialog_device_schedule_list, null);
                tag = new LocalTag();
                tag.up = convertView.findViewById(R.id.tvStartTime);
                tag.down = convertView.findViewById(R.id.tvEndTime);
                tag.btnDel = convertView.findViewById(R.id.btnDialogDelSchedule);
                convertView.setTag(tag);
            } else {
                tag = (LocalTag)convertView.getTag();
            }
            tag.up.setText(mData.get(position).getStartTime());
            tag.down.setText(mData.get(position).getEndTime());
            // The click listener is replaced on every bind because a recycled row may now show a
            // different entry, and the listener captures this call's position.
            tag.btnDel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (null != listener) {
                        // The value passed to onDelete is the entry's scheduleId field, looked up
                        // by the row's position at click time.
                        listener.onDelete(mData.get(position).scheduleId);
                    }
                }
            });
            return convertView;
        }

        /**
         * Holder for one row's three child views, stored as that row view's tag.
         */
        class LocalTag {
            TextView up, down;
            Button btnDel;
        }
    }
}
