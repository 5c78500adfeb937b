/*
 * Turns a panel's backlight on or off for one mesh device and then records the setting.
 * startConfig stores the inputs and starts the resend timer. onTimerRun sends a packet whose data
 * byte is a per-button bit mask. onEvent accepts the first reply from the target whose first byte
 * is 0x65. updateCloudProperty then stores isEnable on the entity, uploading it when online, and
 * saves it locally before reporting success; a timer expiry ends in a time-out failure.
 */
package com.galnorex.mesh.managers.edit.device.hcsb;

import android.util.Log;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.project.DeviceBlackList;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class PanelBackLightEnableManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;
    private boolean isEnable;

    /**
     * mDeviceEntity must be set here before the timer fires, because both onTimerRun and onEvent
     * dereference it. The bus is joined before the timer starts so an early reply is not missed.
     */
    public void startConfig(DeviceEntity deviceEntity, boolean isEnable, OperationListener listener) {
        this.listener = listener;
        mDeviceEntity = deviceEntity;
        this.isEnable = isEnable;
        registerBus();
        startTimer(10);
    }

    @Override
    protected void onTimerRun(int what, long s) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum =  / count = " + s);
        byte[] sendData = new byte[6];
        sendData[0] = (byte) 0x65;
        sendData[1] = (byte) 4;
        sendData[2] = (byte) 0;
        // Byte 3 is 0x31 here, where the color, status and beep managers use 0x32, 0x33 and 0x34.
        // Byte 4 is the mask from getBrightnessByte.
        sendData[3] = (byte) 0x31;
        sendData[4] = getBrightnessByte();
        sendData[5] = (byte) 0;
        DataModel.sendData(mDeviceEntity.getDid(), sendData, false);
    }

    private byte getBrightnessByte() {
        // For devices that DeviceBlackList.isRSMBType accepts, the button count comes from the
        // hardware name; otherwise it comes from the entity's active button index. In the RSMB
        // branch, a name that matches none of the five count checks is treated as six buttons.
        int panelTypeButtonNum;
        if (DeviceBlackList.isRSMBType(mDeviceEntity.getHardwareName())) {
            if (DeviceBlackList.isPanelTypeButtonEqual1(mDeviceEntity.getHardwareName())) {
                panelTypeButtonNum = 1;
            } else if (DeviceBlackList.isPanelTypeButtonEqual2(mDeviceEntity.getHardwareName())) {
                panelTypeButtonNum = 2;
            } else if (DeviceBlackList.isPanelTypeButtonEqual3(mDeviceEntity.getHardwareName())) {
                panelTypeButtonNum = 3;
            } else if (DeviceBlackList.isPanelTypeButtonEqual4(mDeviceEntity.getHardwareName())) {
                panelTypeButtonNum = 4;
            } else if (DeviceBlackList.isPanelTypeButtonEqual5(mDeviceEntity.getHardwareName())) {
                panelTypeButtonNum = 5;
            } else {
                panelTypeButtonNum = 6;
            }
        } else {
            // Any index outside 1 to 6, including 0, falls to the default case below and, when
            // enabled, sends the six-button mask.
            panelTypeButtonNum = mDeviceEntity.getActiveButtonIdx();
        }

        // When enabled, the mask sets one bit per button, (1 << n) - 1: three buttons give 0b111 =
        // 7 and six give 0x3f. When disabled, every case returns 0, so the button count only
        // matters when enabling.
        switch (panelTypeButtonNum) {
            case 1:
                if (!isEnable) {
                    return 0;
                }
                return 1;
            case 2:
                if (!isEnable) {
                    return 0;
                }
                return 3;
            case 3:
                if (!isEnable) {
                    return 0;
                }
                return 7;
            case 4:
                if (!isEnable) {
                    return 0;
                }
                return 0xf;
            case 5:
                if (!isEnable) {
                    return 0;
                }
                return 0x1f;
            case 6:
            default:
                if (!isEnable) {
                    return 0;
                }
                return 0x3f;
        }
    }

    @Override
    protected void onTimeUp(int s) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + s);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        byte[] data = event.data.getByteArray("DatagramOctets");
        Log.e(TAG, "onEvent: 收到了回复 deviceId = " + deviceId);

        if (data == null || deviceId != mDeviceEntity.getDid()) {
            return;
        }

        // Only the first byte is checked, and reqMap lets only the first matching reply trigger
        // the save. Later replies from the same device are dropped.
        if (data[0] == 0x65 && !reqMap.contains(deviceId)) {
            reqMap.add(deviceId);
            cancelTimerInterval();
            resetCount();
            updateCloudProperty();
        }
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // The caller's entity is changed in place before saving, so it already holds the new value
        // even if the upload later fails.
        mDeviceEntity.setBackLightEnabled(isEnable);
        if (GlobalBean.offLineMode) {
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(id -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        // Offline mode skips the upload, and the local save alone completes the
                        // operation.
                        super.onSuccess();
                    }));
        } else {
            // Each failed upload calls updateCloudProperty again while the inherited retryCount is
            // still positive; it is tested before being decremented. Once it reaches 0, the
            // failure goes to the listener through the manager's onFail.
            new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(id -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                // The outer-qualified super reaches the manager's inherited
                                // onSuccess rather than the anonymous listener's own method of the
                                // same name.
                                PanelBackLightEnableManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    if (retryCount-- > 0) {
                        updateCloudProperty();
                    } else {
                        PanelBackLightEnableManager.super.onFail(code, msg);
                    }
                }
            });
        }
    }

}
