package com.galnorex.mesh.base;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Row holder of a {@link DefaultAdapter}: binds one item of type T to its row view.
 */
public abstract class BaseHolder<T> extends RecyclerView.ViewHolder implements View.OnClickListener {

    private OnViewClickListener mOnViewClickListener;

    public BaseHolder(View itemView) {
        super(itemView);
        itemView.setOnClickListener(this);
    }

    /** Shows data (the item at position) in the row. */
    public abstract void setData(T data, int position);

    @Override
    public void onClick(View view) {
        if (mOnViewClickListener != null) {
            mOnViewClickListener.onViewClick(view, getBindingAdapterPosition());
        }
    }

    void setOnItemClickListener(OnViewClickListener listener) {
        this.mOnViewClickListener = listener;
    }

    interface OnViewClickListener {
        void onViewClick(View view, int position);
    }
}
