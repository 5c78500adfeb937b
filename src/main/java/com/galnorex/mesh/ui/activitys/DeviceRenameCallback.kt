/*
 * Handles the outcome of renaming a newly added device: an error shows a cloud failure toast with
 * the pending device's name and unbinds the device from the gateway, while success saves the
 * activity's pending device entity locally.
 */
package com.galnorex.mesh.ui.activitys

import android.util.Log
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.roomdb.resposity.DeviceRepository
import com.galnorex.mesh.utils.rxfamily.RxGenericHelper
import com.tuya.smart.sdk.api.IResultCallback

/**
* 重命名设备
**/
class DeviceRenameCallback(private val name: String, private val activity: NetworkSearchingOldActivity, private val devId: String) : IResultCallback {

    override fun onError(code: String, error: String) {
        Log.e("更改名称", "DeviceName:$name,$error")
        ToastUtils.showToast(activity.getString(R.string.add_device_failed_cloud, activity.tempDeviceEntity!!.name))
        activity.unbindDeviceFromGateway(devId)
    }

    override fun onSuccess() {
        // Device properties are saved only after the local create-or-update emits, and a failed
        // save is only logged; the subscription goes to addDispose so the activity holds it.
        activity.addDispose(DeviceRepository.getInstance().createOrUpdate(activity.tempDeviceEntity!!).compose(RxGenericHelper.subIoObMain()).subscribe({
            activity.saveDeviceProperty(devId)
        }, { e ->
            Log.e("更改名称", "DeviceName:$name,${e.message}")
        }))
    }
}
