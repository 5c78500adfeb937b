/*
 * Lists items for firmware update in two sections: mDatas first, then a title row, then
 * mNonResponseDatas. getItemCount and getItemViewType map flat positions onto these sections, and
 * each holder turns its position back into an index into its own list. Each item row shows a
 * signal icon, a name, versions and a checkbox. The checkbox state is written into the bean and
 * reported to OnFirmwareUpdateListener, and on every bind that listener also receives the row's
 * update view to set up. isShowUpdate is fixed at construction.
 */
package com.galnorex.mesh.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.ItemFirmwareUpdateBean;

import java.util.List;

public class FirmwareUpdateAdapter extends RecyclerView.Adapter {
    /**
     * View types. TYPE_NON marks a position that neither section claims, and it is drawn as an
     * empty text row.
     */
    private static final int TYPE_RESPONSE = 0;
    private static final int TYPE_TITLE = 1;
    private static final int TYPE_NON_RESPONSE = 2;
    private static final int TYPE_NON = 3;
    List<ItemFirmwareUpdateBean> mDatas;
    List<ItemFirmwareUpdateBean> mNonResponseDatas;
    private Context context;
    OnFirmwareUpdateListener listener;
    private boolean isShowUpdate = true;

    public FirmwareUpdateAdapter(Context context, boolean isShowUpdate, List<ItemFirmwareUpdateBean> mDatas, List<ItemFirmwareUpdateBean> mNonResponseDatas, OnFirmwareUpdateListener listener) {
        this.mDatas = mDatas;
        this.mNonResponseDatas = mNonResponseDatas;
        this.context = context;
        this.listener = listener;
        this.isShowUpdate = isShowUpdate;
    }

    public List<ItemFirmwareUpdateBean> getmDatas() {
        return mDatas;
    }

    public void setmDatas(List<ItemFirmwareUpdateBean> mDatas) {
        this.mDatas = mDatas;
    }

    public List<ItemFirmwareUpdateBean> getmNonResponseDatas() {
        return mNonResponseDatas;
    }

    public void setmNonResponseDatas(List<ItemFirmwareUpdateBean> mNonResponseDatas) {
        this.mNonResponseDatas = mNonResponseDatas;
    }

    public OnFirmwareUpdateListener getListener() {
        return listener;
    }

    public void setListener(OnFirmwareUpdateListener listener) {
        this.listener = listener;
    }

    /**
     * setOnCheckedChangeListener is called on each checkbox change with the bean and its new
     * state. onClick is called on every bind with the row's update view, not on a tap.
     */
    public interface OnFirmwareUpdateListener {
        void setOnCheckedChangeListener(ItemFirmwareUpdateBean bean, boolean isChecked);

