/*
 * Binds the MessageItem list it shares with its owner to rows. Each row is an inflated item layout
 * wrapped in a SlidingDeleteSlideView, with its ViewHolder kept in the tag. The read state picks
 * the text colour and icon, an optional long-press mode highlights positions found in
 * checkedItemMap, and the row's delete area reports its position to the OnDeleteListener.
 */
package com.brisarix.message;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.galnorex.ble.R;

import java.util.HashMap;
import java.util.List;

public class SlideAdapter extends BaseAdapter {
    private SlidingDeleteSlideView.OnSlideListener onSlideListener;
    private OnDeleteListener onDeleteListen;
    private Context context;
    private LayoutInflater mInflater;
    private List<MessageItem> mMessageItems;
    private boolean isLongState;
    private Drawable longStateItemCheckedBg;
    private HashMap<Integer, Boolean> checkedItemMap = new HashMap<>();

    public SlideAdapter(Context context, List<MessageItem> mMessageItems, LayoutInflater mInflater,
                        SlidingDeleteSlideView.OnSlideListener onSlideListener, OnDeleteListener onDeleteListen) {
        this.context = context;
        this.mInflater = mInflater;
        this.mMessageItems = mMessageItems;
        this.onSlideListener = onSlideListener;
        this.onDeleteListen = onDeleteListen;
    }

    public int getCount() {
        return mMessageItems.size();
    }

    public Object getItem(int position) {
        return mMessageItems.get(position);
    }

    public long getItemId(int position) {
        // Ids are positions, so they shift when an item above is removed.
        return position;
    }

    public View getView(final int position, final View convertView, ViewGroup parent) {
        // Recycled views are assumed to be slide views this adapter created.
        SlidingDeleteSlideView slideView = (SlidingDeleteSlideView) convertView;

        ViewHolder holder;

        if (slideView == null) {
            View itemView = mInflater.inflate(R.layout.message_list_item, null);

            slideView = new SlidingDeleteSlideView(context);
            slideView.setContentView(itemView);

            holder = new ViewHolder(slideView);
            slideView.setOnSlideListener(onSlideListener);
            slideView.setTag(holder);
        } else {
            holder = (ViewHolder) slideView.getTag();
        }
        MessageItem item = mMessageItems.get(position);
        item.slideView = slideView;
        // The row is collapsed on every bind, so a reused view that was open for another item does
        // not appear open here.
        item.slideView.shrinkByFast();

        // Backgrounds change only in long-press mode; otherwise the row keeps whatever background
        // it already has.
        if (isLongState) {
            if (checkedItemMap.containsKey(position)) {
                holder.xlist_item_relayout.setBackgroundDrawable(longStateItemCheckedBg);
            } else {
                holder.xlist_item_relayout.setBackgroundColor(Color.WHITE);
            }
        }
        // Any nonzero iRead counts as read and gives grey text and the read icon; 0 gives black
        // text and the unread icon.
        if (item.iRead != 0) {
            holder.title.setTextColor(Color.GRAY);
            holder.msg.setTextColor(Color.GRAY);
            holder.icon.setBackgroundResource(R.drawable.message_read);
        } else {
            holder.title.setTextColor(Color.BLACK);
            holder.msg.setTextColor(Color.BLACK);
            holder.icon.setBackgroundResource(R.drawable.message_noread);

        }
        holder.icon.setImageResource(item.iconRes);
        holder.title.setText(item.title);
        holder.msg.setText(item.msg);

        // Replaced on every bind, so a reused row reports the position it shows now, not the one
        // it first held.
        holder.deleteHolder.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                onDeleteListen.onDelete(convertView, position);
            }
        });
        return slideView;
    }

    private static class ViewHolder {
        public ImageView icon;
        public TextView title;
        public TextView msg;
        public ViewGroup deleteHolder;
        public RelativeLayout xlist_item_relayout;

        /**
         * Looks up each child view once per created row.
         */
        ViewHolder(View view) {
            xlist_item_relayout = (RelativeLayout) view.findViewById(R.id.xlist_item_relayout);
            icon = (ImageView) view.findViewById(butterknife.R.id.icon);
            title = (TextView) view.findViewById(butterknife.R.id.title);
            msg = (TextView) view.findViewById(R.id.msg);
            deleteHolder = (ViewGroup) view.findViewById(R.id.holder);
        }
    }

    /**
     * Visible rows repaint only after notifyDataSetChanged.
     */
    public void setIsLongState(boolean isLongState) {
        this.isLongState = isLongState;

    }

    public void setCheckItemMap(HashMap<Integer, Boolean> checkedItemMap) {
        // Keeps the caller's map itself. Only key presence is tested, so the Boolean values do not
        // matter, and the keys are list positions.
        this.checkedItemMap = checkedItemMap;
    }

    public interface OnDeleteListener {
        void onDelete(View view, int position);
    }
}
