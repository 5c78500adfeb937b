/*
 * Bottom popup for a wall switch with one, two or three channels, picked by looking up the
 * device's hardware name in PopType: TSS_1 gets one channel, TSS_2 two, TSS_3 three. Any other
 * name still inflates the three-channel layout but wires only the first channel. The constructor
 * inflates and shows the popup, binds views, attaches click handlers and paints switch states, in
 * that order, because each step reads fields set by the one before. A channel tap flips its power
 * state in the shared itemData panel data, repaints the button and reports the new state to the
 * Listener. Save/Edit dismisses the popup and asks the listener to start settings.
 */
package com.galnorex.mesh.view.bottompop;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.T3SwitchBottomUiBean;
import com.galnorex.mesh.bean.database2uidata.PopType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.utils.LUtils;

public class T3SwitchControlPop extends BottomPop {
    private Context mContext;
    private View contentView;
    private View backIv;

    /**
     * Stored by reference from the caller: the click handlers write power states and
     * channel-enable flags straight into its panelModeData, so the caller sees every change
     * without any return value.
     */
    private T3SwitchBottomUiBean itemData;
    private DeviceEntity deviceEntity;
    private TextView deviceNameTv, deviceIdTv, findmeIv;
    /**
     * The second and third switches and their select icons stay null unless the hardware type has
     * those channels; each later use is guarded by the same PopType check.
     */
    private ImageButton tp_switch1, tp_switch2, tp_switch3;
    private ImageView deviceDimmerSelectIv1, deviceDimmerSelectIv2, deviceDimmerSelectIv3;
    private Listener listener;

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * onT3Switch receives the new on/off state and a channel code: 1 for the first channel, 2 for
     * the second, 4 for the third.
     */
    public interface Listener {
        void onT3SwitchStartSetting();
        void onT3Switch(boolean isOn, int type);
        void onFindMe();
    }

    /**
     * The order matters: fbid needs contentView from init, initEvent needs the bound views, and
     * updateByData paints buttons that must already exist.
     */
    public T3SwitchControlPop(Context context, T3SwitchBottomUiBean itemData,DeviceEntity deviceEntity) {
        super(context);
        this.mContext = context;
        this.itemData = itemData;
        this.deviceEntity = deviceEntity;
        init();
        fbid();
        initEvent();
        updateByData();
    }

