/*
 * Receives a device command result: success does nothing, and an error message is shown to the
 * user as a toast.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.utils.ToastUtils

internal class FanControlPopFanSwitchSettingCallback : DeviceCallBack() {
    override fun onSuccess() {}
    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }
}
