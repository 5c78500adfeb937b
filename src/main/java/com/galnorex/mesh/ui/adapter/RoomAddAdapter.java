/*
 * Builds one row per room type from the icons supplied by RoomTypeProvider and a matching string
 * array of names, then lets the user raise or lower a count for each type. The counts live on the
 * Bean objects in the adapter's own list. Each plus or minus tap changes that Bean and redraws
 * only its row. Callers read the results through getDatas and zero them all with resetCount.
 */
package com.galnorex.mesh.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.calterex.csrmeshdemo2.utils.ToastUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.RoomTypeProvider;

import java.util.ArrayList;
import java.util.List;

public class RoomAddAdapter extends RecyclerView.Adapter<RoomAddAdapter.ViewHolder> {
    private static final String TAG = "RoomListAdapter";
    private Context mContext;
    private List<Bean> datas;

    public RoomAddAdapter(Context context) {
        datas = new ArrayList<>();
        mContext = context;
        RoomTypeProvider provider = new RoomTypeProvider();
        Integer[] icons = provider.providerIcons();
        String[] names = mContext.getResources().getStringArray(provider.providerNamesId());
        // The loop is driven by icons.length, so the names array needs at least as many entries or
        // names[i] throws. For example, 6 icons and 6 names give 6 beans, each starting at count
        // 0.
        for (int i = 0; i < icons.length; i++) {
            Bean bean = new Bean();
            bean.iconRes = icons[i];
            bean.name = names[i];
            datas.add(bean);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_room_add, parent, false);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        Bean b = datas.get(position);
        holder.mTextView.setText(b.name);
        holder.mTextView.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(mContext, b.iconRes), null, null, null);
        holder.countTv.setText(String.valueOf(b.count));
        // The bean and position are captured at bind time. The list never changes size or order
        // after construction, so the position keeps pointing at the same bean.
        holder.addBtn.setOnClickListener(v -> {
            b.count++;
            notifyItemChanged(position);
        });
        holder.removeBtn.setOnClickListener(v -> {
            // The count is never allowed below zero; pressing minus at 0 shows a toast and leaves
            // the row unchanged.
            if (b.count == 0) {
                ToastUtils.showToast(R.string.count_can_not_less_zero);
            } else {
                b.count--;
                notifyItemChanged(position);
            }
        });
    }

    @Override
    public int getItemCount() {
        return datas.size();
    }

    /**
     * Returns the adapter's live list rather than a copy, so the counts read here are the ones the
     * user edited.
     */
    public List<Bean> getDatas() {
        return datas;
    }

    /**
     * Every row's count may change here, so the whole list is redrawn rather than single items.
     */
    public void resetCount() {
        for (Bean bean : datas) {
            bean.count = 0;
        }
        notifyDataSetChanged();
    }

    /**
     * Holds one room type: a display name, a drawable resource id and the user's chosen count,
     * which starts at 0.
     */
    public static class Bean {
        public String name;
        public int iconRes;
        public int count;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView mTextView;
        TextView addBtn;
        TextView countTv;
        TextView removeBtn;
        View rootView;

        public ViewHolder(View rootView) {
            super(rootView);
            mTextView = rootView.findViewById(R.id.itemRoomTv);
            addBtn = rootView.findViewById(R.id.addBtn);
            countTv = rootView.findViewById(R.id.countTv);
            removeBtn = rootView.findViewById(R.id.removeBtn);
            this.rootView = rootView.findViewById(R.id.itemRoot);
        }
    }
}
