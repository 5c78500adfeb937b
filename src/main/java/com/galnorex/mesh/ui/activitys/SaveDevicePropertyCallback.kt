/*
 * Handles the result of uploading the pending device's properties: success shows a toast and then
 * either sends a command through the gateway or adds the devices, while failure logs, shows a
 * cloud failure toast and unbinds the device.
 */
package com.galnorex.mesh.ui.activitys

import android.util.Log
import au.com.nortazo.www.NortazoManager
import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.utils.BinaryUtils
import com.calterex.csrmeshdemo2.utils.ToastUtils
import com.galnorex.ble.R
import com.galnorex.mesh.bean.database2uidata.PopType

/**
 * 给设备设置属性
 **/
class SaveDevicePropertyCallback(private val activity: NetworkSearchingOldActivity, private val devId: String) : DeviceCallBack() {

    override fun onSuccess() {
        ToastUtils.showToast(activity.getString(R.string.add_device_successful, activity.tempDeviceEntity!!.name))
        val popType = PopType.getByName(activity.tempDeviceEntity!!.hardwareName)
        // The command path is taken only when a gateway is present and the hardware name maps to
        // PopType.PPT.
        if (NortazoManager.gatewayBean != null && PopType.PPT == popType) {
            // The did's low 16 bits are passed high byte first, e.g. did 0x1234 gives didHigh 0x12
            // and didLow 0x34.
            val didLow = (activity.tempDeviceEntity!!.did and 0xFF).toByte()
            val didHigh = (activity.tempDeviceEntity!!.did shr 8 and 0xFF).toByte()
            val tempTarget = BinaryUtils.bytesToHexString(byteArrayOf(didHigh, didLow))
            activity.requestSendSingle(tempTarget, "108")
        } else {
            activity.addDevices()
        }
    }

    override fun onError(error: String) {
        Log.e("上传设备属性失败", "name:${activity.tempDeviceEntity!!.hardwareName},$error")
        ToastUtils.showToast(activity.getString(R.string.add_device_failed_cloud, activity.tempDeviceEntity!!.name))
        activity.unbindDeviceFromGateway(devId)
    }

}
