/*
 * Rebinds MultiView keys one at a time from a queue of key configs, limited to holes between a
 * start and an end index. Online, it first fetches the home detail through the Tuya SDK and looks
 * for the cloud device whose hex nodeId equals the MultiView's did; offline, it starts the queue
 * at once. Each entry is unbound, skipped, or sent a bind command that repeats on a timer until a
 * matching mesh reply arrives or time runs out. A successful bind is followed by naming the hole,
 * updating the cloud bind list and saving the entity locally. processAllEntry drives the run:
 * every entry ends by calling it again, and an empty queue reports the success and fail lists to
 * the listener.
 */
package com.galnorex.mesh.managers.edit.device.multiview;

import android.util.Log;

import au.com.nortazo.www.NortazoManager;

import com.calterex.csrmeshdemo2.App;
import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
import com.galnorex.ble.R;
import com.galnorex.mesh.bean.bootompop.MultiviewControlUiBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.control.multiview.MultiViewDeviceNameManager;
import com.galnorex.mesh.managers.control.multiview.listener.OperationMultiViewBindListener;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.bean.MulBindType;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;
import com.squareup.otto.Subscribe;
import com.tuya.smart.home.sdk.TuyaHomeSdk;
import com.tuya.smart.home.sdk.bean.HomeBean;
import com.tuya.smart.home.sdk.callback.ITuyaHomeResultCallback;
import com.tuya.smart.sdk.bean.DeviceBean;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * MultiView 重新设置顺序
 */
public class MultiViewReorderManager extends RxBusBaseManager {

    private DeviceBean mDeviceBean;
    private DeviceEntity mvDeviceEntity;
    private HomeBean mHomeBean;
    /**
     * Queue of key configs still to handle. startReorder appends to it and processAllEntry takes
     * from the head, so it is empty by the time the result is reported.
     */
    private List<MultiviewControlUiBean.KeyConfig> needProcessBean = new ArrayList<>();
    /**
     * Entry in progress. The timer, the mesh reply handler, naming and the cloud update all read
     * it, so only one entry can be in flight at a time.
     */
    private MultiviewControlUiBean.KeyConfig usingBean;
    private int usingHole;
    /**
     * Inclusive hole range. Bound entries outside it are skipped.
     */
    private int startIdx, endIdx;
    private OperationMultiViewBindListener listener;
    /**
     * These lists fill up over the whole run and are handed to onResult at the end.
     */
    private List<MultiviewControlUiBean.KeyConfig> bindSuccessList = new ArrayList<>();
    private List<MultiviewControlUiBean.KeyConfig> bindFailList = new ArrayList<>();

