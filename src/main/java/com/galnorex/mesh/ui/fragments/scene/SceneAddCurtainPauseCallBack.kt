/*
 * Device callback for the curtain-pause scene step. An error string is shown as a toast, and
 * success does nothing.
 */
package com.galnorex.mesh.ui.fragments.scene

import au.com.nortazo.www.device.usercallback.DeviceCallBack

import com.calterex.csrmeshdemo2.utils.ToastUtils

class SceneAddCurtainPauseCallBack : DeviceCallBack() {
    override fun onError(error: String) {
        ToastUtils.showToast(error)
    }

    override fun onSuccess() {
    }

}
