/*
 * Shows a flat list of TaskBean rows in a RecyclerView, drawing each as either a title row or a
 * task row according to the bean's viewType. getItemViewType reads the code from the bean,
 * onCreateViewHolder inflates the matching layout, and onBindViewHolder fills the holder and
 * attaches click handlers. The adapter keeps a reference to the list it is given, in the
 * constructor or in refreshData, rather than a copy, so whoever owns that list decides what is
 * drawn. Taps reach the caller only through the OnTaskItemListener set with setListener; with no
 * listener set, taps are ignored.
 */
package com.galnorex.mesh.ui.activitys.schedule.adpter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.activitys.schedule.base.ScheduleRecyclerItemType;
import com.galnorex.mesh.ui.activitys.schedule.base.TaskBean;

import java.util.ArrayList;
import java.util.List;

public class TaskItemAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
   private Context mContext;
    private OnTaskItemListener onItemListener;
    /**
     * Replaced wholesale by the constructor and refreshData and may end up null, which
     * getItemCount and onBindViewHolder treat as an empty list.
     */
    private List<TaskBean> taskBeans=new ArrayList<>();
    private int TYPE_TITLE= ScheduleRecyclerItemType.title;
    private int TYPE_ITEM=ScheduleRecyclerItemType.item;
    public TaskItemAdapter(Context mContext,List<TaskBean> notifyBeans) {
        this.mContext=mContext;
        taskBeans=notifyBeans;
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Any view type other than the title code gets the task layout, so an unknown code falls
        // back to a task row.
        if (viewType==TYPE_TITLE) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_task_title, parent, false);
            return new TitleViewHolder(view);
        }
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_task, parent, false);
        return new ItemViewHolder(view);
    }

    @Override
    public int getItemViewType(int position) {
        // A bean whose viewType is 0 yields TYPE_TITLE; every other value, including the default
        // 1, yields TYPE_ITEM.
        if (taskBeans.get(position).getViewType() == ScheduleRecyclerItemType.title) {
            return TYPE_TITLE;
        }
        return TYPE_ITEM;
    }

    public void refreshData(List<TaskBean> taskBeans) {
        this.taskBeans=taskBeans;
        // Rebinds every row, because no finer change information is tracked.
        notifyDataSetChanged();
    }

    public void setListener(OnTaskItemListener onItemListener){
        this.onItemListener = onItemListener;
    }
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (taskBeans == null || taskBeans.size() == 0){
            return;
        }
        TaskBean taskBean = taskBeans.get(position);
        // A null entry returns early, so a recycled holder keeps showing whatever it last held.
        if (taskBean==null)return;
        if (getItemViewType(position)==TYPE_TITLE){

            TitleViewHolder titleHolder=(TitleViewHolder)holder;
            titleHolder.taskTitleNameTv.setText(taskBean.getTaskNameTv());
            titleHolder.taskIconIv.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The listener receives the bean at the position captured when this row was
                    // bound.
                    if (onItemListener!=null)onItemListener.itemClick( taskBeans.get(position));
                }
            });
        }else{
            ItemViewHolder itemViewHolder=(ItemViewHolder)holder;
            itemViewHolder.taskNameTv.setText(taskBean.getTaskNameTv());
            itemViewHolder.taskValuesTv1.setText(taskBean.getTaskValuesTv());
            // Null, empty or whitespace-only text hides the second line. Both branches set
            // visibility because a recycled holder may still carry the state of an earlier row.
            if (taskBean.getTaskValuesTv2() != null && taskBean.getTaskValuesTv2().trim().length() > 0) {
                itemViewHolder.taskValuesTv2.setVisibility(View.VISIBLE);
                itemViewHolder.taskValuesTv2.setText(taskBean.getTaskValuesTv2());
            } else {
                itemViewHolder.taskValuesTv2.setVisibility(View.GONE);
            }

            // A resource id of 0 means no icon, so the image is hidden; any other id is applied as
            // the background.
            if (taskBean.getTaskIconIv()!=0){
                itemViewHolder.taskIconIv.setVisibility(View.VISIBLE);
                itemViewHolder.taskIconIv.setBackgroundResource(taskBean.getTaskIconIv());
            }else{
                itemViewHolder.taskIconIv.setVisibility(View.GONE);
            }

            itemViewHolder.delBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener != null){
                        // Positions from 3 on are reported shifted back by three
                        int devicePosition = position;
                        // For example, a tap at position 5 reports index 2, while positions 0 to 2
                        // report their own position; the bean passed is still the one at the
                        // unshifted position.
                        if (position >= 3) {
                            devicePosition = position - 3;
                        }
                        onItemListener.remove(taskBeans.get(position), devicePosition);
                    }
                }
            });
            itemViewHolder.contentLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemListener!=null)onItemListener.itemClick(taskBeans.get(position));
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return taskBeans==null?0:taskBeans.size();
    }
    /**
     * Holds the title text and an icon whose tap reports the title bean through itemClick.
     */
    public class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView taskTitleNameTv;
        ImageView taskIconIv;
        public TitleViewHolder(@NonNull View itemView) {
            super(itemView);
            taskTitleNameTv=itemView.findViewById(R.id.taskTitleNameTv);
            taskIconIv=itemView.findViewById(R.id.taskIconIv);
        }
    }

    /**
     * Views of a task row: the delete button reports remove, and a tap on contentLayout reports
     * itemClick.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        TextView taskNameTv,taskValuesTv1,taskValuesTv2;
        ImageView taskIconIv;
        Button delBtn;
        RelativeLayout contentLayout;

        public ItemViewHolder(@NonNull View itemView) {
            super(itemView);
            delBtn=itemView.findViewById(R.id.delBtn);
            contentLayout=itemView.findViewById(R.id.contentLayout);
            taskIconIv=itemView.findViewById(R.id.taskIconIv);
            taskNameTv=itemView.findViewById(R.id.taskNameTv);
            taskValuesTv1=itemView.findViewById(R.id.taskValuesTv1);
            taskValuesTv2=itemView.findViewById(R.id.taskValuesTv2);
        }
    }
    /**
     * Callbacks for row taps; the index given to remove is derived from the adapter position in
     * onBindViewHolder.
     */
    public interface OnTaskItemListener {
        void itemClick(TaskBean bean);
        void remove(TaskBean bean, int index);
    }
}