    /**
     * 重新设置MultiView顺序
     */
    public void startReorder(DeviceEntity mvDeviceEntity, List<MultiviewControlUiBean.KeyConfig> list, int startPosition, int endPosition, OperationMultiViewBindListener listener) {
        this.listener = listener;
        this.mvDeviceEntity = mvDeviceEntity;
        this.needProcessBean.addAll(list);
        this.startIdx = startPosition;
        this.endIdx = endPosition;
        Log.e(TAG, "startConfig: 开始排序hole = " + startIdx + "结束排序 hole = " + endIdx);
        registerBus();
        // Clears the holes already marked as answered, so entries from a previous run are not
        // treated as already replied to.
        reqMap.clear();
        // Offline, the queue starts without the cloud lookup, so mDeviceBean and mHomeBean are not
        // set by this run.
        if (isOffLine()) {
            processAllEntry();
        } else {
            requestDeviceListInit();
        }
    }

    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");
        // The home detail is kept in mHomeBean because updateCloudProperty uploads against it.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean bean) {
                mHomeBean = bean;
                compareCloud(bean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求DeviceList失败" + errorMsg);
                // Reports failure through the base manager. The queue is never started in this
                // case.
                MultiViewReorderManager.super.onFail(errorCode, errorMsg);
            }
        });
    }

    /**
     * nodeId is parsed as hex, so "1a" matches did 26. A nodeId that cannot be parsed is skipped.
     * If no node matches, configLocal reports failure.
     */
    private void compareCloud(HomeBean bean) {
        try {
            for (DeviceBean device : bean.getDeviceList()) {
                try {
                    if (mvDeviceEntity.getDid() == Integer.valueOf(device.getNodeId(), 16)) {
                        this.mDeviceBean = device;
                        break;
                    }
                } catch (NumberFormatException ignored) {
                }
            }
            // Runs after the scan whether or not a device matched; configLocal makes that
            // decision.
            configLocal();
        } catch (Exception e) {
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = " + e.getMessage());
            onFail("", e.getMessage());
        }
    }

    /**
     * Requires a matched cloud device. Without one, the run ends through onFail and the queue is
     * not started.
     */
    private void configLocal() {
        if (mDeviceBean != null) {
            processAllEntry();
        } else {
            onFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }


    /**
     * 开始处理
     */
    private void processAllEntry() {
        // Entries with isNeedReset are unbound at their bindHole whatever the range. Other entries
        // are bound only if dst_address is positive, bindHole lies in [startIdx, endIdx] and
        // isBind is set; otherwise they are skipped. For example, with startIdx 4 and endIdx 7, an
        // entry at hole 5 with dst_address 0x12 and isBind true is rebound, while one at hole 9 is
        // skipped. Skipped entries recurse at once, so call depth grows with the number of
        // consecutive skips.
        if (needProcessBean.size() > 0) {
            usingBean = needProcessBean.remove(0); //取出一条
            if (usingBean.isNeedReset) {
                usingHole = usingBean.bindHole;
                processReset();
            } else if (usingBean.dst_address > 0 && usingBean.bindHole >= startIdx && usingBean.bindHole <= endIdx) {
                if (usingBean.isBind) {
                    usingHole = usingBean.bindHole;
                    bindHole();
                } else {
                    processAllEntry();
                }
            } else {
                processAllEntry();
            }
        } else {
            // Queue empty: this is the only place the listener receives the final lists.
            onLocalResult();
        }
    }


    /**
     * 处理解绑
     */
    private void processReset() {
        Log.e(TAG, "processReset: 开始解绑");
        // Unregisters from the bus while the unbind manager runs, so this manager's onEvent takes
        // no mesh replies during it. Both outcomes re-register before continuing, and an unbind
        // failure is not added to bindFailList.
        unRegisterBus();
        MultiViewUnBindManager manager = new MultiViewUnBindManager();
        manager.startUnBind(mvDeviceEntity, usingHole, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 解绑成功");
                registerBus();
                processAllEntry();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 解绑失败:" + msg);
                registerBus();
                processAllEntry();
            }
        });
    }

    /**
     * 绑定
     */
    private void bindHole() {
        Log.e(TAG, "bindHole: 绑定的口 = " + usingHole + " / 绑定的对象:" + usingBean.bindModelName);
        // startTimer drives onTimerRun on each tick and onTimeUp at the end. Both work on
        // usingHole rather than on the hole they are passed.
        startTimer(usingHole);
    }


    /**
     * 本地结果
     */
    private void onLocalResult() {
        if (listener != null) {
            listener.onResult(bindSuccessList, bindFailList);
        }
        // Unregistering stops further mesh replies from reaching onEvent after the run ends.
        unRegisterBus();
    }

    /**
     * 本地成功
     */
    private void onLocalSuccess() {
        bindSuccessList.add(usingBean);
        if (listener != null) {
            listener.onSuccessProgress(usingBean);
        }
    }

    /**
     * 本地失败
     */
    private void onLocalFail() {
        bindFailList.add(usingBean);
        if (listener != null) {
            listener.onFailProgress(usingBean);
        }
    }


    /**
     * 定时发送绑定命令
     */
    @Override
    protected void onTimerRun(int hole, long s) {
        // Builds a 10-byte command and sends it to the MultiView's did on every tick until a reply
        // cancels the timer. Byte 3 carries the hole plus one, so hole 0 is sent as 1. rcIndex and
        // dst_address are each split into low byte then high byte; for example, dst_address 0x1234
        // gives 0x34 then 0x12.
        Log.e(TAG, "onTimerRun: 运行中 bindHole = " + usingHole + " / count = " + s);
        byte[] data = new byte[10];
        data[0] = -74;
        data[1] = 8;
        data[2] = 12;
        data[3] = (byte) (usingHole + 1);
        data[4] = (byte) usingBean.bindType;
        data[5] = (byte) (usingBean.rcIndex & 0xff);
        data[6] = (byte) ((usingBean.rcIndex >> 8) & 0xff);
        data[7] = (byte) (usingBean.dst_address & 0xff);
        data[8] = (byte) ((usingBean.dst_address >> 8) & 0xff);
        data[9] = (byte) usingBean.imgIndex;
        DataModel.sendData(mvDeviceEntity.getDid(), data, false);
    }

    @Override
    protected void onTimeUp(int hole) {
        // No matching reply came before the timer ended. The entry is counted as failed without
        // any unbind, and the queue moves on.
        Log.e(TAG, "onTimeUp: 到点了,绑定失败 = " + usingBean.bindModelName);
        onLocalFail();
        processAllEntry();
    }

    @Subscribe
    public void onEvent(MeshResponseEvent event) {
        // Accepts only a data block from the MultiView's own did whose first three bytes match the
        // expected reply header and whose byte 3 equals usingHole plus one, as sent in onTimerRun.
        // reqMap lets only the first such reply for a hole through, so later replies for the same
        // hole are ignored. Byte 4 equal to 1 means success and moves on to naming; any other
        // value counts as failure.
        if (event.what == MeshResponseEvent.ResponseEvent.DATA_RECEIVE_BLOCK) {
            int did = event.data.getInt("DeviceIdSrc");
            byte[] data = event.data.getByteArray("DatagramOctets");
            Log.e(TAG, "onEvent: 收到了回复 deviceId = " + did);
            if (data != null && did == mvDeviceEntity.getDid() && data[0] == -74 && data[1] == 3 && data[2] == 13 && data[3] == (byte) (usingHole + 1) && !reqMap.contains(usingHole)) {
                reqMap.add(usingHole);
                // Stops the resend timer before branching, so no further commands and no onTimeUp
                // follow for this entry.
                cancelTimerInterval();
                if (data[4] == 1) { //绑定成功
                    Log.e(TAG, "onEvent: 绑定成功");
                    processNameDevice();
                } else {
                    Log.e(TAG, "onEvent: 绑定失败");
                    onLocalFail();
                    processAllEntry();
                }
            }
        }
    }


    /**
     * 设置MV名字
     */
    private void processNameDevice() {
        Log.e(TAG, "processNameDevice: 开始修改名字");
        MultiViewDeviceNameManager manager = new MultiViewDeviceNameManager();
        manager.startConfig(mvDeviceEntity, usingHole, usingBean.bindModelName, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 修改设备名字成功");
                // Called before the upload, whose failure path counts retryCount down.
                resetCount();
                updateCloudProperty();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 修改设备名字失败");
                processUnbindCauseFail(); //如果修改名字失败了运行这个,先删除蓝牙的绑定
            }
        });
    }


    /**
     * 获取pager
     */
    private int getPageIdx() {
        // Four holes per page: hole 9 gives page 2.
        return usingHole / 4;
    }

    /**
     * 获取当前分页的名字
     */
    private String getPageName(int pager) {
        // Returns the stored name for that page, or an empty string when there are no settings, no
        // name list, or no entry at that index.
        if (mvDeviceEntity.getMultiviewSettingBean() != null && mvDeviceEntity.getMultiviewSettingBean().linkPageNames != null && mvDeviceEntity.getMultiviewSettingBean().linkPageNames.size() > pager) {
            return mvDeviceEntity.getMultiviewSettingBean().linkPageNames.get(pager);
        }
        return "";
    }


    /**
     * 更新云端属性
     */
    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 更新云端属性");
        // Works on a copy of the bind list. It replaces the first entry with the same bindHole or
        // else appends one, then writes the copy back with setMulBindMsg before the upload.
        List<MulBindType> oldList = new ArrayList<>(mvDeviceEntity.getMulBindMsg());
        MulBindType mul = new MulBindType();
        mul.bindHole = usingHole;
        mul.dst_address = usingBean.dst_address;
        mul.rc_index = usingBean.rc_index;
        mul.currentPage = getPageIdx();
        String pageName = getPageName(mul.currentPage);
        if (pageName != null) {
            mul.pageName = pageName;
        } else {
            mul.pageName = "";
        }
        boolean hasSame = false;
        for (int i = 0; i < oldList.size(); i++) {
            if (oldList.get(i).bindHole == usingHole) {
                oldList.set(i, mul);
                hasSame = true;
                break;
            }
        }
        if (!hasSame) {
            oldList.add(mul);
        }

        mvDeviceEntity.setMulBindMsg(oldList);
        PropertyUploadManager manager = new PropertyUploadManager();
        manager.startUpload(mHomeBean, mvDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "updateCloudProperty: 更新云端属性成功");
                // The local save happens only after the cloud accepts the upload. Only then is the
                // entry marked bound and counted as a success.
                addDispose(DeviceRepository.getInstance().createOrUpdate(mvDeviceEntity).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(aBoolean -> {
                    Log.e(TAG, "onSuccess: 保存本地数据库成功");
                    usingBean.isBind = true;
                    onLocalSuccess();
                    processAllEntry();
                }));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 更新云端属性失败, msg = " + msg + ", retry = " + retryCount);
                // Post-decrement: a retry runs only if the count was above zero before this
                // failure. A retry rebuilds from the list already written back, so it replaces the
                // record added by the failed attempt rather than appending a second one.
                if (retryCount-- > 0) {
                    updateCloudProperty();
                } else {
                    processUnbindCauseFail();
                }
            }
        });
    }

    /**
     * 改名或属性更新失败执行这里
     */
    private void processUnbindCauseFail() {
        // Clears only the BLE binding, via unBindBleLocal. The entry is recorded as failed whether
        // or not the unbind itself succeeds, and the queue then continues.
        Log.e(TAG, "processUpdatePropertyFail: 失败了开始解绑");
        MultiViewUnBindManager manager = new MultiViewUnBindManager();
        manager.unBindBleLocal(mvDeviceEntity, usingHole, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 解绑成功");
                onLocalFail();
                processAllEntry();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 解绑失败，msg = " + msg);
                onLocalFail();
                processAllEntry();
            }
        });
    }

}
