/*
 * Shows each reported device-command error as a toast; success triggers no action.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.utils.ToastUtils

class PowerpointLeftPowerCallBack : DeviceCallBack() {
    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }

    override fun onSuccess() {


    }

}
