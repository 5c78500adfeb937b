/*
 * Lists day names, each showing a tick when its bean's isSelect flag is set. Tapping a row flips
 * that flag inside the shared list and redraws every row, so the list itself carries the selection
 * for the owner to read back.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseHolder;
import com.galnorex.mesh.base.DefaultAdapter;
import com.galnorex.mesh.bean.DaySelectBean;

import java.util.List;

public class DaySelectAdapter extends DefaultAdapter<DaySelectBean> {
    public DaySelectAdapter(List<DaySelectBean> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<DaySelectBean> getHolder(View v, int viewType) {
        return new BaseHolder<DaySelectBean>(v) {
            @Override
            public void setData(DaySelectBean data, int position) {
                TextView nameTv = v.findViewById(R.id.nameTv);
                ImageView selectIv = v.findViewById(R.id.selectIv);
                // Reads the bean from the adapter's list by position rather than from the data
                // argument.
                DaySelectBean selectBean = mInfos.get(position);
                nameTv.setText(selectBean.name);
                if (selectBean.isSelect) {
                    selectIv.setVisibility(View.VISIBLE);
                } else {
                    selectIv.setVisibility(View.GONE);
                }
                // Toggles the bean in place, then notifyDataSetChanged rebinds every row so the
                // tick follows the flag.
                v.setOnClickListener(view -> {
                    mInfos.get(position).isSelect = !mInfos.get(position).isSelect;
                    notifyDataSetChanged();
                });
            }
        };
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_day_select;
    }
}
