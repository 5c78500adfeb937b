/*
 * Writes a six-input device's terminal configuration, one byte per terminal, and records it on the
 * device entity. startConfig fills the ten-byte command from the given terminals. It then sends
 * the command through the gateway when NortazoManager reports online with a gateway. Otherwise it
 * sends over the Bluetooth mesh, where a timer resends it until the device answers EB 53 or time
 * runs out. Both paths end in updateCloudProperty, which marks the terminals configured, stores
 * them on the entity and saves it locally, after a cloud upload unless offline mode is on.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;
import au.com.nortazo.www.model.KxDevice;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.calterex.csrmeshdemo2.utils.BinaryUtils;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.api.IResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class SixInputTerminalConfigManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;
    /**
     * startConfig appends the given list here, and updateCloudProperty stores this same list on
     * the entity.
     */
    private List<SixInputAutomationBean.Terminal> terminals = new ArrayList<>();
    /**
     * Bytes 0 and 1 are the fixed header EA 53; bytes 2 to 9 hold one value per terminal index 0
     * to 7 and stay zero until initSendData sets them.
     */
    private byte[] send = {(byte) 0xEA, 0x53, 0x00,0x00,0x00,0x00,0x00,0x00,0x00,0x00};
    private HomeBean mHomeBean;

    public void startConfig(DeviceEntity deviceEntity, List<SixInputAutomationBean.Terminal> terminals, OperationListener listener) {
        this.listener = listener;
        this.mDeviceEntity = deviceEntity;
        this.terminals.addAll(terminals);
        initSendData();

        if (NortazoManager.isOnline && NortazoManager.isHaveGateway) {
            sendByGateway();
        } else {
            registerBus();
            // Registering on the bus is what lets onEvent receive the reply; the timer drives both
            // the resends in onTimerRun and the timeout in onTimeUp.
            startTimer(10);
        }
    }

    private void initSendData() {
        for (SixInputAutomationBean.Terminal terminal : terminals) {
            if (terminal.type == 0) {
                // A terminal at index i writes byte i + 2, so index 3 with type 1 sets send[5] to
                // 0x01; an index outside 0 to 7 throws ArrayIndexOutOfBoundsException, and types
                // other than 0 and 1 leave the byte unchanged.
                send[terminal.index+2] = 0x00;
            }else if (terminal.type == 1) {
                send[terminal.index+2] = 0x01;
            }
        }
    }

    private void sendByGateway() {
        //查看缓存中是否有该设备,有就用dps，没有就先请求
        DeviceBean deviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(mDeviceEntity.getDid()));
        if (deviceBean != null) {
            publishDps(deviceBean);
        } else {
            requestDeviceListInit();
        }
    }

    /**
     * 请求网关下的所有设备
     */
    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean = bean;
                LUtils.initNortazoManagerDeviceGroup(mHomeBean);
                compareCloud(mHomeBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求DeviceList失败" + errorMsg);
                SixInputTerminalConfigManager.super.onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * 在云端设备列表中查找当前设备并发送指令
     */
    private void compareCloud(HomeBean bean) {
        try {
            boolean isMatch = false;
            for (DeviceBean deviceBean : bean.getDeviceList()) {
                // Node ids are hex strings, so "1a" matches did 26. A non-hex node id is skipped.
                int nodeId;
                try {
                    nodeId = Integer.valueOf(deviceBean.getNodeId(), 16);
                } catch (NumberFormatException e) {
                    continue;
                }
                if (mDeviceEntity.getDid() == nodeId) {
                    isMatch = true;
                    publishDps(deviceBean);
                    break;
                }
            }
            if (!isMatch) {
                // Reached when no device in the home list has a node id equal to this device's id.
                onFail("PARAMETER_NULL", App.get().getString(R.string.update_device_entity_null));
            }
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", e.getMessage());
        }
    }

    /**
     * 通过网关发送终端配置指令
     */
    private void publishDps(DeviceBean currentDeviceBean) {
        String sendCMD = BinaryUtils.bytesToHexString(send);
        // The command goes out as the hex string of all ten bytes under data point "105", wrapped
        // for the device's product by KxDevice.
        String commandsByDps = KxDevice.getCommandsByDps(currentDeviceBean.getProductId(), "105", sendCMD);
        TuyaHomeSdk.newDeviceInstance(currentDeviceBean.getDevId()).publishDps(commandsByDps, new IResultCallback() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 通过网关发送指令成功");
                updateCloudProperty();
            }

            @Override
            public void onError(String code, String s) {
                Log.e(TAG, "onError: 通过网关发送指令失败, error = " + s);
                SixInputTerminalConfigManager.super.onFail(code, s);
            }
        });
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum =  / count = "+count);
        // The whole command is resent on every tick until onEvent cancels the interval after a
        // valid reply.
        DataModel.sendData(mDeviceEntity.getDid(), send, false);
    }

    /**
     * 蓝牙超时时间到
     */
    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = "+type);
        // Reached when no EB 53 reply arrived before the timer started in startConfig ran out.
        onFail("", App.get().getString(R.string.time_out));
    }

    /**
     * 接收设备返回值
     */
    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        int deviceId = event.data.getInt("DeviceIdSrc");
        byte[] bytes = event.data.getByteArray("DatagramOctets");

        Log.e(TAG, "onEvent: 收到了回复 deviceId = "+deviceId);
        // Mesh responses from every device arrive here, so replies from other devices or without a
        // payload are ignored.
        if(bytes == null || deviceId != mDeviceEntity.getDid()){
            return;
        }
        // 设备返回值：EB 53
        if (bytes[0] == (byte) 0xEB && bytes[1] == 0x53 && !reqMap.contains(deviceId)) {
            reqMap.add(deviceId);

            // The timer is stopped first so no further resends or timeout failure follow the
            // reply.
            cancelTimerInterval();
            resetCount();

            updateCloudProperty();
        }
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // The stored terminals are replaced, not merged, and setUpComplete is set before any save,
        // so the saved entity holds exactly this configuration.
        mDeviceEntity.getInput6SettingBean().terminals.clear();
        mDeviceEntity.getInput6SettingBean().setUpComplete = true;
        //标记为已配置
        for (SixInputAutomationBean.Terminal t : terminals){
            t.isConfig = true;
        }
        mDeviceEntity.getInput6SettingBean().terminals.addAll(terminals);

        if(GlobalBean.offLineMode){
            addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(entity -> {
                        Log.e(TAG, "onSuccess: 保存本地数据库成功");
                        super.onSuccess();
                    }));

        }else{
            PropertyUploadManager uploadManager = new PropertyUploadManager();
            uploadManager.startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                SixInputTerminalConfigManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    // An upload failure is passed on unchanged. The device has already accepted
                    // the command, and the entity's in-memory terminals stay as set above.
                    SixInputTerminalConfigManager.super.onFail(code, msg);
                }
            });
        }
    }
}
