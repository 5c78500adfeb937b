/*
 * Shows a list of NotifyBean entries in a RecyclerView, one item_notify row each, and forwards row
 * taps and delete-button taps to one listener. The caller supplies the list at construction or
 * through refreshData, and the adapter keeps that list reference instead of copying it, so the
 * caller's later edits appear on the next bind. setListener can be called at any time, because
 * each click checks for a null listener when it fires.
 */
package com.galnorex.mesh.ui.activitys.notify.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.activitys.notify.base.NotifyBean;

import java.util.ArrayList;
import java.util.List;

public class NotifyAdapter extends RecyclerView.Adapter<NotifyAdapter.MyViewHolder> {
    private Context mContext;
    /**
     * The constructor replaces this empty list with its argument, which may be null; getItemCount
     * and onBindViewHolder treat a null list as zero rows.
     */
    private List<NotifyBean> notifyBeans = new ArrayList<>();
    private OnNotifyItemListener onItemListener;

    public NotifyAdapter(Context context, List<NotifyBean> datas) {
        this.mContext = context;
        this.notifyBeans = datas;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notify, parent, false);//实例化了展示的View
        return new MyViewHolder(view);//实例化ViewHolder
    }

    /**
     * Swaps in the new list and has RecyclerView rebind every visible row, since no finer change
     * information is given.
     */
    public void refreshData(List<NotifyBean> datas) {
        notifyBeans = datas;
        notifyDataSetChanged();
    }

    public void setListener(OnNotifyItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,int position){
        // With no data, or with a null element below, binding is skipped and a recycled row keeps
        // whatever text it last showed.
        if (notifyBeans == null || notifyBeans.size() == 0) {
            return;
        }

        final NotifyBean notifyBean = notifyBeans.get(position);
        if (notifyBean == null) {
            return;
        }

        holder.notifyName.setText(notifyBean.getNotifyName());
        holder.notifyTime.setText(notifyBean.getNotifyTime());
        holder.notifyState.setText(notifyBean.getNotifyState());

        // position is captured when the row is bound, and the tap looks up that index in the list
        // held at tap time; e.g. a row bound at 2 passes notifyBeans.get(2) to remove.
        holder.delBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemListener != null) {
                    onItemListener.remove(notifyBeans.get(position));
                }
            }
        });

        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemListener != null) {
                    onItemListener.itemClick(notifyBeans.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        // A null list counts as empty, so RecyclerView draws nothing instead of failing.
        return notifyBeans == null ? 0 : notifyBeans.size();
    }


    /**
     * Both callbacks receive the bean itself rather than its index; the delete button fires remove
     * and a tap on the content area fires itemClick.
     */
    public interface OnNotifyItemListener {
        void remove(NotifyBean notifyBean);
        void itemClick(NotifyBean notifyBean);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView notifyName, notifyTime, notifyState;
        Button delBtn;
        RelativeLayout contentLayout;
        public MyViewHolder(View view){
            super(view);
            notifyName = view.findViewById(R.id.notifyNameTv);
            notifyTime = view.findViewById(R.id.notifyTimeTv);
            notifyState = view.findViewById(R.id.notifyStateTv);
            delBtn = view.findViewById(R.id.delBtn);
            contentLayout = view.findViewById(R.id.contentLayout);
        }
    }
}
