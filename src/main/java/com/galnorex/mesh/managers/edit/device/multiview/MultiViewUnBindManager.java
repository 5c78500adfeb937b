/*
 * Unbinds one button of a mesh device. The entry methods store the device, button index and
 * listener, then start a timer whose runs resend an unbind frame until a matching reply arrives or
 * time runs out. unBindBleLocal stops after the reply. startUnBind first needs a cloud DeviceBean
 * when online, taken from a cached map or found in freshly fetched home details. After the reply
 * it rewrites the button's bind entry, uploads the entity's properties with retries, and saves the
 * entity locally before reporting success. isNeedProcessUpload chooses between these two endings,
 * and mHomeBean, when fetched, chooses the upload overload.
 */
package com.galnorex.mesh.managers.edit.device.multiview;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.List;

public class MultiViewUnBindManager extends RxBusBaseManager {
    private int buttonIdx;
    private DeviceEntity mvDeviceEntity;
    private DeviceBean mDeviceBean;
    private boolean isNeedProcessUpload = true;
    private HomeBean mHomeBean;

    public void unBindBleLocal(DeviceEntity mvEntity, int buttonIndex, OperationListener listener) {
        this.listener = listener;
        this.mvDeviceEntity = mvEntity;
        this.buttonIdx = buttonIndex;
        Log.e(TAG, "startConfig: 配置的按键 = " + buttonIdx);
        isNeedProcessUpload = false;
        registerBus();
        startTimer(10);
    }

    public void startUnBind(DeviceEntity mvEntity, int buttonIndex, OperationListener listener) {
        this.listener = listener;
        this.mvDeviceEntity = mvEntity;
        this.buttonIdx = buttonIndex;
        Log.e(TAG, "startConfig: 配置的按键 = " + buttonIdx);
        registerBus();
        if (isOffLine()) {
            startTimer(10);
        } else {
            initDeviceBean();
        }
    }

    private void initDeviceBean() {
        // The cache is keyed by a node ID derived from the device's did. A miss falls back to
        // fetching the home's full device list from the cloud.
        mDeviceBean = NortazoManager.allDeviceByNodeID.get(LUtils.getNodeIdWithDeviceId(mvDeviceEntity.getDid()));
        if (mDeviceBean != null) {
            configLocal();
        } else {
            requestDeviceListInit();
        }
    }

    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).
                getHomeDetail(new ITuyaHomeResultCallback() {
                    @Override
                    public void onSuccess(HomeBean bean) {
                        // Kept so updateCloudProperty can upload with this HomeBean rather than
                        // the overload without one.
                        mHomeBean = bean;
                        compareCloud(bean);
                    }

                    @Override
                    public void onError(String errorCode, String errorMsg) {
                        Log.e(TAG, "onError: 请求DeviceList失败" + errorMsg);
                        onFail(errorCode, errorMsg);
                    }
                });
    }

    private void compareCloud(HomeBean bean) {
        try {
            // Any exception in the scan goes to the catch below and fails the operation. For
            // example, a null device list makes the for-each throw.
            List<DeviceBean> deviceList = bean.getDeviceList();
            for (DeviceBean deviceBean : deviceList) {
                // Cloud node IDs are hex strings, so "1a" matches did 26. A malformed ID is
                // skipped.
                int nodeIdToInt;
                try {
                    nodeIdToInt = Integer.valueOf(deviceBean.getNodeId(), 16);
                } catch (NumberFormatException ignored) {
                    continue;
                }
                if (mvDeviceEntity.getDid() == nodeIdToInt) {
                    mDeviceBean = deviceBean;
                    break;
                }
            }
            // Runs even when nothing matched. mDeviceBean is then still null, and configLocal
            // fails with a parameter error instead of starting the timer.
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", e.getMessage());
        }
    }

    private void configLocal() {
        if (mDeviceBean != null) {
            startTimer(10);
        } else {
            onFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 buttonsNum = " + buttonIdx + " / count = " + count);
        // Four-byte frame whose last byte is the button index plus one. For example, buttonIdx 0
        // sends 1, and buttonIdx 3 sends 4.
        byte[] bytes = new byte[]{(byte) 0xb6, 0x02, 14, getSendBytes()};
        DataModel.sendData(mvDeviceEntity.getDid(), bytes, false);
    }

    private byte getSendBytes() {
        return (byte) (buttonIdx + 1);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = " + type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int idSrc = event.data.getInt("DeviceIdSrc");
            byte[] data = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + idSrc);
            // Only replies from the device being unbound count. Replies from other nodes on the
            // shared bus are ignored.
            if (data == null || data.length < 4 || idSrc != mvDeviceEntity.getDid()) {
                return;
            }
            // Replies shorter than four bytes were dropped above, so these reads stay in bounds.
            if (data[0] != (byte) 0xb6 || data[2] != 15 || data[3] != buttonIdx + 1) return;
            // A second matching reply from the same device is dropped, so success or upload starts
            // only once.
            if (reqMap.contains(idSrc)) return;
            reqMap.add(idSrc);
            // Stops the resends before the slower cloud work begins, so the timer cannot time out
            // while the upload is running.
            cancelTimerInterval();
            if (isNeedProcessUpload) {
                resetCount();
                updateCloudProperty();
            } else {
                onSuccess();
            }
        }
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        List<MulBindType> mulBindMsg = mvDeviceEntity.getMulBindMsg();
        // Only the first entry whose bindHole equals the button index is replaced. If no entry
        // matches, the list stays as it is and the upload still runs.
        for (MulBindType mulBindType : mulBindMsg) {
            int bindHole = mulBindType.bindHole;
            if (bindHole != buttonIdx) continue;
            Log.e(TAG, "onSuccess: 找到了需要置位的对象");
            int oldIdx = mvDeviceEntity.getMulBindMsg().indexOf(mulBindType);
            // The replacement carries only bindHole and currentPage. Every other field keeps the
            // default that MulBindType's constructor gives it.
            MulBindType mulBindTypeCopy = new MulBindType();
            mulBindTypeCopy.bindHole = buttonIdx;
            mulBindTypeCopy.currentPage = LUtils.getMultiViewPageIdx(buttonIdx);
            mulBindMsg.set(oldIdx, mulBindTypeCopy);
            break;
        }
        // mHomeBean is null unless the device list was fetched in requestDeviceListInit. This
        // happens when the cached bean was found or when the device was offline.
        if (mHomeBean == null) {
            new PropertyUploadManager().startUpload(mvDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    // The entity is saved only after the cloud accepts it, so the database does
                    // not record an unbind the cloud lacks. The qualified super call reaches the
                    // base class's onSuccess, not this listener's own method.
                    addDispose(DeviceRepository.getInstance()
                            .createOrUpdate(mvDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                MultiViewUnBindManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    // Post-decrement retries while the count is still positive. With retryCount 2,
                    // the upload runs three times before the failure is passed on. Each retry also
                    // rebuilds the bind entry.
                    if (retryCount-- > 0) {
                        updateCloudProperty();
                    } else {
                        MultiViewUnBindManager.super.onFail(code, msg);
                    }
                }
            });
        } else {
            new PropertyUploadManager().startUpload(mHomeBean, mvDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    addDispose(DeviceRepository.getInstance()
                            .createOrUpdate(mvDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                MultiViewUnBindManager.super.onSuccess();
                            }));
                }

                @Override
                public void onFail(String code, String msg) {
                    if (retryCount-- > 0) {
                        updateCloudProperty();
                    } else {
                        MultiViewUnBindManager.super.onFail(code, msg);
                    }
                }
            });
        }
    }
}
