/*
 * Lists NotifyItemBean entries as item_notifyset rows, each with name, time, day and state text
 * plus a switch image. The bean's boolean state sets both the switch drawable and whether the
 * details area is shown, so a changed toggle becomes visible only after the row is rebound, for
 * example through refreshData. Taps on the switch reach the listener as a row index through
 * openClick; the listener's itemClick is declared, but this adapter never calls it.
 */
package com.galnorex.mesh.ui.activitys.notify.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.activitys.notify.base.NotifyItemBean;

import java.util.ArrayList;
import java.util.List;

public class NotifyItemAdapter extends RecyclerView.Adapter<NotifyItemAdapter.MyViewHolder> {
    private Context mContext;
    private List<NotifyItemBean> notifyBeans = new ArrayList<>();
    private OnNotifyItemListener onItemListener;

    public NotifyItemAdapter(Context context, List<NotifyItemBean> datas) {
        this.mContext = context;
        this.notifyBeans = datas;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifyset, parent, false);//实例化了展示的View
        return new MyViewHolder(view);//实例化ViewHolder
    }

    /**
     * Replaces the held list reference and redraws all rows; the adapter keeps the caller's list
     * itself, not a copy.
     */
    public void refreshData(List<NotifyItemBean> datas) {
        notifyBeans = datas;
        notifyDataSetChanged();
    }

    public void setListener(OnNotifyItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Null or empty data, or a null bean below, leaves the row as it was last bound.
        if (notifyBeans == null || notifyBeans.size() == 0) {
            return;
        }

        final NotifyItemBean notifyBean = notifyBeans.get(position);
        if (notifyBean == null) {
            return;
        }

        holder.notifyStateTv.setText(notifyBean.getNotifyStateTv());
        holder.notifyTimeTv.setText(notifyBean.getNotifyTime());
        holder.notifyDayTv.setText(notifyBean.getNotifyDay());
        holder.notifyNameTv.setText(notifyBean.getNotifyName());

        // When true, contentLayout is shown and the switch uses switch_on; when false,
        // contentLayout is set to GONE so it takes no space, and the switch uses switch_off. Each
        // branch sets both views, so a recycled row cannot keep the previous item's state.
        if (notifyBean.isNotifyState()) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            holder.notifyStateIm.setBackgroundResource(R.drawable.switch_on);
        } else {
            holder.contentLayout.setVisibility(View.GONE);
            holder.notifyStateIm.setBackgroundResource(R.drawable.switch_off);
        }

        // Passes only the index bound here, so the listener reads the bean from its own list; the
        // adapter changes no state on this tap.
        holder.notifyStateIm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemListener != null) {
                    onItemListener.openClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list reports zero rows.
        return notifyBeans == null ? 0 : notifyBeans.size();
    }


    /**
     * itemClick hands over a bean, while openClick hands over a row index.
     */
    public interface OnNotifyItemListener {
        void itemClick(NotifyItemBean bean);
        void openClick(int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView notifyStateTv, notifyTimeTv, notifyDayTv,notifyNameTv;
        ImageView notifyStateIm;
        LinearLayout contentLayout;
        public MyViewHolder(View view) {
            super(view);
            notifyStateTv = view.findViewById(R.id.notifyStateTv);
            notifyStateIm = view.findViewById(R.id.notifyStateIm);
            notifyTimeTv = view.findViewById(R.id.notifyTimeTv);
            notifyDayTv = view.findViewById(R.id.notifyDayTv);
            notifyNameTv = view.findViewById(R.id.notifyNameTv);
            contentLayout = view.findViewById(R.id.contentLayout);
        }
    }
}
