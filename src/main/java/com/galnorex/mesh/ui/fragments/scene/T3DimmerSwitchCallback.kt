/*
 * A device command callback that does nothing on success and shows the error text as a toast on
 * failure.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.utils.ToastUtils

internal class T3DimmerSwitchCallback : DeviceCallBack() {
    override fun onSuccess() {
        // no use
    }

    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }
}
