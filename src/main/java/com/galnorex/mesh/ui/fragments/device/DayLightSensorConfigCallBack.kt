/*
 * Device callback for a daylight sensor config call: success does nothing, and an error only shows
 * the error text in a toast.
 */
package com.galnorex.mesh.ui.fragments.device

import au.com.nortazo.www.device.usercallback.DeviceCallBack
import com.calterex.csrmeshdemo2.utils.ToastUtils

class DayLightSensorConfigCallBack:DeviceCallBack() {
    override fun onSuccess() {

    }

    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }

}
