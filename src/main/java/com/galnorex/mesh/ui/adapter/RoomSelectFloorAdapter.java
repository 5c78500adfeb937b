/*
 * Lists floor choices, each Bean holding a floor key, and displays them through the DefaultAdapter
 * base using the item_room_select_floor layout, with the shown text coming from
 * LUtils.getRoomFloorCnName.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.View;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseHolder;
import com.galnorex.mesh.base.DefaultAdapter;
import com.galnorex.mesh.utils.LUtils;

import java.util.List;

public class RoomSelectFloorAdapter extends DefaultAdapter<RoomSelectFloorAdapter.Bean> {

    public RoomSelectFloorAdapter(List<Bean> infos) {
        super(infos);
    }

    @Override
    public BaseHolder<Bean> getHolder(View v, int viewType) {
        return new BaseHolder<Bean>(v) {
            @Override
            public void setData(Bean data, int position) {
                // The TextView is looked up again on every bind instead of being kept in the
                // holder.
                TextView nameTv = v.findViewById(R.id.nameTv);
                nameTv.setText(LUtils.getRoomFloorCnName(data.floorName));
            }
        };
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_room_select_floor;
    }


    /**
     * Holds the raw floor key; it is converted to display text only when the row is bound.
     */
    public static final class Bean {
        public String floorName;

        public Bean(String floorName) {
            this.floorName = floorName;
        }
    }
}
