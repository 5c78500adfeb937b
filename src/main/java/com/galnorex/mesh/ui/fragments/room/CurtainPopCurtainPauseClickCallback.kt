/*
 * Handles the result of a device command: success passes silently, while the error string is shown
 * as a toast.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.utils.ToastUtils

internal class CurtainPopCurtainPauseClickCallback : DeviceCallBack() {
    override fun onSuccess() {}
    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }
}
