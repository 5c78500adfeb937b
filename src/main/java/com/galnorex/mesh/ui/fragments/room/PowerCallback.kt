/*
 * Handles a device command result: success is silent, while the error message is shown as a toast.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.utils.ToastUtils

internal class PowerCallback : DeviceCallBack() {
    override fun onSuccess() {}
    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }
}
