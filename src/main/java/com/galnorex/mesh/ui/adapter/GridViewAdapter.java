/*
 * GridView adapter that builds each cell in code as a single TextView, with no layout file. The
 * icon is drawn above the name as a compound drawable. The data list is swapped in through
 * setDatas, and getCount, getItem and getView all read that one list.
 */
package com.galnorex.mesh.ui.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.mesh.bean.gvp.LargeListItemUiBean;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView cells of device kinds: each shows the item's icon (the "on" icon when isOn, else the
 * "off" one) above its name.
 */
public class GridViewAdapter extends BaseAdapter {

    private final Context context;
    private List<LargeListItemUiBean> datas = new ArrayList<>();

    public GridViewAdapter(Context context) {
        this.context = context;
    }

    /**
     * A null list becomes an empty one, so getCount returns 0. The list passed in is kept by
     * reference, and this method does not call notifyDataSetChanged.
     */
    public void setDatas(List<LargeListItemUiBean> datas) {
        this.datas = datas == null ? new ArrayList<>() : datas;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The item id is simply the position.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView cell = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
        // This setup runs only when no view was passed in; a recycled TextView already carries it.
        if (convertView == null) {
            cell.setGravity(Gravity.CENTER);
            // Converts 8dp to pixels. For example, density 2.0 gives 16px of padding and 8px
            // between the icon and the text.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            cell.setPadding(pad, pad, pad, pad);
            cell.setCompoundDrawablePadding(pad / 2);
            cell.setLayoutParams(new AbsListView.LayoutParams(
                    AbsListView.LayoutParams.MATCH_PARENT, AbsListView.LayoutParams.WRAP_CONTENT));
        }
        LargeListItemUiBean bean = datas.get(position);
        cell.setText(bean.name);
        int icon = bean.isOn ? bean.imageResOn : bean.imageResOff;
        // An icon value of 0 means no drawable is set, so the cell shows only the name.
        cell.setCompoundDrawablesWithIntrinsicBounds(null,
                icon != 0 ? ContextCompat.getDrawable(context, icon) : null, null, null);
        return cell;
    }
}
