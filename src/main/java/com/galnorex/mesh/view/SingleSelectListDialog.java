/*
 * Shows a titled list of strings and reports the position the user taps. The caller passes the
 * constructor a bean with the title and items, plus a listener. onCreate sets up a vertical
 * RecyclerView backed by the inner adapter, which reads the bean's items directly. Tapping a row
 * closes the dialog and then calls the listener with that row's index.
 */
package com.galnorex.mesh.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;

import java.util.List;

public class SingleSelectListDialog extends Dialog {
    private TextView nameTv, okTv;
    private RecyclerView recyclerView;
    private SingleSelectListDialogUiBean bean;
    private SingleSelectItemListener listener;
    /**
     * Built during field initialisation, before the constructor stores bean. It is first read once
     * onCreate attaches it, and by then bean is set.
     */
    private RecyclerView.Adapter<MViewHoler> adapter = new RecyclerView.Adapter<MViewHoler>() {
        @Override
        public MViewHoler onCreateViewHolder(ViewGroup parent, int viewType) {
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_single_select_list, parent, false);
            return new MViewHoler(itemView);
        }

        @Override
        public void onBindViewHolder(MViewHoler holder, final int position) {
            String name = bean.items.get(position);
            holder.itemNameTv.setText(name);
            // The position is the one captured when the row was bound. The listener runs after
            // dismiss, so the dialog is already closing when it is called.
            holder.root.setOnClickListener(view -> {
                dismiss();
                if (listener != null) listener.onSingleSelectDialogItemClick(position);
            });
        }

        @Override
        public int getItemCount() {
            // A null bean or a null item list gives an empty list rather than an exception.
            return bean != null && bean.items != null ? bean.items.size() : 0;
        }
    };

    public SingleSelectListDialog(Context context, SingleSelectListDialogUiBean bean, SingleSelectItemListener listener) {
        super(context, R.style.MyDialog);
        this.bean = bean;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_single_select_list);
        nameTv = findViewById(R.id.nameTv);
        recyclerView = findViewById(R.id.recyclerView);
        recyclerView.setAdapter(adapter);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        // Without a bean the title keeps the layout's default text.
        if (bean != null) nameTv.setText(bean.title);
    }

    public void setConfirmTitle(String content) {
        nameTv.setText(content);
    }

    public void setConfirmTitle(int resId) {
        nameTv.setText(resId);
    }

    /**
     * Holds what the dialog shows. The adapter reads items on each bind, so their order defines
     * the positions reported to the listener.
     */
    public static class SingleSelectListDialogUiBean {
        public String title;
        public List<String> items;
    }

    public interface SingleSelectItemListener {
        void onSingleSelectDialogItemClick(int position);
    }

    private static class MViewHoler extends RecyclerView.ViewHolder {
        View root;
        TextView itemNameTv;

        public MViewHoler(View itemView) {
            super(itemView);
            this.root = itemView.findViewById(R.id.root);
            this.itemNameTv = itemView.findViewById(R.id.itemNameTv);

        }
    }
}
