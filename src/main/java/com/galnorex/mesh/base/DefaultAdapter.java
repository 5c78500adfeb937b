package com.galnorex.mesh.base;

import android.content.Context;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function3;

/**
 * RecyclerView adapter over a list of T. A subclass supplies rows in one of three ways:
 * <ul>
 * <li>getLayoutId(viewType) + getHolder(view, viewType): a row layout and a {@link BaseHolder};</li>
 * <li>getItemViewDelegate(): an {@link AdapterItemDelegate} that creates and binds each row;</li>
 * <li>the (context, list, layoutId) constructor + bindData(holder, data, position), with
 * {@link ViewHolder} helpers for the row's views.</li>
 * </ul>
 * A tap on a row reaches the listener set with setOnItemClickListener.
 */
public abstract class DefaultAdapter<T> extends RecyclerView.Adapter<BaseHolder<T>> {

    protected List<T> mInfos;
    protected Context mContext;
    private int mLayoutId;
    private OnRecyclerViewItemClickListener<T> mOnItemClickListener;

    public DefaultAdapter(List<T> infos) {
        this.mInfos = infos;
    }

    public DefaultAdapter(Context context, List<T> infos, int layoutId) {
        this.mContext = context;
        this.mInfos = infos;
        this.mLayoutId = layoutId;
    }

    @Override
    public BaseHolder<T> onCreateViewHolder(ViewGroup parent, final int viewType) {
        BaseHolder<T> holder;
        final AdapterItemDelegate<T> delegate = getItemViewDelegate();
        if (delegate != null) {
            holder = new DelegateHolder<>(delegate.onCreateView(parent), delegate, this);
        } else {
            View view = LayoutInflater.from(parent.getContext()).inflate(getLayoutId(viewType), parent, false);
            holder = getHolder(view, viewType);
            holder.setOnItemClickListener((view1, position) -> {
                if (mOnItemClickListener != null && position != RecyclerView.NO_POSITION
                        && mInfos != null && position < mInfos.size()) {
                    mOnItemClickListener.onItemClick(view1, viewType, mInfos.get(position), position);
                }
            });
        }
        return holder;
    }

    @Override
    public void onBindViewHolder(BaseHolder<T> holder, int position) {
        holder.setData(mInfos.get(position), position);
    }

    @Override
    public int getItemCount() {
        return mInfos == null ? 0 : mInfos.size();
    }

    public List<T> getInfos() {
        return mInfos;
    }

    public T getItem(int position) {
        return mInfos == null ? null : mInfos.get(position);
    }

    /** Row layout of viewType; by default the one given to the (context, list, layoutId) constructor. */
    public int getLayoutId(int viewType) {
        return mLayoutId;
    }

    /** Holder of a row view; by default one that calls bindData. */
    @SuppressWarnings("unchecked")
    public BaseHolder<T> getHolder(View v, int viewType) {
        return (BaseHolder<T>) (BaseHolder<?>) new ViewHolder(v, this);
    }

    /** A delegate that creates and binds each row, or null to use getLayoutId/getHolder. */
    public AdapterItemDelegate<T> getItemViewDelegate() {
        return null;
    }

    /** Binds data to the row of holder (the (context, list, layoutId) form); returns data. */
    public T bindData(ViewHolder holder, T data, int absoluteAdapterPosition) {
        return data;
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener<T> listener) {
        this.mOnItemClickListener = listener;
    }

    private void dispatchClick(View view, T data, int position) {
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, getItemViewType(position), data, position);
        }
    }

    public interface OnRecyclerViewItemClickListener<T> {
        void onItemClick(View view, int viewType, T data, int position);
    }

    /** Creates a row view and binds an item to it; listener reports a tap on the row. */
    public interface AdapterItemDelegate<T> {
        View onCreateView(ViewGroup parent);

        void onBindView(View view, T data, int position, Function3<View, T, Integer, Unit> listener);
    }

    /** Row holder of the (context, list, layoutId) form, with lookups of the row's views. */
    public static class ViewHolder extends BaseHolder<Object> {
        private final SparseArray<View> mViews = new SparseArray<>();
        private final DefaultAdapter<?> mAdapter;

        ViewHolder(View itemView, DefaultAdapter<?> adapter) {
            super(itemView);
            this.mAdapter = adapter;
        }

        @Override
        @SuppressWarnings({"unchecked", "rawtypes"})
        public void setData(Object data, int position) {
            ((DefaultAdapter) mAdapter).bindData(this, data, position);
        }

        public ViewHolder setText(int viewId, CharSequence text) {
            getTextView(viewId).setText(text);
            return this;
        }

        public TextView getTextView(int viewId) {
            View view = mViews.get(viewId);
            if (view == null) {
                view = itemView.findViewById(viewId);
                mViews.put(viewId, view);
            }
            return (TextView) view;
        }
    }

    private static class DelegateHolder<T> extends BaseHolder<T> {
        private final AdapterItemDelegate<T> mDelegate;
        private final DefaultAdapter<T> mAdapter;

        DelegateHolder(View itemView, AdapterItemDelegate<T> delegate, DefaultAdapter<T> adapter) {
            super(itemView);
            this.mDelegate = delegate;
            this.mAdapter = adapter;
        }

        @Override
        public void setData(T data, int position) {
            mDelegate.onBindView(itemView, data, position, (view, item, pos) -> {
                mAdapter.dispatchClick(view, item, pos);
                return Unit.INSTANCE;
            });
        }
    }
}
