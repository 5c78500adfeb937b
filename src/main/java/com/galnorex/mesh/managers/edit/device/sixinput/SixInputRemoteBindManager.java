/*
 * Binds one input signal of a six-input device to a device, a group or room, or a scene over
 * Bluetooth, then records the result. startAdd stores the entity, the bind and the listener, and
 * processSendCommandBind picks the command from bindType. When the command succeeds,
 * processDatabase swaps the bind into the entity's in-memory list and updateCloudProperty saves
 * it, locally only in offline mode or after a cloud upload otherwise. If the upload fails, the
 * bind is removed again over Bluetooth, the list is rolled back, and the listener gets the
 * upload's error.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.bean.sync.sixinput.CSRRsibhBind;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.Iterator;

/**
 * 设备绑定流程：通过蓝牙形式进行绑定
 * 1.执行命令
 * 2.成功后插入本地
 * 3.更新云端（云端出现异常需要删除掉本地）
 */
public class SixInputRemoteBindManager extends RxBusBaseManager {

    private DeviceEntity mDeviceEntity;
    private CSRRsibhBind bean;
    /**
     * Rollback state filled by processDatabase: whether a bind with the same signal was replaced,
     * the index it held, and the replaced entry itself; resetDatabase reads all three.
     */
    private boolean isExist = false;
    private int position = 0;
    private CSRRsibhBind removeBind;
    /**
     * The upload failure is kept here so it can be reported after the Bluetooth unbind finishes,
     * whatever that unbind's outcome.
     */
    private String mCode = "";
    private String mMsg = "";

    public void startAdd(DeviceEntity deviceEntity, CSRRsibhBind bean, OperationListener listener) {
        this.mDeviceEntity = deviceEntity;
        this.bean = bean;
        this.listener = listener;
        processSendCommandBind();
    }

    private void processSendCommandBind() {
        Log.e(TAG, "processSendCommandBind: 开始发送命令绑定");
        // For bindType 1 the target device is first loaded by bindId on the io scheduler and
        // handed to processBindDevice on the main thread; 2 and 3 share the group/room command, 4
        // uses the scene command, and any other value starts nothing.
        if(bean.bindType == 1){
            addDispose(DeviceRepository.getInstance().getById(bean.bindId)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(this::processBindDevice));
        }else if(bean.bindType == 2 || bean.bindType == 3){
            processBindGroupRoom();
        }else if(bean.bindType == 4){
            processBindScene();
        }
    }

    private void processBindDevice(DeviceEntity didDeviceEntity) {
        Log.e(TAG, "processBindDevice: 绑定Device");
        RemoteBindByBleManager manager = new RemoteBindByBleManager();
        manager.bind2Device(mDeviceEntity, didDeviceEntity, bean.signal, bean.rc_idx, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 绑定成功");
                // The list is changed before the upload so the uploaded and saved entity already
                // carries the new bind.
                processDatabase();
                updateCloudProperty();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 绑定失败, msg = " + msg);
                // A failed command has not touched the bind list yet, so the failure goes straight
                // to the listener with no rollback.
                SixInputRemoteBindManager.super.onFail(code,msg);
            }
        });
    }

    private void processBindGroupRoom() {
        Log.e(TAG, "processBindGroupRoom: 绑定Group/Room");
        RemoteBindByBleManager manager = new RemoteBindByBleManager();
        manager.bind2GroupRoom(mDeviceEntity, bean.bindId, bean.signal, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 绑定成功");
                processDatabase();
                updateCloudProperty();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 绑定失败, msg = " + msg);
                SixInputRemoteBindManager.super.onFail(code,msg);
            }
        });
    }

    private void processBindScene() {
        Log.e(TAG, "processBindScene: 绑定场景");
        RemoteBindByBleManager manager = new RemoteBindByBleManager();
        manager.bind2Scene(mDeviceEntity, bean.bindId, bean.signal, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 绑定成功");
                processDatabase();
                updateCloudProperty();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 绑定失败, msg = " + msg);
                SixInputRemoteBindManager.super.onFail(code,msg);
            }
        });
    }

    private void processDatabase() {
        // Removes the first existing bind with the same signal and appends the new bean at the
        // end. position counts only the entries passed before the match, so it is the matched
        // entry's index: with A(signal 1), B(signal 2), C(signal 3) and a new bind on signal 2,
        // position ends at 1 and the list becomes A, C, new.
        Iterator<CSRRsibhBind> iterator = mDeviceEntity.getInput6SettingBean().binds.iterator();
        while(iterator.hasNext()){
            removeBind = iterator.next();
            if(removeBind.signal == bean.signal){
                // 如果已经存在列表，则替换老数据
                iterator.remove();
                isExist = true;
                break;
            }
            position++;
        }
        mDeviceEntity.getInput6SettingBean().binds.add(bean);
    }

    private void resetDatabase() {
        // Undoes processDatabase: in the example above the new bind is removed and B goes back to
        // index 1, giving A, B, C; without a match only the appended bind is removed.
        if(isExist){
            mDeviceEntity.getInput6SettingBean().binds.remove(bean);
            mDeviceEntity.getInput6SettingBean().binds.add(position, removeBind);
        }else{
            mDeviceEntity.getInput6SettingBean().binds.remove(bean);
        }
    }

    /**
     * 恢复绑定: 4.网络或其他操作失败,通过蓝牙将绑定删除
     */
    private void processResetBindByBle() {
        Log.e(TAG, "processResetBindByBle: 开始发送命令解绑");
        RemoteUnBindByBleManager manager = new RemoteUnBindByBleManager();
        // Both outcomes report mCode and mMsg, the upload error, not the unbind result; only a
        // successful unbind rolls the list back.
        manager.unbind(mDeviceEntity, bean.signal, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 删除成功");
                resetDatabase();
                SixInputRemoteBindManager.this.onFail(mCode, mMsg);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 删除失败, msg = " + msg);
                SixInputRemoteBindManager.this.onFail(mCode,mMsg);
            }
        });
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        // In offline mode no upload is attempted, and success is reported once the entity is
        // written to the local database.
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
                    // The local save runs only after the upload succeeds, so a failed upload never
                    // writes the new bind to the database.
                    addDispose(DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> SixInputRemoteBindManager.this.onSuccess()));
                }

                @Override
                public void onFail(String code, String msg) {
                    mCode = code;
                    mMsg = msg;
                    processResetBindByBle();
                }
            });
        }
    }
}
