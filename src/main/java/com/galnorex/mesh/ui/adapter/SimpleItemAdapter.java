/*
 * Binds SimpleItemBean data into item_simple_item rows. Each row has a title and content text, an
 * optional leading icon, an optional arrow whose drawable can be replaced, and an optional on/off
 * switch image. Clicks are reported to the listener either from the whole row or only from the
 * arrow, depending on an adapter-wide flag. setArrowDrawable and isOnlyClickRightArrowWork affect
 * rows bound after the call.
 */
package com.galnorex.mesh.ui.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.galnorex.ble.R;
import com.galnorex.mesh.base.BaseHolder;
import com.galnorex.mesh.base.DefaultAdapter;
import com.galnorex.mesh.bean.SimpleItemBean;

import java.util.List;

/**
 * 简单条目适配器
 */
public class SimpleItemAdapter extends DefaultAdapter<SimpleItemBean> {

    /**
     * May be null; each click handler checks it at click time, so rows bound before setListener
     * still report clicks once it is set.
     */
    SimpleItemListener listener;
    private boolean isOnlyRightArrowWork = false;
    /**
     * The value -1 means the arrow keeps the drawable defined in the layout.
     */
    private int arrowId   = -1;

    public SimpleItemAdapter(List<SimpleItemBean> infos) {
        super(infos);
    }

    public void setArrowDrawable(int arrowId) {
        this.arrowId = arrowId;
    }

    @Override
    public BaseHolder<SimpleItemBean> getHolder(View v, int viewType) {
        return new BaseHolder<SimpleItemBean>(v) {
            @Override
            public void setData(SimpleItemBean data, int position) {
                // The title, content, arrow and power settings are read from mInfos at this
                // position, while the leading icon is read from the data argument.
                SimpleItemBean bean = mInfos.get(position);
                TextView titleTv = v.findViewById(R.id.titleTv);
                titleTv.setText(bean.getTitle());

                TextView contentTv = v.findViewById(R.id.contentTv);
                contentTv.setText(bean.getContent());

                ImageView arrowIv = v.findViewById(R.id.arrowIv);
                ImageView powerIv = v.findViewById(R.id.powerIv);

                ImageView startIv = v.findViewById(R.id.ivStart);
                // A resId of -1 clears and hides the leading icon with GONE, so it takes no space.
                // The arrow and power images use INVISIBLE instead, which keeps their space in the
                // row.
                if (data.getResId() != -1) {
                    startIv.setVisibility(View.VISIBLE);
                    startIv.setImageResource(data.getResId());
                } else {
                    startIv.setImageDrawable(null);
                    startIv.setVisibility(View.GONE);
                }

                if (bean.isShowArrow()) {
                    arrowIv.setVisibility(View.VISIBLE);
                    // When no arrow drawable has been set, the image is left untouched and keeps
                    // its layout default.
                    if (arrowId != -1) {
                        arrowIv.setImageResource(arrowId);
                    }
                } else {
                    arrowIv.setVisibility(View.INVISIBLE);
                }

                if (bean.isShowPowerIcon()) {
                    powerIv.setVisibility(View.VISIBLE);
                } else {
                    powerIv.setVisibility(View.INVISIBLE);
                }

                // The switch image is set even when the icon is hidden, so it is already correct
                // if it is shown later.
                if (bean.isPowerOn()) {
                    powerIv.setImageResource(R.drawable.switch_on);
                } else {
                    powerIv.setImageResource(R.drawable.switch_off);
                }

                // When the flag is true, only the arrow is given a click listener. In both cases
                // the view passed to onItemClick is the clicked view, either the arrow or the row.
                if (isOnlyRightArrowWork) {
                    arrowIv.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    });
                } else {
                    v.setOnClickListener(v -> {
                        if (listener != null) {
                            listener.onItemClick(v, position);
                        }
                    });
                }
            }


        };
    }

    @Override
    public int getLayoutId(int viewType) {
        return R.layout.item_simple_item;
    }

    public interface SimpleItemListener {
        void onItemClick(View v, int position);
    }

    public void setListener(SimpleItemListener listener) {
        this.listener = listener;
    }

    /**
     * Takes a boxed Boolean, so passing null throws a NullPointerException when it is unboxed into
     * the primitive field.
     */
    public void isOnlyClickRightArrowWork(Boolean cc){
        isOnlyRightArrowWork = cc;
    }
}