        void onClick(ItemFirmwareUpdateBean bean, TextView updateTv);
    }


    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_RESPONSE) {
            // Inflated with no parent, so the layout params of the XML root are not applied.
            return new ResponseViewHolder(View.inflate(context, R.layout.item_firmware_update, null));
        } else if (viewType == TYPE_TITLE) {
            // The title row is a bare TextView that holds a string resource.
            return new TitleViewHolder(new TextView(context));
        } else if (viewType == TYPE_NON_RESPONSE) {
            return new NonResponseViewHolder(View.inflate(context, R.layout.item_firmware_update, null));
        }
        return new NullViewHolder(new TextView(context));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ResponseViewHolder) {
            ((ResponseViewHolder) holder).setData(position);
        } else if (holder instanceof TitleViewHolder) {
            ((TitleViewHolder) holder).setData(context.getText(R.string.update_firmware_warming_title).toString());
        } else if (holder instanceof NonResponseViewHolder) {
            ((NonResponseViewHolder) holder).setData(position);
        } else if (holder instanceof NullViewHolder) {
            ((NullViewHolder) holder).setData("");
        }
    }

    @Override
    public int getItemCount() {
        int dataCount = mDatas == null ? 0 : mDatas.size();
        int nonResponseCount = mNonResponseDatas == null ? 0 : mNonResponseDatas.size();
        // Adds one slot for the title whenever either list is non-empty. For example, 2 and 3
        // items give 2 + 3 + 1 = 6, and two empty lists give 0.
        return dataCount + nonResponseCount + ((dataCount != 0 || nonResponseCount != 0) ? 1 : 0);
    }

    @Override
    public int getItemViewType(int position) {
        // Both lists are read directly here, so each must be non-null once rows are laid out. With
        // 2 and 3 items, positions 0–1 are responding rows, 2 is the title and 3–5 are
        // non-responding rows. With 2 and 0 items the count is 3, so position 2 falls through to
        // TYPE_NON and an empty row takes the title's place.
        if (mDatas.size() > 0 && position < mDatas.size()) {
            return TYPE_RESPONSE;
        } else if (mNonResponseDatas.size() > 0) {
            if (position == mDatas.size()) {
                return TYPE_TITLE;
            } else if (position >= mDatas.size() + 1) {
                return TYPE_NON_RESPONSE;
            }
        }
        return TYPE_NON;
    }

    class ResponseViewHolder extends RecyclerView.ViewHolder {
        View view;

        public ResponseViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }

        public void setData(int position) {
            ItemFirmwareUpdateBean item = mDatas.get(position);
            if (item != null) {

                ImageView signalIv = (ImageView) view.findViewById(R.id.signalIv);
                // Signal bars: above -70 gives three, above -85 gives two, anything else gives
                // one. So -70 exactly shows two and -85 shows one.
                if (item.signoreStrength > -70) {
                    signalIv.setImageResource(R.drawable.signal_3);
                } else if (item.signoreStrength > -85) {
                    signalIv.setImageResource(R.drawable.signal_2);
                } else {
                    signalIv.setImageResource(R.drawable.signal_1);
                }

                CheckBox checkBox = (CheckBox) view.findViewById(com.facebook.R.id.checkbox);
                // GONE removes the box when it is not wanted. INVISIBLE keeps its space when
                // neither isMcuNeedToUpdate nor isBluetoothNeedToUpdate is set, so rows stay
                // aligned.
                if (item.isShowCheckBox) {
                    if (item.isMcuNeedToUpdate || item.isBluetoothNeedToUpdate) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }

                // Cleared first so that a recycled holder's old listener, which is bound to
                // another position, is not fired by the setChecked below.
                checkBox.setOnCheckedChangeListener(null);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    mDatas.get(position).isChecked = isChecked;
                    if (listener != null) {
                        listener.setOnCheckedChangeListener(item, isChecked);
                    }
                });

                // The new listener is already attached, so if the recycled box was in the other
                // state this call triggers it. It then writes the same value back and reports it
                // to the listener.
                checkBox.setChecked(mDatas.get(position).isChecked);

                TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
                if (item.signoreStrength < 0) {
                    // Negative strengths are shown with 100 added, so -65 appears as "RSSI:35".
                    nameTv.setText(item.name + " / RSSI:" + (item.signoreStrength + 100));
                } else {
                    nameTv.setText(item.name);
                }
                TextView firmVersionTv = (TextView) view.findViewById(R.id.firmVersionTv);
                TextView mcuVersionTv = (TextView) view.findViewById(R.id.tv_mcu_version);
                firmVersionTv.setText(item.version);
                mcuVersionTv.setText(item.mcuVersion);

                TextView updateTv = (TextView) view.findViewById(R.id.updateTv);

                // Nothing here sets these views back to VISIBLE. isShowUpdate has no setter, so
                // every responding row shares one setting for the adapter's life.
                if (isShowUpdate) {
                    updateTv.setVisibility(View.VISIBLE);
                } else {
                    updateTv.setVisibility(View.INVISIBLE);
                    mcuVersionTv.setVisibility(View.INVISIBLE);
                    firmVersionTv.setVisibility(View.INVISIBLE);
                }

                // Hands the update view to the listener on every bind, so the listener sets its
                // text and click handling.
                if (listener != null) {
                    listener.onClick(item, updateTv);
                }
            }
        }
    }

    class NonResponseViewHolder extends RecyclerView.ViewHolder {
        View view;

        public NonResponseViewHolder(View itemView) {
            super(itemView);
            this.view = itemView;
        }

        public void setData(int position) {
            // Skips past the responding rows and the title. With 2 responding items, position 3
            // maps to index 0.
            ItemFirmwareUpdateBean item = mNonResponseDatas.get(position - 1 - mDatas.size());
            if (item != null) {
                ImageView signalIv = (ImageView) view.findViewById(R.id.signalIv);
                if (item.signoreStrength > -70) {
                    signalIv.setImageResource(R.drawable.signal_3);
                } else if (item.signoreStrength > -85) {
                    signalIv.setImageResource(R.drawable.signal_2);
                } else {
                    signalIv.setImageResource(R.drawable.signal_1);
                }
                // Unlike responding rows, the name carries no RSSI suffix, no MCU version is
                // shown, and isShowUpdate is not applied.
                TextView nameTv = (TextView) view.findViewById(R.id.nameTv);
                nameTv.setText(item.name);
                TextView firmVersionTv = (TextView) view.findViewById(R.id.firmVersionTv);
                firmVersionTv.setText(item.version);

                CheckBox checkBox = (CheckBox) view.findViewById(com.facebook.R.id.checkbox);
                if (item.isShowCheckBox) {
                    if (item.isMcuNeedToUpdate || item.isBluetoothNeedToUpdate) {
                        checkBox.setVisibility(View.VISIBLE);
                    } else {
                        checkBox.setVisibility(View.INVISIBLE);
                    }
                } else {
                    checkBox.setVisibility(View.GONE);
                }

                checkBox.setOnCheckedChangeListener(null);
                checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
                    mNonResponseDatas.get(position - 1 - mDatas.size()).isChecked = isChecked;
                    if (listener != null) {
                        listener.setOnCheckedChangeListener(item, isChecked);
                    }
                });
                checkBox.setChecked(mNonResponseDatas.get(position - 1 - mDatas.size()).isChecked);

                TextView updateTv = (TextView) view.findViewById(R.id.updateTv);
                if (listener != null) {
                    listener.onClick(item, updateTv);
                }
            }
        }
    }

    class TitleViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public TitleViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        public void setData(String title) {
            textView.setText(title);
        }
    }

    /**
     * Holder for TYPE_NON positions, always bound with empty text.
     */
    class NullViewHolder extends RecyclerView.ViewHolder {
        TextView textView;

        public NullViewHolder(View itemView) {
            super(itemView);
            textView = (TextView) itemView;
        }

        public void setData(String title) {
            textView.setText(title);
        }
    }
}
