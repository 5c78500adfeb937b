/*
 * Shows the error text of a failed device call as a toast and does nothing on success.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.utils.ToastUtils

class LightSwitchSettingCallback : DeviceCallBack(){

    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }

    override fun onSuccess() {

    }

}
