/*
 * Bottom popup for a single switch device that is shown at once on construction and fills its
 * views only once, from SwitchBottomUiBean in initEvent. After that, updateByData redraws just the
 * dry contact mode label and setPower redraws just the power icon, so other itemData changes made
 * later do not appear. Taps become listener calls, and the pop never changes the power state on
 * its own.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.StringRes;
import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.SwitchBottomUiBean;
import com.galnorex.mesh.utils.LUtils;

public class SwitchBottomPop extends BottomPop {

    private Context mContext;
    private View contentView;
    private SwitchBottomListener switchBottomListener;
    private SwitchBottomLeftListener leftListener;
    private ImageView power;
    private SwitchBottomUiBean itemData;


    /**
     * itemData is kept by reference; setPower writes isOn back into it.
     */
    public SwitchBottomPop(@NonNull Context context, SwitchBottomUiBean itemData) {
        super(context);
        mContext = context;
        this.itemData = itemData;
        init();
        initEvent();
    }

    private void init() {
        contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_switch, null);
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

    private void initEvent() {
        TextView titleTv = contentView.findViewById(R.id.titleTv);
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        ImageView backIv = contentView.findViewById(R.id.backIv);
        titleTv.setText(R.string.setting);
        saveTv.setText(R.string.edit);
        ImageView deviceIconIv = contentView.findViewById(R.id.deviceIconIv);
        deviceIconIv.setImageResource(itemData.imageResOn);

        TextView deviceName = contentView.findViewById(R.id.deviceNameTv);
        deviceName.setText(itemData.name);
        // 长按设备名称 展示详细信息
        TextView deviceId = contentView.findViewById(R.id.deviceIdTv);
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceId);

        power = contentView.findViewById(R.id.powerIv);
        // Gateways get no power button; it stays GONE, and setPower then only changes its image.
        if (itemData.isGateway) {
            power.setVisibility(View.GONE);
        } else {
            power.setVisibility(View.VISIBLE);
        }

        // A zero resource keeps the text the layout already has.
        if (itemData.dryModeNameRes != 0) {
            TextView dryModeNameTv = contentView.findViewById(R.id.dryContactModeTv);
            dryModeNameTv.setText(itemData.dryModeNameRes);
        }

        // Zero keeps the edit label set above.
        if (itemData.rightTvResId != 0) {
            saveTv.setText(itemData.rightTvResId);
        }

        // INVISIBLE rather than GONE, so the back arrow keeps its space in the layout.
        if (itemData.isLeftVisiable) {
            backIv.setVisibility(View.VISIBLE);
        } else {
            backIv.setVisibility(View.INVISIBLE);
        }

        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_on);
        } else {
            power.setImageResource(R.drawable.device_setting_switch_off);
        }

        // Reports the current state, not the new one; the icon changes only when the caller
        // answers with setPower.
        power.setOnClickListener(v -> {
            if (switchBottomListener != null) {
                switchBottomListener.onSwitchPower(itemData.isOn);
            }
        });

        // Dismisses before calling back, as the save button below also does.
        backIv.setOnClickListener(v -> {
            dismiss();
            if (leftListener != null) {
                leftListener.onSwitchBottomLeftListener();
            }
        });

        contentView.findViewById(R.id.saveTv).setOnClickListener(v -> {
            dismiss();
            if (switchBottomListener != null) {
                switchBottomListener.onSwitchStartSetting();
            }
        });


    }

    @Override
    public void updateByData() {
        //干接点模式刷新
        if (itemData.dryModeNameRes != 0) {
            TextView dryModeNameTv = contentView.findViewById(R.id.dryContactModeTv);
            dryModeNameTv.setText(itemData.dryModeNameRes);
        }
    }

    // 修改右上角显示文字
    public void setSaveText(@StringRes int textId){
        // Overrides both the default edit label and rightTvResId set in initEvent.
        TextView saveTv = contentView.findViewById(R.id.saveTv);
        saveTv.setText(textId);
    }

    public void setSwitchBottomListener(SwitchBottomListener switchBottomListener) {
        this.switchBottomListener = switchBottomListener;
    }

    public void setLeftListener(SwitchBottomLeftListener listener) {
        leftListener = listener;
    }

    public void setPower(boolean isOn){
        itemData.isOn = isOn;
        updatePowerUI();
    }
    /**
     * Uses the same on/off drawable choice as initEvent.
     */
    private void updatePowerUI(){
        if (itemData.isOn) {
            power.setImageResource(R.drawable.device_setting_switch_on);
        } else {
            power.setImageResource(R.drawable.device_setting_switch_off);
        }
    }

    public interface SwitchBottomListener {
        void onSwitchPower(boolean isOn);

        void onSwitchStartSetting();
    }

    public interface SwitchBottomLeftListener {
        void onSwitchBottomLeftListener();
    }
}
