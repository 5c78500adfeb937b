/*
 * Lists NotifyRepeatBean entries as item_notifyrepeat rows, each showing a name and a circle image
 * drawn pressed or plain from the bean's boolean state. A tap anywhere on the row's content layout
 * sends its index to the listener. The adapter never changes the state itself, so the circle
 * changes only after the bean is updated and the row rebound, for example through refreshData. As
 * in the other notify adapters, data is held by reference.
 */
package com.galnorex.mesh.ui.activitys.notify.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.activitys.notify.base.NotifyRepeatBean;

import java.util.ArrayList;
import java.util.List;

public class NotifyRepeatAdapter extends RecyclerView.Adapter<NotifyRepeatAdapter.MyViewHolder> {
    private Context mContext;
    private List<NotifyRepeatBean> notifyBeans = new ArrayList<>();
    private OnNotifyItemListener onItemListener;

    public NotifyRepeatAdapter(Context context, List<NotifyRepeatBean> datas) {
        this.mContext = context;
        this.notifyBeans = datas;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType){
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_notifyrepeat, parent, false);//实例化了展示的View
        return new MyViewHolder(view);//实例化ViewHolder
    }

    /**
     * Swaps the list reference and rebinds all rows.
     */
    public void refreshData(List<NotifyRepeatBean> datas) {
        notifyBeans = datas;
        notifyDataSetChanged();
    }

    public void setListener(OnNotifyItemListener onItemListener) {
        this.onItemListener = onItemListener;
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder,int position){
        // With no data, or a null bean below, the row stays as it was last bound.
        if (notifyBeans == null || notifyBeans.size() == 0) {
            return;
        }

        final NotifyRepeatBean notifyBean = notifyBeans.get(position);
        if (notifyBean == null) {
            return;
        }

        holder.notifyNameTv.setText(notifyBean.getNotifyName());

        // Both branches set a drawable so a recycled row never keeps the previous item's circle.
        if (notifyBean.isNotifyState()) {
            holder.notifyStateIm.setBackgroundResource(R.drawable.ap_circle_press);
        } else {
            holder.notifyStateIm.setBackgroundResource(R.drawable.ap_circle);
        }

        // The index is fixed at bind time; e.g. a row bound at 3 reports 3 on every tap until it
        // is rebound.
        holder.contentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onItemListener != null) {
                    onItemListener.itemClick(position);
                }
            }
        });
    }

    @Override
    public int getItemCount(){
        // A null list counts as zero rows.
        return notifyBeans == null ? 0 : notifyBeans.size();
    }


    public interface OnNotifyItemListener {
        void itemClick(int pos);
    }

    public class MyViewHolder extends RecyclerView.ViewHolder {
        TextView notifyNameTv;
        ImageView notifyStateIm;
        RelativeLayout contentLayout;
        public MyViewHolder(View view){
            super(view);
            notifyStateIm = view.findViewById(R.id.notifyStateIm);
            notifyNameTv = view.findViewById(R.id.notifyNameTv);
            contentLayout = view.findViewById(R.id.contentLayout);
        }
    }
}
