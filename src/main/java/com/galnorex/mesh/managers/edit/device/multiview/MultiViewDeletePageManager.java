/*
 * Deletes one page from a multi-view device, in three variants. startDelete fetches the home
 * detail through the Tuya home SDK and finds the cloud device whose hex nodeId equals the device's
 * did. It then sends the delete command on a timer, and a positive reply triggers
 * updateCloudProperty. That step drops the page's bindings, shifts later pages down by one,
 * removes the page name, uploads the property with retries and saves the device locally.
 * deleteBleLocal only sends the command and reports success on the reply, while deleteBleCloud
 * skips the command and goes to the property update.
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

import java.util.ArrayList;
import java.util.List;

//删除页面流程：
//1.蓝牙删除页面（发送指令）
//2.删除设备存储的与此页面有关的绑定信息（修改云端属性，并更新本地数据库）
//3.所有大于此pageIndex的绑定信息的pageIndex自动-1

public class MultiViewDeletePageManager extends RxBusBaseManager {

    private DeviceEntity mvDeviceEntity;
    /**
     * Zero-based page index. The command and reply carry pageIdx + 1.
     */
    private int pageIdx;

    private DeviceBean mDeviceBean;

    private HomeBean mHomeBean;
    /**
     * Cleared by deleteBleLocal, so a positive reply ends with onSuccess instead of the upload.
     */
    private boolean isNeedProcessUpload = true;
    /**
     * Cleared by deleteBleCloud, so configLocal goes to updateCloudProperty without sending the
     * delete command.
     */
    private boolean isNeedDeleteLocal = true;


    /**
     * Sends only the BLE delete command. The home detail is not requested here, and a positive
     * reply finishes without the upload.
     */
    public void deleteBleLocal(DeviceEntity mvDeviceEntity, int groupPos, OperationListener listener) {
        this.listener = listener;
        isNeedProcessUpload = false;
        this.mvDeviceEntity = mvDeviceEntity;
        this.pageIdx = groupPos;

        Log.e(TAG, "startConfig: 配置的页码 = "+pageIdx);
        registerBus();
        startTimer(10);
    }


    public void deleteBleCloud(DeviceEntity mvDeviceEntity, int groupPos, OperationListener listener) {
        this.listener = listener;
        this.mvDeviceEntity = mvDeviceEntity;
        this.pageIdx = groupPos;

        Log.e(TAG, "startConfig: 配置的页码 = "+pageIdx);
        isNeedDeleteLocal = false;
        // When isOffLine reports true, the home detail is not fetched and the update runs right
        // away.
        if (isOffLine()){
            if (isNeedDeleteLocal){
                startTimer(10);
            }else {
                updateCloudProperty();
            }
        }else {
            // Online, the update waits until compareCloud has found the matching cloud device.
            requestDeviceListInit();
        }
    }


    public void startDelete(DeviceEntity mvDeviceEntity, int groupPos, OperationListener listener) {
        this.listener = listener;
        this.mvDeviceEntity = mvDeviceEntity;
        this.pageIdx = groupPos;

        Log.e(TAG, "startConfig: 配置的页码 = "+pageIdx);
        registerBus();
        requestDeviceListInit();
    }


    private void requestDeviceListInit() {
        Log.e(TAG, "requestDeviceListInit: 请求DeviceList");

        // The callback stores the home for uploadProperty and then looks up the device. An error
        // fails the whole operation.
        TuyaHomeSdk.newHomeInstance(NortazoManager.homeID).getHomeDetail(new ITuyaHomeResultCallback() {
            @Override
            public void onSuccess(HomeBean homeBean) {
                mHomeBean = homeBean;
                compareCloud(homeBean);
            }

            @Override
            public void onError(String errorCode, String errorMsg) {
                Log.e(TAG, "onError: 请求DeviceList失败"+errorMsg);
                MultiViewDeletePageManager.super.onFail(errorCode, errorMsg);
            }
        });
    }

    private void compareCloud(HomeBean homeBean) {
        try {

            List<DeviceBean> list = homeBean.getDeviceList();
            for (DeviceBean deviceBean : list) {
                // nodeId is parsed as hex, so "1a" matches did 26. A non-hex nodeId is skipped; a
                // null device list throws and is reported through the catch below.
                try {
                    if (mvDeviceEntity.getDid()==Integer.valueOf(deviceBean.getNodeId(),16)){
                        mDeviceBean = deviceBean;
                        break;
                    }
                }catch (NumberFormatException ignored){
                }
            }

            // configLocal runs after the loop whether or not a device matched.
            configLocal();
        }catch (Exception e){
            Log.e(TAG, "compareCloud: 对比云端数据解析异常 = "+e.getMessage());
            onFail("",e.getMessage());
        }

    }

    private void configLocal() {
        if (mDeviceBean!=null){
            // True for startDelete, so the BLE command is sent before any upload.
            if (isNeedDeleteLocal){
                startTimer(10);
            }else {
                updateCloudProperty();
            }
        }else {
            // With no matching cloud device, this fails before any command or upload.
            onFail("", App.get().getString(R.string.parameter_can_not_null));
        }
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 pageIdx = "+pageIdx+" / count = "+count);
        // Four-byte delete-page command, in which page 0 is sent as 1.
        byte [] bytes = new byte[4];
        bytes[0] = (byte) 0xB6;
        bytes[1] = 2;
        bytes[2] = 35;
        bytes[3] = getSendBytes();
        DataModel.sendData(mvDeviceEntity.getDid(),bytes,false);
    }

    private byte getSendBytes() {
        return (byte) (pageIdx+1);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了 type = "+type);
        onFail("", App.get().getString(R.string.time_out));
    }

    @Subscribe
    public void onEvent(MeshResponseEvent response){
        switch (response.what) {
            case DATA_RECEIVE_BLOCK:
                int toDeviceId = response.data.getInt("DeviceIdSrc");
                byte[] mIncomingDpData2 = response.data.getByteArray("DatagramOctets");

                Log.e(TAG, "onEvent: 收到了回复 deviceId = "+toDeviceId);

                if (mIncomingDpData2!=null&&toDeviceId==mvDeviceEntity.getDid()){
                    // The reply must carry 0x24, one more than the command's 35, and the same
                    // 1-based page. reqMap, keyed by device id, accepts only the first such reply.
                    if (mIncomingDpData2[0]==(byte) 0xB6&&mIncomingDpData2[2]==(byte) 0x24&&mIncomingDpData2[3] ==(pageIdx+1)&&
                            !reqMap.contains(toDeviceId)){

                        reqMap.add(toDeviceId);
                        cancelTimerInterval();
                        // A value of 1 in byte 4 means the device deleted the page. resetCount
                        // restores the upload retry budget before the update.
                        if (mIncomingDpData2[4]==1){
                            if (isNeedProcessUpload){
                                resetCount();
                                updateCloudProperty();
                            }else {
                                onSuccess();
                            }
                        }else {
                            onFail("","");
                        }
                    }
                }
                break;
        }
    }


    private List<MulBindType> processOtherPage(List<MulBindType> mulBindTypes) {
        for (MulBindType type:
             mulBindTypes) {
            // Only bindings on pages after the deleted one move. For example, with page 1 deleted,
            // a binding that LUtils puts on page 2 at hole 9 moves four holes down to 5 and gets
            // currentPage 1.
            int bindPageIdx = LUtils.getMultiViewPageIdx(type.bindHole);
            if (bindPageIdx>pageIdx){
                type.bindHole = type.bindHole-4;
                type.currentPage = bindPageIdx-1;
            }
        }
        return LUtils.getMultiViewMiniBindType(mulBindTypes);
    }



    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // The loop walks this copy and removes from the device's own list, so removing while
        // iterating does not throw ConcurrentModificationException.
        List<MulBindType> mulBindTypes = new ArrayList<>(mvDeviceEntity.getMulBindMsg());

        for (MulBindType type:
                mulBindTypes) {
            if (LUtils.getMultiViewPageIdx(type.bindHole)==pageIdx){
                mvDeviceEntity.getMulBindMsg().remove(type);
            }
        }
        // Removal must come before shifting. Shifting first would move the next page's bindings
        // onto pageIdx, and the removal loop would then delete them too.
        List<MulBindType> newList = processOtherPage(mvDeviceEntity.getMulBindMsg());

        mvDeviceEntity.setMulBindMsg(newList);


        // Removes the page's name so that later names move down one index, matching the shifted
        // bindings. A list shorter than pageIdx + 1 is left as it is.
        if (mvDeviceEntity.getMultiviewSettingBean().linkPageNames.size()>pageIdx){
            mvDeviceEntity.getMultiviewSettingBean().linkPageNames.remove(pageIdx);
        }

        uploadProperty();
    }

    private void uploadProperty() {
        // The local save happens only after the upload succeeds. super.onSuccess reaches the
        // manager's own method, because a plain onSuccess here would call this listener's.
        new PropertyUploadManager().startUpload(mHomeBean,mvDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                addDispose(DeviceRepository.getInstance().createOrUpdate(mvDeviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库成功");
                            //成功回调
                            MultiViewDeletePageManager.super.onSuccess();
                        }));
            }

            @Override
            public void onFail(String code, String msg) {
                // retryCount is decremented after the test. With retryCount 2, the upload is tried
                // three times before the failure is passed on.
                if (retryCount-->0){
                    uploadProperty();
                }else {
                    MultiViewDeletePageManager.super.onFail(code, msg);
                }
            }
        });
    }
}
