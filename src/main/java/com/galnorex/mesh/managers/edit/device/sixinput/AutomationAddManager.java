/*
 * Adds a new automation case to a six-input device: the device is first asked over BLE to create
 * the case, then a copy of the case is appended to the entity's automation list and the entity is
 * saved. In offline mode the entity is only written to the local repository; otherwise the
 * properties are uploaded first and written locally only after the upload succeeds. If the upload
 * fails, the case is deleted from the device again, the local list is rolled back, and the caller
 * still receives the upload's failure code and message.
 */
package com.galnorex.mesh.managers.edit.device.sixinput;

import android.util.Log;

import com.galnorex.mesh.bean.GlobalBean;
import com.galnorex.mesh.managers.bean.device.sixinput.SixInputAutomationBean;
import com.galnorex.mesh.managers.common.RxBusBaseManager;
import com.galnorex.mesh.managers.interfaces.OperationListener;
import com.galnorex.mesh.managers.manager.PropertyUploadManager;
import com.galnorex.mesh.managers.manager.listener.UploadListener;
import com.galnorex.mesh.roomdb.entitys.DeviceEntity;
import com.galnorex.mesh.roomdb.resposity.DeviceRepository;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

public class AutomationAddManager extends RxBusBaseManager {
    /**
     * bean is the caller's case; processDataBean is the copy put into the entity's list, kept so
     * the rollback can remove that same entry.
     */
    private SixInputAutomationBean bean, processDataBean;
    private DeviceEntity mDeviceEntity;

    /**
     * Hold the upload failure so it can be reported after the BLE undo finishes, whether or not
     * the undo works.
     */
    private String mCode = "", mMsg = "";

    /**
     * The result arrives asynchronously through the inherited success and failure callbacks.
     */
    public void startAdd(DeviceEntity deviceEntity, SixInputAutomationBean bean, OperationListener listener) {
        this.mDeviceEntity = deviceEntity;
        this.bean = bean;
        this.listener = listener;
        processSendCommandAddCase();
    }

    private void processSendCommandAddCase() {
        Log.e(TAG, "processSendCommandAddCase: 开始发送命令添加case");
        // 1 is sent here to create the case and 0 is sent by the undo path below; on failure
        // nothing local has changed yet, so the error is passed straight on.
        new CaseAddDelByBleManager().startConfig(mDeviceEntity, bean.caseNum, 1, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 添加成功");
                processDatabase();
                updateCloudProperty();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 添加失败, msg = " + msg);
                AutomationAddManager.super.onFail(code, msg);
            }
        });
    }

    private void processDatabase() {
        // Only the id, case number, name and the two expand flags are copied into the new entry.
        processDataBean = new SixInputAutomationBean();
        processDataBean.deviceId = bean.deviceId;
        processDataBean.caseNum = bean.caseNum;
        processDataBean.name = bean.name;
        processDataBean.isActionExpand = bean.isActionExpand;
        processDataBean.isTriggerExpand = bean.isTriggerExpand;

        mDeviceEntity.getInput6SettingBean().sixInputAutomationList.add(processDataBean);
    }

    private void resetDatabase() {
        mDeviceEntity.getInput6SettingBean().sixInputAutomationList.remove(processDataBean);
    }

    private void processResetAutomationByBle() {
        Log.e(TAG, "processSendCommandAddCase: 开始发送命令删除case");
        // However the delete ends, the caller is told about the earlier upload failure; the local
        // entry is removed only when the device confirms the delete.
        new CaseAddDelByBleManager().startConfig(mDeviceEntity, bean.caseNum, 0, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 删除成功");
                resetDatabase();
                AutomationAddManager.this.onFail(mCode, mMsg);
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 删除失败, msg = " + msg);
                AutomationAddManager.this.onFail(mCode, mMsg);
            }
        });
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        if (GlobalBean.offLineMode) {
            // Offline, the local write is the whole commit, and success is reported once it
            // completes on the main thread.
            addDispose(
                    DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                            .subscribeOn(Schedulers.io())
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribe(entity -> {
                                Log.e(TAG, "onSuccess: 保存本地数据库成功");
                                super.onSuccess();
                            }));
        } else {
            new PropertyUploadManager().startUpload(mDeviceEntity, new UploadListener() {
                @Override
                public void onSuccess() {
                    // The local write follows a successful upload; on upload failure nothing is
                    // written here.
                    addDispose(
                            DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(entity -> AutomationAddManager.this.onSuccess()));
                }

                @Override
                public void onFail(String code, String msg) {
                    // 上传云端失败，通过蓝牙删除设备端已添加的case，并回滚本地数据
                    mCode = code;
                    mMsg = msg;
                    processResetAutomationByBle();
                }
            });
        }
    }
}
