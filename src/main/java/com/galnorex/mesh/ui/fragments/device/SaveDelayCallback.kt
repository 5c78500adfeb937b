/*
 * Device command callback that ignores success and shows the error text as a toast on failure.
 */
package com.galnorex.mesh.ui.fragments.device

import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.utils.ToastUtils

internal class SaveDelayCallback : DeviceCallBack() {
    override fun onSuccess() {}
    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }
}
