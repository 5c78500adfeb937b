/*
 * Bottom popup listing temperature-lock options from a string-array resource as a single-choice
 * list, with a check icon beside the selected row. The selected index is kept in the public field
 * selctPosition. The constructor seeds it, and each row tap updates it and passes the tapped index
 * to the listener. Confirm dismisses the popup and calls onConfirm, while Back only dismisses.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.ui.adapter.itemdecoration.SimpleItemDecoration;

public class TemperatureLockBottomPop extends BottomPop {
    private Context mContext;
    private View contentView;
    private View backIv, confirmTv;
    private RecyclerView recyclerView;
    private String[] names;
    /**
     * The adapter reads this on every bind to decide which row shows the check, and row taps
     * overwrite it.
     */
    public int selctPosition = 0;
    private Listener listener;

    public void setListener(TemperatureLockBottomPop.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onClick(int i);
        void onConfirm();
    }
    public TemperatureLockBottomPop(Context context,int selctPosition) {
        super(context);
        this.selctPosition = selctPosition;
        this.mContext = context;
        // The labels are loaded before init and initView so the adapter can index them as soon as
        // the list binds.
        names = context.getResources().getStringArray(R.array.temperature_lock_names);
        init();
        initView();
        initEvent();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_temperature_lock, null);
        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void initView() {
        backIv = contentView.findViewById(R.id.backIv);
        confirmTv = contentView.findViewById(R.id.confirmTv);
        recyclerView = (RecyclerView) contentView.findViewById(R.id.recyclerView);

        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        SimpleItemDecoration simpleItemDecoration = new SimpleItemDecoration(mContext);
        simpleItemDecoration.setColor(R.color.color_ceced2);
        recyclerView.addItemDecoration(simpleItemDecoration);
        recyclerView.setAdapter(new RecyclerView.Adapter<ViewHolder>() {
            @NonNull
            @Override
            public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View v;
                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_temperature_lock, parent, false);
                return new ViewHolder(v);
            }

            @Override
            public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
                // The label is taken by row index, so the array needs at least as many entries as
                // getItemCount reports.
                holder.nameTv.setText(names[position]);
                if (selctPosition == position) {
                    holder.selectIv.setVisibility(View.VISIBLE);
                } else {
                    holder.selectIv.setVisibility(View.GONE);
                }
                // A tap stores the row and rebinds the whole list so the old check is hidden. With
                // selctPosition 2, tapping row 4 hides row 2's icon, shows row 4's, and calls
                // onClick(4).
                holder.itemRoot.setOnClickListener(v -> {
                    selctPosition = position;
                    notifyDataSetChanged();
                    if (listener != null) {
                        listener.onClick(position);
                    }
                });
            }

            @Override
            public int getItemCount() {
                // The row count is fixed at six, whatever the length of names.
                return 6;
            }
        });
    }

    private void initEvent() {
        backIv.setOnClickListener(v -> dismiss());
        confirmTv.setOnClickListener(v -> {
            // Dismisses first, then calls onConfirm; a caller can read selctPosition there for the
            // final choice.
            dismiss();
            if (listener != null)
                listener.onConfirm();
        });
    }


    /**
     * Caches the row root, label and check icon so binding does no lookups.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private View itemRoot;
        private TextView nameTv;
        private ImageView selectIv;

        public ViewHolder(@NonNull View itemView) {
            super(itemView);
            itemRoot = itemView.findViewById(R.id.itemRoot);
            nameTv = (TextView) itemView.findViewById(R.id.nameTv);
            selectIv = (ImageView) itemView.findViewById(R.id.selectIv);
        }
    }


}
