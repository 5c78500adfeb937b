/*
 * Result callback for adding one device to a group. On success it logs the device's and the
 * gateway's online flags, then saves the fragment's device2apply record through the device
 * repository and reports success for groupId. On error it logs the same flags with the error text
 * and passes the error, the device and groupId to the fragment's failure handler.
 */
package com.galnorex.mesh.ui.fragments.group

import android.util.Log

import au.com.nortazo.www.NortazoManager

import com.galnorex.mesh.managers.manager.PropertyUploadManager
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.LUtils
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.tuya.smart.sdk.api.IResultCallback
import com.tuya.smart.sdk.bean.DeviceBean

class AddDeviceToGroupsCallback(val deviceBean: DeviceBean, val groupEditFragment: GroupEditFragment, val groupId: Long) : IResultCallback {
    override fun onSuccess() {
        Log.e("添加设备成功", "     DevId:" + deviceBean.devId +
                "   isCloudOnline:" + deviceBean.isCloudOnline +
                "   isLocalOnline:" + deviceBean.isLocalOnline +
                "   isOnline:" + deviceBean.isOnline +
                "   Gateway isCloudOnline:" + NortazoManager.gatewayBean.isCloudOnline +
                "   Gateway isLocalOnline:" + NortazoManager.gatewayBean.isLocalOnline +
                "   Gateway isOnline:" + NortazoManager.gatewayBean.isOnline)
        // device2apply is force-unwrapped, so the fragment must set it before this callback fires.
        // The subscription goes to the fragment's addDispose.
        groupEditFragment.addDispose(DeviceRepository.getInstance().createOrUpdate(groupEditFragment.device2apply!!)
                .compose(RxGenericHelper.subIoObMain())
                .subscribe { t ->
                    if (LUtils.isRemote()) {
                        // The upload of the saved record starts only when LUtils.isRemote() is
                        // true.
                        PropertyUploadManager().startUpload(t)
                    }
                    // Success is reported only after the repository write emits, so the fragment
                    // is told after the record is stored.
                    groupEditFragment.addDeviceSuccessMessage(groupId)
                })
    }

    override fun onError(errorCode: String, error: String) {
        Log.e("添加设备失败", "error:" + error + "     DevId:" + deviceBean.devId +
                "   isCloudOnline:" + deviceBean.isCloudOnline +
                "   isLocalOnline:" + deviceBean.isLocalOnline +
                "   isOnline:" + deviceBean.isOnline +
                "   Gateway isCloudOnline:" + NortazoManager.gatewayBean.isCloudOnline +
                "   Gateway isLocalOnline:" + NortazoManager.gatewayBean.isLocalOnline +
                "   Gateway isOnline:" + NortazoManager.gatewayBean.isOnline)
        groupEditFragment.addDeviceFaildMessage(error, deviceBean, groupId)

    }
}
