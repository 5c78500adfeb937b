/*
 * Binds a queue of key configurations to holes of one multi-view device, one entry at a time.
 * processAllEntry takes the head of the queue, works out the channel index to send, and starts the
 * timer. onTimerRun repeats the bind command until onEvent sees the device's reply or onTimeUp
 * gives up. A positive reply leads to naming the hole, then uploading and saving the updated
 * binding list, and a failure in those steps unbinds the hole again. Each handled entry lands in
 * the success or fail list before processAllEntry runs again, and an empty queue reports both
 * lists and unregisters from the bus.
 */
package com.galnorex.mesh.managers.edit.device.multiview;

import android.util.Log;

import com.calterex.csrmeshdemo2.api.DataModel;
import com.calterex.csrmeshdemo2.events.MeshResponseEvent;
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
import com.galnorex.mesh.utils.LUtils;
import com.squareup.otto.Subscribe;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class MultiViewBindManager extends RxBusBaseManager {

    private DeviceEntity mvDeviceEntity;


    /**
     * Entries still to handle. processAllEntry removes from the front, so selection order is bind
     * order. The start methods use addAll, so entries still queued from an earlier call stay in
     * the queue.
     */
    private List<MultiviewControlUiBean.KeyConfig> needProcessBean = new ArrayList<>();
    /**
     * Filled one entry at a time and handed to onResult, together with bindFailList, when the
     * queue is empty.
     */
    private List<MultiviewControlUiBean.KeyConfig> bindSuccessList = new ArrayList<>();
    private List<MultiviewControlUiBean.KeyConfig> bindFailList = new ArrayList<>();
    private OperationMultiViewBindListener listener;

    /**
     * The entry being processed. The timer, the reply check and every later step read it, so only
     * one entry can be in progress at a time.
     */
    private MultiviewControlUiBean.KeyConfig usingBean;

    /**
     * Zero-based hole. The command and reply carry usingHole + 1.
     */
    private int usingHole;

    private int sendRcIndex;


    /**
     * When true, every entry is bound as given. When false, entries with no destination or already
     * bound are skipped.
     */
    private boolean isCompleteBindAll = false;


    /**
     * Binds every selected entry, whatever its isBind or dst_address.
     */
    public void startBindAll(DeviceEntity mvDeviceEntity, List<MultiviewControlUiBean.KeyConfig> selectData, OperationMultiViewBindListener listener) {
        this.listener = listener;
        this.mvDeviceEntity = mvDeviceEntity;
        needProcessBean.addAll(selectData);

        Log.e(TAG, "startConfig: 配置开始的按键 = "+startIdx);
        isCompleteBindAll = true;
        registerBus();
        processAllEntry();
        reqMap.clear();
    }

    private int startIdx;

    /**
     * Binds only entries with dst_address above 0 that are not yet bound. Skipped entries go in
     * neither the success list nor the fail list.
     */
    public void startBindNotBind(DeviceEntity mvDeviceEntity, List<MultiviewControlUiBean.KeyConfig> selectData, OperationMultiViewBindListener listener) {
        this.listener = listener;
        this.mvDeviceEntity = mvDeviceEntity;
        needProcessBean.addAll(selectData);

        Log.e(TAG, "startConfig: 配置开始的按键 = "+startIdx);
        isCompleteBindAll = false;
        registerBus();
        reqMap.clear();
        processAllEntry();
    }

    private void processAllEntry() {
        if (needProcessBean.size()>0){
            usingBean = needProcessBean.remove(0);
            if (isCompleteBindAll){
                usingHole = usingBean.bindHole;
                addDispose(DeviceRepository.getInstance().getById(usingBean.dst_address)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            // The stored rcIndex is converted for the target device's hardware
                            // before it is sent.
                            sendRcIndex = LUtils.convert2LocalChannel(deviceEntity.getHardwareName(),usingBean.rcIndex);
                            bindHole();
                        }));
            }else {
                // Skipped entries recurse straight to the next entry, so a queue of only skipped
                // entries reaches onLocalResult without sending any command.
                if (usingBean.dst_address<=0){
                    processAllEntry();
                }else {
                    if (usingBean.isBind){
                        processAllEntry();
                    }else {
                        usingHole = usingBean.bindHole;
                        addDispose(DeviceRepository.getInstance().getById(usingBean.dst_address)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(deviceEntity -> {
                                    // A missing target, or one whose did is -1, gets the stored
                                    // rcIndex unchanged instead of a hardware-converted one.
                                    if (deviceEntity==null||deviceEntity.getDid()==-1){
                                        sendRcIndex = usingBean.rcIndex;
                                        bindHole();
                                    }else {
                                        sendRcIndex = LUtils.convert2LocalChannel(deviceEntity.getHardwareName(),usingBean.rcIndex);
                                        bindHole();
                                    }
                                }));
                    }
                }
            }
        }else {
            onLocalResult();
        }
    }


    private void bindHole() {
        Log.e(TAG, "bindHole: 绑定的口 = "+usingHole+" / 绑定的对象:"+usingBean.bindModelName);
        // The hole is passed as the timer's type argument. The bind command is resent on each tick
        // until a reply cancels the timer or onTimeUp fires.
        startTimer(usingHole);
    }

    private void onLocalResult(){
        // Reports both lists once the queue is empty, then stops listening for mesh replies.
        if (listener!=null) listener.onResult(bindSuccessList,bindFailList);
        unRegisterBus();
    }

    private void onLocalSuccess(){
        bindSuccessList.add(usingBean);
        if (listener!=null) listener.onSuccessProgress(usingBean);
    }

    private void onLocalFail(){
        bindFailList.add(usingBean);
        if (listener!=null) listener.onFailProgress(usingBean);
    }

    @Override
    protected void onTimerRun(int type, long count) {
        Log.e(TAG, "onTimerRun: 运行中 bindHole = "+usingHole+" / count = "+count);

        // Ten-byte bind command. Bytes 5-6 hold sendRcIndex and bytes 7-8 hold dst_address, each
        // low byte first. For example, sendRcIndex 0x0203 goes out as 0x03 then 0x02, and
        // usingHole 5 is sent as 6.
        byte [] bytes = new byte[10];
        bytes[0] = (byte) 0xB6;
        bytes[1] = 0x08;
        bytes[2] = 12;
        bytes[3] = (byte) (usingHole + 1);
        bytes[4] = (byte) (usingBean.bindType);
        bytes[5] = (byte) (sendRcIndex&0xFF);
        bytes[6] = (byte) ((sendRcIndex>>8)&0xFF);
        bytes[7] = (byte) (usingBean.dst_address&0xFF);
        bytes[8] = (byte) ((usingBean.dst_address>>8)&0xFF);
        bytes[9] = (byte) ( usingBean.imgIndex);
        DataModel.sendData(mvDeviceEntity.getDid(),bytes,false);
    }

    @Override
    protected void onTimeUp(int type) {
        Log.e(TAG, "onTimeUp: 到点了,绑定失败 = "+usingBean.bindModelName);
        // A time-out marks the current entry as failed and moves on without unbinding.
        onLocalFail();
        processAllEntry();
    }

    @Subscribe
    public void onEvent(MeshResponseEvent response){
        switch (response.what) {
            case DATA_RECEIVE_BLOCK:
                int toDeviceId = response.data.getInt("DeviceIdSrc");
                byte[] mIncomingDpData2 = response.data.getByteArray("DatagramOctets");

                Log.e(TAG, "onEvent: 收到了回复 deviceId = "+toDeviceId);

                if (mIncomingDpData2!=null&&toDeviceId==mvDeviceEntity.getDid()){
                    // The reply must come from this device, carry 0x0D where the request has 12,
                    // and name the same 1-based hole. reqMap, keyed by hole, lets only the first
                    // such reply through.
                    if (mIncomingDpData2[0]==(byte) 0xB6&&mIncomingDpData2[1]==3&&mIncomingDpData2[2]==(byte) 0x0D&&mIncomingDpData2[3]==(byte) (usingHole+1)&&
                            !reqMap.contains(usingHole)){

                        reqMap.add(usingHole);
                        cancelTimerInterval();
                        // A value of 1 in byte 4 means the device accepted the binding. Any other
                        // value fails the entry without the naming and upload steps.
                        if (mIncomingDpData2[4]==1){
                            Log.e(TAG, "onEvent: 绑定成功");
                            processNameDevice();
                        }else {
                            Log.e(TAG, "onEvent: 绑定失败");
                            onLocalFail();
                            processAllEntry();
                        }
                    }
                }
                break;
        }
    }


    private void processNameDevice() {
        Log.e(TAG, "processNameDevice: 开始修改名字");
        // Naming runs only after the device accepted the bind. If naming fails,
        // processUnbindCauseFail removes the binding.
        new MultiViewDeviceNameManager().startConfig(mvDeviceEntity, usingHole,usingBean.bindModelName, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 修改设备名字成功");
                // Resets the retry budget that updateCloudProperty's failure path counts down.
                resetCount();
                updateCloudProperty();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 修改设备名字失败");
                processUnbindCauseFail();

            }
        });
    }

    private int getPageIdx() {
        // Four holes per page: holes 0-3 are page 0, and hole 5 is page 1.
        return usingHole/4;
    }

    private String getPageName(int pageIdx) {
        if (mvDeviceEntity.getMultiviewSettingBean()!=null&&mvDeviceEntity.getMultiviewSettingBean().linkPageNames!=null
        &&mvDeviceEntity.getMultiviewSettingBean().linkPageNames.size()>pageIdx){
            return mvDeviceEntity.getMultiviewSettingBean().linkPageNames.get(pageIdx);
        }
        // Returns an empty string when there are no page names or fewer than pageIdx + 1 of them.
        return "";
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 更新云端属性");
        // Works on a copy of the device's binding list and stores it back through setMulBindMsg.
        List<MulBindType> mulBindTypes = new ArrayList<>(mvDeviceEntity.getMulBindMsg());
        MulBindType mulBindType = new MulBindType();
        mulBindType.bindHole = usingHole;
        mulBindType.dst_address = usingBean.dst_address;
        // Stores both rc_index and the unconverted rcIndex. sendRcIndex, the value actually sent
        // to the device, is not stored.
        mulBindType.rc_index = usingBean.rc_index;
        mulBindType.rc_index_bit = usingBean.rcIndex;
        mulBindType.currentPage = getPageIdx();
        String pageName = getPageName(mulBindType.currentPage);
        if (pageName!=null){
            mulBindType.pageName = pageName;
        }else {
            mulBindType.pageName = "";
        }


        boolean isExchange = false;
        // The first record with the same hole is replaced, so rebinding a hole overwrites its
        // record instead of adding a second one. A new hole is appended.
        for (int i = 0; i < mulBindTypes.size(); i++) {
            MulBindType type = mulBindTypes.get(i);
            if (type.bindHole==usingHole){
                mulBindTypes.set(i,mulBindType);
                isExchange = true;
                break;
            }
        }
        if (!isExchange){
            mulBindTypes.add(mulBindType);
        }

        mvDeviceEntity.setMulBindMsg(mulBindTypes);

        new PropertyUploadManager().startUpload(mvDeviceEntity, new UploadListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "updateCloudProperty: 更新云端属性成功");
                // The local database is written only after the upload succeeds, and isBind is set
                // only after that save.
                addDispose(DeviceRepository.getInstance().createOrUpdate(mvDeviceEntity)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(deviceEntity -> {
                            Log.e(TAG, "onSuccess: 保存本地数据库成功");
                            //成功/失败回调
                            usingBean.isBind = true;
                            onLocalSuccess();
                            processAllEntry();
                        }));
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 更新云端属性失败, msg = "+msg+", retry = "+retryCount);
                // retryCount is decremented after the test. With retryCount 2, the upload is
                // retried twice, three tries in all, before the hole is unbound.
                if (retryCount-->0){
                    updateCloudProperty();
                }else {
                    processUnbindCauseFail();
                }
            }
        });
    }

    private void processUnbindCauseFail() {
        Log.e(TAG, "processUpdatePropertyFail: 失败了开始解绑");
        // Whether or not the unbind succeeds, the entry is marked as failed and the queue moves
        // on.
        new MultiViewUnBindManager().unBindBleLocal(mvDeviceEntity, usingHole, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 解绑成功");
                onLocalFail();
                processAllEntry();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 解绑失败，msg = "+msg);
                onLocalFail();
                processAllEntry();
            }
        });

    }
}
