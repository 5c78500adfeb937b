/*
 * Bottom-anchored popup for a wall socket's right-hand power, lock and selection controls, driven
 * by a PowerpointBottomUiBean that it reads and partly mutates. The constructor inflates and shows
 * the layout, finds the views, wires the clicks, then paints from the bean through updateByData.
 * Each click handler that changes the bean calls updateByData again. Power taps and the save
 * action are reported through Listener, while toggling the selection mark only changes the bean.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.PowerpointBottomUiBean;
import com.galnorex.mesh.utils.LUtils;

/**
 * <pre>
 *     prodname    : mesh
 *     desc        : 墙插的DevicePop
 * </pre>
 */
public class VerticalSocketPop extends BottomPop {

    private ImageView backIv;

    private TextView titleTv;

    private TextView saveTv;

    private TextView deviceNameTv;

    private TextView deviceIdTv;

    private ImageView deviceIconIv;

    private View contentView;

    private Context mContext;

    private ImageView rightSelectIv;

    private TextView rightPowerIv;

    private ImageView rightLockIv;

    private VerticalSocketPop.Listener listener;

    private PowerpointBottomUiBean itemData;


    /**
     * Same fixed order as ThermostatBottomPop: inflate and show, find views, attach listeners,
     * then paint.
     */
    public VerticalSocketPop(Context context, PowerpointBottomUiBean itemData) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        init();
        initView();
        initEvent();
        updateByData();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_vertical_socket, null);

        setTouchable(true);
        setFocusable(true);
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);

        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);

    }

    private void initView() {

        //ActionBar
        titleTv = contentView.findViewById(R.id.titleTv);
        saveTv = contentView.findViewById(R.id.saveTv);

        //中间内容
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
        deviceIconIv = contentView.findViewById(R.id.deviceIconIv);

        backIv = contentView.findViewById(R.id.backIv);
        rightSelectIv = contentView.findViewById(R.id.rightSelectIv);
        rightPowerIv = contentView.findViewById(R.id.rightPowerIv);
        rightLockIv = contentView.findViewById(R.id.rightLockIv);

        titleTv.setText(R.string.setting);
        saveTv.setText(R.string.edit);
    }

    private void initEvent() {
        // Back only dismisses; unlike the save action it notifies nobody.
        backIv.setOnClickListener(view -> dismiss());
        saveTv.setOnClickListener(view -> {
            dismiss();
            if (listener != null) {
                listener.onPowerpointStartSetting();
            }
        });
        // A power tap always marks the right side selected, notifies, then repaints. rightPowerOn
        // is not changed here, so the icon changes only after the caller updates the bean and
        // calls updateByData.
        rightPowerIv.setOnClickListener(view -> {
            itemData.isRightSelectValid = true;
            if (listener != null) {
                listener.onPowerpointRightPower();
            }
            updateByData();
        });
        rightSelectIv.setOnClickListener(view -> {
            // Flips the selection mark and repaints without notifying the listener.
            itemData.isRightSelectValid = !itemData.isRightSelectValid;
            updateByData();
        });
    }

    public void setSaveText(int strResId) {
        saveTv.setText(strResId);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onPowerpointStartSetting();

        void onPowerpointRightPower();
    }

    public interface PowerPointBottomListener {
        void onPowerPointBottomListener();
    }

    /**
     * 全部根据Bean进行初始化
     */
    @Override
    public void updateByData() {
        //icon
        deviceIconIv.setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        if (itemData.isNeedShowSelectUi) {
            //底部可选中的控件改成可见
            rightSelectIv.setVisibility(View.VISIBLE);
        } else {
            // GONE removes the selection mark's space when the bean does not ask for it.
            rightSelectIv.setVisibility(View.GONE);
        }
        boolean isLeftDeviceSelect = itemData.isLeftSelectValid;
        boolean isRightDeviceSelect = itemData.isRightSelectValid;
        if (isRightDeviceSelect) {
            rightSelectIv.setImageResource(R.drawable.icon_selected);
        } else {
            rightSelectIv.setImageResource(R.drawable.icon_unselect);
        }

        if (itemData.rightTvResId != 0) {
            saveTv.setText(itemData.rightTvResId);
        }
        // The back button is only ever made visible here: a shown one is never hidden again, and a
        // hidden one stays hidden unless isLeftVisiable is true.
        if (itemData.isLeftVisiable) {
            backIv.setVisibility(View.VISIBLE);
        }

        if (itemData.isNeedShowLockUi) {
            rightLockIv.setVisibility(View.VISIBLE);

        } else {
            rightLockIv.setVisibility(View.INVISIBLE);
        }

        // With the child lock on, the power control is unclickable. isLockCanSelectPower is
        // checked afterwards and overrides this, so with both true power stays clickable.
        if (itemData.rightLockOn) {
            rightLockIv.setImageResource(R.drawable.device_settings_childlock_locked);
            rightPowerIv.setClickable(false);
        } else {
            rightLockIv.setImageResource(R.drawable.device_settings_childlock_unlocked);
            rightPowerIv.setClickable(true);
        }

        if (itemData.isLockCanSelectPower) {
            rightPowerIv.setClickable(true);
        }

        //数据变更，根据数据布局
        Drawable drawableOff = ContextCompat.getDrawable(mContext, R.drawable.device_setting_switch_off_small);
        Drawable drawableOn = ContextCompat.getDrawable(mContext, R.drawable.device_setting_switch_on_small);

        String on = mContext.getString(R.string.socket_on);
        String off = mContext.getString(R.string.socket_off);
        // The drawable is placed above the power label and chosen from the bean's rightPowerOn.
        if (itemData.rightPowerOn) {
            rightPowerIv.setCompoundDrawablesWithIntrinsicBounds(null, drawableOff, null, null);
        } else {
            rightPowerIv.setCompoundDrawablesWithIntrinsicBounds(null, drawableOn, null, null);
        }

    }

}
