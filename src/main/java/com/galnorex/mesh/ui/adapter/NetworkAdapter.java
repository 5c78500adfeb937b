/*
 * Lists saved networks. Each row shows a name, a pin hidden behind a show button, and an
 * expandable operator area with connect and clear actions. Pin visibility and expansion are stored
 * in each bean; taps flip them and rebind only that row with notifyItemChanged. The row whose pin
 * equals the current place's passphrase is drawn in the highlight colour. Connect and clear only
 * forward the position to NetworkListListener.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.App;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemNetworkBean;

import java.util.ArrayList;

public class NetworkAdapter extends RecyclerView.Adapter<NetworkAdapter.ViewHolder> {

    private ArrayList<ItemNetworkBean> datas;
    private NetworkListListener listener;

    public NetworkAdapter() {
    }

    public NetworkAdapter(ArrayList<ItemNetworkBean> datas, NetworkListListener listener) {
        this.datas = datas;
        this.listener = listener;
    }

    public void setDatas(ArrayList<ItemNetworkBean> datas) {
        this.datas = datas;
    }

    public void setListener(NetworkListListener listener) {
        this.listener = listener;
    }

    public interface NetworkListListener {
        void onConnectClick(int position);

        void onClearClick(int position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        ViewHolder viewHolder = new ViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_network,
                viewGroup, false));
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder viewHolder, final int i) {
        ItemNetworkBean bean = datas.get(i);

        // The network currently in use is highlighted
        if (App.get().getCurrentPlace() != null && App.get().getCurrentPlace().getPassphrase().equals(bean.pin)) {
            // Rows are matched by pin against the passphrase, so two networks sharing a pin would
            // both be highlighted. With no current place, every row uses the default colour.
            int colorYellow = ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color_fbcd0b);
            viewHolder.nameTv.setTextColor(colorYellow);
            viewHolder.connectTv.setTextColor(colorYellow);
            viewHolder.pinTv.setTextColor(colorYellow);
            viewHolder.showTv.setTextColor(colorYellow);
            viewHolder.clearTv.setTextColor(colorYellow);
            viewHolder.connectTv.setBackgroundResource(R.drawable.shape_stroke_fbcb0b_w80_h29);
            viewHolder.showTv.setBackgroundResource(R.drawable.shape_stroke_fbcb0b_w80_h29);
            viewHolder.clearTv.setBackgroundResource(R.drawable.shape_stroke_fbcb0b_w80_h29);
        } else {
            // Every colour and background is set in both branches, so a recycled row never keeps
            // the highlight.
            int color333333 = ContextCompat.getColor(viewHolder.itemView.getContext(), R.color.color_28292a);
            viewHolder.nameTv.setTextColor(color333333);
            viewHolder.connectTv.setTextColor(color333333);
            viewHolder.pinTv.setTextColor(color333333);
            viewHolder.showTv.setTextColor(color333333);
            viewHolder.clearTv.setTextColor(color333333);
            viewHolder.connectTv.setBackgroundResource(R.drawable.shape_stroke_28292a_w80_h29);
            viewHolder.showTv.setBackgroundResource(R.drawable.shape_stroke_28292a_w80_h29);
            viewHolder.clearTv.setBackgroundResource(R.drawable.shape_stroke_28292a_w80_h29);
        }

        // Expanded rows show the operator area with an up arrow; collapsed rows hide it and show a
        // down arrow.
        if (bean.isShowOperator) {
            viewHolder.operatorRoot.setVisibility(View.VISIBLE);
            viewHolder.arrowTv.setBackgroundResource(R.drawable.ic_keyboard_arrow_up_black_24dp);
        } else {
            viewHolder.operatorRoot.setVisibility(View.GONE);
            viewHolder.arrowTv.setBackgroundResource(R.drawable.ic_keyboard_arrow_down_black_24dp);
        }

        viewHolder.nameTv.setText(bean.name);
        viewHolder.pinTv.setText(bean.pin);
        // Only one of the pin text and the show button is visible at a time.
        if (bean.isShowPin) {
            viewHolder.pinTv.setVisibility(View.VISIBLE);
            viewHolder.showTv.setVisibility(View.GONE);
        } else {
            viewHolder.pinTv.setVisibility(View.GONE);
            viewHolder.showTv.setVisibility(View.VISIBLE);
        }
        // Tapping the shown pin hides it again, and rebinding the row brings the show button back.
        viewHolder.pinTv.setOnClickListener(view -> {
            bean.isShowPin = false;
            notifyItemChanged(i);
        });
        // Changes the bean in place, then rebinds only this row, using the position captured at
        // bind.
        viewHolder.arrowTv.setOnClickListener(view -> {
            bean.isShowOperator = !bean.isShowOperator;
            notifyItemChanged(i);
        });
        viewHolder.showTv.setOnClickListener(view -> {
            bean.isShowPin = true;
            notifyItemChanged(i);
        });
        // Both actions need a listener to be set. The adapter never edits the list itself, so
        // after a clear the caller must update datas and notify.
        viewHolder.connectTv.setOnClickListener(view -> listener.onConnectClick(i));
        viewHolder.clearTv.setOnClickListener(view -> listener.onClearClick(i));
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return datas == null ? 0 : datas.size();
    }

    /**
     * Looks up all seven views once when the row is created.
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        View operatorRoot;
        TextView arrowTv;
        TextView nameTv;
        TextView connectTv;
        TextView pinTv;
        TextView showTv;
        TextView clearTv;

        public ViewHolder(View itemView) {
            super(itemView);
            operatorRoot = itemView.findViewById(R.id.operatorRoot);
            arrowTv = itemView.findViewById(R.id.arrowTv);
            nameTv = itemView.findViewById(R.id.nameTv);
            connectTv = itemView.findViewById(R.id.connectTv);
            pinTv = itemView.findViewById(R.id.pinTv);
            showTv = itemView.findViewById(R.id.showTv);
            clearTv = itemView.findViewById(R.id.clearTv);
        }
    }
}
