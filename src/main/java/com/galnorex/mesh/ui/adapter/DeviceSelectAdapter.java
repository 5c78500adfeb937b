/*
 * A BaseAdapter for an AdapterView that draws each device type as its name, with its icon on the
 * left and a tick shown only when the bean's isSelect is set. Selection lives in the beans, so
 * after changing it the caller must call notifyDataSetChanged to redraw.
 */
package com.galnorex.mesh.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemSelectTypeBean;

import java.util.ArrayList;

public class DeviceSelectAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<ItemSelectTypeBean> datas;

    public DeviceSelectAdapter(Context context, ArrayList<ItemSelectTypeBean> datas) {
        this.context = context;
        this.datas = datas;
    }

    @Override
    public int getCount() {
        return datas == null ? 0 : datas.size();
    }

    @Override
    public Object getItem(int i) {
        return datas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The position doubles as the id, so ids are not stable when the list changes.
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        // A new row is inflated on every call and the recycled view argument is ignored, so each
        // call costs a full inflation.
        View rootView = LayoutInflater.from(context).inflate(R.layout.item_device_type_select, viewGroup, false);
        ItemSelectTypeBean typeBean = datas.get(i);

        TextView deviceTv = rootView.findViewById(R.id.deviceTv);
        deviceTv.setText(typeBean.name);
        // The icon resource is placed as the left compound drawable, drawn at its intrinsic size.
        deviceTv.setCompoundDrawablesWithIntrinsicBounds(
                ContextCompat.getDrawable(context, typeBean.iconResource), null, null, null);

        ImageView selectIv = rootView.findViewById(R.id.selectIv);
        if (typeBean.isSelect) {
            selectIv.setVisibility(View.VISIBLE);
        } else {
            selectIv.setVisibility(View.GONE);
        }

        return rootView;
    }

}
