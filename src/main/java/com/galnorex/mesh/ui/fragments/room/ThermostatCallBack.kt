/*
 * Shows a gateway publish error for a thermostat command as a toast and ignores success.
 */
package com.galnorex.mesh.ui.fragments.room

import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.utils.ToastUtils

class ThermostatCallBack : DeviceCallBack() {
    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }

    override fun onSuccess() {}
}
