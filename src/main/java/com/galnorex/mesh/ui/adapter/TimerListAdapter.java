/*
 * Binds a list of timers to rows that each show a title, a CountdownTv subtitle and a power switch
 * image. Each bind passes the timer's last timestamp, period, on flag, row index and hours/minutes
 * to CountdownTv.start. The switch shows on only when the timer is on and
 * CountdownTv.isNeedStopTimer reports it has not run out. Taps and countdown stops are reported by
 * index to ShceduleListListener.
 */
package com.galnorex.mesh.ui.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.timer.TimerListBean;
import com.galnorex.mesh.view.CountdownTv;

import java.util.ArrayList;

public class TimerListAdapter extends RecyclerView.Adapter<TimerListAdapter.ViewHolder> {

    private ArrayList<TimerListBean> datas;
    /**
     * Must not be null: the click and stop lambdas call it without a check.
     */
    private ShceduleListListener listener;

    /**
     * dataList must not be null, because its size is logged right away.
     */
    public TimerListAdapter(ArrayList<TimerListBean> dataList, ShceduleListListener listener) {
        Log.e("TimerListAdapter", "TimerListAdapter:" + dataList.size());
        this.datas = dataList;
        this.listener = listener;
    }

    /**
     * Swaps the list without notifying; the caller must call a notify method.
     */
    public void setDatas(ArrayList<TimerListBean> datas) {
        Log.e("setDatas", "setDatas:" + datas.size());
        this.datas = datas;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {
        return new ViewHolder(LayoutInflater
                .from(viewGroup.getContext())
                .inflate(R.layout.item_frament_timer_list, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int i) {
        TimerListBean data = datas.get(i);
        viewHolder.titleTv.setText(data.getTitle());
        Log.e("开关状态",data.getTitle() + ",isON:" + data.isOn() + "," + CountdownTv.isNeedStopTimer(data.getLastTimestap(), data.getPeriodSecond(), data.isOn()));
        Log.e("时间",data.getTitle() + "," + data.getHours() + "," + data.getMinutes());
        // hours and minutes are also passed to start below, and here they are set on the view
        // before it starts.
        viewHolder.subTitleTv.hours = data.getHours();
        viewHolder.subTitleTv.minutes = data.getMinutes();

        viewHolder.subTitleTv.start(data.getLastTimestap(), data.getPeriodSecond(), data.isOn(),i,data.getHours(),data.getMinutes());
        if(data.getHours()!=null && data.getHours().length()>0 && data.getMinutes()!=null && data.getMinutes().length()>0){
        }
        // Forwards the index that CountdownTv reports when its countdown stops.
        viewHolder.subTitleTv.setListener(stopIndex -> listener.onStopTime(stopIndex));

        // Off shows switch_off; on and not expired shows switch_on; on but expired also shows
        // switch_off.
        if (!data.isOn()) {
            viewHolder.powerIv.setImageResource(R.drawable.switch_off);
        } else {
            viewHolder.powerIv.setImageResource(!CountdownTv.isNeedStopTimer(data.getLastTimestap(), data.getPeriodSecond(), data.isOn()) ? R.drawable.switch_on :R.drawable.switch_off);
        }


        // i is the position captured at bind time.
        viewHolder.powerIv.setOnClickListener(v -> {
            listener.onPowerClick(i);
        });

        viewHolder.itemView.setOnClickListener(v -> {
            listener.onItemClick(i);
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView titleTv;
        CountdownTv subTitleTv;
        ImageView powerIv;


        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            titleTv = itemView.findViewById(R.id.titleTv);
            subTitleTv =  itemView.findViewById(R.id.subTitleTv);
            powerIv = itemView.findViewById(R.id.powerIv);
        }
    }

    public interface ShceduleListListener {
        void onPowerClick(int index);

        void onStopTime(int i);
        void onItemClick(int index);
    }
}