    private void init() {
        // The layout sets how many channel views exist, so it must agree with the PopType checks
        // in fbid, initEvent and updateByData.
        if (PopType.TSS_1.equals(PopType.getByName(deviceEntity.getHardwareName()))){
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3switch1, null);
        }else if (PopType.TSS_2.equals(PopType.getByName(deviceEntity.getHardwareName()))){
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3switch2, null);
        }else {
            contentView = LayoutInflater.from(mContext).inflate(R.layout.pop_device_t3switch3, null);
        }

        setTouchable(true);
        setFocusable(true);
        // Returning false lets every touch go on to normal handling instead of being swallowed
        // here.
        setTouchInterceptor((v, event) -> false);
        setAnimationStyle(R.style.DeviceSetPop);
        setBackgroundDrawable(ContextCompat.getDrawable(mContext, android.R.color.transparent));
        setWidth(WindowManager.LayoutParams.MATCH_PARENT);
        setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        setContentView(contentView);
        // The popup is shown here, before its views are bound, so constructing it is enough to
        // display it.
        showAtLocation(contentView, Gravity.BOTTOM, 0, 0);
    }

    private void fbid() {
        backIv = contentView.findViewById(R.id.backIv);
        findmeIv = (TextView) contentView.findViewById(R.id.findmeIv);
        tp_switch1 = (ImageButton)contentView.findViewById(R.id.tp_switch1);
        deviceDimmerSelectIv1 = (ImageView)contentView.findViewById(R.id.deviceDimmerSelectIv1);
        // Second-channel views exist only in the TSS_2 and TSS_3 layouts; looking them up
        // elsewhere would return null.
        if (PopType.TSS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
            tp_switch2 = (ImageButton)contentView.findViewById(R.id.tp_switch2);
            deviceDimmerSelectIv2 = (ImageView)contentView.findViewById(R.id.deviceDimmerSelectIv2);
        }
        if (PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
            tp_switch3 = (ImageButton)contentView.findViewById(R.id.tp_switch3);
            deviceDimmerSelectIv3 = (ImageView)contentView.findViewById(R.id.deviceDimmerSelectIv3);
        }
        deviceNameTv = contentView.findViewById(R.id.deviceNameTv);
        deviceIdTv = contentView.findViewById(R.id.deviceIdTv);
    }

    private void initEvent() {
        ((TextView) contentView.findViewById(R.id.titleTv)).setText(R.string.setting);
        ((ImageView) contentView.findViewById(R.id.deviceIconIv)).setImageResource(itemData.imageResOn);
        deviceNameTv.setText(itemData.name);

        // 处理长按显示网络设备id
        LUtils.processNewDeviceItemLongClickIdShow(itemData.modelId, deviceIdTv);

        // The check icon only toggles whether channel 1 is included (firstChannelEnabel) and swaps
        // the icon; no device command is sent.
        deviceDimmerSelectIv1.setOnClickListener(v -> {
            if (itemData.panelModeData.firstChannelEnabel){
                itemData.panelModeData.firstChannelEnabel = false;
                deviceDimmerSelectIv1.setImageResource(R.drawable.icon_unselect);
            }else {
                itemData.panelModeData.firstChannelEnabel = true;
                deviceDimmerSelectIv1.setImageResource(R.drawable.icon_selected);
            }
        });
        // Scene/schedule mode shows the per-channel check icons and a Save label. Otherwise the
        // icons are hidden and the label is Edit.
        if (itemData.isSceneSchedule) {
            ((TextView) contentView.findViewById(R.id.saveTv)).setText(R.string.save);
            findmeIv.setVisibility(View.GONE);
            deviceDimmerSelectIv1.setVisibility(View.VISIBLE);
            if (PopType.TSS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
                deviceDimmerSelectIv2.setVisibility(View.VISIBLE);
            }
            if (PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
                deviceDimmerSelectIv3.setVisibility(View.VISIBLE);
            }
        } else {
            ((TextView) contentView.findViewById(R.id.saveTv)).setText(R.string.edit);
            // A nonzero rightTvResId replaces the Edit label; 0 keeps Edit.
            if (itemData.rightTvResId != 0) {
                ((TextView) contentView.findViewById(R.id.saveTv)).setText(itemData.rightTvResId);
            }
            findmeIv.setVisibility(View.GONE);
            deviceDimmerSelectIv1.setVisibility(View.GONE);
            if (PopType.TSS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
                deviceDimmerSelectIv2.setVisibility(View.GONE);
            }
            if (PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
                deviceDimmerSelectIv3.setVisibility(View.GONE);
            }
        }

        // isHideSave decides visibility after the label is chosen, so it applies in both modes.
        if (itemData.isHideSave) {
            ((TextView) contentView.findViewById(R.id.saveTv)).setVisibility(View.GONE);
        } else {
            ((TextView) contentView.findViewById(R.id.saveTv)).setVisibility(View.VISIBLE);
        }
        contentView.findViewById(R.id.saveTv).setOnClickListener(v -> {
            // The popup is dismissed before the listener is told to start settings.
            dismiss();
            if (listener != null)
                listener.onT3SwitchStartSetting();
        });
        backIv.setOnClickListener(v -> dismiss());
        findmeIv.setOnClickListener(v -> {
            if (listener != null) {
                listener.onFindMe();
            }
        });

        //Three channel button
        tp_switch1.setOnClickListener(v -> {
            // With no listener set, a tap does nothing at all, not even the local toggle or
            // repaint.
            if (listener != null){
               // Only 1 counts as on; any other value counts as off. A tap on 1 gives 0 and the
               // off drawable, and a tap on 0 (or any other value) gives 1 and the on drawable.
               if (itemData.panelModeData.powerStateFirst == 1){
                   itemData.panelModeData.powerStateFirst = 0;
                   tp_switch1.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_off));
               }else {
                   itemData.panelModeData.powerStateFirst = 1;
                   tp_switch1.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_on));
               }
               if (itemData.isSceneSchedule){
                   deviceDimmerSelectIv1.setVisibility(View.VISIBLE);
                   deviceDimmerSelectIv1.setImageResource(R.drawable.icon_selected);
               }
               // A press always marks the channel as enabled, even outside scene mode where the
               // check is hidden. In scene mode the check is also shown selected so the icon
               // matches the flag.
               itemData.panelModeData.firstChannelEnabel = true;
               // Reports the new state with channel code 1.
               listener.onT3Switch(itemData.panelModeData.powerStateFirst == 1 ? true:false,1);
            }
        });
        if (PopType.TSS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
            tp_switch2.setOnClickListener(v -> {
                if (listener != null){
                    if (itemData.panelModeData.powerStateSecond == 1){
                        itemData.panelModeData.powerStateSecond = 0;
                        tp_switch2.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_off));
                    }else {
                        itemData.panelModeData.powerStateSecond = 1;
                        tp_switch2.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_on));
                    }
                    if (itemData.isSceneSchedule){
                        deviceDimmerSelectIv2.setVisibility(View.VISIBLE);
                        deviceDimmerSelectIv2.setImageResource(R.drawable.icon_selected);
                    }
                    itemData.panelModeData.secondChannelEnabel = true;
                    // Same flow as channel 1, reporting code 2.
                    listener.onT3Switch(itemData.panelModeData.powerStateSecond == 1 ? true:false,2);
                }
            });
            // Toggles only whether the second channel is included, like the first channel's check
            // icon.
            deviceDimmerSelectIv2.setOnClickListener(v -> {
                if (itemData.panelModeData.secondChannelEnabel){
                    itemData.panelModeData.secondChannelEnabel = false;
                    deviceDimmerSelectIv2.setImageResource(R.drawable.icon_unselect);
                }else {
                    itemData.panelModeData.secondChannelEnabel = true;
                    deviceDimmerSelectIv2.setImageResource(R.drawable.icon_selected);
                }
            });
        }
        if (PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
            tp_switch3.setOnClickListener(v -> {
                if (listener != null){
                    if (itemData.panelModeData.powerStateThird == 1){
                        itemData.panelModeData.powerStateThird = 0;
                        tp_switch3.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_off));
                    }else {
                        itemData.panelModeData.powerStateThird = 1;
                        tp_switch3.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_on));
                    }
                    if (itemData.isSceneSchedule){
                        deviceDimmerSelectIv3.setVisibility(View.VISIBLE);
                        deviceDimmerSelectIv3.setImageResource(R.drawable.icon_selected);
                    }
                    itemData.panelModeData.thirdChannelEnabel = true;
                    // Same flow, reporting code 4 for the third channel.
                    listener.onT3Switch(itemData.panelModeData.powerStateThird == 1 ? true:false,4);
                }
            });
            deviceDimmerSelectIv3.setOnClickListener(v -> {
                if (itemData.panelModeData.thirdChannelEnabel){
                    itemData.panelModeData.thirdChannelEnabel = false;
                    deviceDimmerSelectIv3.setImageResource(R.drawable.icon_unselect);
                }else {
                    itemData.panelModeData.thirdChannelEnabel = true;
                    deviceDimmerSelectIv3.setImageResource(R.drawable.icon_selected);
                }
            });
        }

    }


    /**
     * Repaints the switch backgrounds from itemData using the same rule that only 1 means on.
     * Channels the hardware lacks are skipped, and the check icons are left untouched.
     */
    @Override
    public void updateByData() {
        if (itemData.panelModeData.powerStateFirst == 1){
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_on));
        }else{
            tp_switch1.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_off));
        }
        if (itemData.panelModeData.powerStateSecond == 1){
            if (PopType.TSS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_on));
            }
        }else{
            if (PopType.TSS_2.equals(PopType.getByName(deviceEntity.getHardwareName())) || PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
                tp_switch2.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_off));
            }
        }
        if (itemData.panelModeData.powerStateThird == 1){
            if (PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_on));
            }
        }else{
            if (PopType.TSS_3.equals(PopType.getByName(deviceEntity.getHardwareName()))){
                tp_switch3.setBackground(ContextCompat.getDrawable(mContext,R.drawable.device_tds_button_switch_off));
            }
        }
    }

}
