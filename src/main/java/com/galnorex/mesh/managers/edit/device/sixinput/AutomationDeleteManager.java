/*
 * Deletes an automation case from a six-input device: the device is told over BLE to drop the
 * case, the matching entries are removed from the entity's automation list, and the entity is
 * saved. Offline the save is local only; online the properties are uploaded first and written
 * locally after the upload succeeds. If the upload fails, the removed entry is put back into the
 * in-memory list and the failure is reported, with no BLE command sent to recreate the case.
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

import java.util.Iterator;

public class AutomationDeleteManager extends RxBusBaseManager {
    /**
     * databaseBean keeps a removed entry so a failed upload can restore it.
     */
    private SixInputAutomationBean bean, databaseBean;
    private DeviceEntity mDeviceEntity;

    public void startDelete(DeviceEntity deviceEntity, SixInputAutomationBean bean, OperationListener listener) {
        this.mDeviceEntity = deviceEntity;
        this.bean = bean;
        this.listener = listener;
        processSendCommandDelCase();
    }

    private void processSendCommandDelCase() {
        Log.e(TAG, "processSendCommandDelCase: 开始发送命令删除case");
        // 0 is the value sent for deleting, as in the add manager's undo; a failure here changes
        // nothing locally and is passed straight on.
        new CaseAddDelByBleManager().startConfig(mDeviceEntity, bean.caseNum, 0, new OperationListener() {
            @Override
            public void onSuccess() {
                Log.e(TAG, "onSuccess: 删除成功");
                processDatabase();
                updateCloudProperty();
            }

            @Override
            public void onFail(String code, String msg) {
                Log.e(TAG, "onFail: 删除失败, msg = " + msg);
                AutomationDeleteManager.super.onFail(code, msg);
            }
        });
    }

    private void processDatabase() {
        // Removes every entry with the same caseNum; if several match, only the last one is kept
        // in databaseBean.
        Iterator<SixInputAutomationBean> iterator = mDeviceEntity.getInput6SettingBean()
                .sixInputAutomationList.iterator();
        while (iterator.hasNext()) {
            SixInputAutomationBean bean = iterator.next();
            if (bean.caseNum == this.bean.caseNum) {
                databaseBean = bean;
                iterator.remove();
            }
        }
    }

    private void recoveryDatabase() {
        // The restored entry is appended, so it may not return to its former position; if nothing
        // matched earlier, nothing is added.
        if (databaseBean != null)
            mDeviceEntity.getInput6SettingBean().sixInputAutomationList.add(databaseBean);
    }

    private void updateCloudProperty() {
        Log.e(TAG, "updateCloudProperty: 开始更新云端属性");
        if (GlobalBean.offLineMode) {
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
                    // The local write happens only after the upload succeeds.
                    addDispose(
                            DeviceRepository.getInstance().createOrUpdate(mDeviceEntity)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(entity -> AutomationDeleteManager.this.onSuccess()));
                }

                @Override
                public void onFail(String code, String msg) {
                    // 上传云端失败，恢复本地被删除的自动化数据
                    recoveryDatabase();
                    AutomationDeleteManager.super.onFail(code, msg);
                }
            });
        }
    }
}
